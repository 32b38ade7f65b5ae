/*
 * Pairs observation times with integer values held at the same index in two parallel lists, and
 * prints them one per line as value@time. The constructor stores the caller's lists by reference,
 * so later changes to them show through, while the getters hand out read-only views.
 */
package gep.timeseries;

import java.util.Collections;
import java.util.List;

import nuts.util.Indexer;

public class Measurements {
    private final List<Double> times;
    private final List<Integer> values;

    public double getTime(int i) {
        return times.get(i);
    }

    public int getValue(int i) {
        return values.get(i);
    }

    public List<Double> getTimes() {
        return Collections.unmodifiableList(times);
    }

    public List<Integer> getValues() {
        return Collections.unmodifiableList(values);
    }

    public Measurements(List<Double> times, List<Integer> values) {
        this.times = times;
        this.values = values;
        // The size check runs after the fields are assigned but still aborts construction; size()
        // and the index getters rely on both lists having equal length.
        if (times.size() != values.size()) { throw new RuntimeException();}

    }

    public String toString(Indexer indexer) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size(); i++) {
            // With an indexer, each stored integer is printed as indexer.i2o of it; with null the
            // raw integer is printed.
            sb.append("" + (indexer == null ? values.get(i) : indexer.i2o(values.get(i))) + "@" + times.get(i) + "\n");
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return toString(null);
    }

    public int size() {return times.size();}
}
