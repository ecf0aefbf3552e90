package net.melronex.himenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import app.api.ConsumerApi;
import app.api.model.UserAccount;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.Status;

import java.time.Duration;
import java.util.ArrayList;

import net.melronex.himenu.ui.scenes.ConfirmationActivity;
import net.melronex.himenu.ui.scenes.login.LoginActivity;
import net.melronex.himenu.ui.scenes.login.LoginCountriesActivity;
import net.melronex.himenu.ui.scenes.login.LoginRecoverActivity;
import net.melronex.himenu.ui.scenes.login.LoginRegisterActivity;
import net.melronex.himenu.ui.scenes.login.LoginVerificationActivity;
import net.melronex.himenu.utils.FirebaseMessagingServiceHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 9 to 12: log in, register, verify the phone, recover the password. */
@Config(qualifiers = "it-rIT")
public class AccountTest extends AppTestBase {
    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** As MainActivity does at the start: the push token, then the country codes. */
    @Before
    public void startApp() {
        FirebaseMessagingServiceHelper.requestToken(app());
        waitFor(() -> ConsumerApi.getInstance().ready);
        ConsumerApi.getInstance().initialize(app());
    }

    static void tap(Activity activity, int text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
    }

    /** Taps the first row of the country list and hands its result back to the caller. */
    static String pickFirstCountry(Activity caller) {
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        LoginCountriesActivity countries = Robolectric.buildActivity(LoginCountriesActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View row = countries.countriesList.getChildAt(0);
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        countries.countriesList.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        countries.countriesList.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(countries.isFinishing());
        shadowOf(caller).receiveResult(intent, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        return ConsumerApi.getInstance().countryCodes[0][1];
    }

    static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static void waitForDialog(String message) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && dialogMessage().equals(message));
    }

    static UserAccount register(String number) {
        UserAccount[] account = new UserAccount[1];
        ConsumerApi.register(number, "pw", "Anna", app(), (error, consumer) -> account[0] = consumer);
        waitFor(() -> account[0] != null);
        return account[0];
    }

    @Test
    public void logInPrefixesTheDialingCodeStoresTheConsumerAndSendsTheUnverifiedToVerification() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.usernameField.setText("3331234567");
        login.passwordField.setText("secret1");
        tap(login, R.string.login_login);
        waitFor(login::isFinishing);
        assertEquals("+393331234567", login.usernameField.getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("c1", ConsumerApi.getInstance().consumer.uid);
        assertTrue(app().getSharedPreferences("app", 0).getString("consumer", "").contains("\"c1\""));

        register("+393330000001");
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.usernameField.setText("3330000001");
        login.passwordField.setText("pw");
        tap(login, R.string.login_login);
        waitForDialog(app().getString(R.string.consumer_verificationRequired));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(LoginVerificationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("consumer").contains("+393330000001"));
        assertEquals("c1", ConsumerApi.getInstance().consumer.uid);
    }

    @Test
    public void registerChecksTheFormAndOpensVerification() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.string.login_register);
        LoginRegisterActivity register = Robolectric.buildActivity(LoginRegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        assertEquals("+39", register.prefixField.getText().toString());
        register.nameField.setText("Anna");
        register.usernameField.setText("333 000-0002");
        register.passwordField.setText("pw");
        register.passwordConfirmField.setText("pw");
        tap(register, R.string.login_register);
        assertEquals(app().getString(R.string.login_register_fillForm), dialogMessage());

        register.prefixField.performClick();
        String prefix = pickFirstCountry(register);
        assertEquals(prefix, register.prefixField.getText().toString());
        tap(register, R.string.login_register_acceptTerms);
        register.passwordConfirmField.setText("other");
        tap(register, R.string.login_register);
        assertEquals(app().getString(R.string.login_register_passwordsNotEqual), dialogMessage());

        register.passwordConfirmField.setText("pw");
        tap(register, R.string.login_register);
        waitFor(register::isFinishing);
        Intent next = shadowOf(register).getNextStartedActivity();
        assertEquals(LoginVerificationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(prefix + "3330000002", new JSONObject(next.getStringExtra("consumer")).getString("username"));
    }

    @Test
    public void verificationCountsDownRefusesAWrongCodeAndTakesTheRetrievedSms() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.google.android.gms.auth.api.phone.permission.SEND");
        UserAccount account = register("+393330000003");
        account.password = "pw";
        Intent intent = new Intent(app(), LoginVerificationActivity.class).putExtra("consumer", account.toJson().toString());
        LoginVerificationActivity verification = Robolectric.buildActivity(LoginVerificationActivity.class, intent).setup().get();
        waitFor(() -> verification.codeField.isEnabled() && verification.countdownText.getVisibility() == View.VISIBLE);
        assertEquals("01:59", verification.countdownText.getText().toString());
        assertFalse(verification.submitButton.isEnabled());

        String code = gateway.lastSms("+393330000003").substring(app().getString(R.string.sms_verification_code).length()).trim();
        verification.codeField.setText((code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        waitForDialog("Wrong verification code");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
        assertEquals(app().getString(R.string.login_verification_expired), dialogMessage());
        assertFalse(verification.codeField.isEnabled());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(verification.submitButton.isEnabled());

        tap(verification, R.string.login_verification_resend);
        waitFor(() -> verification.codeField.isEnabled() && !gateway.lastSms("+393330000003").endsWith(code));
        app().sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(0))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, gateway.lastSms("+393330000003")));
        waitFor(verification::isFinishing);
        Intent next = shadowOf(verification).getNextStartedActivity();
        ConfirmationActivity confirmation = Robolectric.buildActivity(ConfirmationActivity.class, next).setup().get();
        assertEquals(app().getString(R.string.login_verification_confirmation), ((android.widget.TextView) confirmation.findViewById(R.id.text)).getText().toString());
        assertEquals(account.uid, ConsumerApi.getInstance().consumer.uid);
    }

    @Test
    public void recoverSendsANewPasswordAndConfirms() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.usernameField.setText("3331234567");
        tap(login, R.string.login_recoverPassword);
        LoginRecoverActivity recover = Robolectric.buildActivity(LoginRecoverActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        tap(recover, R.string.label_submit);
        waitFor(recover::isFinishing);
        assertTrue(gateway.lastSms("+393331234567").startsWith("Your HiMenu password"));
        ConfirmationActivity confirmation = Robolectric.buildActivity(ConfirmationActivity.class, shadowOf(recover).getNextStartedActivity()).setup().get();
        assertEquals(app().getString(R.string.login_recoverPassword_confirmation), ((android.widget.TextView) confirmation.findViewById(R.id.text)).getText().toString());
    }
}
