/*
 * Robolectric test of the card payment screen. It submits a reservation three days ahead so the
 * order has a uid, opens OrderPaymentActivity, and checks which values turn each card field red or
 * black. payAndReturn drives the web view the way a device would: it waits for the return URL,
 * downloads that page from the gateway, takes the JSON out of its alert call and hands it to the
 * web view's clients. The first payment is declined; after gateway.setPaying(true) the second one
 * leads to OrderConfirmationActivity.
 */
package net.melronex.himenu.ui.scenes.reservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.api.ConsumerApi;
import app.api.model.Order;
import app.api.model.Restaurant;

import net.melronex.himenu.AppTestBase;
import net.melronex.himenu.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class OrderPaymentActivityTest extends AppTestBase {
    /** Starts the payment screen as the cart would, with a submitted reservation. */
    static OrderPaymentActivity start() {
        Order order = new Order();
        order.user = new Restaurant();
        order.user.uid = "p1";
        // Three days from now, as 3 × 86400000 ms.
        order.date = new Date(System.currentTimeMillis() + 3L * 86400000L);
        order.pax = 2;
        order.name = "Mario";
        ConsumerApi api = ConsumerApi.getInstance();
        api.submitReservation(order, RuntimeEnvironment.getApplication(), (error, ok) -> { });
        // The order's uid being set shows the submission came back before the payment screen reads
        // api.reservation.
        waitFor(() -> order.uid != null);
        api.reservation = order;
        return Robolectric.buildActivity(OrderPaymentActivity.class, new Intent()).setup().get();
    }

    static void type(EditText field, String text, int colour) {
        field.setText(text);
        // The text is the assertion message, so a failure names the input that got the wrong
        // colour.
        assertEquals(text, colour, field.getCurrentTextColor());
    }

    /** Submits, then answers the return page's alert as the web view would, with the page's JSON. */
    void payAndReturn(OrderPaymentActivity activity) throws Exception {
        WebView webView = activity.webView;
        activity.findViewById(R.id.payment_submit).performClick();
        // getLastLoadedUrl is null before the first load; String.valueOf turns that into "null",
        // which keeps the wait going.
        waitFor(() -> String.valueOf(shadowOf(webView).getLastLoadedUrl()).startsWith("http"));
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(gateway.baseUrl() + "/payment_return.php?paymentID="));
        String page;
        // The page is fetched over a real connection from the gateway's payment_return.php, with
        // the paymentID in the query.
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The group captures the expression inside alert(JSON.stringify(...)); the greedy .* stops
        // at the last "));" on that line.
        Matcher alert = Pattern.compile("alert\\(JSON\\.stringify\\((.*)\\)\\);").matcher(page);
        assertTrue(page, alert.find());
        // onPageStarted comes first, as in a real load, then onJsAlert gets the captured text as
        // its message; the JsResult's empty receiver ignores confirm or cancel.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        shadowOf(webView).getWebChromeClient().onJsAlert(webView, url, alert.group(1), new JsResult(r -> { }));
    }

    @Test
    public void paysByCardAfterADecline() throws Exception {
        logIn();
        OrderPaymentActivity activity = start();
        // Unfinished or empty fields turn red and nothing is sent
        activity.cardNumber.setText("41111111");
        activity.findViewById(R.id.payment_submit).performClick();
        assertEquals(activity.getString(R.string.payment_fillForm), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        for (EditText field : new EditText[] {activity.cardNumber, activity.expiryMonth, activity.expiryYear, activity.cvc})
            assertEquals(Color.RED, field.getCurrentTextColor());
        // The two numbers differ only in the last digit, and only the second is accepted; it is
        // then shown grouped in fours.
        type(activity.cardNumber, "4111111111111112", Color.RED);
        type(activity.cardNumber, "4111111111111111", Color.BLACK);
        assertEquals("4111 1111 1111 1111", activity.cardNumber.getText().toString());
        // A month of 13 is rejected and 12 accepted; the year must be "39" rather than "20", and
        // the CVC three digits rather than two.
        type(activity.expiryMonth, "13", Color.RED);
        type(activity.expiryMonth, "12", Color.BLACK);
        type(activity.expiryYear, "20", Color.RED);
        type(activity.expiryYear, "39", Color.BLACK);
        type(activity.cvc, "12", Color.RED);
        type(activity.cvc, "123", Color.BLACK);

        payAndReturn(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The card was declined", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button closes the decline alert, so the second payment starts from the same
        // screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // From here the gateway approves, so the return page's JSON leads to the confirmation
        // screen and the payment screen finishes.
        gateway.setPaying(true);
        payAndReturn(activity);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderConfirmationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        OrderConfirmationActivity confirmation = Robolectric.buildActivity(OrderConfirmationActivity.class, next).setup().get();
        assertEquals(confirmation.getString(R.string.order_submit_confirmation), ((TextView) confirmation.findViewById(R.id.text)).getText().toString());
    }
}
