/*
 * Orders values as Strings in natural order; compareValues puts null before any non-null value,
 * and a non-String argument fails the cast.
 */
package app.listeners;

import java.util.Comparator;
import kotlin.comparisons.ComparisonsKt;

public final class PanaComparator<T> implements Comparator {

  @Override
  public final int compare(Object t1, Object t2) {
    return ComparisonsKt.compareValues((String) t1, (String) t2);
  }
}
