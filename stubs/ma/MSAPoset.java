// Stand-in for the ma library's alignment poset: here just the aligned sequences of each taxon
// (gaps as '-'), all of one length.
package ma;

import goblin.Taxon;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MSAPoset {
  private final LinkedHashMap<Taxon, String> sequences;

  public MSAPoset(LinkedHashMap<Taxon, String> sequences) { this.sequences = sequences; }

  public Map<Taxon, String> sequences() { return sequences; }

  /** One map per alignment column, from each taxon to its character there. */
  public List<Map<Taxon, Character>> columns() {
    List<Map<Taxon, Character>> result = new ArrayList<>();
    int n = sequences.isEmpty() ? 0 : sequences.values().iterator().next().length();
    for (int c = 0; c < n; c++) {
      Map<Taxon, Character> column = new LinkedHashMap<>();
      for (Map.Entry<Taxon, String> e : sequences.entrySet()) column.put(e.getKey(), e.getValue().charAt(c));
      result.add(column);
    }
    return result;
  }

  public MultiAlignment toMultiAlignmentObject() { return new MultiAlignment(sequences); }
}
