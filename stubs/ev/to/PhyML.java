// Stand-in for the ev library's bridge to the PhyML program: infers a maximum-likelihood tree
// of an alignment by running the phyml executable.
package ev.to;

import fig.basic.Option;

import goblin.Taxon;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import ma.MultiAlignment;
import nuts.io.IO;
import pty.RootedTree;

public class PhyML {
  @Option public String path = "phyml";

  /**
   * Writes the alignment as sequential PHYLIP (names as they are; phyml accepts long ones) in a
   * temporary folder and reads back phyml's HKY85 tree, rooted as phyml wrote it.
   */
  public RootedTree inferTree(MultiAlignment alignment) {
    try {
      File dir = Files.createTempDirectory("phyml").toFile();
      File input = new File(dir, "alignment.phy");
      Map<Taxon, String> seqs = alignment.sequences();
      StringBuilder sb = new StringBuilder(" " + seqs.size() + " " + seqs.values().iterator().next().length() + "\n");
      for (Map.Entry<Taxon, String> e : seqs.entrySet()) sb.append(e.getKey()).append("  ").append(e.getValue()).append("\n");
      IO.writeToDisk(input, sb.toString());
      ProcessBuilder pb = new ProcessBuilder(path, "-i", input.getPath(), "-q", "-d", "nt", "-b", "0", "-m", "HKY85", "--quiet");
      pb.environment().put("PHYMLMPI", "no"); // Debian's phyml script would otherwise use mpirun on several cores
      Process p = pb.redirectErrorStream(true).start();
      p.getOutputStream().close(); // on errors phyml waits for a key press
      String output = new String(p.getInputStream().readAllBytes());
      boolean ok = p.waitFor() == 0;
      File tree = new File(input.getPath() + "_phyml_tree.txt");
      if (!tree.exists()) tree = new File(input.getPath() + "_phyml_tree");
      RootedTree result = ok ? RootedTree.Util.load(tree) : null;
      for (File f : dir.listFiles()) f.delete();
      dir.delete();
      if (!ok) throw new RuntimeException("phyml failed:\n" + output);
      return result;
    } catch (IOException | InterruptedException e) {
      throw new RuntimeException(e);
    }
  }
}
