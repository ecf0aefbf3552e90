/*
 * Collects a username and password, puts the API's dialing code in front of a username that has no
 * '+', and logs in through ConsumerApi on a worker thread. The result is handled on the UI thread
 * in one of three ways. Success finishes the screen with RESULT_OK. A returned consumer whose
 * error equals the verification-required text opens LoginVerificationActivity once the dialog is
 * confirmed. Any other error is shown in a dialog. Links to the recovery and registration screens
 * start those activities.
 */
package net.melronex.himenu.ui.scenes.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import app.api.ConsumerApi;
import app.ui.util.BaseActivity;

import net.melronex.himenu.R;
import net.melronex.himenu.ui.utils.LoadingView;

public class LoginActivity extends BaseActivity {

    public LoadingView loadingView;
    public EditText usernameField, passwordField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The cancel button appears only when the launching intent carries show_cancel_button set
        // to true; a missing intent or extra counts as false.
        setupToolbar(intent != null && intent.hasExtra("show_cancel_button") && intent.getBooleanExtra("show_cancel_button", false));

        loadingView = findViewById(R.id.loading);

        usernameField = findViewById(R.id.username);
        passwordField = findViewById(R.id.password);
        passwordField.setOnEditorActionListener((v, actionId, event) -> {
            // Override the return key in the password field, so users can log in without pressing on the "Login" button
            if (actionId == EditorInfo.IME_ACTION_GO) {
                // A null view is fine here because onLoginClick never reads its argument.
                onLoginClick(null);
                return true;
            }
            return false;
        });
    }

    public void onLoginClick(View view) {
        hideKeyboard();

        String username = usernameField.getText().toString();
        String password = passwordField.getText().toString();

        // Attach the dialing code to the username
        if (username.indexOf('+') == -1 && ConsumerApi.getInstance().dialingCode != null) {
            // For example, dialing code "+1" and typed "5550100" become "+15550100", and the field
            // is updated so the user sees the value that is sent.
            username = ConsumerApi.getInstance().dialingCode + username;
            usernameField.setText(username);
        }

        loadingView.show();

        // Log in
        ConsumerApi consumerApi = ConsumerApi.getInstance();
        // The username was reassigned above, so it is copied to a final local that the lambdas can
        // capture.
        final String finalUsername = username;
        consumerApi.initialize(this);
        // The login callback runs off the main thread, so runOnUiThread moves the dialogs and
        // finish() onto the UI thread.
        new Thread(() -> consumerApi.login(finalUsername, password, LoginActivity.this, (error, consumer) -> runOnUiThread(() -> {
            loadingView.hide();

            AlertDialog.Builder builder;
            // The match against the localized consumer_verificationRequired string is exact, and
            // it needs a non-null consumer as well.
            if (consumer != null && error != null && error.compareTo(getString(R.string.consumer_verificationRequired)) == 0) {
                builder = new AlertDialog.Builder(LoginActivity.this)
                        .setTitle(R.string.app_name)
                        .setMessage(error)
                        .setPositiveButton(R.string.label_ok, (dialog, which) -> {
                            // Redirect to the verification page
                            Intent verificationIntent = new Intent(LoginActivity.this, LoginVerificationActivity.class);
                            // The consumer travels as a JSON string, which
                            // LoginVerificationActivity parses back with UserAccount.fromJson.
                            verificationIntent.putExtra("consumer", consumer.toJson().toString());
                            startActivity(verificationIntent);
                            finish();
                        });
            } else if (error != null || consumer == null) {
                // If there is an error, show error
                builder = new AlertDialog.Builder(LoginActivity.this)
                        .setTitle(R.string.app_name)
                        .setMessage(error)
                        .setPositiveButton(R.string.label_ok, null);
            } else {
                // The success path returns here because builder is never assigned on this branch.
                setResult(RESULT_OK);
                finish();
                return;
            }
            builder.show();
        }))).start();
    }

    public void onRecoverPasswordClick(View view) {
        Intent intent = new Intent(this, LoginRecoverActivity.class);
        // The raw field text, without a dialing code added, prefills the recovery screen's
        // username field.
        intent.putExtra("username", usernameField.getText().toString());
        startActivity(intent);
    }

    public void onRegisterClick(View view) {
        startActivity(new Intent(this, LoginRegisterActivity.class));
    }
}
