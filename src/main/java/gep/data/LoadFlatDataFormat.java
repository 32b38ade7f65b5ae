package gep.data;

import fig.basic.Option;

import gep.timeseries.Measurements;

import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import nuts.io.IO;
import nuts.util.CollUtils;
import nuts.util.Indexer;

/**
 * Loads time series from a flat file.
 * 
 * Data is given in pairs of lines
 *   times... (on one line, whitespace separated) e.g. 1.0 2.0 3.0 4.0
 *   observations... (on one line, whitespace separated) hello how are you
 * 
 * Blank lines and lines starting with # are skipped.
 * 
 * The set of possible observations is collected by a separate pass through the data.
 */
public class LoadFlatDataFormat implements DataSource {
@Option public String flatDataFile = "";

private List<Measurements> _data = null;
private int pointer = 0;

private void ensureLoaded(Indexer<String> indexer) {
  if (_data != null) return;
  _data = CollUtils.list();
  _read(false, indexer);
}
  
/**
 * Matches empty lines, whitespace-only lines and lines whose first character is '#'.
 */
public static final Pattern IGNORE_LINE_MATCH = Pattern.compile("^([#].*)?\\s*$");
/**
 * @param collectObservations - if true builds possibleObservations() otherwise just loads data.
 */
private void _read(boolean collectObservations, Indexer<String> indexer) {
  int lc=0;
  List<Double> times = CollUtils.list();
  List<Integer> obs = CollUtils.list();
  for(String line : IO.i(flatDataFile)) {
    if (IGNORE_LINE_MATCH.matcher(line).matches()) continue;
    String toks[] = line.split("\\s+");
    // Counts only kept lines, so even counts are time lines and odd counts are observation lines;
    // comments between a pair do not shift the parity.
    if (lc++ % 2 == 0) {
      // When collecting observations the time line is skipped entirely and never parsed.
      if (collectObservations) continue;
      for(String tok : toks) times.add(Double.parseDouble(tok));
      continue;
    }
    for(String tok : toks) {
      if (collectObservations) { 
        _possibleObs.add(tok);
      } else {
        obs.add(indexer.o2i(tok));
      }
    }
    if (!collectObservations) {
      _data.add(new Measurements(times,obs));
      times = CollUtils.list();
      obs = CollUtils.list();
    }
  }
  // A trailing time line with no observation line leaves times non-empty and fails here; in
  // collect mode times are never filled, so this never fires.
  if (times.size() != 0) throw new RuntimeException();
}

public Measurements next(Indexer<String> indexer) {
  ensureLoaded(indexer);
  // Returns each loaded series once in file order, then null for every later call.
  return pointer++ < _data.size() ? _data.get(pointer-1) : null;
}

private Set<String> _possibleObs;
public Set<String> possibleObservations() {
  if (_possibleObs == null) {
    _possibleObs = CollUtils.set();
    // The collecting pass passes a null indexer; it is never used in that mode.
    _read(true, null);
  }
  return _possibleObs;
}

}
