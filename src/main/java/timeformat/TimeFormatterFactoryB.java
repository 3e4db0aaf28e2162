package timeformat;

import java.time.format.DateTimeFormatter;
import java.util.Locale;

/** The 12-hour formatter without a leading zero, e.g. "3:45 PM". */
public final class TimeFormatterFactoryB {
    public static DateTimeFormatter secondaryFormatter(Locale locale) {
        return DateTimeFormatter.ofPattern(TimeFormatterFactory.SECONDARY, locale);
    }
}
