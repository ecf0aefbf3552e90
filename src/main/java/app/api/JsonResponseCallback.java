/*
 * Adapts a JSON response into a success flag for an ImageLoader callback: success means there is
 * no error and the body is not null.
 */
package app.api;

import android.content.Context;

import app.image.ImageLoader;
import app.net.WebsiteConnector;

import net.melronex.himenu.R;

import org.json.JSONObject;

public class JsonResponseCallback implements WebsiteConnector.JsonCallback {
    public final ImageLoader.Callback delegate;
    public final Context context;

    public JsonResponseCallback(ConsumerApi api, ImageLoader.Callback callback, Context context) {
        this.delegate = callback;
        this.context = context;
    }

    @Override
    public void onJsonResult(String error, JSONObject json) {
        if (error == null && json != null) {
            delegate.onResult(null, true);
        } else {
            // With neither an error text nor a body, the generic request-error string from
            // resources is reported, so on failure the delegate always receives a message.
            delegate.onResult((error == null) ? context.getString(R.string.connector_requestError) :
                    error, null);
        }
    }
}
