package app.api;

import app.api.model.UserAccount;
import app.image.ImageLoader;

/**
 * Passes the error on to the wrapped callback but replaces the result with the payment account
 * given here.
 */
public final class PaymentAccountCallback implements ImageLoader.Callback {
    private final ImageLoader.Callback delegate;
    private final UserAccount account;

    public PaymentAccountCallback(ImageLoader.Callback callback, UserAccount paymentAccount) {
        delegate = callback;
        account = paymentAccount;
    }

    @Override
    public final void onResult(String error, Object result) {
        delegate.onResult(error, account);
    }
}
