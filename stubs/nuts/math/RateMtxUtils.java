// Stand-in for the nuts library's rate matrix utilities: transition matrices exp(Qt),
// stationary distributions and rate matrix checks.
package nuts.math;

import Jama.Matrix;
import nuts.util.MathUtils;

public class RateMtxUtils {

  /** exp(Qt), by scaling and squaring with a Taylor series. */
  public static double[][] marginalTransitionMtx(double[][] Q, double t) {
    Matrix a = new Matrix(Q).times(t);
    int s = 0;
    for (double norm = a.normInf(); norm > 0.5; norm /= 2) s++;
    a = a.times(Math.pow(2, -s));
    int n = Q.length;
    Matrix sum = Matrix.identity(n, n), term = Matrix.identity(n, n);
    for (int k = 1; k <= 20; k++) {
      term = term.times(a).times(1.0 / k);
      sum.plusEquals(term);
    }
    for (int i = 0; i < s; i++) sum = sum.times(sum);
    return sum.getArray();
  }

  /** pi with pi Q = 0 and entries summing to 1. */
  public static double[] getStationaryDistribution(double[][] Q) {
    int n = Q.length;
    Matrix a = new Matrix(Q).transpose();
    Matrix b = new Matrix(n, 1);
    for (int j = 0; j < n; j++) a.set(n - 1, j, 1.0);
    b.set(n - 1, 0, 1.0);
    return a.solve(b).getColumnPackedCopy();
  }

  public static void fillRateMatrixDiagonalEntries(double[][] Q) {
    for (int i = 0; i < Q.length; i++) {
      double sum = 0;
      for (int j = 0; j < Q.length; j++) if (j != i) sum += Q[i][j];
      Q[i][i] = -sum;
    }
  }

  public static void checkRateMtx(double[][] Q) {
    for (int i = 0; i < Q.length; i++) {
      if (Q[i].length != Q.length) throw new RuntimeException("Rate matrix is not square");
      double sum = 0;
      for (int j = 0; j < Q.length; j++) {
        if (j != i && Q[i][j] < 0) throw new RuntimeException("Negative off-diagonal rate at " + i + "," + j);
        sum += Q[i][j];
      }
      if (!MathUtils.close(sum, 0)) throw new RuntimeException("Row " + i + " does not sum to 0");
    }
  }
}
