// Stand-in for the ma library's multiple alignment: aligned sequences by taxon, saved as MSF.
package ma;

import fig.basic.IOUtils;

import goblin.Taxon;

import java.io.File;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.Map;

public class MultiAlignment {
  private final LinkedHashMap<Taxon, String> sequences;

  public MultiAlignment(LinkedHashMap<Taxon, String> sequences) { this.sequences = sequences; }

  /** In insertion order; gaps as '-'. */
  public Map<Taxon, String> sequences() { return sequences; }

  /** GCG MSF: a header naming each sequence, "//", then blocks of 50 columns (gaps as '.'). */
  public void saveToMSF(File f) {
    int len = sequences.isEmpty() ? 0 : sequences.values().iterator().next().length();
    int width = 0;
    for (Taxon t : sequences.keySet()) width = Math.max(width, t.toString().length());
    PrintWriter out = IOUtils.openOutHard(f);
    out.println(" MSF: " + len + "  Type: N  Check: 0  ..");
    out.println();
    for (Taxon t : sequences.keySet()) out.println(" Name: " + t + "  Len: " + len + "  Check: 0  Weight: 1.00");
    out.println();
    out.println("//");
    for (int start = 0; start < len; start += 50) {
      out.println();
      for (Map.Entry<Taxon, String> e : sequences.entrySet()) {
        StringBuilder line = new StringBuilder(String.format("%-" + width + "s ", e.getKey()));
        for (int i = start; i < Math.min(len, start + 50); i += 10)
          line.append(" ").append(e.getValue().substring(i, Math.min(len, i + 10)).replace('-', '.'));
        out.println(line);
      }
    }
    out.close();
  }
}
