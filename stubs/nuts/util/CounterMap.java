// Stand-in for the nuts library's two-level counter: a counter per key.
package nuts.util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CounterMap<K, V> {
  private final Map<K, Counter<V>> counters = new LinkedHashMap<K, Counter<V>>();

  /** Creates and keeps an empty counter when absent, since callers increment it in place. */
  public Counter<V> getCounter(K key) { return counters.computeIfAbsent(key, k -> new Counter<V>()); }

  public boolean hasCounter(K key) { return counters.containsKey(key); }

  public double getCount(K key, V value) {
    Counter<V> c = counters.get(key);
    return c == null ? 0 : c.getCount(value);
  }

  public void setCount(K key, V value, double count) { getCounter(key).setCount(value, count); }

  public void incrementCount(K key, V value, double by) { getCounter(key).incrementCount(value, by); }

  public void incrementAll(CounterMap<K, V> other) {
    for (Map.Entry<K, Counter<V>> e : other.counters.entrySet()) getCounter(e.getKey()).incrementAll(e.getValue());
  }

  /** Normalizes each row. */
  public void normalize() { for (Counter<V> c : counters.values()) c.normalize(); }

  public Set<K> keySet() { return counters.keySet(); }

  @Override
  public String toString() { return counters.toString(); }
}
