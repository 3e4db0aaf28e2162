package app.listeners;

import java.util.Comparator;

/**
 * Compares raw String elements. Any other element type throws ClassCastException.
 */
public final class StringComparator<T> implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        return a0.a_2.p((String) first, (String) second);
    }
}
