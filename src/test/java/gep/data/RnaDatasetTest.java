/*
 * Runs GEPMain on the RNA data type from an alignment and a tree file and checks errors.csv and
 * the written series; a missing tree file must be named in the error.
 */
package gep.data;

import static org.junit.Assert.*;

import gep.GEPMain;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class RnaDatasetTest {
  /**
   * Three MCMC iterations and minNTrans 1; checkRnaOutputs relies on that count.
   */
  static File runRna(String msf, String tree) throws Exception {
    File dir = Files.createTempDirectory("rna").toFile();
    GEPMain.main(new String[] {"-execDir", dir.getPath(), "-dataType", "RNA", "-alignmentFile", msf,
        "-treeFile", tree, "-minNTrans", "1", "-maxMCMCIters", "3"});
    return dir;
  }

  /** errors.csv has the flat row and one per iteration; every series is over A, C, G, U and changes state. */
  static void checkRnaOutputs(File dir) throws Exception {
    // Header + flat row + 3 iteration rows = 5.
    assertEquals(5, Files.readAllLines(new File(dir, "errors.csv").toPath()).size());
    List<String> data = Files.readAllLines(new File(dir, "data.txt").toPath());
    int nSeries = 0;
    for (int i = 0; i < data.size(); i++) {
      if (!data.get(i).startsWith("# Sequence")) continue;
      nSeries++;
      // Each "# Sequence" header is followed by its times line, then its states line two lines
      // down.
      String states = data.get(i + 2).trim();
      assertTrue(states, states.matches("[ACGU]( [ACGU])*"));
      // At least two distinct letters, so every series changes state at least once.
      assertTrue(states, Arrays.stream(states.split(" ")).distinct().count() > 1);
    }
    assertTrue(nSeries > 0);
  }

  @Test
  public void rnaJob() throws Exception {
    checkRnaOutputs(runRna("src/test/resources/rna.msf", "src/test/resources/rna.newick"));
  }

  @Test
  public void missingTreeFileIsNamed() {
    RuntimeException e = assertThrows(RuntimeException.class,
        () -> runRna("src/test/resources/rna.msf", "src/test/resources/absent.newick"));
    // The message must contain the missing path, "absent.newick".
    assertTrue(e.getMessage(), e.getMessage().contains("absent.newick"));
  }
}
