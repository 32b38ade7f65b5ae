package gep.util;

import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Test;

public class TPTest {
  @Test
  public void sampleMatchesMean() {
    Random rand = new Random(1);
    double sum = 0;
    int n = 200000;
    for (int i = 0; i < n; i++) sum += TP.sample(rand, 5, 4);
    assertEquals(TP.mean(5, 4), sum / n, 0.03);
    // Shape 1 gives an infinite mean rather than an error.
    assertEquals(1.0, TP.mean(5, 4), 1e-12);
    assertEquals(Double.POSITIVE_INFINITY, TP.mean(1, 4), 0);
    // Shape 0 is rejected when sampling.
    assertThrows(RuntimeException.class, () -> TP.sample(rand, 0, 1));
    // A draw whose u^(1/alpha) underflows comes back infinite, for Generator to reject, not as an error.
    assertEquals(Double.POSITIVE_INFINITY, TP.sample(new Random(1), 1e-4, 1), 0);
    assertThrows(RuntimeException.class, () -> TP.mean(2, -1));
  }
}
