// Stand-in for the ma library's rate matrix loader: the Kimura two-parameter matrix.
package ma;

import nuts.math.RateMtxUtils;

public class RateMatrixLoader {
  /** States A, C, G, U; transitions (A-G, C-U) at rate kappa = 2, transversions at rate 1. */
  public static double[][] k2p() {
    double k = 2;
    double[][] q = {{0, 1, k, 1}, {1, 0, 1, k}, {k, 1, 0, 1}, {1, k, 1, 0}};
    RateMtxUtils.fillRateMatrixDiagonalEntries(q);
    return q;
  }
}
