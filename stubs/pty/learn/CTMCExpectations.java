// Stand-in for the library's end-point conditioned expectations of a continuous-time Markov chain.
package pty.learn;

import Jama.Matrix;
import nuts.math.RateMtxUtils;

public class CTMCExpectations {
  /**
   * e[a][b][i][j]: given a path over time t from a to b, the expected number of jumps i to j
   * (i != j) or the expected time spent in i (i == j).
   */
  public static double[][][][] expectations(double t, double[][] Q) {
    int n = Q.length;
    double[][] pr = RateMtxUtils.marginalTransitionMtx(Q, t);
    double[][][][] e = new double[n][n][n][n];
    for (int i = 0; i < n; i++)
      for (int j = 0; j < n; j++) {
        // Upper right block of exp([[Q, E_ij], [0, Q]] t) is the integral of exp(Qs) E_ij exp(Q(t-s)).
        Matrix block = new Matrix(2 * n, 2 * n);
        block.setMatrix(0, n - 1, 0, n - 1, new Matrix(Q));
        block.setMatrix(n, 2 * n - 1, n, 2 * n - 1, new Matrix(Q));
        block.set(i, n + j, 1.0);
        double[][] integral = RateMtxUtils.marginalTransitionMtx(block.getArray(), t);
        double factor = i == j ? 1.0 : Q[i][j];
        for (int a = 0; a < n; a++)
          for (int b = 0; b < n; b++)
            if (pr[a][b] > 1e-12) e[a][b][i][j] = factor * integral[a][n + b] / pr[a][b];
      }
    return e;
  }
}
