/*
 * Lets the signed-in consumer change their display name. onCreate fills the field from
 * ConsumerApi's current consumer, or finishes at once when there is none. onSubmitClick rejects an
 * empty name; otherwise it shows the loading view and runs updateName on a new thread. The
 * callback moves to the UI thread and picks one of three outcomes: verification required, success,
 * or an error dialog.
 */
package net.melronex.himenu.ui.scenes.menu;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import app.api.ConsumerApi;
import app.api.model.UserAccount;
import app.image.ImageLoader;
import app.ui.util.BaseActivity;

import net.melronex.himenu.R;
import net.melronex.himenu.ui.scenes.login.LoginVerificationActivity;
import net.melronex.himenu.ui.utils.LoadingView;

public class MenuAccountNameActivity extends BaseActivity {

    public LoadingView loadingView;
    public EditText usernameField;

    public void onSubmitClick(View view) {

        hideKeyboard();

        // Only an empty string is rejected; a name made only of spaces is sent.
        if (usernameField.getText().toString().isEmpty()) {

            AlertDialog.Builder ad = new AlertDialog.Builder(this);
            ad
                    .setTitle(getString(R.string.app_name))
                    .setMessage(getString(R.string.login_register_fillForm))
                    .setPositiveButton(R.string.label_ok, null)
                    .show();
        }
        else {

            loadingView.show();

            final ConsumerApi api = ConsumerApi.getInstance();
            final String username = usernameField.getText().toString();
            api.initialize(this);
            ImageLoader.Callback<UserAccount> callback = (error, account) -> runOnUiThread(() -> {

                loadingView.hide();

                // Verification case: an account came back and the error text equals the
                // verification-required string. Confirming the dialog opens
                // LoginVerificationActivity with the account as JSON and closes this screen.
                if (account != null && error != null && error.compareTo(getString(R.string.consumer_verificationRequired)) == 0) {

                    AlertDialog.Builder ad = new AlertDialog.Builder(this);
                    ad
                            .setTitle(getString(R.string.app_name))
                            .setMessage(error)
                            .setPositiveButton(R.string.label_ok, (dialogInterface, i) -> {

                                Intent verificationActivity = new Intent(this, LoginVerificationActivity.class);
                                verificationActivity.putExtra("consumer", account.toJson().toString());
                                startActivity(verificationActivity);

                                finish();
                            })
                            .show();

                }
                else if (error == null && account != null) {

                    // Success returns RESULT_OK to the calling screen.
                    setResult(RESULT_OK);

                    finish();
                }
                else {

                    // Every other combination of error and account ends here, including the failed
                    // credential check below.
                    AlertDialog.Builder ad = new AlertDialog.Builder(this);
                    ad
                            .setTitle(getString(R.string.app_name))
                            .setMessage(error)
                            .setPositiveButton(R.string.label_ok, null)
                            .show();
                }

            });

            // Without a stored username and password no request is made. The callback is called
            // directly with the request-error text and no account, so it lands in the error
            // branch.
            if (api.consumer != null && api.consumer.username != null && api.consumer.password != null) {

                new Thread(() -> api.updateName(username, MenuAccountNameActivity.this, callback)).start();
            }
            else {

                callback.onResult(getString(R.string.connector_requestError), null);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_menu_account_name);
        super.onCreate(savedInstanceState);

        setupToolbar(false);

        // When there is no consumer the fields stay null and the screen closes.
        if (ConsumerApi.getInstance().consumer != null) {

            loadingView = findViewById(R.id.loading);
            usernameField = findViewById(R.id.username);
            usernameField.setText(ConsumerApi.getInstance().consumer.name);
            usernameField.setOnEditorActionListener((textView, i, keyEvent) -> {

                boolean handled = false;

                // The keyboard's Go action submits like the button, passing no view.
                if (i == EditorInfo.IME_ACTION_GO) {
                    onSubmitClick(null);
                    handled = true;
                }

                return handled;
            });
        }
        else {

            finish();
        }
    }
}
