/*
 * Drives the login, registration, verification and recovery screens end to end under an Italian
 * locale. Each test builds activities with Robolectric, types into their fields, taps views found
 * by their shown text, and waits on the asynchronous ConsumerApi replies with waitFor. The test
 * gateway keeps the SMS texts it was asked to send, and the tests read codes and passwords from
 * them. Before each test the push token is requested and the API is initialized. Helpers start the
 * next screen from the intent the previous one launched, answer alert dialogs, pick a country by
 * touch, and register accounts through the API directly.
 */
package net.melronex.himenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 9 to 12: log in, register, verify the phone, recover the password. */
@Config(qualifiers = "it-rIT")
public class AccountTest extends AppTestBase {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static String str(int id) {
        return app().getString(id);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * setup takes the activity through create, start and resume, so the returned screen is ready
     * for input.
     */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** As MainActivity starts: the push token, then the country codes. */
    @Before
    public void startApp() {
        FirebaseMessagingServiceHelper.requestToken(app());
        waitFor(() -> ConsumerApi.getInstance().ready);
        ConsumerApi.getInstance().initialize(app());
    }

    static void tap(Activity activity, int text) {
        ArrayList<View> views = new ArrayList<>();
        // Matches views by their text in the current locale and clicks the first match. An empty
        // match list makes get(0) throw.
        activity.getWindow().getDecorView().findViewsWithText(views, str(text), View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
    }

    /** Taps the first country and hands the result back. */
    static String pickFirstCountry(Activity caller) {
        // The countries screen is built from the intent the caller started, so it gets the same
        // extras.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        LoginCountriesActivity countries = start(LoginCountriesActivity.class, intent);
        // Idling the main looper lets the list lay out its rows before its first child is read.
        shadowOf(Looper.getMainLooper()).idle();
        View row = countries.countriesList.getChildAt(0);
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        // A down and an up at the centre of the first row, 50 ms apart, make the list see a tap on
        // that row.
        countries.countriesList.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        countries.countriesList.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        // The countries screen's result is handed back to the caller through receiveResult. The
        // value at [0][1] of the API's country codes is returned as the prefix the caller should
        // now use.
        shadowOf(caller).receiveResult(intent, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        return ConsumerApi.getInstance().countryCodes[0][1];
    }

    static void confirm() {
        // Clicks the latest dialog's positive button, then idles so its handler runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String dialog() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static void waitForDialog(String message) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && dialog().equals(message));
    }

    static JSONObject verifying(Activity activity) throws Exception {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Fails unless the next screen is the verification screen, then parses its consumer extra
        // as JSON.
        assertEquals(LoginVerificationActivity.class.getName(), next.getComponent().getClassName());
        return new JSONObject(next.getStringExtra("consumer"));
    }

    static UserAccount register(String number) {
        UserAccount[] account = new UserAccount[1];
        ConsumerApi.register(number, "pw", "Anna", app(), (error, consumer) -> account[0] = consumer);
        // Blocks until the callback hands back a consumer, ignoring any error it gives.
        waitFor(() -> account[0] != null);
        return account[0];
    }

    @Test
    public void logInPrefixesStoresAndSendsTheUnverifiedToVerify() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        login.usernameField.setText("3331234567");
        // The number is typed without its prefix and the password with a trailing space.
        login.passwordField.setText("secret1 ");
        tap(login, R.string.login_login);
        waitFor(login::isFinishing);
        // The trimmed password that logged in is the one later requests send
        assertEquals("secret1", ConsumerApi.getInstance().consumer.password);
        // The field now shows the number with the +39 prefix, the same prefix the register screen
        // shows under this locale.
        assertEquals("+393331234567", login.usernameField.getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The stored account data, read through MenuAccountTest.stored, holds the uid c1.
        assertTrue(MenuAccountTest.stored().contains("\"c1\""));

        register("+393330000001");
        login = start(LoginActivity.class, null);
        login.usernameField.setText("3330000001");
        login.passwordField.setText("pw");
        tap(login, R.string.login_login);
        // An account just registered is unverified, so login asks for verification instead of
        // finishing.
        waitForDialog(str(R.string.consumer_verificationRequired));
        confirm();
        assertEquals("+393330000001", verifying(login).getString("username"));
        // The unverified login does not replace the consumer already logged in.
        assertEquals("c1", ConsumerApi.getInstance().consumer.uid);
    }

    @Test
    public void registerChecksTheFormAndOpensVerification() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        tap(login, R.string.login_register);
        LoginRegisterActivity register = start(LoginRegisterActivity.class, shadowOf(login).getNextStartedActivity());
        assertEquals("+39", register.prefixField.getText().toString());
        // Spaces and dashes are stripped from the number, as the final username shows.
        register.usernameField.setText("333 000-0002");
        register.passwordField.setText("pw");
        register.passwordConfirmField.setText("other");
        tap(register, R.string.login_register_acceptTerms);
        // The missing name is reported first, even though the passwords also differ.
        tap(register, R.string.login_register);
        assertEquals(str(R.string.login_register_fillForm), dialog());

        register.nameField.setText("Anna");
        // Clicking the prefix field starts the countries screen, which pickFirstCountry then
        // drives.
        register.prefixField.performClick();
        String prefix = pickFirstCountry(register);
        tap(register, R.string.login_register);
        assertEquals(str(R.string.login_register_passwordsNotEqual), dialog());

        register.passwordConfirmField.setText("pw");
        tap(register, R.string.login_register);
        waitFor(register::isFinishing);
        assertEquals(prefix + "3330000002", verifying(register).getString("username"));
    }

    @Test
    public void verifyCountsDownRefusesAWrongCodeTakesTheSms() throws Exception {
        shadowOf(app()).grantPermissions("com.google.android.gms.auth.api.phone.permission.SEND");
        String phone = "+393330000003";
        UserAccount account = register(phone);
        account.password = "pw";
        LoginVerificationActivity verification = start(LoginVerificationActivity.class,
                new Intent(app(), LoginVerificationActivity.class).putExtra("consumer", account.toJson().toString()));
        // Waits for the first request to finish, with the code field enabled and the countdown
        // shown.
        waitFor(() -> verification.codeField.isEnabled() && verification.countdownText.getVisibility() == View.VISIBLE);
        // The two-minute countdown reads 01:59 here, and resend stays off while it runs.
        assertEquals("01:59", verification.countdownText.getText().toString());
        assertFalse(verification.submitButton.isEnabled());

        // The code is the SMS text after the verification-code label and one separating character.
        String code = gateway.lastSms(phone).substring(str(R.string.sms_verification_code).length() + 1);
        // Changing the first digit makes the code surely wrong. The full code is checked as it is
        // typed, with no tap.
        verification.codeField.setText((code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        waitForDialog("Wrong verification code");

        // 119 more seconds use up the two minutes, and the expiry appears in a dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
        assertEquals(str(R.string.login_verification_expired), dialog());
        confirm();
        // Resend stays off for another 60 seconds after the expiry is confirmed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(verification.submitButton.isEnabled());

        tap(verification, R.string.login_verification_resend);
        waitFor(() -> verification.codeField.isEnabled() && !gateway.lastSms(phone).endsWith(code));
        // Delivers the new SMS as the SmsRetriever broadcast with a success status, and the screen
        // takes the code from it.
        app().sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(0))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, gateway.lastSms(phone)));
        waitFor(verification::isFinishing);
        // The sleep and idle leave time for a second submission to show. The latest dialog is
        // still the expiry one, so the code was sent once.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("submitted once", str(R.string.login_verification_expired), dialog());
        ConfirmationActivity confirmation = start(ConfirmationActivity.class, shadowOf(verification).getNextStartedActivity());
        assertEquals(str(R.string.login_verification_confirmation), text(confirmation, R.id.text));
        assertEquals(account.uid, ConsumerApi.getInstance().consumer.uid);
    }

    @Test
    public void aFailedRequestHoldsResendUntilTheWaitEndsAndALeftScreenStopsCounting() throws Exception {
        UserAccount account = register("+393330000004");
        // A wrong password makes the screen's first request fail right after setup.
        account.password = "wrong";
        ActivityController<LoginVerificationActivity> controller = Robolectric.buildActivity(LoginVerificationActivity.class,
                new Intent(app(), LoginVerificationActivity.class).putExtra("consumer", account.toJson().toString())).setup();
        LoginVerificationActivity verification = controller.get();
        waitForDialog("Wrong phone number or password");
        confirm();
        assertFalse(verification.submitButton.isEnabled());
        // Even after a failed request, resend waits 60 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(verification.submitButton.isEnabled());

        verification.consumer.password = "pw";
        tap(verification, R.string.login_verification_resend);
        waitFor(() -> verification.codeField.isEnabled());
        // The screen is destroyed while its countdown runs. 120 seconds later no expiry dialog has
        // appeared, and the latest dialog is still the earlier error.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertEquals("Wrong phone number or password", dialog());
    }

    @Test
    public void recoverSendsANewPasswordAndConfirms() {
        LoginActivity login = start(LoginActivity.class, null);
        login.usernameField.setText("3331234567");
        tap(login, R.string.login_recoverPassword);
        LoginRecoverActivity recover = start(LoginRecoverActivity.class, shadowOf(login).getNextStartedActivity());
        tap(recover, R.string.label_submit);
        waitFor(recover::isFinishing);
        // The gateway holds a new password SMS for the prefixed number.
        assertTrue(gateway.lastSms("+393331234567").startsWith("Your Menus Nearby password"));
        ConfirmationActivity confirmation = start(ConfirmationActivity.class, shadowOf(recover).getNextStartedActivity());
        assertEquals(str(R.string.login_recoverPassword_confirmation), text(confirmation, R.id.text));
    }
}
