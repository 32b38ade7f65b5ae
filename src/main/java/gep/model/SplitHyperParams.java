/*
 * Holds the concentration for each level of the split model: one per symbol at level 0, one shared
 * value for symbol-only contexts, and one for TOP. sample redraws each per-symbol value from a
 * Gamma whose parameters come from the read-only statistics of a Predictives.
 */
package gep.model;

import fig.prob.SampleUtils;

import java.util.Collections;
import java.util.List;
import java.util.Random;

import nuts.util.CollUtils;
import nuts.util.Counter;

/**
 * Defines the split-model alpha's, one per context level (and one per symbol at level 0).
 */
public class SplitHyperParams implements HyperParamProvider<SplitContext> {
/**
 * Indexed by symbol x; all entries start at the single value given to the constructor.
 */
private final List<Double> alphaLevel1 = CollUtils.list(); // k of these.  alphaLevel1.get(x)
private final double alphaLevel2; // A.
private final double alphaLevel3; // aTop
private final double gamma0; // for updating alphaLevel1's

public SplitHyperParams(double alphaLevel1, double alphaLevel2, double alphaLevel3, int nSymbols, double gamma0) {
  for(int x=0;x<nSymbols;x++) this.alphaLevel1.add(alphaLevel1);
  this.alphaLevel2=alphaLevel2;
  this.alphaLevel3=alphaLevel3;
  this.gamma0=gamma0;
}
public List<Double> getGammas() {
  return Collections.unmodifiableList(this.alphaLevel1);
}
public double getHyperParam(SplitContext c) {
  int level = c.level();
  if (level == 0) return this.alphaLevel1.get(c.getX());
  else if (level == 1) return this.alphaLevel2;
  else if (level == 2) return this.alphaLevel3;
  throw new RuntimeException();
}

private double getA(int x, SufficientStatistics<SplitContext,SplitContext> suffStats) {
  SplitContext zx = new SplitContext(x); // this is therefore the zx distribution
  // alphaLevel2 plus the transitions counted out of the symbol-only context for x; e.g. 1.0 plus 6
  // gives 7.0.
  return this.alphaLevel2 + suffStats.getStateTransitionStats().getCounter(zx).totalCount();
}

private double getB(int x, SufficientStatistics<SplitContext,SplitContext> suffStats, double beta0) {
  double b = gamma0;
  Counter<SplitContext> jumpCounter = suffStats.getWaitingTimeStats();
  for(SplitContext c : jumpCounter.keySet()) {
    if (c.getX() == x) {
      // Each level 0 context with symbol x adds log(beta0 + waiting) - log(beta0); with beta0 2.0
      // and waiting 6.0 that is log 4, about 1.386.
      b += Math.log(beta0+jumpCounter.getCount(c)) - Math.log(beta0);
    }
  }
  if (!(b>0)) throw new RuntimeException("getB() returned " + b+"\nbeta0="+beta0+",jumpStats="+jumpCounter);
  return b;
}

// Resamples the level 0 alpha of symbol x from a Gamma(a, b)
private void sampleGamma(Predictives<SplitContext,SplitContext> pred, Random rand, int x) {
  SufficientStatistics<SplitContext, SplitContext> suffStats = pred.readOnlySuffStats;
  double beta0 = pred.beta0;
  double a = ((SplitHyperParams)pred.hyperParams).getA(x,suffStats);
  double b = ((SplitHyperParams)pred.hyperParams).getB(x,suffStats,beta0);
  double gamma = SampleUtils.sampleGamma(rand, a, b);
  if (!(gamma > 0)) throw new RuntimeException("sampleGamma() returned " + gamma +", a="+a+","+"b="+b);
  this.alphaLevel1.set(x, gamma);
}
public void sample(Predictives<SplitContext, SplitContext> pred, Random rand) {
  // Resamples every per-symbol alpha in order; the level 1 and top alphas are left unchanged.
  for(int x=0;x<alphaLevel1.size();x++) sampleGamma(pred,rand,x);
}
}
