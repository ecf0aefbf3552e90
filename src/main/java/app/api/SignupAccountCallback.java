/*
 * Wraps a callback so that the caller receives the signup account given at construction instead of
 * the request's own result, while any error passes through unchanged.
 */
package app.api;

import app.api.model.UserAccount;
import app.image.ImageLoader;

public final class SignupAccountCallback implements ImageLoader.Callback {
    private final ImageLoader.Callback delegate;
    private final UserAccount account;

    public SignupAccountCallback(ImageLoader.Callback callback, UserAccount signupAccount) {
        delegate = callback;
        account = signupAccount;
    }

    @Override
    public final void onResult(String error, Object result) {
        delegate.onResult(error, account);
    }
}
