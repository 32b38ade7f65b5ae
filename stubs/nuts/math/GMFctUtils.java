// Stand-in for the nuts library's factor helpers.
package nuts.math;

import org.jgrapht.Graph;

public class GMFctUtils {
  /** Sets every node and edge entry of f to 1 and returns f. */
  public static <V> TabularGMFct<V> ones(TabularGMFct<V> f) {
    fill(f, f.graph());
    return f;
  }

  private static <V, E> void fill(TabularGMFct<V> f, Graph<V, E> g) {
    for (V v : g.vertexSet())
      for (int s = 0; s < f.nStates(v); s++) f.set(v, s, 1.0);
    for (E e : g.edgeSet()) {
      V a = g.getEdgeSource(e), b = g.getEdgeTarget(e);
      for (int sa = 0; sa < f.nStates(a); sa++)
        for (int sb = 0; sb < f.nStates(b); sb++) f.set(a, b, sa, sb, 1.0);
    }
  }
}
