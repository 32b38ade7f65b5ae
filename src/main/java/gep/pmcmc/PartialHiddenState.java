package gep.pmcmc;

import gep.model.SufficientStatistics;
import gep.timeseries.Event;

import java.util.List;

/**
 * A particle of SMCKernel: a path prefix, its statistics and how many observations it was asked to
 * cover.
 */
public class PartialHiddenState<S> {
  private final SufficientStatistics<S,S> suffStats;
  private final List<Event<S>> events;
  /**
   * Fixed when the particle is made, while the event list itself can still change.
   */
  private final int nObservationAskedToCover;

  /**
   * Keeps the given list and statistics objects as they are, so later changes to them show through
   * the getters.
   */
  public PartialHiddenState(SufficientStatistics<S,S> suffStats, List<Event<S>> events, int nObservationAskedToCover) {
    this.suffStats=suffStats;
    this.events=events;
    this.nObservationAskedToCover=nObservationAskedToCover;
  }
  public SufficientStatistics<S,S> suffStats() { return suffStats; }
  public List<Event<S>> eventsList() { return events; }
  public int nObservationAskedToCover() { return nObservationAskedToCover; }
  /**
   * The right end of the last event, 0 with none.
   */
  public double eventsLength() { return events.isEmpty() ? 0 : events.get(events.size()-1).right(); }
}
