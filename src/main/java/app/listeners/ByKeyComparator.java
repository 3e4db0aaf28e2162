/*
 * Orders PanaWithType objects by their pana field using Kotlin's compareValues, which places null
 * before any non-null value.
 */
package app.listeners;

import java.util.Comparator;
import kotlin.comparisons.ComparisonsKt;

public final class ByKeyComparator<T> implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        return ComparisonsKt.compareValues(((PanaWithType) first).pana, ((PanaWithType) second).pana);
    }
}
