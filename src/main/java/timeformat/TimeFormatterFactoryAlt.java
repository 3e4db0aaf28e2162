package timeformat;

import java.time.format.DateTimeFormatter;
import java.util.Locale;

/** The 24-hour formatter, e.g. "15:45". */
public final class TimeFormatterFactoryAlt {
    public static DateTimeFormatter create(Locale locale) {
        return DateTimeFormatter.ofPattern(TimeFormatterFactory.ALTERNATE, locale);
    }

    public static DateTimeFormatter createFormatter(Locale locale) {
        return create(locale);
    }

    public static DateTimeFormatter alternateFormatter(Locale locale) {
        return create(locale);
    }
}
