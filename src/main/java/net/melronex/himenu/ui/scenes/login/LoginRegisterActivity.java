/*
 * A registration form with a name, a dialing prefix, a phone-number username, a password entered
 * twice and a terms toggle. The prefix is set in one of three ways: prefilled from ConsumerApi's
 * default dialing code, picked in LoginCountriesActivity under request code 90, or split off when
 * the typed username starts with a known '+' prefix. On submit the form is checked locally and
 * separators are stripped from the username. ConsumerApi.register then receives prefix plus
 * username on a worker thread. Only a returned consumer with no error moves on to
 * LoginVerificationActivity; anything else is shown as a dialog.
 */
package net.melronex.himenu.ui.scenes.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import app.api.ConsumerApi;
import app.ui.util.BaseActivity;

import net.melronex.himenu.R;
import net.melronex.himenu.ui.utils.LoadingView;

public class LoginRegisterActivity extends BaseActivity {

    public LoadingView loadingView;
    public EditText nameField, prefixField, usernameField, passwordField, passwordConfirmField;
    public Button termsButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login_register);

        super.onCreate(savedInstanceState);

        setupToolbar(false);

        loadingView = findViewById(R.id.loading);

        nameField = findViewById(R.id.name);
        prefixField = findViewById(R.id.prefix);
        usernameField = findViewById(R.id.username);
        passwordField = findViewById(R.id.password);
        passwordConfirmField = findViewById(R.id.password_2);
        // The selected state of termsButton records acceptance of the terms; onTermsToggle flips
        // it and onSubmitClick refuses to submit while it is unselected.
        termsButton = findViewById(R.id.terms);

        // Prefill the prefix field with the default dialing code
        if (ConsumerApi.getInstance().dialingCode != null) {
            prefixField.setText(ConsumerApi.getInstance().dialingCode);
        }

        // Parse the country code for the username field to intercept prefix automatically
        usernameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                // Entries are tried in array order and the first match wins. For example, "+4412"
                // with an entry "+44" becomes prefix "+44" and username "12". The text must be
                // longer than the prefix, so typing exactly "+44" is left alone.
                if(content.length() > 0 && content.charAt(0) == '+') {
                    for (String[] countryCode : ConsumerApi.getInstance().countryCodes) {
                        if (content.length() > countryCode[1].length() && content.substring(0, countryCode[1].length()).compareTo(countryCode[1]) == 0) {
                            prefixField.setText(countryCode[1]);
                            // This setText calls afterTextChanged again, but the remaining text
                            // normally no longer starts with '+', so the nested call changes
                            // nothing.
                            usernameField.setText(content.substring(countryCode[1].length()));
                            // setText moves the cursor to the start, so it is put back at the end
                            // to let typing continue.
                            usernameField.setSelection(usernameField.getText().length());
                            break;
                        }
                    }
                }
            }
        });

        nameField.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT){
                nameField.clearFocus();
                // Pressing Next on the name field opens the country picker instead of moving focus
                // to the prefix field.
                onPrefixClick(null);
                return true;
            }
            return false;
        });

        passwordConfirmField.setOnEditorActionListener((v, actionId, event) -> {
            // Override the return key in the password confirmation field, so users can register without pressing on the submit button
            if (actionId == EditorInfo.IME_ACTION_GO) {
                onSubmitClick(null);
                return true;
            }
            return false;
        });
    }

    public void onSubmitClick(View view) {
        hideKeyboard();

        String name = nameField.getText().toString();
        // The character class holds a space plus the range from '+' to '/', which covers + , - .
        // and /. For example, "555-01 00" becomes "5550100".
        String username = usernameField.getText().toString().replaceAll("[ +-/]", "");
        String password = passwordField.getText().toString();
        String passwordConfirm = passwordConfirmField.getText().toString();
        String prefix = prefixField.getText().toString();

        // Check if user filled the form
        if (name.isEmpty() || username.isEmpty() || password.isEmpty() || prefix.isEmpty() || !termsButton.isSelected()) {
            new AlertDialog.Builder(LoginRegisterActivity.this)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.login_register_fillForm)
                    .setPositiveButton(R.string.label_ok, null)
                    .show();
            return;
        }

        // Check passwords
        if (password.compareTo(passwordConfirm) != 0) {
            new AlertDialog.Builder(LoginRegisterActivity.this)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.login_register_passwordsNotEqual)
                    .setPositiveButton(R.string.label_ok, null)
                    .show();
            return;
        }
        // The field is updated so the user sees the cleaned number that is sent.
        usernameField.setText(username);

        loadingView.show();

        // Register the account
        ConsumerApi consumerApi = ConsumerApi.getInstance();
        // For example, prefix "+1" and username "5550100" give "+15550100". Nothing here checks
        // whether the prefix already contains '+'.
        final String finalUsername = prefix + username;
        consumerApi.initialize(this);
        new Thread(() -> ConsumerApi.register(finalUsername, password, name, LoginRegisterActivity.this, (error, consumer) -> runOnUiThread(() -> {
            loadingView.hide();

            // An error with a consumer, or a missing consumer, both take the dialog branch.
            if (consumer != null && error == null) {
                Intent intent = new Intent(LoginRegisterActivity.this, LoginVerificationActivity.class);
                intent.putExtra("consumer", consumer.toJson().toString());
                startActivity(intent);
                finish();
            } else {
                // If there is an error, show error
                new AlertDialog.Builder(LoginRegisterActivity.this)
                        .setTitle(R.string.app_name)
                        .setMessage(error)
                        .setPositiveButton(R.string.label_ok, null)
                        .show();
            }
        }))).start();
    }

    public void onPrefixClick(View view) {
        hideKeyboard();
        // Request code 90 is matched in onActivityResult to read the picked prefix.
        startActivityForResult(new Intent(LoginRegisterActivity.this, LoginCountriesActivity.class), 90);
    }

    public void onTermsClick(View view) {
        startActivity(new Intent(LoginRegisterActivity.this, TermsActivity.class));
        // The terms screen slides in while this screen stays still underneath.
        overridePendingTransition(R.anim.slide_in, R.anim.none);
    }

    public void onTermsToggle(View view) {
        view.setSelected(!view.isSelected());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 90:
                // Select a prefix from the list
                if (resultCode == RESULT_OK && data != null && data.hasExtra("prefix")) {
                    prefixField.setText(data.getStringExtra("prefix"));
                    // Focus moves to the username so the user can keep typing. A cancelled picker
                    // leaves the prefix unchanged.
                    usernameField.requestFocus();
                }
                break;
        }
    }
}
