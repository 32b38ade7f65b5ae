// Stand-in for the nuts library's graph builders.
package nuts.math;

import org.jgrapht.Graph;
import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.graph.SimpleGraph;

public class Graphs {
  /** Undirected chain 0 - 1 - ... - (n-1). */
  public static Graph<Integer, DefaultEdge> chainGraph(int n) {
    Graph<Integer, DefaultEdge> g = new SimpleGraph<>(DefaultEdge.class);
    for (int i = 0; i < n; i++) g.addVertex(i);
    for (int i = 0; i + 1 < n; i++) g.addEdge(i, i + 1);
    return g;
  }
}
