package app.api;

import app.api.model.UserAccount;
import app.image.ImageLoader;

/**
 * Passes the error on but replaces the result with the account given here, which holds the new
 * password.
 */
public final class PasswordAccountCallback implements ImageLoader.Callback {
    private final ImageLoader.Callback delegate;
    private final UserAccount account;

    public PasswordAccountCallback(ImageLoader.Callback callback, UserAccount passwordAccount) {
        delegate = callback;
        account = passwordAccount;
    }

    @Override
    public final void onResult(String error, Object result) {
        delegate.onResult(error, account);
    }
}
