/*
 * Tests the EM method two ways: through full GEPMain runs that check errors.csv and logll.csv, and
 * directly by driving EMForCTMC with loadData, init, iterate and reconstruct on tiny series. The
 * direct tests check which characters it reconstructs at held-out times that sit next to
 * observations.
 */
package gep.comparisons;

import static org.junit.Assert.*;

import fig.exec.Execution;
import gep.GEPMain;
import gep.timeseries.Measurements;
import gep.timeseries.Series;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EMForCTMCTest {
  /**
   * A fresh folder per test, used both as the run's execDir and for input files.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private List<String> lines(String name) throws Exception {
    return Files.readAllLines(new File(tmp.getRoot(), name).toPath());
  }

  private static double lastField(String row) {
    return Double.parseDouble(row.substring(row.lastIndexOf(',') + 1));
  }

  @Test public void emJobWritesErrorsAndLogLikelihoods() throws Exception {
    GEPMain.main(new String[]{"-execDir", tmp.getRoot().getPath(), "-method", "EM", "-maxNSeries", "5", "-maxMCMCIters", "3"});
    List<String> errors = lines("errors.csv"), logll = lines("logll.csv");
    // Header + FLAT_MODEL + 3 EM rows = 5 lines; the last row is EM at iteration 2, since
    // iterations count from 0.
    assertEquals(5, errors.size());
    assertTrue(errors.get(1).startsWith("FLAT_MODEL,"));
    for (String row : errors.subList(1, 5)) assertTrue(row, lastField(row) >= 0 && lastField(row) <= 1);
    assertTrue(errors.get(4).startsWith("EM,2,"));
    // A header plus one log-likelihood per iteration, each of them finite.
    assertEquals(4, logll.size());
    for (String row : logll.subList(1, 4)) assertTrue(row, Double.isFinite(lastField(row)));
  }

  @Test public void heldOutTimeCloseToAnObservedOneIsStillReconstructed() throws Exception {
    File data = tmp.newFile("d.txt"), spec = tmp.newFile("h.txt");
    // The held-out time 0.05507054 sits 1e-8 away from the observed 0.05507055; the run must still
    // finish both iterations, giving 4 rows.
    Files.writeString(data.toPath(), "0.0 0.05507054 0.05507055 0.5 1.0\nA A C C G\n");
    Files.writeString(spec.toPath(), "Sequence 0:0.05507054\n");
    GEPMain.main(new String[]{"-execDir", tmp.getRoot().getPath(), "-method", "EM", "-dataType", "LOAD_PLAIN_TXT",
        "-flatDataFile", data.getPath(), "-pathToHeldoutSpec", spec.getPath(), "-maxMCMCIters", "2"});
    List<String> errors = lines("errors.csv");
    assertEquals(4, errors.size());
    assertTrue(errors.get(3).startsWith("EM,1,"));
  }

  /** Two EM iterations on a single series over 2 chars; returns the reconstructed chars of the queries. */
  private int[] reconstruct(int nSplits, List<Double> times, List<Integer> chars, Double... queries) {
    // Points output at the temp folder before loadData, init and iterate run, in that order.
    Execution.execDir = tmp.getRoot().getPath();
    EMForCTMC em = new EMForCTMC();
    em.nSplits = nSplits;
    em.loadData(List.of(new Series(new Measurements(times, chars), List.of(queries))), 2);
    em.init(new Random(1));
    for (int it = 0; it < 2; it++) em.iterate(new Random(1), it);
    // outputManager is static and shared; closing it clears its writers so a later run opens new
    // files instead of writing into this folder.
    GEPMain.outputManager.close();
    int[] result = new int[queries.length];
    for (int i = 0; i < queries.length; i++) result[i] = em.reconstruct(0, i);
    return result;
  }

  @Test public void heldOutPointTakesCharOfCloseEqualNeighbours() {
    // Query 0.1 lies between two char-0 points and 1.1 between two char-1 points, so the answers
    // must be {0, 1} for both split counts.
    for (int nSplits = 1; nSplits <= 2; nSplits++)
      assertArrayEquals("nSplits " + nSplits, new int[]{0, 1},
          reconstruct(nSplits, List.of(0.0, 0.2, 1.0, 1.2), List.of(0, 0, 1, 1), 0.1, 1.1));
  }

  @Test public void firstObservationConstrainsItsHiddenState() {
    // A query at 0.01, just after a char-1 observation at 0.0 and long before the char-0 one at
    // 3.0, must come out as 1.
    assertArrayEquals(new int[]{1}, reconstruct(1, List.of(0.0, 3.0), List.of(1, 0), 0.01));
  }
}
