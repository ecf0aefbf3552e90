/*
 * Types into the payment screen's card number field one digit at a time and reads back two things:
 * the card type that the field's watcher detected, fetched by reflection, and the text colour that
 * marks the number as acceptable or not. Each check clears the field first, so every sequence is
 * seen as fresh typing. The first test covers detection from prefixes, including short prefixes
 * that are still undecided and ones that can match nothing. The second covers the checksum and the
 * grouping of the digits.
 */
package app.core.common.payment.card.model;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.widget.EditText;

import java.lang.reflect.Field;

import app.api.ConsumerApi;
import app.api.model.Order;
import app.core.common.payment.card.model.CreditCard.CardType;

import net.melronex.himenu.AppTestBase;
import net.melronex.himenu.ui.scenes.reservation.OrderPaymentActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The card types as the payment screen's number field detects and checks them, typed digit by digit. */
public class CreditCardTest extends AppTestBase {
    OrderPaymentActivity activity;

    @Before
    public void open() {
        // An empty Order is set as the API's current reservation before the screen is built.
        ConsumerApi.getInstance().reservation = new Order();
        activity = Robolectric.buildActivity(OrderPaymentActivity.class).setup().get();
    }

    void check(String digits, CardType type, int colour) throws Exception {
        EditText field = activity.cardNumber;
        field.setText("");
        // Appending one char at a time makes the watcher react after each keystroke rather than
        // once to the whole string.
        for (char digit : digits.toCharArray()) field.getText().append(digit);
        Field detected = activity.cardNumberWatcher.getClass().getField("cardType");
        detected.setAccessible(true);
        // The digits are the assertion message, so a failing row names its own number.
        assertEquals(digits, type, detected.get(activity.cardNumberWatcher));
        assertEquals(digits, colour, field.getCurrentTextColor());
    }

    @Test
    public void detectsTheNetworkFromItsPrefixes() throws Exception {
        String[][] cards = {
                {"4222222222222", "Visa"}, {"5555555555554444", "MasterCard"}, {"2223003122003222", "MasterCard"},
                {"2720990000000007", "MasterCard"}, {"371449635398431", "AmericanExpress"},
                {"30569309025904", "DinersClub"}, {"36227206271667", "DinersClub"}, {"38520000023237", "DinersClub"},
                {"6011111111111117", "Discover"}, {"6445644564456445", "Discover"}, {"6500000000000002", "Discover"},
                {"3530111333300000", "JCB"}, {"3566002020360505", "JCB"}, {"6212345678901232", "UnionPay"},
                {"6799990100000000019", "Maestro"}, {"6012", "Maestro"}, {"272", "YetUnknown"}, {"3", "YetUnknown"}};
        for (String[] card : cards) check(card[0], CardType.valueOf(card[1]), Color.BLACK);
        // 2720 is accepted and 2721 is not, so that range ends at 2720, while 272 alone can still
        // go either way. No type starts with 9.
        check("2721", CardType.Invalid, Color.RED);
        check("9", CardType.Invalid, Color.RED);
    }

    @Test
    public void checksTheNumberWithLuhnWhereTheNetworkUsesIt() throws Exception {
        // The prefix is valid but the Luhn check fails, so the number turns red and keeps its
        // type. The field is also regrouped as 4, 6 and 5 digits.
        check("378282246310006", CardType.AmericanExpress, Color.RED);
        assertEquals("3782 822463 10006", activity.cardNumber.getText().toString());
        check("6799990100000000018", CardType.Maestro, Color.RED);
        // The type at prefix 62 is not Luhn-checked, so this number stays black.
        check("6200000000000000001", CardType.UnionPay, Color.BLACK);
    }
}
