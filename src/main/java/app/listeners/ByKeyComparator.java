package app.listeners;

import java.util.Comparator;

/**
 * Orders PanaWithType items by their pana field alone. Other element types throw
 * ClassCastException.
 */
public final class ByKeyComparator<T> implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        return a0.a_2.p(((PanaWithType) first).pana, ((PanaWithType) second).pana);
    }
}
