// Stand-in for the nuts library's indexer: a two-way map between objects and 0..n-1.
package nuts.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Indexer<O> {
  private final List<O> objects = new ArrayList<O>();
  private final Map<O, Integer> indices = new HashMap<O, Integer>();

  public Indexer() { }

  public Indexer(Collection<? extends O> items) { for (O o : items) addToIndex(o); }

  /** Adds o at the next index; false when it was already there. */
  public boolean addToIndex(O o) {
    if (indices.containsKey(o)) return false;
    indices.put(o, objects.size());
    objects.add(o);
    return true;
  }

  public int size() { return objects.size(); }

  public O i2o(int i) { return objects.get(i); }

  public int o2i(O o) {
    Integer i = indices.get(o);
    if (i == null) throw new RuntimeException("Unknown object: " + o);
    return i;
  }

  public List<O> objects() { return objects; }
}
