/*
 * Checks command-line handling in GEPMain.main: bad options must stop with
 * IllegalArgumentException before any output folder exists, while a bare flag and dotted
 * sub-options must reach the run.
 */
package nuts.io;

import static org.junit.Assert.*;

import gep.GEPMain;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IORunTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test public void badOptionsStopBeforeRun() {
    // Four cases: an unknown option, an unknown method name, a non-number for a dotted option, and
    // an option with no value.
    String[][] bad = {{"-nosuch", "1"}, {"-method", "FOO"}, {"-gen.nStates", "x"}, {"-maxNSeries"}};
    for (String[] b : bad) {
      String dir = new File(tmp.getRoot(), b[0]).getPath();
      // Zero MCMC iterations keeps the run short if an option were wrongly accepted.
      List<String> args = new ArrayList<>(List.of("-execDir", dir, "-maxMCMCIters", "0"));
      args.addAll(List.of(b));
      try {
        GEPMain.main(args.toArray(new String[0]));
        fail("accepted " + b[0]);
      } catch (IllegalArgumentException e) {
        assertTrue(e.getMessage(), e.getMessage().contains(b[0]));
      }
      // The execDir must never have been created, so rejection happens before any output.
      assertFalse(new File(dir).exists());
    }
  }

  @Test public void prefixedOptionsAndFlagReachTheRun() throws Exception {
    File dir = tmp.getRoot();
    // The bare "-saveReconstruction" must not swallow "-maxNSeries"; with two series there is no
    // "# Sequence 2", and "-gen.nDataPtPerSeries 3" gives three times per series.
    GEPMain.main(new String[]{"-execDir", dir.getPath(), "-maxMCMCIters", "0", "-saveReconstruction",
        "-maxNSeries", "2", "-gen.nDataPtPerSeries", "3"});
    List<String> lines = Files.readAllLines(new File(dir, "data.txt").toPath());
    int i = lines.indexOf("# Sequence 1");
    assertEquals(-1, lines.indexOf("# Sequence 2"));
    assertEquals(3, lines.get(i + 1).split(" ").length);
    assertTrue(new File(dir, "reconstructions/FLAT_MODEL").exists());
  }
}
