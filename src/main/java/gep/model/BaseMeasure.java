/*
 * Interface for drawing a state S from a random source and two sets of sufficient statistics.
 */
package gep.model;

import java.util.Random;

public interface BaseMeasure<C, S> {
public S sampleState(Random rand, SufficientStatistics<C, S> suffStats, SufficientStatistics<C, S> readOnlySuffStats);
}
