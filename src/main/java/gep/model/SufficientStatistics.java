/*
 * Interface exposing three count tables: integer base-measure counts, context-to-state transitions
 * and per-context waiting times.
 */
package gep.model;

import nuts.util.Counter;
import nuts.util.CounterMap;

public interface SufficientStatistics<C, S> {
  public Counter<Integer> getBaseMeasureStats();
  public CounterMap<C, S> getStateTransitionStats();
  public Counter<C> getWaitingTimeStats();
}
