/*
 * Compares two values as Strings with compareValues: nulls come first, otherwise order is
 * lexicographic, so "10" precedes "9".
 */
package app.listeners;

import java.util.Comparator;
import kotlin.comparisons.ComparisonsKt;

public final class StringComparator<T> implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        return ComparisonsKt.compareValues((String) first, (String) second);
    }
}
