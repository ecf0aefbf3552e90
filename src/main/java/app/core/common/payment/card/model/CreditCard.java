package app.core.common.payment.card.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreditCard {
    /**
     * Card networks by their public number prefixes (IIN) and lengths. Enum order is the detection
     * precedence, so the broad Maestro ranges come last. prefixMatcher finds a prefix that decides
     * the type; altPrefixMatcher finds leading digits, none included, that may still become this
     * type.
     */
    public enum CardType {
        YetUnknown(null, null, 12, 19, 3, false, 4, 8, 12, 16),
        Invalid(null, null, 12, 19, 3, false, 4, 8, 12, 16),
        Visa("^4", "^$", 13, 16, 3, true, 4, 8, 12),
        MasterCard("^(5[1-5]|222[1-9]|22[3-9]|2[3-6]|27[01]|2720)", "^(|2|22|222|27|272|5)$", 16, 16, 3, true, 4, 8, 12),
        AmericanExpress("^3[47]", "^3?$", 15, 15, 4, true, 4, 10),
        DinersClub("^(30[0-59]|36|3[89])", "^(|3|30)$", 14, 14, 3, true, 4, 10),
        Discover("^(6011|64[4-9]|65)", "^(|6|60|601|64)$", 16, 16, 3, true, 4, 8, 12),
        JCB("^35(2[89]|[3-8])", "^(|3|35|352)$", 16, 16, 3, true, 4, 8, 12),
        UnionPay("^62", "^6?$", 16, 19, 3, false, 4, 8, 12, 16),
        Maestro("^(5[06-9]|6[0-9])", "^[56]?$", 12, 19, 3, true, 4, 8, 12, 16);

        public final Matcher prefixMatcher;
        public final Matcher altPrefixMatcher;
        public final int minLength;
        public final int maxLength;
        /** Number of spaces the formatted number holds at maxLength digits. */
        public final int extraLength;
        public final int cvcLength;
        public final boolean luhnCheck;
        /** Digit counts after which a space follows. */
        public final List<Integer> spaceAfterDigits;
        /** Cursor positions in the formatted text right after each space. */
        public final List<Integer> spacePositions = new ArrayList<>();

        CardType(String prefix, String altPrefix, int minLength, int maxLength, int cvcLength,
                 boolean luhnCheck, Integer... spaceAfterDigits) {
            // A type without a prefix never matches.
            prefixMatcher = Pattern.compile(prefix == null ? "(?!)" : prefix).matcher("");
            altPrefixMatcher = Pattern.compile(altPrefix == null ? "(?!)" : altPrefix).matcher("");
            this.minLength = minLength;
            this.maxLength = maxLength;
            this.cvcLength = cvcLength;
            this.luhnCheck = luhnCheck;
            this.spaceAfterDigits = Arrays.asList(spaceAfterDigits);
            int spaces = 0;
            for (int digits : spaceAfterDigits) {
                if (digits < maxLength) {
                    spacePositions.add(digits + spaces + 1);
                    spaces++;
                }
            }
            extraLength = spaces;
        }
    }
}
