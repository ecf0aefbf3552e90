/*
 * Lets the consumer change their phone number, entered as a dialing code and a local number. The
 * dialing code can come from three places: it is preset from ConsumerApi's stored dialing code,
 * picked in LoginCountriesActivity, or split off automatically when the user types a number that
 * starts with '+'. onSubmitClick cleans the number, joins it to the code and sends it through
 * updateConsumerNumber on a background thread. The callback returns to the UI thread and handles
 * verification, success or error in the same way as the other account screens.
 */
package net.melronex.himenu.ui.scenes.menu;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import app.api.ConsumerApi;
import app.api.model.UserAccount;
import app.image.ImageLoader;
import app.ui.util.BaseActivity;

import net.melronex.himenu.R;
import net.melronex.himenu.ui.scenes.login.LoginCountriesActivity;
import net.melronex.himenu.ui.scenes.login.LoginVerificationActivity;
import net.melronex.himenu.ui.utils.LoadingView;

public class MenuAccountNumberActivity extends BaseActivity {

    public LoadingView loadingView;
    public EditText prefixField;
    public EditText numberField;

    public void onSubmitClick(View view) {

        hideKeyboard();

        // The character class holds a space and the range '+' to '/', so it removes spaces and any
        // of + , - . / ; for example "170-123 45" becomes "17012345".
        String consumerNumber = numberField.getText().toString().replaceAll("[ +-/]", "");
        String consumerDialingCode = prefixField.getText().toString();
        if (!consumerNumber.isEmpty() && !consumerDialingCode.isEmpty()) {

            // Writes the cleaned number back so the field shows exactly what is sent.
            numberField.setText(consumerNumber);

            loadingView.show();

            final ConsumerApi api = ConsumerApi.getInstance();
            // Code and number are joined with no separator, so "+49" and "17012345" give
            // "+4917012345".
            final String numberFinal = consumerDialingCode + consumerNumber;
            api.initialize(this);
            ImageLoader.Callback<UserAccount> callback = (error, account) -> runOnUiThread(() -> {

                loadingView.hide();

                // The verification-required text together with an account opens
                // LoginVerificationActivity with the account JSON. No error with an account
                // returns RESULT_OK. Anything else shows the error.
                if (account != null && error != null && error.compareTo(getString(R.string.consumer_verificationRequired)) == 0) {

                    AlertDialog.Builder ad = new AlertDialog.Builder(this);
                    ad.setTitle(getString(R.string.app_name))
                            .setMessage(error)
                            .setPositiveButton(R.string.label_ok, (dialogInterface, i) -> {

                                Intent verificationActivity = new Intent(MenuAccountNumberActivity.this, LoginVerificationActivity.class);
                                verificationActivity.putExtra("consumer", account.toJson().toString());
                                startActivity(verificationActivity);

                                finish();
                            })
                            .show();

                }
                else if (error == null && account != null) {

                    setResult(RESULT_OK);

                    finish();
                }
                else {

                    AlertDialog.Builder ad = new AlertDialog.Builder(this);
                    ad.setTitle(getString(R.string.app_name))
                            .setMessage(error)
                            .setPositiveButton(R.string.label_ok, null)
                            .show();
                }

            });

            // Without stored credentials the callback runs at once on the UI thread with the
            // request-error text and no account.
            if (api.consumer != null && api.consumer.username != null && api.consumer.password != null) {

                new Thread(() -> api.updateConsumerNumber(numberFinal, MenuAccountNumberActivity.this, callback)).start();
            }
            else {

                callback.onResult(getString(R.string.connector_requestError), null);
            }

        }
        else {

            AlertDialog.Builder ad = new AlertDialog.Builder(this);
            ad.setTitle(getString(R.string.app_name))
                    .setMessage(getString(R.string.login_register_fillForm))
                    .setPositiveButton(R.string.label_ok, null)
                    .show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // 91 is the request code that onPrefixClick uses; only a successful result carrying a
        // "prefix" extra changes the code field.
        if (requestCode == 91 && resultCode == RESULT_OK && intent != null && intent.hasExtra("prefix")) {

            prefixField.setText(intent.getStringExtra("prefix"));

            // Moves input on to the number once a code has been chosen.
            numberField.requestFocus();
        }
    }

    public void onPrefixClick(View view) {
        hideKeyboard();

        Intent countriesActivity = new Intent(this, LoginCountriesActivity.class);
        startActivityForResult(countriesActivity, 91);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_menu_change_number);
        super.onCreate(savedInstanceState);

        setupToolbar(false);

        loadingView = findViewById(R.id.loading);
        prefixField = findViewById(R.id.prefix);
        numberField = findViewById(R.id.username);
        numberField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                String str = editable.toString();

                // Split a number typed with an international prefix into dialing code and number
                if (!str.isEmpty() && str.charAt(0) == '+') {

                    // Rows are tried in list order and the first row whose second entry is a
                    // prefix of the text wins. The strict length check means at least one
                    // character must remain after the prefix.
                    for (String[] countryCode : ConsumerApi.getInstance().countryCodes) {

                        if (str.length() > countryCode[1].length() && str.substring(0, countryCode[1].length()).compareTo(countryCode[1]) == 0) {

                            prefixField.setText(countryCode[1]);
                            // Setting the text here runs this watcher again. That nested run
                            // splits nothing more unless the remaining text also starts with '+'.
                            numberField.setText(str.substring(countryCode[1].length()));
                            // Puts the cursor back at the end after the text is replaced.
                            numberField.setSelection(numberField.getText().length());

                            break;
                        }
                    }

                }

            }
        });

        // Starts from the stored dialing code when there is one; the picker or prefix-splitting
        // can still overwrite it.
        if (ConsumerApi.getInstance().dialingCode != null) {

            prefixField.setText(ConsumerApi.getInstance().dialingCode);
        }

        numberField.setOnEditorActionListener((textView, i, keyEvent) -> {

            boolean handled = false;

            if (i == EditorInfo.IME_ACTION_GO) {
                onSubmitClick(null);
                handled = true;
            }

            return handled;
        });

    }
}
