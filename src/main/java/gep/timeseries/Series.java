/*
 * Keeps one time series: its observed measurements, the query times whose hidden values are
 * counted, and mutable public state set and read by other code (the current hidden events,
 * sufficient statistics, a previous log-likelihood and per-query counts). currentHiddenVariables
 * starts null, so updateQueryStats must run only after it has been assigned. Each call adds one
 * count per query for the x value of the event pair covering that time, and getQueryPosteriors
 * returns a normalized copy of those counts. Time lookups use MathUtils.close rather than exact
 * equality.
 */
package gep.timeseries;

import gep.GEPMain;
import gep.model.SplitContext;
import gep.model.SufficientStatistics;
import gep.model.SufficientStatisticsImpl;
import gep.pmcmc.Generator;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import nuts.util.CollUtils;
import nuts.util.CounterMap;
import nuts.util.Indexer;
import nuts.util.MathUtils;

public class Series {
    public Series(Measurements observations, List<Double> queries) {
        this.queries = queries;
        this.observations = observations;
    }

    public final List<Double> queries;
    public final Measurements observations;
    public boolean initialized = false;
    public CounterMap<Integer, Integer> queryStats = new CounterMap<>();
    public SufficientStatistics<SplitContext, SplitContext> suffStats = new SufficientStatisticsImpl<>();
    public double previousLogLL = Double.NEGATIVE_INFINITY;
    public List<Event<SplitContext>> currentHiddenVariables = null;

    public List<Double> allTimes() {
        Set<Double> alltimeSet = CollUtils.set();
        alltimeSet.addAll(queries);
        alltimeSet.addAll(observations.getTimes());
        // Query and observation times must be all distinct by exact equality: 2 queries and 3
        // observations must give a set of 5, so any repeated or shared time throws.
        if (!(alltimeSet.size() == queries.size() + observations.size())) throw new RuntimeException();
        List<Double> sortedAlltime = CollUtils.list(alltimeSet);
        Collections.sort(sortedAlltime);
        return sortedAlltime;
    }


    public CounterMap<Integer, Integer> getQueryPosteriors() {
        CounterMap<Integer, Integer> ret = new CounterMap<>();
        // Counts are copied into a fresh map before normalizing, so queryStats keeps raw counts
        // for later calls.
        ret.incrementAll(this.queryStats);
        ret.normalize();
        return ret;
    }

    public void updateQueryStats() {
        for (int pos = 0; pos < queries.size(); pos++) {
            boolean matched = false;

            double query = queries.get(pos);
            // Adjacent events are scanned in pairs from index 1, using the later event's span with
            // the earlier event's contents. The interval is half-open, so a query equal to its end
            // falls to the next pair. A list of fewer than two events matches nothing and throws.
            for (int eventBoundingQueryIndex = 1; eventBoundingQueryIndex < currentHiddenVariables.size(); eventBoundingQueryIndex++) {
                Event<SplitContext> e1 = currentHiddenVariables.get(eventBoundingQueryIndex - 1);
                Event<SplitContext> e2 = currentHiddenVariables.get(eventBoundingQueryIndex);
                double start = Event.left(e1, e2);
                double end = Event.right(e1, e2);

                if (start <= query && query < end) {
                    SplitContext contents = Event.contents(e1, e2);
                    matched = true;
                    int xnew = contents.getX();
                    // Counts are keyed by query position, then by the covering contents' x value;
                    // the break counts only the first matching pair.
                    queryStats.incrementCount(pos, xnew, 1);
                    break;
                }
            }

            if (!matched) {
                throw new RuntimeException("None matched " + "queryIndex=" + pos + ", pos=" + pos + "\n" + "Series:\n" +
                                           Generator.toString(currentHiddenVariables, new Indexer<Double>(), GEPMain.observedIndexer));
            }

        }
    }


    public boolean isObserved(double time) {
        // Observed times take priority, and a time matching neither list throws, so false always
        // means a query time.
        if (_isObserved(time)) { return true;}
        if (!_isQuery(time)) {throw new RuntimeException();}
        return false;
    }

    private boolean _isObserved(double time) {
        for (double t : observations.getTimes()) {
            if (MathUtils.close(time, t)) { return true;}
        }
        return false;
    }

    private boolean _isQuery(double time) {
        for (double t : queries) {
            if (MathUtils.close(time, t)) { return true;}
        }
        return false;
    }


    /**
     * Returns the value of the first observation whose time is close to the given one, and throws
     * when none is.
     */
    public int observationAt(double time) {
        for (int i = 0; i < observations.size(); i++) {
            if (MathUtils.close(time, observations.getTime(i))) {
                return observations.getValue(i);
            }
        }
        throw new RuntimeException();
    }
}
