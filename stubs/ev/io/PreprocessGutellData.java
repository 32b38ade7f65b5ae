// Stand-in for the ev library's preprocessing of aligned rRNA collections: random subsets of
// the sequences of an aligned FASTA file.
package ev.io;

import goblin.Taxon;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

import ma.MSAPoset;
import nuts.io.IO;

public class PreprocessGutellData {
  /**
   * nDatasets alignments, each of nTaxa sequences drawn without replacement, without the columns
   * that are gaps in all of them. Names are headers up to the first whitespace; letters are
   * upper-cased, T read as U, '.' and '-' are gaps '-'.
   */
  public static List<MSAPoset> randomDataSet(File fasta, int nDatasets, int nTaxa, Random rand) {
    List<String> names = new ArrayList<>();
    List<StringBuilder> seqs = new ArrayList<>();
    for (String line : IO.i(fasta.getPath())) {
      if (line.startsWith(">")) {
        names.add(line.substring(1).trim().split("\\s+")[0]);
        seqs.add(new StringBuilder());
      } else seqs.get(seqs.size() - 1).append(line.trim().toUpperCase().replace('T', 'U').replace('.', '-'));
    }
    if (names.size() < nTaxa)
      throw new RuntimeException(fasta + " has " + names.size() + " sequences, fewer than nTaxa = " + nTaxa);
    List<MSAPoset> result = new ArrayList<>();
    for (int d = 0; d < nDatasets; d++) {
      List<Integer> order = new ArrayList<>();
      for (int i = 0; i < names.size(); i++) order.add(i);
      Collections.shuffle(order, rand);
      List<Integer> chosen = order.subList(0, nTaxa);
      StringBuilder[] kept = new StringBuilder[nTaxa];
      for (int k = 0; k < nTaxa; k++) kept[k] = new StringBuilder();
      for (int c = 0; c < seqs.get(chosen.get(0)).length(); c++) {
        boolean allGaps = true;
        for (int i : chosen) if (seqs.get(i).charAt(c) != '-') allGaps = false;
        if (allGaps) continue;
        for (int k = 0; k < nTaxa; k++) kept[k].append(seqs.get(chosen.get(k)).charAt(c));
      }
      LinkedHashMap<Taxon, String> alignment = new LinkedHashMap<>();
      for (int k = 0; k < nTaxa; k++) alignment.put(new Taxon(names.get(chosen.get(k))), kept[k].toString());
      result.add(new MSAPoset(alignment));
    }
    return result;
  }
}
