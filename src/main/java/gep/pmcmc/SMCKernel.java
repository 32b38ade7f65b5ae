/*
 * Gives the particle filter a kernel whose particles are partial event paths together with their
 * counts. Each step extends a particle's path until it passes the time of the next uncovered
 * observation, then weights it by whether the last event's state matches the observations that
 * event covers. A particle finishes after as many steps as there are observations.
 */
package gep.pmcmc;

import fig.basic.Pair;

import gep.model.Predictives;
import gep.model.SplitContext;
import gep.model.SufficientStatistics;
import gep.model.SufficientStatisticsImpl;
import gep.timeseries.Event;
import gep.timeseries.Measurements;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import nuts.util.CollUtils;

import pty.smc.ParticleKernel;

public final class SMCKernel<S> implements ParticleKernel<PartialHiddenState<S>>{
  private final Predictives<S,S> predictiveDistributions;
  private final Measurements observations;
  private final S begSymbol;
  public SMCKernel(Predictives<S, S> predictiveDistributions,
      Measurements observations,
      S beginning) {
    this.predictiveDistributions=predictiveDistributions;
    this.observations=observations;
    this.begSymbol=beginning;
  }

  @Override
  public PartialHiddenState<S> getInitial() {
    // Start particle: no events, empty counts, and no observations covered.
    return new PartialHiddenState<S>(new SufficientStatisticsImpl<S,S>(), new ArrayList<Event<S>>(), 0);
  }
  @Override
  public int nIterationsLeft(PartialHiddenState<S> input) {
    return nObservations()-input.nObservationAskedToCover();
  }
  public double observationTimes(int timei){
    return observations.getTime(timei);
  }
  public int observation(int timei){
    return observations.getValue(timei);
  }
  public int nObservations() {
    return observations.size();
  }

  @Override
  public Pair<PartialHiddenState<S>, Double> next(Random r,
      PartialHiddenState<S> input ) {
    int nObservationAskedToCover = input.nObservationAskedToCover();
    double currentTimePoint=observationTimes(nObservationAskedToCover);
    List<Event<S>> gen=CollUtils.list(input.eventsList());
    // Time still to simulate before the next observation. If eventsLength() is 3.0 and the
    // observation is at 5.0, generate is asked for 2.0 units with unlimited draws, so it stops
    // only once the new span passes 2.0.
    double maxInterval=currentTimePoint-input.eventsLength();
    SufficientStatistics<S,S> tmp=null;
    // A negative gap means the path already reaches past this observation; the particle advances
    // with copied counts, no new events and weight 0.0.
    if(maxInterval<0){
      tmp=new SufficientStatisticsImpl<>(input.suffStats());
      return Pair.makePair(new PartialHiddenState<S>(tmp,gen,input.nObservationAskedToCover()+1), 0.0);      
    }else{
      tmp=Generator.<S>generate(input.suffStats(),  predictiveDistributions, r, gen, maxInterval, Integer.MAX_VALUE, begSymbol);
       
    }
    double matchedWhileTransitioned=0;
    // The last two events are read below, so at least two are required.
    if(gen.size()<2){
      throw new RuntimeException();
    }
    Event<S> c2b = gen.get(gen.size()-2);
    Event<S> c2 = gen.get(gen.size()-1);
    S genContent=Event.contents(c2b, c2);
    double rightTime = Event.right(c2b, c2);
    // every observation covered by the last event must match its emitted symbol
    for(int obsIter=nObservationAskedToCover;obsIter<nObservations();obsIter++){
      // The first observation checked must fall inside the last event; if the generated path did
      // not reach it, the kernel throws.
      if(observationTimes(obsIter)>rightTime){
        if(obsIter==nObservationAskedToCover){
          throw new RuntimeException();
        }
        break;
      }
      if(observation(obsIter)!=((SplitContext) genContent).getX()){
        // A mismatch gives weight negative infinity, against 0 for a full match.
        matchedWhileTransitioned=Double.NEGATIVE_INFINITY;
        break;
      }
    }
     
    // The particle advances by one observation even when its last event covers several.
    return Pair.makePair(new PartialHiddenState<S>(tmp,gen,input.nObservationAskedToCover()+1), matchedWhileTransitioned);
  }
  /**
   * Evenly spaced observations with uniform symbols in [0, nSymbols): dt 0.5 and nObs 3 give times
   * 0, 0.5 and 1.0.
   */
  public static Measurements randomObservations(Random r,int nSymbols,double dt,int nObs){
    List<Double> times = CollUtils.list();
    List<Integer> observations = CollUtils.list();
    double ti=0;
    for(int i=0;i<nObs;i++){
      times.add(ti);
      observations.add(r.nextInt(nSymbols));
      ti+=dt;
    }
    return new Measurements(times, observations);
  }
  
}
