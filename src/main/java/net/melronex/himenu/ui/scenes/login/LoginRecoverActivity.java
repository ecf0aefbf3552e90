/*
 * Asks ConsumerApi to recover an account by username. The field can be prefilled from the
 * "username" extra sent by LoginActivity, and the dialing code is added when the text has no '+'.
 * The request runs on a worker thread and its callback is moved to the UI thread. Only a null
 * error together with recovered true opens ConfirmationActivity with the recovery text and closes
 * this screen; every other outcome shows the error in a dialog.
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
import net.melronex.himenu.ui.scenes.ConfirmationActivity;
import net.melronex.himenu.ui.utils.LoadingView;

public class LoginRecoverActivity extends BaseActivity {

    public LoadingView loadingView;
    public EditText usernameField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login_recover);

        super.onCreate(savedInstanceState);

        setupToolbar(false);

        loadingView = findViewById(R.id.loading);

        usernameField = findViewById(R.id.username);
        Intent intent = getIntent();
        // The extra is absent when the screen is opened without it, and the field then starts
        // empty.
        if (intent != null && intent.hasExtra("username")) {
            usernameField.setText(intent.getStringExtra("username"));
        }
        usernameField.setOnEditorActionListener((v, actionId, event) -> {
            // Override the return key in the username field, so users can submit without pressing on the submit button
            if (actionId == EditorInfo.IME_ACTION_GO) {
                // A null view is fine here because onSubmitClick never reads its argument.
                onSubmitClick(null);
                return true;
            }
            return false;
        });
    }

    public void onSubmitClick(View view) {
        hideKeyboard();

        String username = usernameField.getText().toString();

        // Attach the dialing code to the username
        if (username.indexOf('+') == -1 && ConsumerApi.getInstance().dialingCode != null) {
            // This uses the same rule as the login screen: "5550100" with dialing code "+1"
            // becomes "+15550100".
            username = ConsumerApi.getInstance().dialingCode + username;
            usernameField.setText(username);
        }

        loadingView.show();

        // Recover the account
        ConsumerApi consumerApi = ConsumerApi.getInstance();
        final String finalUsername = username;
        consumerApi.initialize(this);
        // recoverConsumer is called statically, so the instance fetched above is used only for
        // initialize.
        new Thread(() -> ConsumerApi.recoverConsumer(finalUsername, LoginRecoverActivity.this, (error, recovered) -> runOnUiThread(() -> {
            loadingView.hide();

            // A null error with recovered false also falls to the dialog branch.
            if (error == null && recovered) {
                Intent intent = new Intent(LoginRecoverActivity.this, ConfirmationActivity.class);
                intent.putExtra("text", getString(R.string.login_recoverPassword_confirmation));
                startActivity(intent);
                finish();
            } else {
                // If there is an error, show error
                new AlertDialog.Builder(LoginRecoverActivity.this)
                        .setTitle(R.string.app_name)
                        .setMessage(error)
                        .setPositiveButton(R.string.label_ok, null)
                        .show();
            }
        }))).start();
    }
}
