// Stand-in for the nuts library's constant map: every key maps to the same value.
package nuts.util;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Set;

public class All2OneMap<K, V> extends AbstractMap<K, V> {
  private final V value;

  public All2OneMap(V value) { this.value = value; }

  @Override public V get(Object key) { return value; }

  @Override public boolean containsKey(Object key) { return true; }

  @Override public Set<Entry<K, V>> entrySet() { return Collections.emptySet(); }
}
