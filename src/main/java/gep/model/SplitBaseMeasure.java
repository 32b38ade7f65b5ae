/*
 * Base measure for split contexts. It pairs a fresh uniform u with a symbol x, reused in
 * proportion to the base counts or, with weight alpha0, drawn uniformly from nSymbols. It then
 * records x in the mutable base counts.
 */
package gep.model;

import java.util.Random;

import nuts.util.Counter;

public class SplitBaseMeasure implements BaseMeasure<SplitContext, SplitContext> {
private final double alpha0;
private final int nSymbols;
public SplitBaseMeasure(double alpha0, int nSymbols) { this.alpha0 = alpha0; this.nSymbols=nSymbols; }
public SplitContext sampleState(Random rand,
    SufficientStatistics<SplitContext, SplitContext> suffStats,
    SufficientStatistics<SplitContext, SplitContext> readOnlySuffStats) {
  double u = rand.nextDouble();
  Counter<Integer> baseCounter = suffStats.getBaseMeasureStats(); 
  Counter<Integer> readOnlyBaseCounter = readOnlySuffStats.getBaseMeasureStats();
  double total = baseCounter.totalCount() + readOnlyBaseCounter.totalCount();

  Integer x;
  if (rand.nextDouble() < total / (total + alpha0))
    x = Predictives.sampleCache(rand,baseCounter,readOnlyBaseCounter);
  else
    x = rand.nextInt(nSymbols);
  baseCounter.incrementCount(x, 1.0);
  return new SplitContext(u,x);
}
}
