package game.item;

/**
 * Numbers and times as the item screens show and read them.
 */
public class NumberFormatter {

    /** Thousands grouped with spaces, e.g. 1234567 gives "1 234 567". */
    public static String format(int number) {
        String digits = String.valueOf(Math.abs(number));
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && (digits.length() - i) % 3 == 0) builder.append(' ');
            builder.append(digits.charAt(i));
        }
        return (number < 0 ? "-" : "") + builder;
    }

    /** Seconds as "m:ss", or "h:mm:ss" from an hour up. */
    public static String formatTime(int seconds) {
        int h = seconds / 3600;
        int m = (seconds % 3600) / 60;
        int s = seconds % 60;
        if (h > 0) return String.format("%d:%02d:%02d", h, m, s);
        return String.format("%d:%02d", m, s);
    }

    /**
     * A duration in milliseconds from text: a plain number of milliseconds, or "h:mm:ss"/"mm:ss",
     * or a number with a unit ("30s", "5m", "2h", "1d").
     */
    public static long parseTime(String text) {
        String t = text.trim().toLowerCase();
        if (t.contains(":")) {
            String[] parts = t.split(":");
            long total = 0;
            for (String part : parts) {
                total = total * 60 + Long.parseLong(part.trim());
            }
            return total * 1000L;
        }
        char unit = t.charAt(t.length() - 1);
        if (Character.isLetter(unit)) {
            double value = Double.parseDouble(t.substring(0, t.length() - 1));
            switch (unit) {
                case 's': return (long) (value * 1000L);
                case 'm': return (long) (value * 60000L);
                case 'h': return (long) (value * 3600000L);
                case 'd': return (long) (value * 86400000L);
                default: break;
            }
        }
        return (long) Double.parseDouble(t);
    }
}
