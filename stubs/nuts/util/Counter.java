// Stand-in for the nuts library's counter: a map from keys to double counts.
package nuts.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class Counter<K> implements Iterable<K> {
  private final Map<K, Double> counts = new LinkedHashMap<K, Double>();
  private double total = 0;

  public void incrementCount(K key, double by) { setCount(key, getCount(key) + by); }

  public double getCount(Object key) {
    Double c = counts.get(key);
    return c == null ? 0 : c;
  }

  public void setCount(K key, double value) {
    total += value - getCount(key);
    counts.put(key, value);
  }

  public double totalCount() { return total; }

  public void incrementAll(Counter<? extends K> other) {
    for (Map.Entry<? extends K, Double> e : other.counts.entrySet()) incrementCount(e.getKey(), e.getValue());
  }

  public void normalize() {
    double t = total;
    for (K key : keySet()) setCount(key, counts.get(key) / t);
  }

  /** The key with the largest count; the first one on ties, null when empty. */
  public K argMax() {
    K best = null;
    for (Map.Entry<K, Double> e : counts.entrySet()) if (best == null || e.getValue() > counts.get(best)) best = e.getKey();
    return best;
  }

  public Set<K> keySet() { return counts.keySet(); }

  @Override
  public Iterator<K> iterator() { return counts.keySet().iterator(); }

  @Override
  public String toString() { return counts.toString(); }
}
