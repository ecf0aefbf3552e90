/*
 * Walks the reservation flows from a place page through to the confirmation screen against the
 * gateway. Each screen is built with Robolectric, and intents and results are passed between
 * screens by hand, as the system would. The helpers at the end open a page through selectedVendor,
 * pick a date a few days ahead, add menu items through the quantity screen, and find started
 * screens or tap views by their text. A screen started for a result also shows up in Robolectric's
 * plain started list, so startedForResult() takes it out of there first, or a later started()
 * would return it. The sums are in cents: 1400 for a risotto and 250 cover charge per person.
 */
package net.melronex.himenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.api.ConsumerApi;
import app.api.model.Order;
import app.api.model.Restaurant;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.melronex.himenu.ui.scenes.MainActivity;
import net.melronex.himenu.ui.scenes.UserPageActivity;
import net.melronex.himenu.ui.scenes.login.LoginActivity;
import net.melronex.himenu.ui.scenes.menu.MenuMyReservationsActivity;
import net.melronex.himenu.ui.scenes.reservation.OrderCartActivity;
import net.melronex.himenu.ui.scenes.reservation.OrderConfirmationActivity;
import net.melronex.himenu.ui.scenes.reservation.OrderMenuActivity;
import net.melronex.himenu.ui.scenes.reservation.OrderQuantityActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 6 (reserve a table) and 7 (order ahead), and the opening-slot check of the place page. */
public class OrderTest extends AppTestBase {
	@Test
	public void reservesATable() throws Exception {
		logIn();
		UserPageActivity page = openPage("p1", "Pizzeria Da Gino");
		page.reserveButton.performClick();
		// nextDay picks a Tuesday at 20:00 at least two days ahead, so the date is always in the
		// future.
		Date date = nextDay(Calendar.TUESDAY, 20, 0);
		pickDate(page, date);
		// A tap on the pax row opens the picker and the next tap closes it. Picker value 3 is
		// stored as 4 people, as the pax assertion shows.
		page.paxHolder.performClick();
		page.paxPicker.setValue(3);
		page.paxHolder.performClick();
		// A refused submission shows its error
		ConsumerApi.getInstance().consumer.password = "wrong";
		// Confirm opens a dialog whose positive button submits. The gateway refuses the wrong
		// password, and its message is shown in a new dialog.
		page.confirmButton.performClick();
		submitDialog();
		waitFor(() -> "Wrong phone number or password".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		ConsumerApi.getInstance().consumer.password = "secret1";
		page.confirmButton.performClick();
		submitDialog();
		// On success the page starts OrderConfirmationActivity. reservations() then reads the
		// order back from the gateway to compare the date, the party size and the names.
		Intent next = started(page, OrderConfirmationActivity.class);
		Order stored = reservations().get(0);
		assertEquals(date, stored.date);
		assertEquals(4, stored.pax);
		assertEquals("Mario Rossi", stored.name);
		assertEquals("Pizzeria Da Gino", stored.user.name);
		// The confirmation's OK starts MainActivity and finishes the confirmation screen itself.
		Activity confirmation = Robolectric.buildActivity(OrderConfirmationActivity.class, next).setup().get();
		tap(confirmation, "OK");
		started(confirmation, MainActivity.class);
		assertTrue(confirmation.isFinishing());
	}

	@Test
	public void ordersAheadAndShowsTheOrder() throws Exception {
		// No login here: it is asked for at submission, later in this test.
		UserPageActivity page = openPage("p5", "Trattoria Milanese");
		page.eatOnTimeButton.performClick();
		Date date = nextDay(Calendar.SATURDAY, 13, 0);
		pickDate(page, date);
		// Picker value 1 means 2 people, so the 250 cover charge is counted twice, giving 500.
		page.paxHolder.performClick();
		page.paxPicker.setValue(1);
		page.paxHolder.performClick();
		page.nameHolder.performClick();
		page.nameField.setText("Anna");
		page.nameHolder.performClick();
		// With eatOnTime chosen, the confirm button starts the menu instead of submitting.
		page.confirmMenuButton.performClick();
		OrderMenuActivity menu = Robolectric.buildActivity(OrderMenuActivity.class, started(page, OrderMenuActivity.class)).setup().get();
		// Risotto (14.00) twice, then once more with no notes (merged), then once with notes
		addItem(menu, "+", "");
		// The cart ends with two rows: risotto x3 merged without notes, and risotto x1 with notes.
		// That makes 4 on the badge and 4 * 1400 + 500 = 6100.
		addItem(menu, null, "");
		addItem(menu, null, "senza burro");
		assertEquals("4", menu.cartBadge.getText().toString());
		menu.findViewById(R.id.cartButton).performClick();
		OrderCartActivity cart = Robolectric.buildActivity(OrderCartActivity.class, started(menu, OrderCartActivity.class)).setup().get();
		// cover charge 2.50 x 2 pax
		assertEquals(4 * 1400 + 500, cart.order.totals);
		// Edit mode shows delete and modify on each row. Deleting the second row (the one with
		// notes) leaves risotto x3, and one "-" brings it to 2: 2 * 14.00 + 5.00 = 33.00.
		cart.findViewById(R.id.modifyButton).performClick();
		ViewGroup rows = cart.findViewById(R.id.order_cart_items);
		rows.getChildAt(1).findViewById(R.id.delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		rows.getChildAt(0).findViewById(R.id.modify).performClick();
		ShadowActivity.IntentForResult edit = startedForResult(cart);
		OrderQuantityActivity quantity = Robolectric.buildActivity(OrderQuantityActivity.class, edit.intent).setup().get();
		tap(quantity, "-");
		tap(quantity, quantity.getString(R.string.order_quantity_add));
		// The quantity screen's result intent is handed to the cart as the system would hand it.
		shadowOf(cart).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(quantity).getResultIntent());
		assertEquals("€ 33.00", ((TextView) cart.findViewById(R.id.order_cart_totals)).getText().toString());
		// Logged out, the login comes first and the submission is repeated after it
		tap(cart, cart.getString(R.string.label_submit));
		ShadowActivity.IntentForResult login = startedForResult(cart);
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		logIn();
		// After RESULT_OK, the cart repeats the submission, which brings up the submit dialog
		// again.
		shadowOf(cart).receiveResult(login.intent, Activity.RESULT_OK, null);
		submitDialog();
		started(cart, OrderConfirmationActivity.class);
		// The stored order has one item of two risottos and totals 2 * 1400 + 500 = 3300, and it
		// is the first row of the list.
		MenuMyReservationsActivity reservations = Robolectric.buildActivity(MenuMyReservationsActivity.class).setup().get();
		waitFor(() -> !reservations.orders.isEmpty());
		Order stored = reservations.orders.get(0);
		assertEquals(date, stored.date);
		assertEquals(1, stored.items.size());
		assertEquals(2, stored.items.get(0).quantity);
		assertEquals("Risotto alla milanese", stored.items.get(0).menuItem.title);
		assertEquals(2 * 1400 + 500, stored.totals);
		View row = ((ViewGroup) reservations.findViewById(R.id.list)).getChildAt(0);
		assertEquals("Trattoria Milanese", ((TextView) row.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void acceptsOnlyDatesInTheWeekdaysOpeningSlots() throws Exception {
		UserPageActivity page = openPage("p5", "Trattoria Milanese");
		page.reserveButton.performClick();
		// A Saturday at 14:31 and a Sunday at 13:00 both give the closed dialog and leave
		// selectedDate null. Each dialog is dismissed so the next check reads a new one.
		for (Date outside : new Date[] {nextDay(Calendar.SATURDAY, 14, 31), nextDay(Calendar.SUNDAY, 13, 0)}) {
			pickDate(page, outside);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Trattoria Milanese is closed at the chosen time.", shadowOf(dialog).getMessage().toString());
			assertNull(page.selectedDate);
			dialog.dismiss();
		}
		// A Saturday at 14:30 is accepted, so the last minute of that slot still counts as open.
		Date lastMinute = nextDay(Calendar.SATURDAY, 14, 30);
		pickDate(page, lastMinute);
		assertEquals(lastMinute, page.selectedDate);
	}

	/** The place page of a seed place, handed on through selectedVendor as the places list does. */
	private static UserPageActivity openPage(String uid, String name) throws Exception {
		// Only uid, name and an empty tags string are given. The page loads the rest and shows its
		// scroll view once it has.
		ConsumerApi.getInstance().selectedVendor = Restaurant.fromJson(new JSONObject().put("uid", uid).put("name", name).put("tags", ""));
		UserPageActivity page = Robolectric.buildActivity(UserPageActivity.class).setup().get();
		waitFor(() -> page.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
		return page;
	}

	/** The given weekday at least two days ahead, at the given time. */
	private static Date nextDay(int weekday, int hour, int minute) {
		// Starts two days ahead, then moves one day at a time to the weekday. For example, on a
		// Monday, asking for a Tuesday starts at Wednesday and lands on the Tuesday eight days
		// out.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, 2);
		while (calendar.get(Calendar.DAY_OF_WEEK) != weekday) calendar.add(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		// Seconds and milliseconds are cleared so the Date can be compared with assertEquals to
		// the one the gateway stores.
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	/** Turns the wheels to the date and taps the date row, which confirms it. */
	private static void pickDate(UserPageActivity page, Date date) {
		// setDefaultDate turns the wheels, and the tap on the date row's first child takes the
		// date from them.
		page.datePicker.setDefaultDate(date);
		page.dateHolder.getChildAt(0).performClick();
	}

	/** Taps the first item of the menu, optionally a +/- button, writes the notes and adds it. */
	private static void addItem(OrderMenuActivity menu, String button, String notes) {
		((ViewGroup) menu.findViewById(R.id.menuItems)).getChildAt(0).performClick();
		// The quantity screen's result code and intent are handed back to the menu so it adds the
		// item.
		ShadowActivity.IntentForResult next = startedForResult(menu);
		OrderQuantityActivity quantity = Robolectric.buildActivity(OrderQuantityActivity.class, next.intent).setup().get();
		if (button != null) tap(quantity, button);
		((TextView) quantity.findViewById(R.id.order_quantity_notes)).setText(notes);
		tap(quantity, quantity.getString(R.string.order_quantity_add));
		shadowOf(menu).receiveResult(next.intent, shadowOf(quantity).getResultCode(), shadowOf(quantity).getResultIntent());
	}

	/**
	 * Taps the positive button of the newest dialog, which must exist.
	 */
	private static void submitDialog() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * The screen just started for a result. Robolectric keeps it in the started list too, where a
	 * later started() would take it for the screen it waits for.
	 */
	private static ShadowActivity.IntentForResult startedForResult(Activity activity) {
		// Removes the same screen from the plain started list, where
		// getNextStartedActivityForResult does not take it.
		shadowOf(activity).getNextStartedActivity();
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/** Waits for the activity to start the next screen, checks which and returns its intent. */
	private static Intent started(Activity activity, Class<?> next) {
		// The start can follow a reply on another thread, hence the wait. peek leaves the intent
		// in place until getNext takes it.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(next.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Taps the shown view whose text is exactly the given text. */
	private static void tap(Activity activity, String text) {
		// FIND_VIEWS_WITH_TEXT matches any view whose text contains the string, ignoring case, so
		// only exact matches are kept. Each found view is cast to TextView, and get(0) throws when
		// none match exactly.
		ArrayList<View> views = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		views.removeIf(view -> !((TextView) view).getText().toString().equals(text));
		views.get(0).performClick();
	}

	/** The consumer's reservations as consumer_reservations gives them. */
	private static ArrayList<Order> reservations() {
		// The callback adds its list, so a non-empty holder means the reply is in. The cast takes
		// the result as an ArrayList<Order>.
		ArrayList<ArrayList<Order>> result = new ArrayList<>();
		ConsumerApi.getInstance().fetchReservations(RuntimeEnvironment.getApplication(), (error, list) -> result.add((ArrayList<Order>) list));
		waitFor(() -> !result.isEmpty());
		return result.get(0);
	}
}
