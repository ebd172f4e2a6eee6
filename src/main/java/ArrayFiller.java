import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * Small array and text helpers.
 */
public final class ArrayFiller {

    private ArrayFiller() {
    }

    public static void fill(int[] array, int value) {
        for (int i = array.length; --i >= 0; ) {
            array[i] = value;
        }
    }

    public static String formatAmount(int amount) {
        return formatAmount((long) amount);
    }

    /**
     * Digits grouped by three with dots, e.g. 1.250.000.
     */
    public static String formatAmount(long amount) {
        // 1250000 has 7 digits; dots go where 6 and 3 digits remain, giving 1.250.000. -1500 gives
        // -1.500.
        String digits = String.valueOf(amount < 0 ? -amount : amount);
        StringBuffer sb = new StringBuffer();
        int len = digits.length();
        for (int i = 0; i < len; i++) {
            if (i > 0 && (len - i) % 3 == 0) {
                sb.append('.');
            }
            sb.append(digits.charAt(i));
        }
        return amount < 0 ? "-" + sb.toString() : sb.toString();
    }

    public static String formatNumber(long amount) {
        return formatAmount(amount);
    }

    /**
     * The date of a time in milliseconds as dd/MM/yyyy.
     */
    public static String format(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(millis));
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar months are 0-based. The date is in the default time zone.
        int month = calendar.get(Calendar.MONTH) + 1;
        return (day < 10 ? "0" : "") + day + "/" + (month < 10 ? "0" : "") + month + "/" + calendar.get(Calendar.YEAR);
    }

    /**
     * The parts of s between separators, from index start on. A null s gives no parts.
     */
    public static String[] split(String s, String separator, int start) {
        Vector parts = new Vector();
        if (s != null) {
            // A negative start counts as 0; a start past the end gives no parts.
            int from = start < 0 ? 0 : start;
            if (from <= s.length()) {
                int at;
                // Adjacent and trailing separators give empty parts: "a,,b," split on "," gives a,
                // "", b, "".
                while ((at = s.indexOf(separator, from)) != -1) {
                    parts.addElement(s.substring(from, at));
                    from = at + separator.length();
                }
                parts.addElement(s.substring(from));
            }
        }
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /**
     * s cut to at most length characters, the last ones replaced by "..".
     */
    public static String truncate(String s, int length) {
        if (s == null || s.length() <= length) {
            return s;
        }
        // There is no room for "..", so the text is just cut: truncate("abcdef", 5) is "abc..",
        // while truncate("abcdef", 2) is "ab".
        if (length <= 2) {
            return s.substring(0, length);
        }
        return s.substring(0, length - 2) + "..";
    }
}
