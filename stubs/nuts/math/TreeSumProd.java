// Stand-in for the nuts library's sum-product on trees: node and edge marginals and log normalizer.
package nuts.math;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TreeSumProd<V> {
  private final GMFct<V> f;
  // msg.get(to).get(from): message from a neighbour, rescaled to sum 1.
  private final Map<V, Map<V, double[]>> msg = new HashMap<>();
  private final Map<V, V> parent = new HashMap<>();
  private final List<V> order = new ArrayList<>();
  private double logZ;

  /** The graph of f must be a tree (connected, acyclic). */
  public TreeSumProd(GMFct<V> f) {
    this.f = f;
    for (V v : f.graph().vertexSet()) msg.put(v, new HashMap<>());
    V root = f.graph().vertexSet().iterator().next();
    Deque<V> stack = new ArrayDeque<>();
    stack.push(root);
    parent.put(root, null);
    while (!stack.isEmpty()) {
      V v = stack.pop();
      order.add(v);
      for (V u : neighbours(v))
        if (!parent.containsKey(u)) { parent.put(u, v); stack.push(u); }
    }
    double logScale = 0;
    for (int i = order.size() - 1; i > 0; i--) logScale += send(order.get(i), parent.get(order.get(i)));
    double z = 0;
    for (double x : belief(root, null)) z += x;
    logZ = logScale + Math.log(z);
    for (V v : order)
      for (V u : neighbours(v)) if (!u.equals(parent.get(v))) send(v, u);
  }

  public double logZ() { return logZ; }

  public TabularGMFct<V> moments() {
    Map<V, Integer> nStates = new HashMap<>();
    for (V v : order) nStates.put(v, f.nStates(v));
    TabularGMFct<V> m = new TabularGMFct<>(f.graph(), nStates);
    for (V v : order) {
      double[] b = normalize(belief(v, null));
      for (int s = 0; s < b.length; s++) m.set(v, s, b[s]);
      V p = parent.get(v);
      if (p == null) continue;
      double[] bp = belief(p, v), bv = belief(v, p);
      double[][] pair = new double[bp.length][bv.length];
      double z = 0;
      for (int sp = 0; sp < bp.length; sp++)
        for (int sv = 0; sv < bv.length; sv++) z += pair[sp][sv] = bp[sp] * f.get(p, v, sp, sv) * bv[sv];
      for (int sp = 0; sp < bp.length; sp++)
        for (int sv = 0; sv < bv.length; sv++) m.set(p, v, sp, sv, pair[sp][sv] / z);
    }
    return m;
  }

  private List<V> neighbours(V v) {
    return org.jgrapht.Graphs.neighborListOf(f.graph(), v);
  }

  /** Node entries of v times messages from all neighbours but except (null: all). */
  private double[] belief(V v, V except) {
    double[] b = new double[f.nStates(v)];
    for (int s = 0; s < b.length; s++) b[s] = f.get(v, s);
    for (Map.Entry<V, double[]> e : msg.get(v).entrySet())
      if (!e.getKey().equals(except))
        for (int s = 0; s < b.length; s++) b[s] *= e.getValue()[s];
    return b;
  }

  /** Stores the rescaled message from v to u and returns the log of the scale removed. */
  private double send(V v, V u) {
    double[] b = belief(v, u), m = new double[f.nStates(u)];
    for (int su = 0; su < m.length; su++)
      for (int sv = 0; sv < b.length; sv++) m[su] += b[sv] * f.get(v, u, sv, su);
    double z = 0;
    for (double x : m) z += x;
    msg.get(u).put(v, normalize(m));
    return Math.log(z);
  }

  private static double[] normalize(double[] x) {
    double z = 0;
    for (double y : x) z += y;
    for (int i = 0; i < x.length; i++) x[i] /= z;
    return x;
  }
}
