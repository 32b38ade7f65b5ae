// Stand-in for the pty library's particle filter: sequential importance sampling with multinomial
// resampling after each step.
package pty.smc;

import fig.basic.Option;
import fig.basic.Pair;
import fig.prob.SampleUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import nuts.math.MeasureZeroException;

public class ParticleFilter<S> {
  @Option public int N = 1000;
  @Option public Random rand = new Random(1);

  private double logZ;

  public interface ParticleProcessor<S> {
    void process(S state, double weight);
  }

  /** Keeps the final particles with their weights. */
  public static class StoreProcessor<S> implements ParticleProcessor<S> {
    public final List<S> particles = new ArrayList<S>();
    public final List<Double> weights = new ArrayList<Double>();

    public void process(S state, double weight) { particles.add(state); weights.add(weight); }

    /** Draws one particle in proportion to its weight. */
    public S sample(Random r) {
      double[] w = new double[weights.size()];
      for (int i = 0; i < w.length; i++) w[i] = weights.get(i);
      return particles.get(SampleUtils.sampleMultinomial(r, w));
    }
  }

  public void sample(ParticleKernel<S> kernel, ParticleProcessor<S> processor) {
    List<S> particles = new ArrayList<S>();
    double[] weights = new double[N];
    for (int i = 0; i < N; i++) { particles.add(kernel.getInitial()); weights[i] = 1.0; }
    logZ = 0;
    while (kernel.nIterationsLeft(particles.get(0)) > 0) {
      double sum = 0;
      for (int i = 0; i < N; i++) {
        Pair<S, Double> step = kernel.next(rand, particles.get(i));
        particles.set(i, step.getFirst());
        weights[i] *= Math.exp(step.getSecond());
        sum += weights[i];
      }
      if (!(sum > 0)) throw new MeasureZeroException("Every particle has weight zero");
      logZ += Math.log(sum / N);
      List<S> resampled = new ArrayList<S>();
      for (int i = 0; i < N; i++) resampled.add(particles.get(SampleUtils.sampleMultinomial(rand, weights)));
      particles = resampled;
      Arrays.fill(weights, 1.0);
    }
    for (int i = 0; i < N; i++) processor.process(particles.get(i), weights[i]);
  }

  /** The log of the normalizer estimated by the last sample(). */
  public double estimateNormalizer() { return logZ; }
}
