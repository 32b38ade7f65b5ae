package gep.data;

import gep.timeseries.Measurements;

import java.util.Set;

import nuts.util.Indexer;

public interface DataSource {
/**
 * The next series, encoded through indexer; null once the source has no more.
 */
public Measurements next(Indexer<String> indexer);
/**
 * Every value a series may hold, so callers can build the indexer that next takes.
 */
public Set<String> possibleObservations();
}
