/*
 * Checks the message that ReservationNotification.fromJson builds from notification JSON for each
 * status. Refusals carrying a brace code become a sentence, and cibus credits and debits are
 * worded from the JSON held in the message. In each tested case where no rule applies, the raw
 * message text comes back unchanged.
 */
package app.api.model;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The message rules of ReservationNotification.fromJson. */
@RunWith(RobolectricTestRunner.class)
public class ReservationNotificationTest {
    /**
     * The Robolectric application is passed as the context, since the worded messages come from
     * its strings and name.
     */
    static String message(String json) throws Exception {
        return ReservationNotification.fromJson(RuntimeEnvironment.getApplication(), new JSONObject(json)).message;
    }

    @Test
    public void refusalsNameTheSenderOrElseTheApp() throws Exception {
        assertEquals("Sushi Zen cannot take reservations at this time.",
                message("{reservation_status: refused, user_id: p2, user_name: 'Sushi Zen', message: '{TIME_NA}'}"));
        // Without a sender id the app's name stands in, even beside a sent name
        assertEquals("Menus Nearby cannot take reservations on this day.",
                message("{reservation_status: refused, user_name: 'Sushi Zen', message: '{DATE_NA}'}"));
        // A refusal whose message is not a brace code passes through as sent, and a brace code
        // under another status is not translated.
        assertEquals("Fully booked", message("{reservation_status: refused, user_id: p2, message: 'Fully booked'}"));
        assertEquals("{TIME_NA}", message("{reservation_status: confirmed, user_id: p2, message: '{TIME_NA}'}"));
    }

    @Test
    public void cibusMessagesAreWordedFromTheirJson() throws Exception {
        // Totals are in hundredths, so 1250 shows as 12.50. A reservation id words the credit as a
        // payment, and without one it is worded as a gift.
        assertEquals("You received 5 cibus for your payment of € 12.50.",
                message("{reservation_status: '+cibus', reservation_id: r1, message: '{cibus: 5, totals: 1250}'}"));
        assertEquals("You received 5 cibus as a gift.",
                message("{reservation_status: '+cibus', message: '{cibus: 5, totals: 1250}'}"));
        assertEquals("You used 2 cibus for a discount of € 3.00.",
                message("{reservation_status: '-cibus', message: '{cibus: 2, discount: 300}'}"));
        // A debit without a discount field is not worded, and the message JSON comes back as text.
        assertEquals("{cibus: 2}", message("{reservation_status: '-cibus', message: '{cibus: 2}'}"));
    }
}
