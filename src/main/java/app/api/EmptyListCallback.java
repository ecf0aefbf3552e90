/*
 * A shared, stateless ImageLoader callback whose single instance discards both the error and the
 * result it receives.
 */
package app.api;

import app.image.ImageLoader;

public final class EmptyListCallback implements ImageLoader.Callback {
    public static final EmptyListCallback instance = new EmptyListCallback();

    private EmptyListCallback() {
    }

    @Override
    public final void onResult(String error, Object result) {
        // Do nothing
    }
}
