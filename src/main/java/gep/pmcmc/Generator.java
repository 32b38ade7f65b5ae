/*
 * Simulates event paths from a model's predictive distributions: each accepted draw appends an
 * Event with start time, end time and sampled state, and the counts are carried forward in a
 * copied SufficientStatisticsImpl. generate extends an existing list until the newly simulated
 * span passes a duration or a retry budget runs out; generateHitting runs until a state whose getX
 * is 3 is reached and writes out the elapsed time. Each draw is made against a fresh copy of the
 * running statistics, and that copy replaces them only on acceptance, so rejected draws leave no
 * counts behind. Also formats event lists and samples discretely observed paths from a
 * TargetModel.
 */
package gep.pmcmc;

import fig.basic.Pair;
import fig.prob.SampleUtils;

import gep.GEPMain;
import gep.comparisons.TargetModel;
import gep.model.Predictives;
import gep.model.SplitContext;
import gep.model.SufficientStatistics;
import gep.model.SufficientStatisticsImpl;
import gep.timeseries.Event;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import nuts.math.RateMtxUtils;
import nuts.util.CollUtils;
import nuts.util.EasyFormat;
import nuts.util.Indexer;

import pepper.Encodings;

public class Generator {
  /**
   * Any draw whose waiting time exceeds this value is rejected by each sampler below.
   */
  public static double MAX_INTERVAL=100;
  
  /**
   * Process-wide tallies of rejected and accepted draws, shared by all callers and never reset in
   * this class.
   */
  public static double reject=0;
  public static double accept=0;
  
  public static <S> SufficientStatistics<S,S> generateHitting(SufficientStatistics<S,S> suffStats,         
      Predictives<S, S> predictiveDistributions, Random random,  
      double maxInterval, int maxEvents, S beginSymbol){
    List<Event<S>> events=new ArrayList<Event<S>>(3);
    Pair<S,Double> trans;
    SufficientStatisticsImpl<S,S> newSS=new SufficientStatisticsImpl<S,S>(suffStats);
    double currentTime=0;
    int nTrans=0;
    int beg=0;
    S x=null;
    
    // The first draw uses sampleState from beginSymbol with a waiting time of 0. The first event
    // therefore has zero length and only fixes the starting state, whose getX is kept in beg.
    SufficientStatisticsImpl<S,S> tmpSs=new SufficientStatisticsImpl<S, S>(newSS);
    trans=Pair.makePair(predictiveDistributions.sampleState(random, beginSymbol, tmpSs), 0.0);
    if(trans.equals(SplitContext.BEG) || trans.getSecond()>MAX_INTERVAL){
      reject++;
    }else{   
      accept++;
      double pastTime=currentTime;
      currentTime+=trans.getSecond();
      events.add(new Event<S>(pastTime, currentTime, trans.getFirst()));
      x=Event.contents(events.get(events.size()-1));
      beg=((SplitContext) x).getX();
      newSS=tmpSs;
    }

    // keep sampling until state 3 is hit or the event/time budget runs out
    while(((SplitContext) x).getX()!=3 && nTrans++<maxEvents && currentTime<maxInterval){
      tmpSs=new SufficientStatisticsImpl<S, S>(newSS);
      S lastC = null;
      // Until a draw has been accepted, states are drawn from beginSymbol with sampleState;
      // afterwards sample draws a state and a waiting time from the last event's state.
      if(events.isEmpty()){
        lastC=beginSymbol;
      }else{
        Event<S> c = events.get(events.size()-1);
        lastC=c._contents;
      }
      if(events.isEmpty()){
        trans=Pair.makePair(predictiveDistributions.sampleState(random, lastC, tmpSs), 0.0);
      }else{
        trans=predictiveDistributions.sample(random, lastC, tmpSs);
      }
      if(trans.equals(SplitContext.BEG) || trans.getSecond()>MAX_INTERVAL){
        reject++;
      }else{   
        accept++;
        double pastTime=currentTime;
        currentTime+=trans.getSecond();
        events.add(new Event<S>(pastTime, currentTime, trans.getFirst()));
        x=Event.contents(events.get(events.size()-1));
        newSS=tmpSs;
      }
    }
    
    // Records the elapsed time together with the starting and final getX values through the shared
    // output manager.
    GEPMain.outputManager.printWrite("hittingTime","Time",currentTime,"BegState",beg,"FinalState",((SplitContext) x).getX());
    return newSS;
  }
 public static SufficientStatistics<SplitContext, SplitContext> generateHitting(
      Predictives<SplitContext, SplitContext> predictives, Random random, List<Event<SplitContext>> events, double maxDuration,
      int maxEvents) { 
  // Starts from empty statistics and SplitContext.BEG.
  return generateHitting(new SufficientStatisticsImpl<SplitContext,SplitContext>(), predictives, random, maxDuration, maxEvents, SplitContext.BEG);
}
  public static <S> SufficientStatistics<S,S> generate(SufficientStatistics<S,S> suffStats,         
      Predictives<S, S> predictiveDistributions, Random random, List<Event<S>> events, double maxDuration, 
      int nRetries, S beginSymbol){
    SufficientStatisticsImpl<S,S> newSS=new SufficientStatisticsImpl<S,S>(suffStats);
    // new events start where the existing ones end; currentTime counts only the newly generated span
    double offset=events.isEmpty() ? 0 : events.get(events.size()-1)._right;
    double currentTime=0;
    int nTrans=0;
    // Every pass counts against nRetries, whether or not its draw is accepted. The duration test
    // comes before the draw, so the last event can end past maxDuration. With offset 7.5,
    // currentTime 1.5 and maxDuration 2, a waiting time of 1.2 adds the event [9.0, 10.2) and
    // stops the loop. SMCKernel relies on this overshoot so that the final event covers its target
    // observation.
    while(currentTime<=maxDuration && nTrans<nRetries){
      nTrans++;
      Pair<S,Double> trans;
      SufficientStatisticsImpl<S,S> tmpSs=new SufficientStatisticsImpl<S, S>(newSS);
      S begSymbol=null;
      if(events.isEmpty()){
        begSymbol=beginSymbol;
      }else{
        Event<S> c = events.get(events.size()-1);
        begSymbol=c._contents;
      }
      // With no events yet, the state comes from the begin symbol with waiting time 0. This gives
      // a zero-length first event that leaves currentTime unchanged, so the loop goes on to draw a
      // timed transition.
      if(events.isEmpty()){
        trans=Pair.makePair(predictiveDistributions.sampleState(random, begSymbol, tmpSs), 0.0);
      }else{
        trans=predictiveDistributions.sample(random, begSymbol, tmpSs);
      }
      if(trans.equals(SplitContext.BEG) || trans.getSecond()>MAX_INTERVAL){
        reject++;
      }else{   
        accept++;
        double pastTime=currentTime+offset;
        double endTime=pastTime+trans.getSecond();
        currentTime+=trans.getSecond();
        // Appends to the caller's list, so events serves as both input and output.
        events.add(new Event<S>(pastTime, endTime, trans.getFirst()));
        newSS=tmpSs;
      }
    }
    return newSS;

  }
  public static SufficientStatistics<SplitContext, SplitContext> generate(
      Predictives<SplitContext, SplitContext> predictives, Random random, List<Event<SplitContext>> gen, double maxDuration,
      int nRetries) {
    // Starts from empty statistics and SplitContext.BEG.
    return generate(new SufficientStatisticsImpl<SplitContext,SplitContext>(), predictives, random, gen, maxDuration, nRetries, SplitContext.BEG);
  }
  public static void main(String[] args) {
    test();
  }
  /**
   * Builds split predictives over empty statistics with the shown hyperparameters, then simulates
   * up to 100 time units with at most 100 draws from seed 1.
   */
  public static void test(){
    Encodings.rnaEncodings().nonGapCharactersIndexer();
    new Indexer();
    Predictives<SplitContext, SplitContext> p=
        Predictives.splitPredictives(new SufficientStatisticsImpl<SplitContext, SplitContext>(), 100, 100, 100, 100, 4, 100, 100);
    List<Event<SplitContext>> gen=CollUtils.list();
    generate(p, new Random(1), gen, 100, 100);
  }
 public static String toString(List<Event<SplitContext>> pairs,Indexer<Double> uIndexer, Indexer<String> xIndexer){
    StringBuilder sbuf=new StringBuilder();
    // Starts at 1 so that each adjacent pair yields one line of the form content@[left,right),
    // taken from Event's pairwise helpers. A list of n events gives n-1 lines, and a list with
    // fewer than two events gives the empty string.
    for(int i=1;i<pairs.size();i++){
      Event<SplitContext> p0=pairs.get(i-1);
      Event<SplitContext> p1=pairs.get(i);
      sbuf.append(Event.contents(p0, p1).toString(uIndexer,xIndexer)+"@["+EasyFormat.fmt2(Event.left(p0, p1))+","+EasyFormat.fmt2(Event.right(p0, p1))+")\n");
    }
    return sbuf.toString();
  }
  /**
   * Samples n hidden states and matching observations spaced deltaT apart. The first state comes
   * from the stationary distribution of the rate matrix. Each step emits from emiPrs of the
   * current state, then moves by the row of the deltaT transition matrix. Both lists have length
   * n, and n of 0 gives two empty lists.
   */
  public static Pair<List<Integer>, List<Integer>> generate(Random r,
      TargetModel targetModel, int n,double deltaT) {
    List<Integer> seq=CollUtils.list();
      List<Integer> obs=CollUtils.list();
      double transitionPrs[][]=RateMtxUtils.marginalTransitionMtx(targetModel.transitionRates, deltaT);
      int currState=SampleUtils.sampleMultinomial(r, RateMtxUtils.getStationaryDistribution(targetModel.transitionRates));
      for(int i=0;i<n;i++){
        obs.add(SampleUtils.sampleMultinomial(r, targetModel.emiPrs[currState]));
        seq.add(currState);
        currState= SampleUtils.sampleMultinomial(r, transitionPrs[currState]);
      }
    return Pair.makePair(seq, obs);
  }
  
  
}
