/*
 * Turns a loosely formatted time string plus a date into a LocalDateTime. It tries a primary time
 * format and then an alternate one, both built once with the English locale, and any input that
 * neither accepts yields null.
 */
package app.listeners;

import timeformat.TimeFormatterFactory;
import kotlin.text.StringsKt;

public final class DateTimeParser {
    public static final java.time.format.DateTimeFormatter timeFormatter;
    public static final java.time.format.DateTimeFormatter fallbackTimeFormatter;

    static {
        java.util.Locale locale = java.util.Locale.ENGLISH;
        timeFormatter = TimeFormatterFactory.primaryFormatter(locale);
        fallbackTimeFormatter = TimeFormatterFactory.alternateFormatter(locale);
    }

    public static final java.time.LocalDateTime parseDateTime(String timeRaw, java.time.LocalDate date) {
        String time = null;
        if (timeRaw != null) {
            // Input is trimmed and upper-cased with the fixed English locale, so surrounding
            // spaces and letter case don't affect parsing and the device locale plays no part.
            String trimmed = StringsKt.trim((CharSequence) timeRaw).toString();
            if (trimmed != null) {
                java.util.Locale locale = java.util.Locale.ENGLISH;
                time = trimmed.toUpperCase(locale);
            }
        }

        // Null, empty or blank-after-trim input gives null.
        if (time == null || time.length() == 0) {
            return null;
        }

        java.time.LocalTime localTime = null;
        try {
            localTime = java.time.LocalTime.parse(time, timeFormatter);
        } catch (Exception e) {
            // A failure of the primary format falls through to the alternate; a second failure is
            // swallowed and leaves localTime null.
            try {
                localTime = java.time.LocalTime.parse(time, fallbackTimeFormatter);
            } catch (Exception e2) {
            }
        }
        
        if (localTime == null) {
            return null;
        }
        
        return java.time.LocalDateTime.of(date, localTime);
    }
}
