package app.api;

import app.api.model.UserAccount;
import app.image.ImageLoader;

/**
 * Passes the error on to the wrapped callback but replaces the result with the login account
 * given here.
 */
public final class LoginAccountCallback implements ImageLoader.Callback {
    private final ImageLoader.Callback delegate;
    private final UserAccount account;

    public LoginAccountCallback(ImageLoader.Callback callback, UserAccount loginAccount) {
        delegate = callback;
        account = loginAccount;
    }

    @Override
    public final void onResult(String error, Object result) {
        delegate.onResult(error, account);
    }
}
