/*
 * Inserts commas into the whole-number part of a numeric string and keeps any decimal part as it
 * is.
 */
package ir.bridelio.user.utility;

public class ThousandsSeparator {
    /**
     * Groups the digits before the decimal point by thousands: "1500000.5" gives "1,500,000.5".
     */
    public static String getDecimalFormattedString(String value) {
        String[] parts = value.split("\\.", 2);
        StringBuilder grouped = new StringBuilder(parts[0]);
        // A leading minus is skipped: "-1234" gets a comma only at index 2, giving "-1,234", while
        // "123" gets no comma.
        int start = grouped.charAt(0) == '-' ? 1 : 0;
        for (int i = grouped.length() - 3; i > start; i -= 3)
            grouped.insert(i, ',');
        return parts.length > 1 ? grouped + "." + parts[1] : grouped.toString();
    }
}
