// Stand-in for the pty library's continuous-time Markov chain over characters at each site.
package pty.smc.models;

import nuts.math.RateMtxUtils;

public interface CTMC {
  /** P[a][b]: probability of state b after time t starting from a, at site. */
  double[][] transitionPr(int site, double t);

  double[] stationary(int site);

  /** The same rate matrix at every one of nSites sites. */
  public static class SimpleCTMC implements CTMC {
    private final double[][] rates;
    private final double[] stationary;

    public SimpleCTMC(double[][] rates, int nSites) {
      this.rates = rates;
      this.stationary = RateMtxUtils.getStationaryDistribution(rates);
    }

    public double[][] transitionPr(int site, double t) {
      return RateMtxUtils.marginalTransitionMtx(rates, t);
    }

    public double[] stationary(int site) {
      return stationary;
    }
  }
}
