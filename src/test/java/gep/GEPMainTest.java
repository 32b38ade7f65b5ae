/*
 * End-to-end tests that call GEPMain.main with extra options, each run in its own temporary
 * folder, and then read the files it wrote. The main checks are errors.csv (a FLAT_MODEL row, then
 * one row per MCMC iteration), the data and held-out files, saved reconstructions, hitting times
 * and sampled gammas. One run made before all tests serves as the source of data.txt and
 * heldout.txt for the reload and replay tests. The last test calls GEPMain.reconstructionError
 * directly on small answer lists.
 */
package gep;

import static org.junit.Assert.*;

import gep.comparisons.FlatReconstructionMethod;
import gep.timeseries.Measurements;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

public class GEPMainTest {
  /**
   * Output folder of the generated-data run from generatedData; flatTextData and replayHeldoutSpec
   * read its data.txt and heldout.txt, so it must be set before they run.
   */
  static File job1;

  /**
   * A fresh temporary folder per call keeps the runs from sharing output files; "-N 100" is
   * appended to every run after the caller's options.
   */
  static File run(String... args) throws Exception {
    File dir = Files.createTempDirectory("gep").toFile();
    String[] all = Arrays.copyOf(args, args.length + 4);
    all[args.length] = "-execDir"; all[args.length + 1] = dir.getPath();
    all[args.length + 2] = "-N"; all[args.length + 3] = "100";
    GEPMain.main(all);
    return dir;
  }

  static List<String> lines(File dir, String name) throws Exception {
    return Files.readAllLines(new File(dir, name).toPath());
  }

  /**
   * errors.csv must hold a header, one FLAT_MODEL row at iteration 0, then one row per iteration
   * numbered from 0, each error a fraction in [0, 1].
   */
  static void checkErrors(File dir, String method, int iters) throws Exception {
    List<String> rows = lines(dir, "errors.csv");
    assertEquals("Method,Iter,Error", rows.get(0));
    // For example, iters 3 gives header + flat row + 3 rows = 5 lines.
    assertEquals(iters + 2, rows.size());
    assertTrue(rows.get(1).startsWith("FLAT_MODEL,0,"));
    for (int i = 0; i < iters; i++) {
      String[] f = rows.get(i + 2).split(",");
      assertEquals(method, f[0]);
      assertEquals("" + i, f[1]);
      double err = Double.parseDouble(f[2]);
      assertTrue(err >= 0 && err <= 1);
    }
  }

  @BeforeClass
  public static void generatedData() throws Exception {
    // Five generated series and three MCMC iterations; every later test that reads job1 depends on
    // this run.
    job1 = run("-maxNSeries", "5", "-maxMCMCIters", "3");
  }

  @Test
  public void shgepOnGeneratedData() throws Exception {
    checkErrors(job1, "SHGEP", 3);
    for (String f : new String[] {"acceptRate.csv", "totalFailRate.csv", "nHiddenStates.csv", "data.txt", "heldout.txt",
        "model/transitionRates.csv", "model/emissionPrs.csv", "model/nHiddenStates.txt", "model/nObservedStates.txt"})
      assertTrue(f, new File(job1, f).exists());
    // A header plus one row for each of the three iterations.
    assertEquals(4, lines(job1, "acceptRate.csv").size());
  }

  @Test
  public void flatTextData() throws Exception {
    // Reloads job1's own data.txt as plain text; equal data.txt files show that the
    // write-then-read round trip keeps every series.
    File dir = run("-dataType", "LOAD_PLAIN_TXT", "-flatDataFile", new File(job1, "data.txt").getPath(), "-maxMCMCIters", "2");
    checkErrors(dir, "SHGEP", 2);
    assertEquals(lines(job1, "data.txt"), lines(dir, "data.txt"));
  }

  @Test
  public void msData() throws Exception {
    File in = File.createTempFile("msdata", ".txt");
    // Two series, each a line of times and a line of values; the first holds an NA at time 40.
    Files.write(in.toPath(), Arrays.asList("0 10 20 30 NA 50 60 70", "1 1 2 2 NA 3 3 1", "0 10 20 30 40 50", "2 2 2 3 3 1"));
    File dir = run("-dataType", "MS", "-dataFile", in.getPath(), "-timeScale", "10", "-maxMCMCIters", "2", "-heldOutPr", "0.3");
    checkErrors(dir, "SHGEP", 2);
    // With timeScale 10 each time is divided by 10 (70 becomes 7.0), and the NA point at time 40
    // is gone, so 4.0 is missing.
    assertEquals("0.0 1.0 2.0 3.0 5.0 6.0 7.0", lines(dir, "data.txt").get(6));
  }

  @Test
  public void replayHeldoutSpec() throws Exception {
    File spec = new File(job1, "heldout.txt");
    // Replaying job1's spec must produce the same held-out file.
    File dir = run("-pathToHeldoutSpec", spec.getPath(), "-maxNSeries", "5", "-maxMCMCIters", "1");
    assertEquals(lines(job1, "heldout.txt"), lines(dir, "heldout.txt"));
    File skipping = File.createTempFile("spec", ".txt");
    // This spec skips Sequence 1, and the run must fail.
    Files.write(skipping.toPath(), Arrays.asList("# comment", "Sequence 0: 1.0", "Sequence 2: 3.0"));
    assertThrows(RuntimeException.class, () -> run("-pathToHeldoutSpec", skipping.getPath(), "-maxMCMCIters", "1"));
    // A spec holding only time 2.5 must be rejected too.
    Files.write(skipping.toPath(), Arrays.asList("Sequence 0: 2.5"));
    assertThrows(RuntimeException.class, () -> run("-pathToHeldoutSpec", skipping.getPath(), "-maxMCMCIters", "1"));
    Files.write(skipping.toPath(), Arrays.asList("Sequence 0: 1.0 2.0"));
    // Two held-out times on one line are accepted; they are written back with no space after the
    // colon.
    File spaced = run("-pathToHeldoutSpec", skipping.getPath(), "-maxNSeries", "1", "-maxMCMCIters", "1");
    assertEquals("Sequence 0:1.0 2.0", lines(spaced, "heldout.txt").get(4));
  }

  @Test
  public void saveReconstruction() throws Exception {
    // "-saveReconstruction" is given as a bare flag with no value.
    File dir = run("-maxNSeries", "3", "-maxMCMCIters", "2", "-saveReconstruction");
    // One file for the flat model and one per iteration: SHGEP-0 and SHGEP-1 for two iterations.
    for (String f : new String[] {"FLAT_MODEL", "SHGEP-0", "SHGEP-1"}) {
      List<String> rows = lines(new File(dir, "reconstructions"), f);
      assertEquals("seriesIndex,queryPointIndex,truthIndex,reconstructedIndex", rows.get(0));
      assertEquals(4, rows.get(rows.size() - 1).split(",").length);
    }
  }

  @Test
  public void hittingTimesAndGammas() throws Exception {
    // The logger writes to System.out, so output is captured here to find the "gammas:" lines; the
    // finally block restores the stream even if the run throws.
    PrintStream old = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buf, true));
    File dir;
    try {
      dir = run("-maxNSeries", "3", "-maxMCMCIters", "2", "-generateHittingTimes", "true", "-sampleGamma", "true");
    } finally {
      System.setOut(old);
    }
    assertEquals("Time,BegState,FinalState", lines(dir, "hittingTime.csv").get(0));
    List<String> gammas = Arrays.stream(buf.toString().split("\n")).map(String::trim)
        .filter(s -> s.startsWith("gammas:")).collect(Collectors.toList());
    // The first gammas line holds four values, all 1.0, and a later line must differ, which shows
    // the sampling changed them.
    assertEquals("gammas:[1.0, 1.0, 1.0, 1.0]", gammas.get(0));
    assertNotEquals(gammas.get(0), gammas.get(1));
  }

  @Test
  public void reconstructionErrorCountsMismatches() {
    List<Measurements> answers = Arrays.asList(new Measurements(Arrays.asList(1.0, 2.0, 3.0), Arrays.asList(0, 1, 0)),
        new Measurements(Arrays.asList(4.0), Arrays.asList(0)));
    // Four held-out points pooled over both series; 0.25 means exactly one of them is counted as
    // wrong.
    assertEquals(0.25, GEPMain.reconstructionError(null, new FlatReconstructionMethod(0), answers), 1e-12);
    // With no held-out points the result is NaN, not 0.
    assertTrue(Double.isNaN(GEPMain.reconstructionError(null, new FlatReconstructionMethod(0),
        Arrays.asList(new Measurements(Arrays.asList(), Arrays.asList())))));
  }
}
