// Stand-in for the library's rate matrix estimator from expected jump counts and holding times.
package pty.learn;

import Jama.Matrix;

public class Estimators {
  /** Off the diagonal stats holds expected jumps, on it expected times; rates are capped at maxRate. */
  public static double[][] getGeneralRateMatrixMLE(Matrix stats, int maxRate) {
    int n = stats.getRowDimension();
    double[][] q = new double[n][n];
    for (int i = 0; i < n; i++)
      for (int j = 0; j < n; j++)
        if (i != j) {
          q[i][j] = Math.min(maxRate, stats.get(i, j) / stats.get(i, i));
          q[i][i] -= q[i][j];
        }
    return q;
  }
}
