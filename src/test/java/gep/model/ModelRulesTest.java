/*
 * Tests model rules: SplitContext backoff levels up to TOP, reuse of seen states by Predictives in
 * proportion to their counts, and adding then subtracting sufficient statistics with a check
 * against negative counts. It also runs two other main methods.
 */
package gep.model;

import static org.junit.Assert.*;

import java.util.Random;

import nuts.util.Counter;

import org.junit.Test;

public class ModelRulesTest {
  @Test
  public void splitContextLevelsBackOffToTop() {
    // SplitContext(0.5, 2) is level 0; backing off gives SplitContext(2) at level 1, then TOP; BEG
    // goes straight to TOP.
    SplitContext c = new SplitContext(0.5, 2);
    assertEquals(0, c.level());
    assertEquals(new SplitContext(2), c.backoff());
    assertEquals(1, c.backoff().level());
    assertEquals(SplitContext.TOP, c.backoff().backoff());
    assertEquals(SplitContext.TOP, SplitContext.BEG.backoff());
    // Past TOP the hierarchy gives null; TOP has no x, and a negative second argument is refused.
    assertNull(new SplitHierarchy().backoff(SplitContext.TOP));
    assertThrows(RuntimeException.class, () -> SplitContext.TOP.getX());
    assertThrows(RuntimeException.class, () -> new SplitContext(0.5, -1));
  }

  @Test
  public void predictivesReuseSeenStatesByCount() {
    SufficientStatisticsImpl<SplitContext, SplitContext> readOnly = new SufficientStatisticsImpl<>();
    SplitContext from = new SplitContext(0.3, 0), seen = new SplitContext(0.7, 1);
    readOnly.getStateTransitionStats().incrementCount(from, seen, 3);
    Predictives<SplitContext, SplitContext> p = Predictives.splitPredictives(readOnly, 1, 1, 1, 1, 4, 1, 1);
    Random rand = new Random(3);
    int reused = 0, n = 4000;
    for (int i = 0; i < n; i++) {
      // Fresh live statistics for each draw, so every draw must record exactly one transition from
      // "from" to the drawn state.
      SufficientStatisticsImpl<SplitContext, SplitContext> live = new SufficientStatisticsImpl<>();
      SplitContext s = p.sampleState(rand, from, live);
      if (s.equals(seen)) reused++;
      assertEquals(1, live.getStateTransitionStats().getCount(from, s), 0);
    }
    // 3 counts and alpha 1: the seen state comes back three times in four.
    assertEquals(0.75, reused / (double) n, 0.03);
    assertTrue(p.sample(rand, from, readOnly).getSecond() > 0);
  }

  @Test
  public void subtractionRestoresAndRejectsNegative() {
    SufficientStatisticsImpl<Integer, Integer> a = new SufficientStatisticsImpl<>(), b = new SufficientStatisticsImpl<>();
    a.getStateTransitionStats().incrementCount(1, 2, 0.3);
    a.getWaitingTimeStats().incrementCount(1, 1.5);
    b.getStateTransitionStats().incrementCount(1, 2, 0.1);
    b.getBaseMeasureStats().incrementCount(4, 2);
    // Adding b twice and then subtracting it twice must bring a back: 0.3 transitions,
    // base-measure count 0, waiting time 1.5 left untouched since b had none.
    SufficientStatisticsImpl.plusEqual(a, b);
    SufficientStatisticsImpl.plusEqual(a, b);
    SufficientStatisticsImpl.minusEqualCheckNonNeg(a, b);
    SufficientStatisticsImpl.minusEqualCheckNonNeg(a, b);
    assertEquals(0.3, a.getStateTransitionStats().getCount(1, 2), 1e-12);
    assertEquals(0, a.getBaseMeasureStats().getCount(4), 0);
    assertEquals(1.5, a.getWaitingTimeStats().getCount(1), 0);
    Counter<Integer> bm = a.getBaseMeasureStats();
    assertEquals(0, bm.totalCount(), 1e-12);
    // A third subtraction would take base-measure key 4 from 0 to -2, so it must throw.
    assertThrows(RuntimeException.class, () -> SufficientStatisticsImpl.minusEqualCheckNonNeg(a, b));
  }

  @Test
  public void otherMainsRun() {
    // Only checks that both mains run without arguments and without throwing.
    SufficientStatisticsImpl.main(new String[0]);
    gep.pmcmc.Generator.main(new String[0]);
  }
}
