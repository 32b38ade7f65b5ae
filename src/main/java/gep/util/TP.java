/*
 * Draws from and gives the mean of a two-parameter heavy-tailed distribution with shape alpha and
 * scale beta, both required positive. The main method only runs numerical experiments and prints
 * their results.
 */
package gep.util;

import java.util.Random;

public class TP {

    public static double sample(Random random, double alpha, double beta) {
        if (!(alpha > 0 && beta > 0)) {
            throw new RuntimeException();
        }
        double u = random.nextDouble();
        // Inverse-CDF draw: with u uniform on [0,1), beta*(u^(-1/alpha) - 1) has tail probability
        // (1+x/beta)^(-alpha), a Lomax law. For example, alpha 2, beta 3 and u 0.25 give u1a 0.5
        // and a result of 3.
        double u1a = Math.pow(u, 1 / alpha);
        double ret = beta * (1 - u1a) / u1a;
        // A zero (u of exactly 1) or NaN draw is rejected. u1a underflowing to 0 gives infinity,
        // which is returned; Generator rejects it as longer than MAX_INTERVAL.
        if (!(ret > 0)) {
            throw new RuntimeException("TP.sample(alpha=" + alpha + ",beta=" + beta + ") returned " + ret + ";" +
                                       " u=" + u + ",u1a=" + u1a);
        }

        return ret;
    }

    public static double mean(double alpha, double beta) {
        if (alpha <= 0 || beta <= 0) {
            throw new RuntimeException();
        }
        // The mean is finite only for shape above 1. For example, alpha 3 and beta 4 give
        // 4*(1.5-1) = 2, the same as beta/(alpha-1).
        if (alpha <= 1) {
            return Double.POSITIVE_INFINITY;
        }
        return beta * (alpha / (alpha - 1) - 1);
    }


    /**
     * Throws with the index if -i*log1p(1/i) exceeds the previous value, prints a running sum of
     * (i/(i+1))^i every million terms, then prints draws whose shape rises by 1 and scale by each
     * draw.
     */
    public static void main(String[] args) {

        double prev = Double.POSITIVE_INFINITY;
        for (int i = 0; i < 10000000; i++) {
            double thismax = -i * Math.log1p(1.0 / i);

            if (thismax > prev) {
                throw new RuntimeException(i + "");
            } else {
                prev = thismax;
            }
        }

        double rmsum = 0;
        for (int i = 0; i < 100000000; i++) {
            rmsum += Math.pow(i / (i + 1d), i);
            if (i % 1000000 == 0) {
                System.out.println(rmsum);
            }
        }


        // simulate
        double n = 1000000;
        double sum = 0;
        Random random = new Random(2);

        double alpha = 0.1;
        double beta = 0.1;
        {
            for (int i = 0; i < 10000; i++) {
                double sample = TP.sample(random, alpha, beta);
                alpha = alpha + 1;
                beta = beta + sample;
                System.out.println("" + i + "\t" + sample);
            }
        }
        System.out.println("---");

        // Averages a million draws at shape and scale 0.1 to set against the analytic mean, which
        // at this shape is infinite.
        for (int i = 0; i < n; i++) {
            double sample = TP.sample(random, 0.1, 0.1);
            System.out.println(sample);
            sum += sample;
        }
        System.out.println("Analytic:" + mean(0.1, 0.1));
        System.out.println("MC:" + sum / n);
    }
}
