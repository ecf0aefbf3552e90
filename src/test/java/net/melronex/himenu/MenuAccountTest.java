package net.melronex.himenu;

import static net.melronex.himenu.AccountTest.app;
import static net.melronex.himenu.AccountTest.dialogMessage;
import static net.melronex.himenu.AccountTest.tap;
import static net.melronex.himenu.AccountTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.api.ConsumerApi;
import app.net.WebsiteConnector;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import net.melronex.himenu.ui.scenes.MenuActivity;
import net.melronex.himenu.ui.scenes.login.LoginActivity;
import net.melronex.himenu.ui.scenes.login.LoginVerificationActivity;
import net.melronex.himenu.ui.scenes.menu.MenuAccountNameActivity;
import net.melronex.himenu.ui.scenes.menu.MenuAccountNumberActivity;
import net.melronex.himenu.ui.scenes.menu.MenuAccountPasswordActivity;
import net.melronex.himenu.utils.FirebaseMessagingServiceHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 13 and 14 (the menu, the account changes) and the reply rules they rest on. */
public class MenuAccountTest extends AppTestBase {
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String storedConsumer() {
        return app().getSharedPreferences("app", 0).getString("consumer", null);
    }

    @Test
    public void menuFollowsTheLoginAndLogoutClearsTheStoredConsumer() {
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
        MenuActivity menu = controller.get();
        assertEquals("HiMenu v1.0 (1)", text(menu, R.id.menu_version));
        assertEquals(app().getString(R.string.login_login), text(menu, R.id.menu_login));
        assertEquals(View.GONE, menu.findViewById(R.id.menu_account).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.menu_logout).getVisibility());

        menu.findViewById(R.id.menu_login).performClick();
        Intent login = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        logIn();
        shadowOf(menu).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals("Welcome, Mario Rossi", text(menu, R.id.menu_login));
        assertEquals(View.GONE, menu.findViewById(R.id.menu_account_name).getVisibility());
        menu.findViewById(R.id.menu_account).performClick();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.menu_account_password).getVisibility());
        assertEquals("Mario Rossi", text(menu, R.id.menu_account_name_value));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.menu_notifications).getVisibility());

        menu.findViewById(R.id.menu_logout).performClick();
        waitFor(() -> ConsumerApi.getInstance().consumer == null);
        assertNull(storedConsumer());
        controller.pause().resume();
        assertEquals(View.GONE, menu.findViewById(R.id.menu_logout).getVisibility());
    }

    @Test
    public void accountNamePasswordAndNumberChange() throws Exception {
        logIn();
        MenuAccountNameActivity name = Robolectric.buildActivity(MenuAccountNameActivity.class).setup().get();
        assertEquals("Mario Rossi", name.usernameField.getText().toString());
        name.usernameField.setText("");
        tap(name, R.string.label_submit);
        assertEquals(app().getString(R.string.login_register_fillForm), dialogMessage());
        name.usernameField.setText("Mario Bianchi");
        tap(name, R.string.label_submit);
        waitFor(name::isFinishing);
        assertTrue(storedConsumer().contains("Mario Bianchi"));

        MenuAccountPasswordActivity password = Robolectric.buildActivity(MenuAccountPasswordActivity.class).setup().get();
        tap(password, R.string.label_submit);
        assertEquals(app().getString(R.string.login_register_fillForm), dialogMessage());
        password.oldPasswordField.setText("wrong");
        password.newPasswordField.setText("secret2");
        password.confirmPasswordField.setText("secret3");
        tap(password, R.string.label_submit);
        assertEquals(app().getString(R.string.login_register_passwordsNotEqual), dialogMessage());
        password.confirmPasswordField.setText("secret2");
        tap(password, R.string.label_submit);
        waitForDialog("Wrong phone number or password");
        password.oldPasswordField.setText("secret1");
        tap(password, R.string.label_submit);
        waitFor(password::isFinishing);
        assertEquals("secret2", ConsumerApi.getInstance().consumer.password);

        MenuAccountNumberActivity number = Robolectric.buildActivity(MenuAccountNumberActivity.class).setup().get();
        number.prefixField.performClick();
        String prefix = AccountTest.pickFirstCountry(number);
        number.numberField.setText("333 999-0000");
        tap(number, R.string.label_submit);
        waitForDialog(app().getString(R.string.consumer_verificationRequired));
        assertNull(ConsumerApi.getInstance().consumer);
        assertNull(storedConsumer());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = shadowOf(number).getNextStartedActivity();
        assertEquals(LoginVerificationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(prefix + "3339990000", new JSONObject(next.getStringExtra("consumer")).getString("username"));
    }

    @Test
    public void aReplyWithoutTheConsumerFailsAndOneWithoutVerificationRequiredLogsIn() throws Exception {
        String[] reply = {"{\"success\": true, \"result\": {}}"};
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = reply[0].getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            WebsiteConnector.getInstance().baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
            String[] error = {null};
            ConsumerApi.register("+391", "pw", "Anna", app(), (e, consumer) -> error[0] = e);
            waitFor(() -> error[0] != null);
            assertEquals(app().getString(R.string.connector_requestError), error[0]);

            reply[0] = "{\"success\": true, \"result\": {\"consumer\": {\"uid\": \"c9\", \"username\": \"+391\"}}}";
            FirebaseMessagingServiceHelper.requestToken(app());
            waitFor(() -> ConsumerApi.getInstance().ready);
            ConsumerApi.getInstance().login("+391", "pw", app(), (e, consumer) -> { });
            waitFor(() -> storedConsumer() != null);
            assertEquals("c9", ConsumerApi.getInstance().consumer.uid);
        } finally {
            server.stop(0);
        }
    }
}
