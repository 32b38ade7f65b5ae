// Stand-in for the fig library's samplers: multinomial and gamma draws.
package fig.prob;

import java.util.Random;

public class SampleUtils {
  /** Draws an index with probability proportional to probs[i]. */
  public static int sampleMultinomial(Random rand, double[] probs) {
    double total = 0;
    for (double p : probs) total += p;
    double r = rand.nextDouble() * total, acc = 0;
    for (int i = 0; i < probs.length; i++) {
      acc += probs[i];
      if (r < acc) return i;
    }
    for (int i = probs.length - 1; i >= 0; i--) if (probs[i] > 0) return i;
    throw new RuntimeException("No positive probability");
  }

  /** Gamma(shape, rate) by Marsaglia and Tsang's method, boosted for shape below 1. */
  public static double sampleGamma(Random rand, double shape, double rate) {
    if (shape < 1) return sampleGamma(rand, shape + 1, rate) * Math.pow(rand.nextDouble(), 1 / shape);
    double d = shape - 1.0 / 3, c = 1 / Math.sqrt(9 * d);
    while (true) {
      double x = rand.nextGaussian(), v = Math.pow(1 + c * x, 3);
      if (v <= 0) continue;
      double u = rand.nextDouble();
      if (Math.log(u) < 0.5 * x * x + d - d * v + d * Math.log(v)) return d * v / rate;
    }
  }
}
