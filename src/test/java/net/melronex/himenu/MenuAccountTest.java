/*
 * Drives the account part of the menu against the gateway started by AppTestBase, and checks what
 * each step leaves behind: the menu's labels before and after login, the consumer kept in the
 * "app" shared preferences, and the dialogs shown for bad input. The first two tests log in with
 * logIn() and reach the screens through AccountTest's helpers. They wait with waitFor() because
 * replies finish on request threads. The third test points WebsiteConnector at its own local
 * HttpServer and swaps the reply between calls, to see how ConsumerApi treats a success reply with
 * and without a consumer.
 */
package net.melronex.himenu;

import static net.melronex.himenu.AccountTest.app;
import static net.melronex.himenu.AccountTest.confirm;
import static net.melronex.himenu.AccountTest.dialog;
import static net.melronex.himenu.AccountTest.start;
import static net.melronex.himenu.AccountTest.str;
import static net.melronex.himenu.AccountTest.tap;
import static net.melronex.himenu.AccountTest.text;
import static net.melronex.himenu.AccountTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.api.ConsumerApi;
import app.net.WebsiteConnector;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import net.melronex.himenu.ui.scenes.MenuActivity;
import net.melronex.himenu.ui.scenes.login.LoginActivity;
import net.melronex.himenu.ui.scenes.menu.MenuAccountNameActivity;
import net.melronex.himenu.ui.scenes.menu.MenuAccountNumberActivity;
import net.melronex.himenu.ui.scenes.menu.MenuAccountPasswordActivity;

import org.junit.Test;

/** Jobs 13 and 14, and the reply rules they rest on. */
public class MenuAccountTest extends AppTestBase {
    /**
     * Reads the consumer JSON kept under "consumer" in the "app" preferences. Null means nothing
     * is stored, which the tests check next to a null in-memory consumer after a logout or a
     * number change.
     */
    static String stored() {
        return app().getSharedPreferences("app", 0).getString("consumer", null);
    }

    /**
     * Returns View.VISIBLE, INVISIBLE or GONE. The id must be in the activity's layout, or
     * findViewById returns null and getVisibility throws.
     */
    static int shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void menuFollowsLoginAndLogoutClearsTheStore() {
        // Before any login, the menu shows the login label and hides both the account row and the
        // logout row.
        MenuActivity menu = start(MenuActivity.class, null);
        assertEquals("Menus Nearby v1.0 (1)", text(menu, R.id.menu_version));
        assertEquals(str(R.string.login_login), text(menu, R.id.menu_login));
        assertEquals(View.GONE, shown(menu, R.id.menu_account));
        assertEquals(View.GONE, shown(menu, R.id.menu_logout));

        // The login row starts LoginActivity for a result. The test logs in with logIn() instead
        // of driving that screen, then hands RESULT_OK back by hand, which makes the menu show the
        // welcome line.
        menu.findViewById(R.id.menu_login).performClick();
        Intent login = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        logIn();
        shadowOf(menu).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals("Welcome, Mario Rossi", text(menu, R.id.menu_login));
        // A tap on the account row opens the account section, with its password row shown and the
        // name filled in.
        menu.findViewById(R.id.menu_account).performClick();
        assertEquals(View.VISIBLE, shown(menu, R.id.menu_account_password));
        assertEquals("Mario Rossi", text(menu, R.id.menu_account_name_value));

        // Logout completes through the main looper, so the test waits for the logout row to hide
        // before checking that the stored consumer is gone.
        menu.findViewById(R.id.menu_logout).performClick();
        waitFor(() -> shown(menu, R.id.menu_logout) == View.GONE);
        assertNull(stored());
    }

    @Test
    public void accountNamePasswordAndNumberChange() throws Exception {
        logIn();
        MenuAccountNameActivity name = start(MenuAccountNameActivity.class, null);
        // An empty name is refused on the screen itself, with the fill-form dialog.
        name.usernameField.setText("");
        tap(name, R.string.label_submit);
        assertEquals(str(R.string.login_register_fillForm), dialog());
        name.usernameField.setText("Mario Bianchi");
        tap(name, R.string.label_submit);
        // A successful rename finishes the screen, and the new name is then found in the stored
        // consumer JSON.
        waitFor(name::isFinishing);
        assertTrue(stored().contains("Mario Bianchi"));

        MenuAccountPasswordActivity password = start(MenuAccountPasswordActivity.class, null);
        // New and confirm fields that differ are caught on the screen. Once they match, the wrong
        // old password reaches the gateway and comes back as its login error text.
        password.oldPasswordField.setText("wrong");
        password.newPasswordField.setText("secret2");
        password.confirmPasswordField.setText("secret3");
        tap(password, R.string.label_submit);
        assertEquals(str(R.string.login_register_passwordsNotEqual), dialog());
        password.confirmPasswordField.setText("secret2");
        tap(password, R.string.label_submit);
        waitForDialog("Wrong phone number or password");
        password.oldPasswordField.setText("secret1");
        tap(password, R.string.label_submit);
        waitFor(password::isFinishing);
        // After the change, the in-memory consumer holds the new password.
        assertEquals("secret2", ConsumerApi.getInstance().consumer.password);

        MenuAccountNumberActivity number = start(MenuAccountNumberActivity.class, null);
        // Tapping the prefix field opens the country list, and pickFirstCountry returns the prefix
        // it chose. The number is sent with spaces and dash dropped, so "333 999-0000" ends up as
        // prefix + "3339990000".
        number.prefixField.performClick();
        String prefix = AccountTest.pickFirstCountry(number);
        number.numberField.setText("333 999-0000");
        tap(number, R.string.label_submit);
        // A new number needs verification, so the consumer is logged out in memory and in the
        // store before the dialog is even confirmed.
        waitForDialog(str(R.string.consumer_verificationRequired));
        assertNull(ConsumerApi.getInstance().consumer);
        assertNull(stored());
        confirm();
        assertEquals(prefix + "3339990000", AccountTest.verifying(number).getString("username"));
    }

    @Test
    public void noConsumerFailsNoVerificationRequiredLogsIn() throws Exception {
        // A one-element array lets the handler lambda read whichever reply the test set last. The
        // first reply reports success but carries no consumer.
        String[] reply = {"{\"success\":true,\"result\":{}}"};
        // Binding to port 0 on the loopback address lets the system pick a free port, which is
        // read back with getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Every request, whatever its path, gets status 200 and the current body. The length
            // passed must be the byte count of the UTF-8 body.
            byte[] body = reply[0].getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            WebsiteConnector.getInstance().baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
            String[] error = {null};
            // A success reply without a consumer reaches the callback as the generic request error
            // string.
            ConsumerApi.register("+391", "pw", "Anna", app(), (e, consumer) -> error[0] = e);
            waitFor(() -> error[0] != null);
            assertEquals(str(R.string.connector_requestError), error[0]);

            reply[0] = "{\"success\":true,\"result\":{\"consumer\":{\"uid\":\"c9\",\"username\":\"+391\"}}}";
            // ready is set directly in place of the token request that logIn() waits for. With a
            // consumer in the reply, login stores it, and the uid comes from that reply.
            ConsumerApi.getInstance().ready = true;
            ConsumerApi.getInstance().login("+391", "pw", app(), (e, consumer) -> { });
            waitFor(() -> stored() != null);
            assertEquals("c9", ConsumerApi.getInstance().consumer.uid);
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
