/*
 * Lists reservation notifications for the signed-in consumer and marks them as seen. A user who is
 * not signed in sees a login view instead; returning from the login screen with success reloads
 * the list. loadNotifications fetches on a worker thread, and its UI-thread callback replaces the
 * shared list. It then flags unseen entries as seen both locally and through a background API
 * call, and refreshes the adapter. NotificationsAdapter maps each notification's reservationStatus
 * to a colour dot and status text, and lays out its date, details and message differently for
 * reservation and non-reservation entries.
 */
package net.melronex.himenu.ui.scenes.menu;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ConsumerApi;
import app.api.model.ReservationNotification;
import app.image.ImageLoader;
import app.ui.util.BaseActivity;

import java.text.DateFormat;
import java.util.ArrayList;

import net.melronex.appcore.ui.view.CustomRecyclerView;
import net.melronex.himenu.R;
import net.melronex.himenu.ui.scenes.login.LoginActivity;
import net.melronex.himenu.ui.utils.LoadingView;

public class MenuNotificationsActivity extends BaseActivity {
    public CustomRecyclerView recyclerView;
    /**
     * Replaced on the UI thread by each load; the adapter reads it by position.
     */
    public ArrayList<ReservationNotification> notifications = new ArrayList<>();
    public LoadingView loadingView;
    public View loginView;
    public View emptyView;

    public NotificationsAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_menu_notifications);
        super.onCreate(savedInstanceState);

        setupToolbar(false);

        emptyView = findViewById(R.id.empty);
        loadingView = ((LoadingView) findViewById(R.id.loading));
        loginView = findViewById(R.id.login);
        recyclerView = ((CustomRecyclerView) findViewById(R.id.list));

        adapter = new NotificationsAdapter();
        recyclerView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(MenuNotificationsActivity.this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Load once the adapter and views exist, since loadNotifications uses all of them.
        loadNotifications();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The guard skips reloading when no adapter exists yet, that is, before onCreate has set
        // up the views.
        if (adapter != null)
            loadNotifications();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 43 is the request code used by onLoginClick, so this reloads only after a successful
        // login.
        if (requestCode == 43 && resultCode == RESULT_OK) {
            loadNotifications();
        }
    }

    public void loadNotifications() {
        // With no consumer the login view is shown and nothing is fetched.
        if (ConsumerApi.getInstance().consumer != null) {
            loginView.setVisibility(View.GONE);
            loadingView.show();

            // The loader is already shown here, so the count refresh keeps the empty view hidden
            // during the fetch.
            adapter.notifyDataSetChanged();

            final ConsumerApi api = ConsumerApi.getInstance();
            ImageLoader.Callback<ArrayList> callback = (error, result) -> runOnUiThread(() -> {
                // The list is cleared even on error; a null result leaves it empty rather than
                // stale.
                notifications.clear();
                if (result != null)
                    notifications.addAll(result);

                loadingView.hide();
                // A screen left meanwhile shows no dialog.
                if (error != null && !isFinishing()) {
                    new AlertDialog.Builder(MenuNotificationsActivity.this)
                        .setTitle(R.string.app_name)
                        .setMessage(error)
                        .setPositiveButton(R.string.label_ok, null)
                        .show();
                }

                // Mark the newly received notifications as seen
                ArrayList uids = new ArrayList<>();
                // Each unseen entry is flipped to seen in memory at once, and its uid is collected
                // for the server. The call runs on its own thread, and seenCallback discards both
                // the error and the result.
                for (ReservationNotification notification : notifications)
                    if (!notification.seen) {
                        uids.add(notification.uid);
                        notification.seen = true;
                    }
                ConsumerApi consumerApi = ConsumerApi.getInstance();
                ImageLoader.Callback<Boolean> seenCallback = (seenError, seen) -> {
                };
                new Thread(() -> consumerApi.markNotificationsSeen(uids, MenuNotificationsActivity.this, seenCallback)).start();

                // Refreshed last, after the loader is hidden, so getItemCount can show the empty
                // view for zero notifications.
                adapter.notifyDataSetChanged();
            });
            api.initialize(MenuNotificationsActivity.this);

            // Fetching needs stored credentials. Without them the callback runs at once on this
            // (UI) thread with a generic request error, so the list empties and the error dialog
            // appears.
            if (api.consumer != null && api.consumer.username != null && api.consumer.password != null)
                new Thread(() -> api.fetchNotifications(MenuNotificationsActivity.this, callback)).start();
            else
                callback.onResult(getString(R.string.connector_requestError), null);
        }
        else {
            loginView.setVisibility(View.VISIBLE);
            // The empty view is hidden so only the login prompt shows.
            emptyView.setVisibility(View.GONE);
        }
    }

    public void onLoginClick(View v) {
        Intent i = new Intent(MenuNotificationsActivity.this, LoginActivity.class);
        // Asks the login screen to offer a cancel button; the result arrives in onActivityResult.
        i.putExtra("show_cancel_button", true);
        startActivityForResult(i, 43);
    }

    public class NotificationsAdapter extends CustomRecyclerView.HeaderFooterAdapter {
        public LayoutInflater inflater;
        public DateFormat dateFormat;

        @Override
        public int getItemCount() {
            int result = notifications.size();
            // Empty is shown only when there are no items and neither the login view nor the
            // loader is visible.
            emptyView.setVisibility(result == 0 && !loginView.isShown() && !loadingView.isShown() ? View.VISIBLE : View.GONE);
            return result;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new CustomRecyclerView.SimpleViewHolder(inflater.inflate(R.layout.view_notifications_list_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
            CustomRecyclerView.SimpleViewHolder holder = (CustomRecyclerView.SimpleViewHolder) viewHolder;

            ReservationNotification notification = notifications.get(pos);

            View row = holder.itemView;

            ((TextView)row.findViewById(R.id.title)).setText(notification.userName);
            // Reset on every bind because the "+cibus"/"-cibus" branch below can hide the date on
            // a recycled row.
            row.findViewById(R.id.date).setVisibility(View.VISIBLE);
            // Confirmed, canceled and refused set the dot, the status text and a date line built
            // from createdTime. "+cibus" and "-cibus" set only the dot and status; their date
            // content is handled further down.
            if (notification.reservationStatus.compareTo("confirmed") == 0) {
                row.findViewById(R.id.status_dot).setBackgroundResource(R.drawable.bg_status_green);
                ((TextView) row.findViewById(R.id.status)).setText(R.string.order_status_confirmed);
                ((TextView) row.findViewById(R.id.date)).setText(getString(R.string.notification_confirmed, dateFormat.format(notification.createdTime)));
            }
            else
            if (notification.reservationStatus.compareTo("canceled") == 0) {
                row.findViewById(R.id.status_dot).setBackgroundResource(R.drawable.bg_status_red);
                ((TextView) row.findViewById(R.id.status)).setText(R.string.order_status_canceled);
                ((TextView) row.findViewById(R.id.date)).setText(getString(R.string.notification_canceled, dateFormat.format(notification.createdTime)));
            }
            else
            if (notification.reservationStatus.compareTo("refused") == 0) {
                row.findViewById(R.id.status_dot).setBackgroundResource(R.drawable.bg_status_red);
                ((TextView) row.findViewById(R.id.status)).setText(R.string.order_status_refused);
                ((TextView) row.findViewById(R.id.date)).setText(getString(R.string.notification_refused, dateFormat.format(notification.createdTime)));
            }
            else
            if (notification.reservationStatus.compareTo("+cibus") == 0) {
                row.findViewById(R.id.status_dot).setBackgroundResource(R.drawable.bg_status_green);
                ((TextView) row.findViewById(R.id.status)).setText(R.string.notification_cibus_new);
            }
            else
            if (notification.reservationStatus.compareTo("-cibus") == 0) {
                row.findViewById(R.id.status_dot).setBackgroundResource(R.drawable.bg_status_red);
                ((TextView) row.findViewById(R.id.status)).setText(R.string.notification_cibus_used);
            }

            // details is filled only when the notification refers to a reservation, and emptied
            // otherwise.
            if (notification.reservationId != null && !notification.reservationId.isEmpty())
                ((TextView)row.findViewById(R.id.details)).setText(getString(notification.eatOnTime ? R.string.notification_eatOnTime : R.string.notification_reservation, dateFormat.format(notification.reservationDate), notification.reservationPax));
            else
                ((TextView)row.findViewById(R.id.details)).setText("");

            // For these two statuses the message goes in the date line when a reservation is
            // attached. Otherwise it replaces the details and the date line is hidden. The
            // separate message block is hidden in both cases.
            if (notification.reservationStatus.compareTo("+cibus") == 0 || notification.reservationStatus.compareTo("-cibus") == 0) {
                if (notification.reservationId != null && !notification.reservationId.isEmpty()) {
                    row.findViewById(R.id.date).setVisibility(View.VISIBLE);
                    ((TextView)row.findViewById(R.id.date)).setText(notification.message);
                }
                else {
                    ((TextView)row.findViewById(R.id.details)).setText(notification.message);
                    row.findViewById(R.id.date).setVisibility(View.GONE);
                }
                row.findViewById(R.id.message_divider).setVisibility(View.GONE);
                row.findViewById(R.id.message).setVisibility(View.GONE);
            }
            else
            if (notification.message != null && !notification.message.isEmpty()) {
                row.findViewById(R.id.message_divider).setVisibility(View.VISIBLE);
                row.findViewById(R.id.message).setVisibility(View.VISIBLE);
                ((TextView)row.findViewById(R.id.message)).setText(notification.message);
            }
            else {
                row.findViewById(R.id.message_divider).setVisibility(View.GONE);
                row.findViewById(R.id.message).setVisibility(View.GONE);
            }
        }

        public NotificationsAdapter() {
            super();
            // The format uses the default locale and is created eagerly, because onBindViewHolder
            // formats dates without a null check.
            dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
            inflater = LayoutInflater.from(MenuNotificationsActivity.this);
        }
    }
}
