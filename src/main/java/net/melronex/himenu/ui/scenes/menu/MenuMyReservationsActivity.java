/*
 * Shows the signed-in user's reservations as a scrolling list and lets the user cancel those that
 * are still open. onCreate shows the loader and starts a background fetch; its callback swaps the
 * results into the shared orders list on the UI thread and refreshes the adapter.
 * ReservationsAdapter reads that list by position and fills each row with the price, the payment
 * and order status and the item lines. Tapping a cancellable row opens a confirmation dialog. It
 * then either calls the cancel API in the background or, close to the reservation time, prepares
 * an email to request cancellation.
 */
package net.melronex.himenu.ui.scenes.menu;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ConsumerApi;
import app.api.model.CartItem;
import app.api.model.Order;
import app.image.ImageLoader;
import app.ui.util.BaseActivity;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import net.melronex.appcore.ui.view.CustomRecyclerView;
import net.melronex.himenu.R;
import net.melronex.himenu.ui.utils.LoadingView;

public class MenuMyReservationsActivity extends BaseActivity {
    public CustomRecyclerView recyclerView;
    /**
     * Formats the reservation date only for the email body; the adapter keeps its own format for
     * the rows.
     */
    public DateFormat dateFormat;
    /**
     * Replaced as a whole on the UI thread by the fetch callback; the adapter indexes it directly,
     * so it must not change between a count and a bind.
     */
    public ArrayList<Order> orders = new ArrayList<>();
    public LoadingView loadingView;
    public View emptyView;

    public ReservationsAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_menu_my_orders);
        super.onCreate(savedInstanceState);

        setupToolbar(false);

        // Medium date with short time in the device locale, for example a day and month followed
        // by hours and minutes.
        dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault());
        emptyView = findViewById(R.id.empty);
        loadingView = ((LoadingView) findViewById(R.id.loading));
        recyclerView = ((CustomRecyclerView) findViewById(R.id.list));

        adapter = new ReservationsAdapter();
        recyclerView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(MenuMyReservationsActivity.this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // The loader must be visible before this refresh, because getItemCount hides the empty
        // view while the loader is shown. That keeps "no reservations" off screen during the first
        // fetch.
        loadingView.show();
        adapter.notifyDataSetChanged();

        final ConsumerApi api = ConsumerApi.getInstance();
        // fetchReservations runs on a worker thread, so the callback hops to the UI thread before
        // touching views or the list. On error the list keeps its previous contents, which are
        // empty on first load, and the error text is shown in a dialog.
        ImageLoader.Callback<ArrayList> callback = (error, result) -> runOnUiThread(() -> {
            loadingView.hide();
            if (error != null)
                new AlertDialog.Builder(MenuMyReservationsActivity.this)
                    .setTitle(R.string.app_name)
                    .setMessage(error)
                    .setPositiveButton(R.string.label_ok, null)
                    .show();
            else {
                orders.clear();
                orders.addAll(result);
            }
            // Runs after the loader is hidden, so getItemCount can now reveal the empty view when
            // the fetch returned zero orders.
            adapter.notifyDataSetChanged();
        });
        // The API is initialized on the main thread before the fetch thread starts, so the fetch
        // sees an initialized instance.
        api.initialize(MenuMyReservationsActivity.this);
        new Thread(() -> api.fetchReservations(MenuMyReservationsActivity.this, callback)).start();
    }

    /**
     * Binds rows from the activity's orders list. It also drives the activity's empty view as a
     * side effect of being asked for its count.
     */
    public class ReservationsAdapter extends CustomRecyclerView.HeaderFooterAdapter {
        public LayoutInflater inflater;
        public DateFormat dateFormat;

        @Override
        public int getItemCount() {
            // RecyclerView calls this after every notifyDataSetChanged, so the empty view toggles
            // here. It is shown only when there are no orders and the loader is not visible.
            int result = orders.size();
            emptyView.setVisibility(result == 0 && !loadingView.isShown() ? View.VISIBLE : View.GONE);
            return result;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new CustomRecyclerView.SimpleViewHolder(inflater.inflate(R.layout.view_my_orders_list_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
            CustomRecyclerView.SimpleViewHolder holder = (CustomRecyclerView.SimpleViewHolder) viewHolder;

            // Created at the first bind with the default locale; the constructor leaves it null.
            if (dateFormat == null)
                dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

            Order order = orders.get(pos);

            View row = holder.itemView;
            ((TextView)row.findViewById(R.id.title)).setText(order.user.name);
            ((TextView)row.findViewById(R.id.subtitle)).setText(dateFormat.format(order.date));

            final LinearLayout itemsHolder = ((LinearLayout)row.findViewById(R.id.item_holder));
            // Rows are recycled, so item lines added for a previous order must be cleared before
            // new ones are added.
            itemsHolder.removeAllViews();

            // Orders without items have no total to show, so the price reads a euro sign, a dash
            // and the decimal separator, with dashes for the cents. Otherwise totals, in cents, is
            // split into two views: 1250 gives floor(12.5) = 12, shown as "€ 12" plus the locale
            // separator, and 1250 % 100 = 50 in the cents view.
            if (order.items == null || order.items.isEmpty()) {
                ((TextView)row.findViewById(R.id.price)).setText(String.format(Locale.getDefault(), "\u20ac -%s", ((DecimalFormat)NumberFormat.getInstance()).getDecimalFormatSymbols().getDecimalSeparator()));
                ((TextView)row.findViewById(R.id.cents)).setText("--");
            }
            else {
                ((TextView)row.findViewById(R.id.price)).setText(String.format(Locale.getDefault(), "\u20ac %.0f%s", Math.floor(order.totals / 100f), ((DecimalFormat)NumberFormat.getInstance()).getDecimalFormatSymbols().getDecimalSeparator()));
                ((TextView)row.findViewById(R.id.cents)).setText(String.format(Locale.getDefault(), "%02d", order.totals % 100));
            }

            // 0 means no matching status: a null, empty or unrecognised paymentStatus leaves it at
            // 0, which hides the payment section below.
            int payment_status_id = 0;
            if (order.paymentStatus != null && !order.paymentStatus.isEmpty()) {
                if (order.paymentStatus.compareTo("auth") == 0)
                    payment_status_id = R.string.order_payment_status_auth;
                else
                if (order.paymentStatus.compareTo("canceled") == 0)
                    payment_status_id = R.string.order_payment_status_canceled;
                else
                if (order.paymentStatus.compareTo("confirmed") == 0)
                    payment_status_id = R.string.order_payment_status_confirmed;
                else
                if (order.paymentStatus.compareTo("created") == 0)
                    payment_status_id = R.string.order_payment_status_created;
                else
                if (order.paymentStatus.compareTo("error") == 0)
                    payment_status_id = R.string.order_payment_status_error;
                else
                if (order.paymentStatus.compareTo("pending") == 0)
                    payment_status_id = R.string.order_payment_status_pending;
            }
            // Both branches set visibility explicitly, because a recycled row may still carry the
            // other state.
            if (payment_status_id != 0) {
                row.findViewById(R.id.payment_holder).setVisibility(View.VISIBLE);
                row.findViewById(R.id.payment_holder_sep).setVisibility(View.VISIBLE);

                ((TextView) row.findViewById(R.id.payment)).setText(payment_status_id);
            }
            else {
                row.findViewById(R.id.payment_holder).setVisibility(View.GONE);
                row.findViewById(R.id.payment_holder_sep).setVisibility(View.GONE);
            }

            final LinearLayout statusHolder = ((LinearLayout)row.findViewById(R.id.status_holder));
            final View dot = row.findViewById(R.id.dot);
            final TextView status = (TextView)row.findViewById(R.id.status);
            // Each order needs a non-null status, since compareTo is called on it directly.
            // Pending is yellow, confirmed green, and refused and canceled red; any other value
            // hides the status block.
            if (order.status.compareTo("pending") == 0) {
                statusHolder.setVisibility(View.VISIBLE);
                dot.setBackgroundResource(R.drawable.bg_status_yellow);
                status.setText(R.string.order_status_pending);
            }
            else
            if (order.status.compareTo("confirmed") == 0) {
                statusHolder.setVisibility(View.VISIBLE);
                dot.setBackgroundResource(R.drawable.bg_status_green);
                status.setText(R.string.order_status_confirmed);
            }
            else
            if (order.status.compareTo("refused") == 0) {
                statusHolder.setVisibility(View.VISIBLE);
                dot.setBackgroundResource(R.drawable.bg_status_red);
                status.setText(R.string.order_status_refused);
            }
            else
            if (order.status.compareTo("canceled") == 0) {
                statusHolder.setVisibility(View.VISIBLE);
                dot.setBackgroundResource(R.drawable.bg_status_red);
                status.setText(R.string.order_status_canceled);
            }
            else
                statusHolder.setVisibility(View.GONE);

            Date now = new Date();
            // Cancelling is offered until 30 minutes past the reservation time, unless already refused or canceled
            if (order.date.getTime() + 1800000L < now.getTime() || order.status.compareTo("refused") == 0 || order.status.compareTo("canceled") == 0) {
                row.findViewById(R.id.cancel_sep).setVisibility(View.GONE);
                row.findViewById(R.id.cancel_button).setVisibility(View.GONE);
                // Clears any listener left from this row's previous binding.
                row.setOnClickListener(null);
            }
            else {
                row.findViewById(R.id.cancel_sep).setVisibility(View.VISIBLE);
                row.findViewById(R.id.cancel_button).setVisibility(View.VISIBLE);
                row.setOnClickListener(
                    (view) -> {
                        // The time is taken when the row is tapped, not when the dialog's button
                        // is pressed, and the one-hour rule below uses this moment.
                        final Date nowInside = new Date();

                        new AlertDialog.Builder(MenuMyReservationsActivity.this)
                            .setTitle(R.string.app_name)
                            .setMessage(R.string.order_cancelDialog)
                            .setPositiveButton(R.string.order_cancel, (e_dialog, e_which) -> {
                                // At least one hour ahead the reservation can be canceled directly, otherwise by e-mail
                                if (order.date.getTime() >= nowInside.getTime() + DateUtils.HOUR_IN_MILLIS) {
                                    // The loader is shown while the cancel request runs on a
                                    // worker thread; the callback hides it on the UI thread.
                                    loadingView.show();

                                    ConsumerApi api = ConsumerApi.getInstance();
                                    ImageLoader.Callback<Boolean> callback = (error, result) -> runOnUiThread(() -> {
                                        loadingView.hide();
                                        if (error == null) {
                                            // Only this row is rebound, using the same order
                                            // object held in the list; no new fetch is made.
                                            notifyItemRangeChanged(pos, 1);
                                        }
                                        else
                                            new AlertDialog.Builder(MenuMyReservationsActivity.this)
                                                .setTitle(R.string.app_name)
                                                .setMessage(error)
                                                .setPositiveButton(R.string.label_ok, null)
                                                .show();
                                    });
                                    new Thread(() -> api.cancelReservation(order, MenuMyReservationsActivity.this, callback)).start();
                                }
                                else {
                                    // The message/rfc822 type here is used only to ask the package
                                    // manager whether any email app can take the intent. With
                                    // none, the user sees the explanation dialog and no send
                                    // button.
                                    final Intent i = new Intent(Intent.ACTION_SEND);
                                    i.setType("message/rfc822");

                                    PackageManager pm = getPackageManager();
                                    if (pm.queryIntentActivities(i, 0).size() == 0)
                                        new AlertDialog.Builder(MenuMyReservationsActivity.this)
                                            .setTitle(R.string.app_name)
                                            .setMessage(R.string.order_cancelDialog_emailDialog)
                                            .setPositiveButton(R.string.label_ok, null)
                                            .show();
                                    else
                                        new AlertDialog.Builder(MenuMyReservationsActivity.this)
                                            .setTitle(R.string.app_name)
                                            .setMessage(R.string.order_cancelDialog_emailDialog)
                                            .setPositiveButton(R.string.order_cancelDialog_email, (i_dialog, i_which) -> {
                                                // The type is switched to plain/text only once the
                                                // user has chosen to send.
                                                i.setType("plain/text");
                                                i.putExtra(Intent.EXTRA_EMAIL, new String[] {
                                                    "support@mail.example"
                                                });
                                                // The subject combines the order's dayId with
                                                // order.user.name. The body uses order.name as
                                                // sender (placeholder 1 is repeated as the
                                                // sign-off), the dayId, the date formatted with the
                                                // activity's format, and order.user.name again.
                                                i.putExtra(Intent.EXTRA_SUBJECT, String.format(Locale.getDefault(), "Cancellazione Pren. no° %1$s %2$s", order.dayId, order.user.name));
                                                i.putExtra(Intent.EXTRA_TEXT, String.format(
                                                    Locale.getDefault(),
                                                    "Ciao Tavolino,\n\nsono %1$s e vorrei annullare la mia prenotazione no° %2$s, del giorno %3$s presso %4$s.\n\nGrazie\n%1$s",
                                                    order.name, order.dayId, MenuMyReservationsActivity.this.dateFormat.format(order.date), order.user.name
                                                ));
                                                // A chooser lets the user pick the email app; its
                                                // title is empty.
                                                startActivity(Intent.createChooser(i, ""));
                                            })
                                        .setNegativeButton(R.string.label_cancel, null)
                                        .show();
                                }
                            })
                            .setNegativeButton(R.string.label_cancel, null)
                            .show();
                    }
                );
            }

            // A reservation with no items still gets one line, labelled as a reservation, with a
            // blank price.
            if (order.items == null || order.items.size() <= 0) {
                LinearLayout itemRow = ((LinearLayout)inflater.inflate(R.layout.view_my_orders_list_item_position, itemsHolder, false));
                ((TextView)itemRow.findViewById(R.id.title)).setText(R.string.order_reservation);
                ((TextView)itemRow.findViewById(R.id.price)).setText("");
                itemsHolder.addView(itemRow, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            else {
                for (CartItem position : order.items) {
                    LinearLayout itemRow = ((LinearLayout) inflater.inflate(R.layout.view_my_orders_list_item_position, itemsHolder, false));
                    ((TextView) itemRow.findViewById(R.id.title)).setText(String.format(Locale.getDefault(), "%dx %s", position.quantity, position.menuItem.title));
                    ((TextView) itemRow.findViewById(R.id.price)).setText(String.format(Locale.getDefault(), "\u20ac %.02f", position.quantity * position.menuItem.price / 100f));
                    itemsHolder.addView(itemRow, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                }
                // The cover charge is added only for orders with items and a positive charge, as
                // pax times charge. For example, 4 pax at 200 cents gives "4x" and "€ 8.00".
                if (order.coverCharge > 0) {
                    LinearLayout itemRow = ((LinearLayout) inflater.inflate(R.layout.view_my_orders_list_item_position, itemsHolder, false));
                    ((TextView) itemRow.findViewById(R.id.title)).setText(String.format(Locale.getDefault(), "%dx %s", order.pax, getString(R.string.order_coverCharge)));
                    ((TextView) itemRow.findViewById(R.id.price)).setText(String.format(Locale.getDefault(), "\u20ac %.02f", order.pax * order.coverCharge / 100f));
                    itemsHolder.addView(itemRow, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                }
            }
        }

        public ReservationsAdapter() {
            super();
            // The inflater is taken from the activity context so that rows get the activity's
            // theme.
            inflater = LayoutInflater.from(MenuMyReservationsActivity.this);
        }
    }
}
