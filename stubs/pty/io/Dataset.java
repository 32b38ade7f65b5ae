// Stand-in for the pty library's dataset: the observed character index of each taxon at each
// site, or missing.
package pty.io;

import goblin.Taxon;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ma.MSAParser;
import ma.SequenceType;
import nuts.util.Indexer;
import pepper.Encodings;

public class Dataset {
  public static final int MISSING = -1;
  private final Map<Taxon, int[]> observations;

  public Dataset(Map<Taxon, int[]> observations) { this.observations = observations; }

  /** The state index observed for t at site, or MISSING. */
  public int state(Taxon t, int site) { return observations.get(t)[site]; }

  public static class DatasetUtils {
    /** Characters are indexed as in Encodings; gaps and unknown characters are MISSING. */
    public static Dataset fromAlignment(File msf, SequenceType type) {
      Indexer<Character> indexer = Encodings.rnaEncodings().nonGapCharactersIndexer();
      List<Character> alphabet = indexer.objects();
      Map<Taxon, int[]> obs = new LinkedHashMap<>();
      for (Map.Entry<Taxon, String> e : MSAParser.parseMSA(msf).sequences().entrySet()) {
        int[] states = new int[e.getValue().length()];
        for (int i = 0; i < states.length; i++) states[i] = alphabet.indexOf(e.getValue().charAt(i));
        obs.put(e.getKey(), states);
      }
      return new Dataset(obs);
    }
  }
}
