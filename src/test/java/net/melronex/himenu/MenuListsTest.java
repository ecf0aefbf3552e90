/*
 * Checks the menu's lists (reservations, notifications and the cibus balance) against the gateway.
 * Each screen is built with Robolectric, and the test waits on its list or views while replies
 * arrive on request threads. submit() places reservations through ConsumerApi, so each test starts
 * from orders it knows. confirm() taps a dialog's positive button and lets the main looper run the
 * listener. Several steps set the in-memory password to "wrong" so the gateway refuses a request,
 * then put "secret1" back, so the order of those lines matters. One test holds the gateway's
 * monitor so that a reply arrives only after its screen is left.
 */
package net.melronex.himenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.ConsumerApi;
import app.api.model.CartItem;
import app.api.model.MenuItem;
import app.api.model.Order;
import app.api.model.ReservationNotification;
import app.api.model.Restaurant;
import app.net.WebsiteConnector;
import gateway.GatewayServer;

import java.util.ArrayList;
import java.util.Date;

import net.melronex.himenu.ui.scenes.login.LoginActivity;
import net.melronex.himenu.ui.scenes.menu.MenuMyCibusActivity;
import net.melronex.himenu.ui.scenes.menu.MenuMyReservationsActivity;
import net.melronex.himenu.ui.scenes.menu.MenuNotificationsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 15 (my reservations), 16 (notifications) and 17 (cibus balance). */
public class MenuListsTest extends AppTestBase {
    /**
     * Shared by the helpers and tests for API calls and package manager set-up.
     */
    static final Context context = RuntimeEnvironment.getApplication();

    /** Submits a reservation at Pizzeria Da Gino, with two Margherita when ordered ahead. */
    static Order submit(long minutesAhead, boolean orderAhead) {
        Order order = new Order();
        order.user = new Restaurant();
        order.user.uid = "p1";
        // The current time is cut down to a whole minute before minutesAhead is added, so seconds
        // and milliseconds are zero. For example, 12:34:56 with 30 minutes ahead gives 13:04:00.
        order.date = new Date((System.currentTimeMillis() / 60000 + minutesAhead) * 60000);
        order.pax = 2;
        order.name = "Mario";
        // Only the order ahead carries a cart item: two of menu item p1i1, given by uid alone.
        if (orderAhead) {
            CartItem item = new CartItem();
            item.quantity = 2;
            item.menuItem = new MenuItem();
            item.menuItem.uid = "p1i1";
            order.items.add(item);
        }
        // The callback is ignored. The wait is on order.uid, which a successful submission fills
        // in, so a refused one ends in waitFor's timeout assertion.
        ConsumerApi.getInstance().submitReservation(order, context, (error, result) -> { });
        waitFor(() -> order.uid != null);
        return order;
    }

    /**
     * The id must belong to a TextView inside that row.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the dialog's positive button, whose listener runs from the main looper. */
    static void confirm(AlertDialog dialog) {
        // waitFor(() -> true) never enters its loop and idles the main looper once, which runs the
        // click's listener and anything it posts.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    @Test
    public void listsReservationsAndCancelsThemByApiOrByEmail() {
        logIn();
        // Two reservations are made: one three days ahead with items, and one thirty minutes ahead
        // without. Starting payment of the first is what gives its row the payment line.
        Order later = submit(3 * 24 * 60, true);
        submit(30, false);
        boolean[] opened = {false};
        ConsumerApi.getInstance().payReservation(later, context, (error, result) -> opened[0] = true);
        waitFor(() -> opened[0]);
        // setup() takes the screen through create, start and resume. The list loads off the main
        // thread, so the test waits for both the two orders and the two bound rows.
        MenuMyReservationsActivity activity = Robolectric.buildActivity(MenuMyReservationsActivity.class).setup().get();
        waitFor(() -> activity.orders.size() == 2 && activity.recyclerView.getChildCount() == 2);

        // Newest date first: the order ahead, with its items, cover charge and totals
        View row = activity.recyclerView.getChildAt(0);
        assertEquals("Pizzeria Da Gino", text(row, R.id.title));
        // The total is split into a euros view and a cents view. 17.00 is 2 x 14.00 for the pizzas
        // plus 2 x 1.50 cover charge, which matches the two item lines below.
        assertEquals("€ 17.", text(row, R.id.price));
        assertEquals("00", text(row, R.id.cents));
        assertEquals("Pending", text(row, R.id.status));
        assertEquals("Payment started", text(row, R.id.payment));
        ViewGroup items = row.findViewById(R.id.item_holder);
        assertEquals("2x Margherita", text(items.getChildAt(0), R.id.title));
        assertEquals("€ 14.00", text(items.getChildAt(0), R.id.price));
        assertEquals("2x Cover charge", text(items.getChildAt(1), R.id.title));
        assertEquals("€ 3.00", text(items.getChildAt(1), R.id.price));
        // The near reservation has no items, so it shows a single table-reservation line and no
        // payment section.
        View near = activity.recyclerView.getChildAt(1);
        assertEquals("Table reservation", text(near.findViewById(R.id.item_holder), R.id.title));
        assertEquals(View.GONE, near.findViewById(R.id.payment_holder).getVisibility());

        // A refused cancel shows its error and takes the loading view away
        ConsumerApi.getInstance().consumer.password = "wrong";
        // A tap on the row asks whether to cancel, and confirm() taps yes. The gateway refuses
        // because of the password, and its error comes in a new dialog, which is matched by its
        // message.
        row.performClick();
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        waitFor(() -> "Wrong phone number or password".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals(View.GONE, activity.loadingView.getVisibility());
        ConsumerApi.getInstance().consumer.password = "secret1";

        // More than an hour ahead: reservation_cancel
        row.performClick();
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        // The status is set on the request's thread before the row is rebound on the main one
        waitFor(() -> "Cancelled".equals(text(activity.recyclerView.getChildAt(0), R.id.status)));
        // After the rebind, the model holds "canceled" and the row shows "Cancelled" with its
        // cancel button hidden.
        View canceled = activity.recyclerView.getChildAt(0);
        assertEquals("canceled", activity.orders.get(0).status);
        assertEquals(View.GONE, canceled.findViewById(R.id.cancel_button).getVisibility());

        // Within the hour: the e-mail to the support
        ResolveInfo mailer = new ResolveInfo();
        // A mail activity is registered for ACTION_SEND with type message/rfc822, so an intent of
        // that kind resolves in this test.
        mailer.activityInfo = new android.content.pm.ActivityInfo();
        mailer.activityInfo.packageName = "mail";
        mailer.activityInfo.name = "mail.Compose";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("message/rfc822"), mailer);
        // The second row is within the hour. Confirming the cancel leads to a second dialog about
        // e-mail, and confirming that starts a chooser whose EXTRA_INTENT is the send intent.
        activity.recyclerView.getChildAt(1).performClick();
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        AlertDialog email = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.order_cancelDialog_emailDialog), shadowOf(email).getMessage().toString());
        confirm(email);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The subject carries the reservation number and the place name. The order stays "pending"
        // because only an e-mail was started.
        assertEquals("Cancellazione Pren. no° 1 Pizzeria Da Gino", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("pending", activity.orders.get(1).status);
    }

    @Test
    public void promptsLoginThenListsNotificationsAndMarksThemSeen() {
        logIn();
        // A reservation one day ahead is cancelled through the API so that a cancel notification
        // exists. The logout then leaves the screen showing only its login prompt.
        Order order = submit(24 * 60, false);
        ConsumerApi.getInstance().cancelReservation(order, context, (error, result) -> { });
        waitFor(() -> "canceled".equals(order.status));
        ConsumerApi.getInstance().logout(context);

        MenuNotificationsActivity activity = Robolectric.buildActivity(MenuNotificationsActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.loginView.getVisibility());
        ((ViewGroup) activity.loginView).getChildAt(1).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
        login.usernameField.setText("+393331234567");
        login.passwordField.setText("secret1");
        login.passwordField.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_GO);
        waitFor(login::isFinishing);
        shadowOf(activity).receiveResult(started.intent, shadowOf(login).getResultCode(), null);

        // Once the login result arrives, the screen hides its prompt and fetches, and the single
        // notification shows the place, the status and a details line.
        waitFor(() -> activity.recyclerView.getChildCount() == 1);
        assertEquals(View.GONE, activity.loginView.getVisibility());
        View row = activity.recyclerView.getChildAt(0);
        assertEquals("Pizzeria Da Gino", text(row, R.id.title));
        assertEquals("Cancelled", text(row, R.id.status));
        assertTrue(text(row, R.id.details).startsWith("Table for 2 on "));
        // The gateway now has it seen
        ArrayList<?>[] again = {null};
        ConsumerApi.getInstance().fetchNotifications(context, (error, result) -> again[0] = (ArrayList<?>) result);
        waitFor(() -> again[0] != null);
        assertTrue(((app.api.model.ReservationNotification) again[0].get(0)).seen);

        // A screen left before its fetch fails shows no dialog
        ConsumerApi.getInstance().consumer.password = "wrong";
        // reset() clears the latest dialog, so a null at the end means the failed fetch of the
        // left screen opened no dialog.
        ShadowAlertDialog.reset();
        MenuNotificationsActivity left;
        synchronized (gateway) { // the reply waits until the screen is left
            left = Robolectric.buildActivity(MenuNotificationsActivity.class).setup().get();
            left.finish();
        }
        // The loading view is still hidden when the refused reply comes back to the finished
        // screen.
        waitFor(() -> left.loadingView.getVisibility() == View.GONE);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void reusedRowShowsTheDateLineAgainAfterACibusNotification() {
        // No login is needed here: the adapter is driven by hand on a single holder, to check that
        // a bind undoes what the previous bind hid.
        MenuNotificationsActivity activity = Robolectric.buildActivity(MenuNotificationsActivity.class).setup().get();
        ReservationNotification cibus = new ReservationNotification();
        // A "+cibus" notification binds with its date line gone. Rebinding the same holder to a
        // confirmed one must show that line again.
        cibus.reservationStatus = "+cibus";
        cibus.message = "1 cibus";
        ReservationNotification confirmed = new ReservationNotification();
        confirmed.reservationStatus = "confirmed";
        confirmed.createdTime = new Date();
        activity.notifications.add(cibus);
        activity.notifications.add(confirmed);
        RecyclerView.ViewHolder holder = activity.adapter.onCreateViewHolder(activity.recyclerView, 0);
        activity.adapter.onBindViewHolder(holder, 0);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.date).getVisibility());
        activity.adapter.onBindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.date).getVisibility());
        assertTrue(text(holder.itemView, R.id.date).startsWith("Confirmed on "));
    }

    @Test
    public void showsCibusAndRetriesAfterAnError() throws Exception {
        // With the gateway stopped, the cibus fetch fails, which shows the error view and keeps
        // the count hidden.
        logIn();
        gateway.stop();
        MenuMyCibusActivity activity = Robolectric.buildActivity(MenuMyCibusActivity.class).setup().get();
        View error = activity.findViewById(R.id.cibus_error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.cibus_count).getVisibility());

        // The new gateway listens on a new port, so the base URL must be set again before the tap
        // on the error view retries.
        gateway = GatewayServer.start(0);
        WebsiteConnector.getInstance().baseUrl = gateway.baseUrl();
        error.performClick();
        TextView count = activity.findViewById(R.id.cibus_count);
        waitFor(() -> count.getVisibility() == View.VISIBLE);
        // Once the balance is shown, the error view is hidden again.
        assertEquals("3", count.getText().toString());
        assertEquals(View.GONE, error.getVisibility());
    }
}
