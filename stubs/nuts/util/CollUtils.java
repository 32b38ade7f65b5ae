// Stand-in for the nuts library's collection shortcuts.
package nuts.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CollUtils {
  public static <T> ArrayList<T> list() { return new ArrayList<T>(); }

  public static <T> ArrayList<T> list(Collection<? extends T> items) { return new ArrayList<T>(items); }

  public static <T> Set<T> set() { return new HashSet<T>(); }

  public static <T> Set<T> set(Collection<? extends T> items) { return new HashSet<T>(items); }

  /** A mutable list 0..n-1. */
  public static List<Integer> ints(int n) {
    List<Integer> result = list();
    for (int i = 0; i < n; i++) result.add(i);
    return result;
  }
}
