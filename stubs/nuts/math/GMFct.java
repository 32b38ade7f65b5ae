// Stand-in for the nuts library's graphical-model factor: node and edge entries over discrete states.
package nuts.math;

import org.jgrapht.Graph;

public interface GMFct<V> {
  Graph<V, ?> graph();

  int nStates(V node);

  double get(V node, int state);

  double get(V a, V b, int stateA, int stateB);
}
