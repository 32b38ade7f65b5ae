/*
 * Holds the three count tables a model is fitted from: base-measure counts keyed by integer,
 * waiting-time counts per context, and transition counts from a context to a next state. Static
 * helpers add one set of tables into another in place, subtract one from another with a
 * non-negativity check, and count distinct level-0 hidden states. Samplers copy a set through the
 * copying constructor, change the copy, and move counts in and out of a shared set with plusEqual
 * and minusEqualCheckNonNeg, so a subtraction must mirror an earlier addition for the check to
 * pass.
 */
package gep.model;

import java.util.Random;
import java.util.Set;

import nuts.util.CollUtils;
import nuts.util.Counter;
import nuts.util.CounterMap;
import nuts.util.MathUtils;

public class SufficientStatisticsImpl<C, S> implements SufficientStatistics<C, S>{
  @Override
  public  Counter<Integer> getBaseMeasureStats() {
    return bmStats;
  }

  @Override
  public  CounterMap<C, S> getStateTransitionStats() {
    return stateTransStats;
  }

  @Override
  public Counter<C> getWaitingTimeStats() {
    return waitingTimeStats;
  }

  public SufficientStatisticsImpl(){
    bmStats=new Counter<>();
    waitingTimeStats=new Counter<>();
    stateTransStats=new CounterMap<>();
  }
  /**
   * Starts from fresh empty counters and adds every count of suffStats into them, so later
   * increments on this object go into its own counters rather than into suffStats' counters.
   */
  public SufficientStatisticsImpl(SufficientStatistics<C, S> suffStats){
    this();
    bmStats.incrementAll(suffStats.getBaseMeasureStats());
    waitingTimeStats.incrementAll(suffStats.getWaitingTimeStats());
    stateTransStats.incrementAll(suffStats.getStateTransitionStats());
  }
  
  
  @Override
  public String toString(){
    return "StateTrans:"+stateTransStats.toString()+"\nWaitTimes:"+waitingTimeStats.toString()+"\nBM:"+bmStats.toString();
  }
  
  private Counter<C> waitingTimeStats;
  private CounterMap<C,S> stateTransStats;
  private Counter<Integer> bmStats;
  
  public static int nHiddenStates(SufficientStatistics<SplitContext,SplitContext> suffStats){
    return nHiddenStates(suffStats.getStateTransitionStats());
  }
  /**
   * Collects the getU values of level-0 contexts that either have a positive total outgoing count
   * or appear as a target with a positive count. Zero entries left behind by subtraction are
   * therefore ignored, and contexts that share a U value count once. An empty map gives 0.
   */
  public static int nHiddenStates(CounterMap<SplitContext,SplitContext> stateTransMap){
    Set<Double> us=CollUtils.set();
    for(SplitContext c:stateTransMap.keySet()){
      Counter<SplitContext> tos=stateTransMap.getCounter(c);
      if(c.level()==0 && tos.totalCount()>0){
        us.add(c.getU());
      }
      for(SplitContext to:tos.keySet()){
        if(stateTransMap.getCount(c, to)>0 &&  to.level()==0){
          us.add(to.getU());
        }
      }
    }
    return us.size();
  }
  
  /**
   * Adds each table of update into the matching table of base, in place; update itself is not
   * modified.
   */
  public static <C,S> void  plusEqual(SufficientStatistics<C,S> base,SufficientStatistics<C,S> update){
    base.getBaseMeasureStats().incrementAll(update.getBaseMeasureStats());
    base.getWaitingTimeStats().incrementAll(update.getWaitingTimeStats());
    base.getStateTransitionStats().incrementAll(update.getStateTransitionStats());
  }
  /**
   * Subtracts minus from ss entry by entry for each of the three tables. Subtracted entries are
   * set to their new value, possibly 0, rather than removed, which is why nHiddenStates filters on
   * positive counts. Entries handled before a throw keep their new values.
   */
  public static <C,S> void minusEqualCheckNonNeg(SufficientStatistics<C,S> ss,SufficientStatistics<C,S> minus){
    CounterMap<C, S> minusCM = minus.getStateTransitionStats();
    CounterMap<C, S> CM=ss.getStateTransitionStats();
    for(C ctx:minusCM.keySet()){
      Counter<S> minusC = minusCM.getCounter(ctx);
      for(S next:minusC.keySet()){
        double res=CM.getCount(ctx, next)-minusCM.getCount(ctx, next);
        // A tiny negative difference left by rounding after an add-then-subtract becomes 0 when
        // MathUtils.close treats it as zero, so only a clearly negative result reaches the throw
        // below.
        if(MathUtils.close(0, res)){
          res=0;
        }
        if(res<0){
          throw new RuntimeException();
        }
        CM.setCount(ctx, next, res);
      }
    }
    Counter<Integer> minusBM=minus.getBaseMeasureStats();
    Counter<Integer> BM=ss.getBaseMeasureStats();
    for(Integer ctx:minusBM.keySet()){
      double res=BM.getCount(ctx)-minusBM.getCount(ctx);
      if(MathUtils.close(0, res)){
        res=0;
      }
      if(res<0){
        throw new RuntimeException();
      }
      BM.setCount(ctx, res);
    }
    Counter<C> minusWT=minus.getWaitingTimeStats();
    Counter<C> WT=ss.getWaitingTimeStats();
    for(C ctx:minusWT.keySet()){
      double res=WT.getCount(ctx)-minusWT.getCount(ctx);
      if(MathUtils.close(0, res)){
        res=0;
      }
      if(res<0){
        throw new RuntimeException();
      }
      WT.setCount(ctx, res);
    } 
  }
  
  /**
   * Seeded demo: fills two sets with random counts, with transitions over a 10 by 10 grid of keys.
   * It prints the first set, adds the second into it and prints, then subtracts the second back
   * out and prints again. The last print should match the first up to the zero snapping.
   */
  public static void main(String[] args) {
    Random random=new Random(1);
    SufficientStatistics<Integer, Integer> ss0 =new SufficientStatisticsImpl<>();
    for(int  i=0;i<10;i++){
      ss0.getBaseMeasureStats().incrementCount(random.nextInt(), random.nextDouble());
    }
    for(int  i=0;i<10;i++){
      ss0.getWaitingTimeStats().incrementCount(random.nextInt(), random.nextDouble());
    }
    for(int  i=0;i<10;i++){
      for(int  j=0;j<10;j++){
        ss0.getStateTransitionStats().incrementCount(i, j, random.nextDouble());
      }
    }
    SufficientStatistics<Integer, Integer> ss1 =new SufficientStatisticsImpl<>();
    for(int  i=0;i<10;i++){
      ss1.getBaseMeasureStats().incrementCount(random.nextInt(), random.nextDouble());
    }
    for(int  i=0;i<10;i++){
      ss1.getWaitingTimeStats().incrementCount(random.nextInt(), random.nextDouble());
    }
    for(int  i=0;i<10;i++){
      for(int  j=0;j<10;j++){
        ss1.getStateTransitionStats().incrementCount(i, j, random.nextDouble());
      }
    }
    System.out.println(ss0);
    plusEqual(ss0, ss1);
    System.out.println(ss0);
    minusEqualCheckNonNeg(ss0, ss1);
    System.out.println(ss0);
  }

 
}
