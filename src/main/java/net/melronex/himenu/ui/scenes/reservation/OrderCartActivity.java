/*
 * Shows the current reservation from the ConsumerApi singleton as a cart, lets the user change or
 * remove lines, and submits the order. The item rows and order.items are kept index-aligned, with
 * one extra cover charge row added last to the container; editing mode tags each row with its
 * index so the modify and remove listeners can find the matching item. The initial build, each
 * quantity edit and each removal recompute order.totals in cents as quantity times price plus
 * cover charge times pax. Quantity edits go through OrderQuantityActivity and return in
 * onActivityResult, and submission routes through login when no consumer is signed in.
 */
package net.melronex.himenu.ui.scenes.reservation;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.api.ConsumerApi;
import app.api.model.CartItem;
import app.api.model.Order;
import app.ui.util.BaseActivity;
import app.image.ImageLoader;
import app.net.WebsiteConnector;

import java.text.DateFormat;
import java.util.Locale;

import net.melronex.himenu.R;
import net.melronex.himenu.ui.scenes.login.LoginActivity;
import net.melronex.himenu.ui.utils.LoadingView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Complete an order.
 */
public class OrderCartActivity extends BaseActivity {
	public Order order;
	public LoadingView loadingView;

	public LinearLayout itemsContainer;
	public LinearLayout coverChargeRow;

	/**
	 * Whether the modify and delete buttons on item rows are visible; flipped by the modify
	 * button.
	 */
	public boolean editing;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 4334 is the quantity editor started by modifyItemListener; selectedPosition, set
		// there, must still index an existing item, otherwise the result is ignored.
		if (requestCode == 4334 &&
				resultCode == RESULT_OK && data != null &&
				data.hasExtra("order_position") &&
				selectedPosition >= 0 && selectedPosition < order.items.size()) {
			CartItem position = null;
			try {
				// The edited line comes back as JSON under the same extra it was sent with; a null
				// parse leaves the cart unchanged.
				position = CartItem.fromJson(
						new JSONObject(data.getStringExtra("order_position")));
				if (position == null) {
					return;
				}

				// Inserting at the position pushes the old line to position + 1, so removing that
				// index replaces it in place.
				order.items.add(selectedPosition, position);
				order.items.remove(selectedPosition + 1);

				// Recalculate the totals over all items.
				long totalCost = 0L;
				// Totals are in cents: for 2 × 450 plus 1 × 1200 with a cover charge of 200 for 3
				// pax, 900 + 1200 + 600 = 2700, shown as € 27.00.
				for (CartItem i : order.items) {
					totalCost += i.quantity * i.menuItem.price;
				}

				if (order.coverCharge > 0) {
					totalCost += order.coverCharge * order.pax;
				}

				((TextView) itemsContainer.getChildAt(selectedPosition)
						.findViewById(R.id.title)).setText(String.format(
								Locale.getDefault(), "%dx %s",
						position.quantity, position.menuItem.title));
				((TextView) itemsContainer.getChildAt(selectedPosition)
						.findViewById(R.id.price)).setText(
						String.format(
								Locale.getDefault(), "\u20AC %.02f",
								position.quantity *
										position.menuItem.price /
										100.0));

				order.totals = totalCost;
				((TextView) findViewById(R.id.order_cart_totals)).setText(
						String.format(
								Locale.getDefault(), "\u20AC %.02f", totalCost / 100.0));
			} catch (JSONException e) {
				// A malformed payload is logged and the cart is left as it was.
				Log.e(OrderCartActivity.class.getName(),
						"Unable to parse position: " + e.toString(), e);
			}
		} else if (requestCode == 4333 &&
				resultCode == RESULT_OK) {
			// Request 4333 is the login screen started by onSubmitClick; a successful login
			// retries the submission.
			onSubmitClick(null);
		}
	}

	@Override
	public void onBackClick(View view) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_order_cart);
		super.onCreate(savedInstanceState);

		loadingView = findViewById(R.id.loading);
		itemsContainer = findViewById(R.id.order_cart_items);
		order = ConsumerApi.getInstance().reservation;

		// Density converts dp to pixels: at density 2 with a 48 px status bar the content starts
		// 50 × 2 + 48 = 148 px down.
		float scale = getResources().getDisplayMetrics().density;
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)
				findViewById(R.id.contentHolder).getLayoutParams();
		params.topMargin = (int) ((50 * scale) +
				getStatusBarHeight());

		ConstraintLayout.LayoutParams titleParams = (ConstraintLayout.LayoutParams)
				findViewById(R.id.title).getLayoutParams();
		titleParams.topMargin = (int) ((scale * 10) + getStatusBarHeight());

		((TextView) findViewById(R.id.orderIntro))
				.setText(getString(R.string.order_menu_intro,
						DateFormat.getDateTimeInstance(
								DateFormat.MEDIUM, DateFormat.SHORT)
								.format(order.date), order.user.name));

		final ImageView background = findViewById(R.id.background);
		// The background image is only fetched when the order's user has an image URL; download
		// errors are ignored and the layout's own background stays.
		if (order.user.imageUrl != null && order.user.imageUrl.length() > 0) {
			WebsiteConnector.getInstance().downloadFile(
					this, order.user.imageUrl, order.user.lastModified,
					new WebsiteConnector.DownloadListener() {
						@Override
						public void onStart() {
						}

						@Override
						public void onComplete(String error, String filename) {
							runOnUiThread(() -> {
								if (filename != null) {
									// The bitmap is scaled to the background view's current
									// measured height and only applied when loading succeeds.
									Bitmap imageBitmap = ConsumerApi.getInstance().loadScaledBitmap(
											OrderCartActivity.this, filename, background.getMeasuredHeight());
									if (imageBitmap != null) {
										background.setImageBitmap(imageBitmap);
										background.setScaleType(ImageView.ScaleType.CENTER_CROP);
									}
								}
							});
						}
					});
		}

		// Computed from the lines rather than taken from the order, so the displayed total matches
		// the listed items.
		long totals = 0L;
		for (CartItem cartItem : order.items) {
			totals += cartItem.quantity * cartItem.menuItem.price;
		}

		if (order.coverCharge > 0) totals += order.coverCharge * order.pax;

		order.totals = totals;
		((TextView) findViewById(R.id.order_cart_totals)).setText(
				String.format(Locale.getDefault(), "\u20AC %.02f", order.totals / 100.0));

		findViewById(R.id.modifyButton).setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.modifyButton)).setText(R.string.label_modify);
		findViewById(R.id.modifyButton).setOnClickListener(v -> {
			editing = !editing;

			// Stops one short of the child count to skip the cover charge row; the buttons, their
			// listeners and each row's index tag are all set up here, not when rows are built.
			for (int i = 0; i < itemsContainer.getChildCount() - 1; i++) {
				LinearLayout child = (LinearLayout) itemsContainer.getChildAt(i);
				((View) child.findViewById(R.id.modify).getParent()).setTag(i);
				child.findViewById(R.id.modify).setVisibility(
						editing ? View.VISIBLE : View.GONE);
				child.findViewById(R.id.modify).setOnClickListener(modifyItemListener);
				child.findViewById(R.id.delete).setVisibility(
						editing ? View.VISIBLE : View.GONE);
				child.findViewById(R.id.delete).setOnClickListener(removeItemListener);
			}

			((TextView) findViewById(R.id.modifyButton)).setText(
					editing ? R.string.label_done : R.string.label_modify);
		});


		LayoutInflater inflater = LayoutInflater.from(this);
		// Rows are added in order.items order, which lets a child index double as an item index.
		for (CartItem entry : order.items) {
			LinearLayout row = (LinearLayout) inflater.inflate(
					R.layout.view_cart_list_item, itemsContainer, false);
			((TextView) row.findViewById(R.id.title)).setText(String.format(
					Locale.getDefault(), "%dx %s", entry.quantity, entry.menuItem.title));
			((TextView) row.findViewById(R.id.price)).setText(
					String.format(Locale.getDefault(), "\u20AC %.02f",
							(entry.quantity * entry.menuItem.price) / 100.0));
			row.findViewById(R.id.modify).setVisibility(
					editing ? View.VISIBLE : View.GONE);
			row.findViewById(R.id.delete).setVisibility(
					editing ? View.VISIBLE : View.GONE);
			itemsContainer.addView(row, LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		}

		// The cover charge row reuses the item layout without modify or delete buttons; its price
		// uses the venue's cover charge field while its visibility follows order.coverCharge.
		coverChargeRow = (LinearLayout) inflater.inflate(
				R.layout.view_cart_list_item, itemsContainer, false);
		((TextView) coverChargeRow.findViewById(R.id.title)).setText(String.format(
				Locale.getDefault(), "%dx %s", order.pax,
				getString(R.string.order_coverCharge)));
		((TextView) coverChargeRow.findViewById(R.id.price)).setText(
				String.format(Locale.getDefault(), "\u20AC %.02f",
						(order.pax * order.user.venue.coverCharge) / 100.0));
		coverChargeRow.findViewById(R.id.modify).setVisibility(View.GONE);
		coverChargeRow.findViewById(R.id.delete).setVisibility(View.GONE);
		itemsContainer.addView(coverChargeRow, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// Hide/show the row.
		coverChargeRow.setVisibility(
				order.coverCharge > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Index of the line being edited in OrderQuantityActivity, read back when that activity
	 * returns.
	 */
	public int selectedPosition;

	public View.OnClickListener removeItemListener =
			v -> {
				LinearLayout parent = (LinearLayout) v.getParent();
				// The index comes from the tag set on the button's parent while toggling editing
				// mode; an index outside the item range does nothing.
				final int position = (int) parent.getTag();

				// Make sure we found an item.
				if (position >= 0 && position < order.items.size()) {
					new AlertDialog.Builder(this)
							.setTitle(R.string.app_name)
							.setMessage(R.string.order_removeItem)
							.setPositiveButton(R.string.label_remove,
									(dialog, which) -> {
										// Remove the item at this position from
										// both the display and the order object.
										order.items.remove(position);

										// Child views and items share indexes, so the same
										// position is removed from both; rows after it shift up
										// one and are re-tagged with their new index.
										itemsContainer.removeViewAt(position);

										// Update tags on all sequential rows.
										for (int i = position;
										     i < itemsContainer.getChildCount(); i++) {
											((View) itemsContainer
													.getChildAt(i).findViewById(R.id.modify)
													.getParent()).setTag(i);
										}

										// Recomputed from scratch after the removal, in cents,
										// plus the cover charge per pax.
										long totals = 0L;
										for (CartItem cartItem : order.items) {
											totals += cartItem.quantity * cartItem.menuItem.price;
										}

										// Add the cover charge.
										if (order.coverCharge > 0)
											totals += order.coverCharge * order.pax;

										// Commit to memory.
										order.totals = totals;
										((TextView) findViewById(R.id.order_cart_totals)).setText(
												String.format(Locale.getDefault(),
														"\u20AC %.02f", totals / 100.0));
									})
							.setNegativeButton(R.string.label_cancel, null)
							.show();
				}
			};

	public View.OnClickListener modifyItemListener =
			v -> {
				LinearLayout parent = (LinearLayout) v.getParent();
				final int position = (int) parent.getTag();

				if (position >= 0 && position < order.items.size()) {

					// Count the number of items in the cart.
					int badge = 0;
					// The badge is the total quantity across all lines, for example 2 + 1 = 3,
					// passed along as cart_badge.
					for (CartItem cartItem : order.items) {
						badge += cartItem.quantity;
					}

					// Let the user change the quantity.
					Intent intent = new Intent(this, OrderQuantityActivity.class);
					intent.putExtra("order_position",
							order.items.get(position).toJson().toString());
					intent.putExtra("cart_badge", badge);
					// Remembered so onActivityResult can put the edited line back at the same
					// index.
					selectedPosition = position;
					startActivityForResult(intent, 4334);
				}
			};

	/**
	 * Takes one of three paths: a notice for an empty cart, a login redirect when nobody is signed
	 * in, or a confirmation dialog that submits the order.
	 */
	public void onSubmitClick(View view) {
		hideKeyboard();

		final AlertDialog.Builder builder;

		// No items?
		if (order.items.size() == 0) {
			builder = new AlertDialog.Builder(this)
					.setTitle(R.string.app_name)
					.setMessage(R.string.order_chooseItemsFirst)
					.setPositiveButton(R.string.label_ok, null);
		} else {
			// If we aren't even logged in, send us to the login page.
			if (ConsumerApi.getInstance().consumer == null) {
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("show_cancel_button", true);
				// Using 4333 makes onActivityResult call this method again after a successful
				// login; builder stays null so no dialog is shown now.
				startActivityForResult(intent, 4333);
				builder = null;
			} else {
				// Ask the user if they want to submit the order.
				builder = new AlertDialog.Builder(this)
						.setTitle(R.string.app_name)
						.setMessage(R.string.order_submit)
						.setPositiveButton(R.string.label_submit, (dialog, which) -> {
							// The network call runs on a new thread, and its callback hops back to
							// the UI thread before touching views.
							loadingView.show();
							ConsumerApi api = ConsumerApi.getInstance();
							ImageLoader.Callback<Boolean> callback =
									(error, result) -> runOnUiThread(() -> {
										loadingView.hide();

										// Success needs no error and a true result; anything else
										// shows the error message in a dialog.
										if (error == null && result != null && result) {
											// Success - open the next screen.
											Intent intent;
											if (false) {
												intent = new Intent(OrderCartActivity.this,
														OrderPaymentActivity.class);
											} else {
												intent = new Intent(OrderCartActivity.this,
														OrderConfirmationActivity.class);
												// The confirmation screen displays this text;
												// without it that screen closes immediately.
												intent.putExtra("text",
														getString(R.string.order_submit_confirmation));
											}
											startActivity(intent);
										} else {
											new AlertDialog.Builder(OrderCartActivity.this)
													.setTitle(R.string.app_name)
													.setMessage(error)
													.setPositiveButton(R.string.label_ok, null)
													.show();
										}
									});

							// Submit the order.
							api.initialize(this);
							// initialize runs on the UI thread before the submission thread
							// starts.
							new Thread(() -> api.submitReservation(
									order, OrderCartActivity.this, callback)).start();
						})
						.setNegativeButton(R.string.label_cancel, null);
			}
		}

		if (builder != null) builder.show();
	}
}
