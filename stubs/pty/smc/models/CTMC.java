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
    private final int nSites;

    public SimpleCTMC(double[][] rates, int nSites) {
      this.rates = rates;
      this.nSites = nSites;
      this.stationary = RateMtxUtils.getStationaryDistribution(rates);
    }

    public double[][] transitionPr(int site, double t) {
      checkSite(site);
      return RateMtxUtils.marginalTransitionMtx(rates, t);
    }

    public double[] stationary(int site) {
      checkSite(site);
      return stationary;
    }

    private void checkSite(int site) {
      if (site < 0 || site >= nSites) throw new IndexOutOfBoundsException("Site " + site + " of " + nSites);
    }
  }
}
