// Stand-in for the ma library's alignment parser: reads GCG MSF files.
package ma;

import goblin.Taxon;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;

import nuts.io.IO;

public class MSAParser {
  /**
   * Header lines " Name: X ..." list the sequences; after "//", lines "X  seq seq ..." append to
   * X. Lines of blocks not starting with a listed name (e.g. position rulers) are skipped. Gaps
   * '.' and '-' become '-'; letters are upper-cased.
   */
  public static MSAPoset parseMSA(File f) {
    List<String> lines = IO.i(f.getPath());
    LinkedHashMap<Taxon, String> seqs = new LinkedHashMap<>();
    boolean inBlocks = false;
    for (String line : lines) {
      String[] tokens = line.trim().split("\\s+");
      if (!inBlocks) {
        if (line.trim().equals("//")) inBlocks = true;
        else if (tokens.length > 1 && tokens[0].equals("Name:")) seqs.put(new Taxon(tokens[1]), "");
        continue;
      }
      Taxon t = new Taxon(tokens[0]);
      if (!seqs.containsKey(t)) continue;
      StringBuilder sb = new StringBuilder(seqs.get(t));
      for (int i = 1; i < tokens.length; i++) sb.append(tokens[i].replace('.', '-').toUpperCase());
      seqs.put(t, sb.toString());
    }
    return new MSAPoset(seqs);
  }
}
