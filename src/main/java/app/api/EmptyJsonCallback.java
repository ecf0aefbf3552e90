/*
 * A shared, stateless JSON callback that ignores both the error and the JSON it receives, for
 * requests whose outcome needs no handling.
 */
package app.api;

import app.net.WebsiteConnector;

import org.json.JSONObject;

public final class EmptyJsonCallback implements WebsiteConnector.JsonCallback {
    public static final EmptyJsonCallback instance = new EmptyJsonCallback();

    private EmptyJsonCallback() {
    }

    @Override
    public final void onJsonResult(String error, JSONObject json) {
        // Do nothing
    }
}
