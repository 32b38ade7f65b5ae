// Stand-in for the nuts library's numeric checks.
package nuts.util;

public class MathUtils {
  private static final double EPSILON = 1e-10;

  public static boolean close(double a, double b) {
    return Math.abs(a - b) <= EPSILON * Math.max(1, Math.max(Math.abs(a), Math.abs(b)));
  }

  public static void checkClose(double a, double b) {
    if (!close(a, b)) throw new RuntimeException(a + " is not close to " + b);
  }

  /** Throws unless every entry is in [0,1] and they sum to 1. */
  public static void checkIsProb(double[] probs) {
    double sum = 0;
    for (double p : probs) {
      if (!(p >= 0 && p <= 1)) throw new RuntimeException("Not a probability: " + p);
      sum += p;
    }
    checkClose(sum, 1);
  }
}
