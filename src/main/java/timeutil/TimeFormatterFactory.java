package timeutil;

import java.time.LocalDateTime;

public final class TimeFormatterFactory {
    /** The same time one day later, for a close time that falls after midnight. */
    public static LocalDateTime nextDay(LocalDateTime time) {
        return time.plusDays(1);
    }
}
