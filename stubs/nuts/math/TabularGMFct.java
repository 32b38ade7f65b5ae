// Stand-in for the nuts library's table-backed graphical-model factor.
package nuts.math;

import java.util.HashMap;
import java.util.Map;
import org.jgrapht.Graph;

public class TabularGMFct<V> implements GMFct<V> {
  private final Graph<V, Object> graph;
  private final Map<V, Integer> statesPerNode;
  private final Map<V, double[]> nodes = new HashMap<>();
  // Keyed by edge, indexed [source state][target state].
  private final Map<Object, double[][]> edges = new HashMap<>();

  @SuppressWarnings("unchecked")
  public TabularGMFct(Graph<V, ?> graph, Map<V, Integer> statesPerNode) {
    this.graph = (Graph<V, Object>) graph;
    this.statesPerNode = statesPerNode;
    for (V v : graph.vertexSet()) nodes.put(v, new double[nStates(v)]);
    for (Object e : this.graph.edgeSet())
      edges.put(e, new double[nStates(this.graph.getEdgeSource(e))][nStates(this.graph.getEdgeTarget(e))]);
  }

  public Graph<V, ?> graph() { return graph; }

  public int nStates(V node) { return statesPerNode.get(node); }

  public double get(V node, int state) { return nodes.get(node)[state]; }

  public double get(V a, V b, int stateA, int stateB) {
    Object e = graph.getEdge(a, b);
    return graph.getEdgeSource(e).equals(a) ? edges.get(e)[stateA][stateB] : edges.get(e)[stateB][stateA];
  }

  public void set(V node, int state, double value) { nodes.get(node)[state] = value; }

  public void set(V a, V b, int stateA, int stateB, double value) {
    Object e = graph.getEdge(a, b);
    if (graph.getEdgeSource(e).equals(a)) edges.get(e)[stateA][stateB] = value;
    else edges.get(e)[stateB][stateA] = value;
  }
}
