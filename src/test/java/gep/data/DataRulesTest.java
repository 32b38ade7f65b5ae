/*
 * Checks input rules for the flat text format (times line then values line, with comments and
 * blanks skipped) and the validation done by TargetModel's constructor on rate and emission
 * matrices.
 */
package gep.data;

import static org.junit.Assert.*;

import gep.comparisons.TargetModel;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import nuts.util.Indexer;

import org.junit.Test;

public class DataRulesTest {
  /**
   * Only writes the lines to a temp file and sets the path; reading happens in next or
   * possibleObservations.
   */
  static LoadFlatDataFormat load(String... lines) throws Exception {
    File f = File.createTempFile("flat", ".txt");
    Files.write(f.toPath(), Arrays.asList(lines));
    LoadFlatDataFormat data = new LoadFlatDataFormat();
    data.flatDataFile = f.getPath();
    return data;
  }

  @Test
  public void flatFileReadsLinePairs() throws Exception {
    // Comments and blank lines may sit between and within pairs, and "b a b " has a trailing
    // space; that gives two series over {a, b, c}.
    LoadFlatDataFormat data = load("# c", "0 1 2", "", "# between", "b a b ", "5 6", "c a");
    assertEquals(Arrays.asList("a", "b", "c"), Arrays.asList(data.possibleObservations().stream().sorted().toArray()));
    Indexer<String> ix = new Indexer<String>(Arrays.asList("a", "b", "c"));
    // With index a=0, b=1, c=2, "b a b" becomes [1, 0, 1].
    assertEquals(Arrays.asList(1, 0, 1), data.next(ix).getValues());
    assertEquals(Arrays.asList(5.0, 6.0), data.next(ix).getTimes());
    assertNull(data.next(ix));
    // Three lines leave a times line with no values line, which must throw.
    assertThrows(RuntimeException.class, () -> load("0 1", "a b", "2 3").next(ix));
    // Calling next before possibleObservations must still work and give the same symbol set.
    LoadFlatDataFormat loadedFirst = load("0", "x");
    assertNotNull(loadedFirst.next(new Indexer<String>(Arrays.asList("x"))));
    assertEquals(Collections.singleton("x"), loadedFirst.possibleObservations());
  }

  @Test
  public void targetModelChecksRatesAndEmissions() {
    // A valid pair: each rate row sums to 0 with a negative diagonal, and each emission row sums
    // to 1.
    double[][] q = {{-1, 1}, {2, -2}};
    new TargetModel(q, new double[][] {{1, 0}, {0.5, 0.5}});
    // Emission row 0.5 + 0.4 = 0.9 is rejected; next, rate row {2, -1} sums to 1, and then {1, -1}
    // has a positive diagonal.
    assertThrows(RuntimeException.class, () -> new TargetModel(q, new double[][] {{0.5, 0.4}, {1, 0}}));
    assertThrows(RuntimeException.class, () -> new TargetModel(new double[][] {{-1, 1}, {2, -1}}, new double[][] {{1}, {1}}));
    assertThrows(RuntimeException.class, () -> new TargetModel(new double[][] {{1, -1}, {2, -2}}, new double[][] {{1}, {1}}));
  }
}
