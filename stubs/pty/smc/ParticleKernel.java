// Stand-in for the pty library's particle kernel: how a particle starts and takes a step.
package pty.smc;

import fig.basic.Pair;
import java.util.Random;

public interface ParticleKernel<S> {
  S getInitial();

  int nIterationsLeft(S state);

  /** The new particle and the log weight of the step. */
  Pair<S, Double> next(Random rand, S current);
}
