/*
 * Builds a notification record from JSON and rewrites its message into display text. All fields
 * are read first. The reservation status then decides how the message is rendered: a "refused"
 * status with a placeholder message becomes a localized refusal text, while "+cibus" and "-cibus"
 * treat the message itself as a JSON object holding amounts. Unlike the other models, a parse
 * failure is only logged, and the partly filled record is still returned rather than null.
 */
package app.api.model;

import android.content.Context;
import android.util.Log;

import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

import net.melronex.himenu.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ReservationNotification {
    public String uid;
    public String userId;
    public String reservationId;
    public boolean eatOnTime;
    public boolean seen;
    public Date createdTime;
    public Date reservationDate;
    public int reservationPax;
    public String reservationStatus;
    public String message;
    public String userName;

    /**
     * Parses notification record from JSON.
     *
     * @param context the context in which to parse.
     * @param json    the JSON format of the notification.
     * @return instance of the notification record from JSON.
     */
    public static ReservationNotification fromJson(Context context, JSONObject json) {
        ReservationNotification notification = null;
        try {
            notification = new ReservationNotification();
            notification.createdTime = JsonFields.getDate(json, "created_time");
            notification.eatOnTime = JsonFields.getBoolean(json, "eat_on_time", false);
            notification.message = JsonFields.getString(json, "message");
            notification.reservationDate = JsonFields.getDate(json, "reservation_date");
            notification.reservationId = JsonFields.getString(json, "reservation_id");
            notification.reservationPax = (int) JsonFields.getLong(json, "reservation_pax");
            notification.reservationStatus = JsonFields.getString(json, "reservation_status");
            notification.seen = JsonFields.getBoolean(json, "seen", false);
            notification.uid = JsonFields.getString(json, "uid");
            notification.userId = JsonFields.getString(json, "user_id");
            notification.userName = JsonFields.getString(json, "user_name");

            // This runs before the message is rewritten, because the refusal texts below insert
            // userName.
            if (notification.userId == null || notification.userName == null ||
                    notification.userName.isEmpty()) {
                // No sender name: show the app name
                notification.userName = context.getString(R.string.app_name);
            }

            if (notification.reservationStatus != null &&
                    notification.reservationStatus.compareTo("refused") == 0 &&
                    notification.message != null &&
                    !notification.message.isEmpty()) {
                // Only the exact placeholders {TIME_NA} and {DATE_NA} are replaced; any other
                // refusal message is kept as sent.
                if (notification.message.compareTo("{TIME_NA}") == 0) {
                    notification.message = context.getString(R.string.order_status_refused_time,
                            notification.userName);
                } else if (notification.message.compareTo("{DATE_NA}") == 0) {
                    notification.message = context.getString(R.string.order_status_refused_date,
                            notification.userName);
                }
            } else if (notification.reservationStatus != null &&
                    notification.reservationStatus.compareTo("+cibus") == 0) {
                // For cibus statuses the message must itself be a JSON object. If it is not, a
                // JSONException is thrown, and the catch below logs it and leaves the raw message
                // in place.
                JSONObject cibusJson = new JSONObject(notification.message);
                // A reservation id together with a totals field marks a payment; otherwise the
                // credit is shown as a gift.
                if (notification.reservationId != null && !notification.reservationId.isEmpty() &&
                        cibusJson.has("totals")) {
                    // Amounts arrive in hundredths, so totals 1250 becomes "12.50", with the
                    // decimal separator taken from the default locale.
                    String totals = String.format(Locale.getDefault(), "%.02f",
                            cibusJson.getLong("totals") / 100.0);
                    notification.message = context.getString(R.string.notification_cibus_new_payment,
                            JsonFields.getLong(cibusJson, "cibus"), totals);
                } else {
                    notification.message = context.getString(R.string.notification_cibus_new_gift,
                            JsonFields.getLong(cibusJson, "cibus"));
                }
            } else if (notification.reservationStatus != null &&
                    notification.reservationStatus.compareTo("-cibus") == 0) {
                JSONObject cibusJson = new JSONObject(notification.message);
                // Without a discount field, the message stays as the raw JSON text.
                if (cibusJson.has("discount")) {
                    String discount = String.format(Locale.getDefault(), "%.02f",
                            cibusJson.getLong("discount") / 100.0);
                    notification.message = context.getString(R.string.notification_cibus_used_discount,
                            JsonFields.getLong(cibusJson, "cibus"), discount);
                }
            }
        } catch (JSONException | ParseException e) {
            Log.e(ReservationNotification.class.getName(), "Unable to parse information: " + e.toString(), e);
        }
        return notification;
    }
}
