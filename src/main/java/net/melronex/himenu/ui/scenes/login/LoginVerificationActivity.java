/*
 * Verifies a phone number with a five-character code for the consumer passed in as JSON by the
 * login or registration screen. Setup registers an SMS Retriever receiver and requests the first
 * code. A code that reaches five characters, whether typed or filled from an SMS, is sent by
 * verifyCode on a worker thread, and success opens ConfirmationActivity. resendCode starts one of
 * two countdowns that share secondsLeft and handler. tickCountdown counts down the code's validity
 * with the field enabled, and its expiry dialog starts the resend wait. updateResendTimer counts
 * down the wait after a failed or expired request and then re-enables submitButton. onDestroy
 * unregisters the receiver and drops pending ticks.
 */
package net.melronex.himenu.ui.scenes.login;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.task.internal.Task;
import app.task.internal.TaskExecutors;

import app.api.ConsumerApi;
import app.api.model.UserAccount;
import app.ui.util.BaseActivity;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.Status;

import java.util.Locale;

import net.melronex.himenu.R;
import net.melronex.himenu.ui.scenes.ConfirmationActivity;
import net.melronex.himenu.ui.utils.LoadingView;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginVerificationActivity extends BaseActivity {

    /**
     * This stays null unless setup succeeds in onCreate, and onDestroy resets it to null after
     * unregistering it.
     */
    public BroadcastReceiver smsReceiver;
    public LoadingView loadingView;
    /**
     * If the "consumer" extra is missing, this stays null and no code is requested.
     */
    public UserAccount consumer;
    public EditText codeField;
    public TextView countdownText;
    public Button submitButton;
    /**
     * Both countdowns share this field, and each tick decrements it before showing it.
     */
    public long secondsLeft;
    /**
     * The handler is created with the activity on the main thread, so delayed ticks run there.
     */
    public Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login_verification);

        super.onCreate(savedInstanceState);

        setupToolbar(false);

        loadingView = findViewById(R.id.loading);

        codeField = findViewById(R.id.code);
        codeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // The code is submitted as soon as the text is exactly five characters long; the
                // setText("") in resendCode does not trigger it.
                if (codeField.getText().toString().length() == 5) {
                    verifyCode();
                }
            }
        });
        countdownText = findViewById(R.id.countdown);
        submitButton = findViewById(R.id.submit);

        // Get the consumer from the intent
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("consumer")) {
            try {
                consumer = UserAccount.fromJson(new JSONObject(intent.getStringExtra("consumer")));
                // The countdown stays hidden until the first tick makes it visible.
                countdownText.setVisibility(View.GONE);

                // Set username in intro
                TextView introText = findViewById(R.id.intro);
                // The intro layout text is used as a format string, with the consumer's username
                // placed in its placeholder.
                introText.setText(String.format(Locale.getDefault(), introText.getText().toString(), consumer.username));

                // Start listening for SMS with code
                smsReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())){
                            Bundle extras = intent.getExtras();
                            if (extras == null) {
                                return;
                            }
                            Object statusExtra = extras.get(SmsRetriever.EXTRA_STATUS);
                            Status status = statusExtra instanceof Status ? (Status) statusExtra : null;

                            // Status code 0 is the Play Services success code; timeouts and other
                            // statuses are ignored.
                            if (status != null && status.getStatusCode() == 0) {
                                // Get SMS message contents
                                Object messageExtra = extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                                String message = messageExtra instanceof String ? (String) messageExtra : null;

                                // The substring indices below are hardcoded to strip off the text
                                // preceding a code expected to be 5 characters long.
                                String prefix = context.getString(R.string.sms_verification_code);
                                if (message != null && message.startsWith(prefix)) {
                                    // For example, a message made of the prefix followed by "
                                    // 12345 thanks" leaves "12345 thanks" after trimming, and the
                                    // code taken is "12345". A remainder shorter than five
                                    // characters is dropped.
                                    String remainder = message.substring(prefix.length()).trim();
                                    if (remainder.length() < 5) {
                                        return;
                                    }
                                    String verificationCode = remainder.substring(0, 5);
                                    // The field is filled only while it is enabled, which is
                                    // between a successful code request and expiry. Its five
                                    // characters submit the code through the field's watcher.
                                    if (codeField.isEnabled()) {
                                        codeField.setText(verificationCode);
                                    }
                                }
                            }
                        }
                    }
                };
                // The permission argument limits delivery to broadcasters that hold the Play
                // Services SMS Retriever send permission.
                registerReceiver(smsReceiver, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION),
                        "com.google.android.gms.auth.api.phone.permission.SEND", null);

                // Request a code
                onSubmitClick(null);

            } catch (JSONException e) {
                // Without a parsable consumer, no request can be made, so the screen closes.
                Log.e(LoginVerificationActivity.class.getName(), "Unable to parse consumer info: " + e.toString(), e);
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1002:
                // A result for request 1002 re-requests the code whatever was granted.
                onSubmitClick(null);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregister the SMS receiver
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            // Clearing the field keeps a later pass from unregistering the receiver twice.
            smsReceiver = null;
        }
        // Pending countdown ticks would show their dialogs on the closed screen.
        handler.removeCallbacksAndMessages(null);
    }

    public void onSubmitClick(View view) {
        // Start the SMS retriever of Google Play Services, then request a verification code either way
        Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();
        // Both success and failure of the retriever lead to resendCode, so a code is requested
        // even when the SMS cannot be filled in automatically and must be typed.
        task.addOnSuccessListener(TaskExecutors.listenerExecutor, result -> resendCode());
        task.addOnFailureListener(TaskExecutors.listenerExecutor, e -> resendCode());
    }

    public void verifyCode() {
        loadingView.show();

        // Verify the code
        ConsumerApi consumerApi = ConsumerApi.getInstance();
        // The code is read on the UI thread before the worker thread starts.
        String code = codeField.getText().toString();
        consumerApi.initialize(this);
        new Thread(() -> consumerApi.submitVerificationCode(consumer, code, LoginVerificationActivity.this, (error, verified) -> runOnUiThread(() -> {
            loadingView.hide();

            // After an error the field stays enabled, and editing it back to five characters
            // submits again.
            if (error != null) {
                // If there is an error, show error
                new AlertDialog.Builder(LoginVerificationActivity.this)
                        .setTitle(R.string.app_name)
                        .setMessage(error)
                        .setPositiveButton(R.string.label_ok, null)
                        .show();
            } else {
                // Redirect to the confirmation page
                Intent confirmationIntent = new Intent(LoginVerificationActivity.this, ConfirmationActivity.class);
                confirmationIntent.putExtra("text", getString(R.string.login_verification_confirmation));
                startActivity(confirmationIntent);
                finish();
            }
        }))).start();
    }

    public void resendCode() {
        codeField.setText("");
        loadingView.show();

        // Send a verification code
        ConsumerApi consumerApi = ConsumerApi.getInstance();
        consumerApi.initialize(this);
        new Thread(() -> ConsumerApi.requestVerificationCode(LoginVerificationActivity.this, consumer, (error, timeLeft) -> runOnUiThread(() -> {
            loadingView.hide();

            if (error != null) {
                // After a failed request, code entry and submitting stay off until the resend wait
                // ends.
                codeField.setEnabled(false);
                countdownText.setText("");
                submitButton.setEnabled(false);

                // A timeLeft of 0 becomes 61, and because updateResendTimer decrements before
                // showing, the wait starts at 01:00. A timeLeft of 30 shows 00:29 first.
                secondsLeft = timeLeft == 0 ? 61 : timeLeft;
                updateResendTimer();

                new AlertDialog.Builder(LoginVerificationActivity.this)
                        .setTitle(R.string.app_name)
                        .setMessage(error)
                        .setPositiveButton(R.string.label_ok, null)
                        .show();
            } else {
                codeField.setEnabled(true);
                codeField.requestFocus();

                // Start countdown
                secondsLeft = timeLeft;
                // resendCode's callback is already on the UI thread, so tickCountdown runs at once
                // and shows timeLeft minus one.
                runOnUiThread(this::tickCountdown);

                // Requesting another code stays disabled while the current code is valid.
                submitButton.setEnabled(false);
            }
        }))).start();
    }

    /**
     * Counts down the current code's validity, rescheduling itself through scheduleCountdownTick
     * every 1000 ms until secondsLeft reaches zero.
     */
    public void tickCountdown() {
        secondsLeft = secondsLeft - 1;

        // Show the new time
        countdownText.setText(secondsLeft < 3600 ?
                String.format(Locale.getDefault(), "%02d:%02d", secondsLeft / 60, secondsLeft % 60) :
                String.format(Locale.getDefault(), "%02d:%02d:%02d", secondsLeft / 3600, (secondsLeft % 3600) / 60, secondsLeft % 60)
        );

        // Check if we've reached 0
        if (secondsLeft == 0) {
            // At zero, code entry is switched off so a late SMS no longer fills the field.
            codeField.setEnabled(false);
            countdownText.setText("");
            countdownText.setVisibility(View.GONE);

            new AlertDialog.Builder(LoginVerificationActivity.this)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.login_verification_expired)
                    .setPositiveButton(R.string.label_ok, (dialog, which) -> {
                        // Schedule to update the timer
                        secondsLeft = 61;
                        // Setting 61 gives a 60-second resend wait, because updateResendTimer
                        // decrements first.
                        updateResendTimer();
                    })
                    .show();
        } else {
            countdownText.setVisibility(View.VISIBLE);

            // Tick every second
            handler.postDelayed(this::scheduleCountdownTick, 1000);
        }
    }

    /**
     * Counts down the wait before another code can be requested, with the same formatting as
     * tickCountdown, and at zero re-enables submitButton instead of ending code entry.
     */
    public void updateResendTimer() {
        secondsLeft = secondsLeft - 1;

        // Show the new time
        countdownText.setText(secondsLeft < 3600 ?
                String.format(Locale.getDefault(), "%02d:%02d", secondsLeft / 60, secondsLeft % 60) :
                String.format(Locale.getDefault(), "%02d:%02d:%02d", secondsLeft / 3600, (secondsLeft % 3600) / 60, secondsLeft % 60)
        );

        // Check if we've reached 0
        if (secondsLeft == 0) {
            // Enable resend button
            loadingView.hide();
            countdownText.setVisibility(View.GONE);
            submitButton.setEnabled(true);
        } else {
            countdownText.setVisibility(View.VISIBLE);

            // Tick every second
            handler.postDelayed(this::updateResendTimer, 1000);
        }
    }

    /**
     * Posts from handler already run on the main thread, so runOnUiThread calls tickCountdown
     * immediately.
     */
    public void scheduleCountdownTick() {
        runOnUiThread(this::tickCountdown);
    }
}
