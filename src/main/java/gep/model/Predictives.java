/*
 * Samples a next state and waiting time in a hierarchical model. A context either reuses its
 * counted states or, with weight alpha, backs off to a coarser context and finally to the base
 * measure. Counts come from a read-only set held here plus a mutable set passed per call, which
 * sampling updates. sample draws the time first, then the state.
 */
package gep.model;

import fig.basic.Pair;

import gep.util.TP;

import java.util.Random;

import nuts.util.Counter;
import nuts.util.CounterMap;

public class Predictives<C,S> {
public final SufficientStatistics<C,S> readOnlySuffStats;
public final ContextHierarchy<C> contextHierarchy;
public final BaseMeasure<C, S> baseMeasure;
public final HyperParamProvider<C> hyperParams;
public final double beta0;

private double alpha(C c) { return hyperParams.getHyperParam(c); }
public static Predictives<SplitContext,SplitContext> splitPredictives(SufficientStatistics<SplitContext,SplitContext> readOnlySuffStats, double alpha0, double alpha1, double alpha2, double alphaTop, int nSymbols, double beta0, double gamma0) {
  return new Predictives<SplitContext, SplitContext>(readOnlySuffStats, new SplitHierarchy(), new SplitBaseMeasure(alpha0,nSymbols), new SplitHyperParams(alpha1,alpha2,alphaTop,nSymbols,gamma0), beta0);
}
public Predictives(SufficientStatistics<C,S> readOnlySuffStats, ContextHierarchy<C> contextHierarchy, BaseMeasure<C, S> baseMeasure, HyperParamProvider<C> hyperParams, double beta0) {
  this.readOnlySuffStats = readOnlySuffStats; this.contextHierarchy = contextHierarchy; this.baseMeasure = baseMeasure; this.hyperParams = hyperParams;
  this.beta0=beta0;
}
public Pair<S,Double> sample(Random rand, C c, SufficientStatistics<C,S> suffStats) {
  double jumpTime = sampleTime(rand, c, suffStats);
  S s = sampleState(rand, c, suffStats);
  return Pair.makePair(s, jumpTime);
}
private static final Counter DUMMY = new Counter();
/**
 * A context with no entry gets a shared empty counter, so reading never creates entries; the
 * result must not be incremented.
 */
public static <S,C> Counter<S> getReadOnly(CounterMap<C,S> suffStats, C c) {
  return suffStats.hasCounter(c) ? suffStats.getCounter(c) : DUMMY;
}
private double sampleTime(Random rand, C c, SufficientStatistics<C,S> suffStats) {
  Counter<S> stateCounter = suffStats.getStateTransitionStats().getCounter(c);
  Counter<S> readOnly = getReadOnly(readOnlySuffStats.getStateTransitionStats(),c);
  // Weight is transitions from c in both count sets plus alpha(c); e.g. 3 + 2 + 1.0 gives 6.0.
  double total = stateCounter.totalCount() + readOnly.totalCount() + alpha(c);

  Counter<C> waitingTimeStats = suffStats.getWaitingTimeStats();
  Counter<C> readOnlyWaitingTime = readOnlySuffStats.getWaitingTimeStats();
  double rate = waitingTimeStats.getCount(c) + readOnlyWaitingTime.getCount(c) + beta0;
  double t = TP.sample(rand, total, rate);
  if (!(t > 0)) throw new RuntimeException();
  // The drawn time is added to the mutable waiting stats for c, so later draws in that context see
  // it.
  waitingTimeStats.incrementCount(c, t);
  return t;
}
public S sampleState(Random rand, C c, SufficientStatistics<C,S> suffStats) {
  Counter<S> stateCounter = suffStats.getStateTransitionStats().getCounter(c);
  Counter<S> readOnly = getReadOnly(readOnlySuffStats.getStateTransitionStats(),c);
  S s;
  double weightCache = stateCounter.totalCount() + readOnly.totalCount();
  double weightBase = alpha(c);
  // Reuses a counted state with probability weightCache / (weightCache + alpha): with 4 counts and
  // alpha 1.0 that is 0.8.
  if (rand.nextDouble() < weightCache / (weightCache + weightBase))
    s = sampleCache(rand,stateCounter,readOnly);
  else
    s = recurse(rand, c, suffStats);
  // Context c is counted even when the state came from a backoff, which the recursive call counted
  // too.
  stateCounter.incrementCount(s, 1.0);
  return s;
}
/**
 * Picks a key in proportion to its count across both counters, mutable one first; with no keys at
 * all it throws.
 */
public static <S> S sampleCache(Random rand, Counter<S> counter, Counter<S> readOnly) {
  double total = readOnly.totalCount() + counter.totalCount();
  double r = rand.nextDouble()*total;
  double acc = 0;
  for(S s : counter) {
    acc += counter.getCount(s);
    if (acc >= r) return s;
  }
  for(S s : readOnly) {
    acc += readOnly.getCount(s);
    if (acc >= r) return s;
  }
  throw new RuntimeException();
}
private S recurse(Random rand, C c, SufficientStatistics<C,S> suffStats) {
  C backoff = contextHierarchy.backoff(c);
  // A null backoff marks the top, where the base measure supplies the state.
  return backoff == null ? baseMeasure.sampleState(rand, suffStats, readOnlySuffStats) : sampleState(rand, backoff, suffStats);
}
}
