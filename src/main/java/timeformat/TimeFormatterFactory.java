package timeformat;

import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * Session-time formatters, tried in this order: "03:45 PM", "3:45 PM", "15:45", "9:05". Callers
 * upper-case the text first, so AM/PM match the English names.
 */
public final class TimeFormatterFactory {
    public static DateTimeFormatter primaryFormatter(Locale locale) {
        return DateTimeFormatter.ofPattern("hh:mm a", locale);
    }

    public static DateTimeFormatter secondaryFormatter(Locale locale) {
        return DateTimeFormatter.ofPattern("h:mm a", locale);
    }

    public static DateTimeFormatter alternateFormatter(Locale locale) {
        return DateTimeFormatter.ofPattern("HH:mm", locale);
    }

    public static DateTimeFormatter fallbackFormatter(Locale locale) {
        return DateTimeFormatter.ofPattern("H:mm", locale);
    }
}
