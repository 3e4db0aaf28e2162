package timeformat;

import java.time.format.DateTimeFormatter;
import java.util.Locale;

/** The 12-hour formatter without a leading zero, e.g. "3:45 PM". */
public final class TimeFormatterFactoryExtra {
    public static DateTimeFormatter createFormatter(Locale locale) {
        return TimeFormatterFactoryB.secondaryFormatter(locale);
    }
}
