package timeformat;

import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * Session-time formatters, tried in this order: "03:45 PM", "3:45 PM", "15:45", "9:05". Callers
 * upper-case the text first, so AM/PM match the English names.
 */
public final class TimeFormatterFactory {
    static final String PRIMARY = "hh:mm a";
    static final String SECONDARY = "h:mm a";
    static final String ALTERNATE = "HH:mm";
    static final String SHORT = "H:mm";

    public static DateTimeFormatter create(Locale locale) {
        return DateTimeFormatter.ofPattern(PRIMARY, locale);
    }

    public static DateTimeFormatter createFormatter(Locale locale) {
        return create(locale);
    }

    public static DateTimeFormatter primaryFormatter(Locale locale) {
        return create(locale);
    }

    public static DateTimeFormatter createShortFormatter(Locale locale) {
        return DateTimeFormatter.ofPattern(SHORT, locale);
    }

    public static DateTimeFormatter fallbackFormatter(Locale locale) {
        return createShortFormatter(locale);
    }
}
