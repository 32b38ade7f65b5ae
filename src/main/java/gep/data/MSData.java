/*
 * Reads time series from a file of alternating lines: times, then single-character observations.
 * The whole file is parsed and indexed on the first next call. Series are then handed out one per
 * call, with null once they are used up. The token NA is dropped from either line.
 */
package gep.data;

import fig.basic.Option;

import gep.timeseries.Measurements;

import java.util.List;
import java.util.Set;

import nuts.io.IO;
import nuts.util.CollUtils;
import nuts.util.Indexer;

public class MSData implements DataSource {
@Option public String dataFile = "";
@Option public double timeScale = 1.0;

private List<Measurements> _data = null;
private int pointer = 0;

private void ensureLoaded(Indexer<String> indexer) {
  if (_data != null) return;
  _data = CollUtils.list();

  int lc=0;
  List<Double> times = CollUtils.list();
  List<Integer> obs = CollUtils.list();
  for(String line : IO.i(dataFile)) {
    if (lc++ % 2 == 0) {
      for(String tok : line.split("\\s+")) {
        if (tok.equals("NA")) continue;
        // Dividing converts units; with timeScale 2.0 a time of 10 becomes 5.0.
        times.add(Double.parseDouble(tok) / timeScale);
      }
      continue;
    }
    for(String tok : line.split("\\s+")) {
      if (tok.equals("NA")) continue;
      // Each observation must be exactly one character, which is what the indexer receives.
      if (tok.length() != 1) throw new RuntimeException();
      obs.add(indexer.o2i(""+tok.charAt(0)));
    }
    _data.add(new Measurements(times,obs));
    times = CollUtils.list();
    obs = CollUtils.list();
  }
}
public Measurements next(Indexer<String> indexer) {
  ensureLoaded(indexer);
  return pointer++ < _data.size() ? _data.get(pointer-1) : null;
}

private Set<String> _possibleObs;

public Set<String> possibleObservations() {
  if (_possibleObs == null) createSet();
  return _possibleObs;
}

private void createSet() {
  _possibleObs = CollUtils.set();
  // The observation set is these three labels, whatever the file holds.
  _possibleObs.add("1");
  _possibleObs.add("2");
  _possibleObs.add("3");
}

}
