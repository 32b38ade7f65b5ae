/*
 * Runs particle MCMC over a set of Series. Each update removes one series' counts from the shared
 * predictive statistics and runs the shared particle filter with an SMCKernel over that series'
 * observations. It draws a path from the stored particles, accepts it with a Metropolis-Hastings
 * test on the filter's normalizer estimate, and adds the series' new or old counts back. loadData
 * must run first to build the predictives, and the static pf must be set before init or iterate.
 * After every sweep the per-series query statistics are refreshed so that reconstruct can answer
 * from them.
 */
package gep.pmcmc;

import fig.basic.LogInfo;
import fig.basic.Option;

import gep.GEPMain;
import gep.comparisons.IncrementalReconstructionMethod;
import gep.model.Predictives;
import gep.model.SplitContext;
import gep.model.SplitHyperParams;
import gep.model.SufficientStatisticsImpl;
import gep.timeseries.Series;

import java.util.Collections;
import java.util.List;
import java.util.Random;

import nuts.math.MeasureZeroException;
import nuts.util.CollUtils;
import nuts.util.Counter;
import nuts.util.MathUtils;

import org.apache.commons.math.stat.descriptive.SummaryStatistics;

import pty.smc.ParticleFilter;

/**
 * gep's pmcmc implementation 
 *
 */
public class PMCMC implements IncrementalReconstructionMethod{
  /**
   * Starting hyperparameters handed to Predictives.splitPredictives in loadData.
   */
  @Option public double initBaseMeasureAlpha0=1;
  @Option public double initAlphaL1=1;
  @Option public double initAlphaL2=1;
  @Option public double initAlphaL3=1;
  @Option public double initBeta0=1;
  @Option public double initGamma0=1;
  @Option public boolean generateHittingTimes=false;
  @Option public boolean sampleGamma=false;
  @Option public boolean useIncrementalInit=true;
  @Option public int nInitRetries=10;
  
  
  /**
   * Shared particle filter used by every sampleSequence call; initSequence scales its N for a
   * while during retries.
   */
  public static ParticleFilter<PartialHiddenState<SplitContext>> pf=null;
  
  private List<Series> sequences;
  
  private Predictives<SplitContext,SplitContext> predictiveDistributions;
  
  /**
   * Per-iteration averages of the acceptance probability and of a failure indicator, which is 1
   * when the filter raises MeasureZeroException. Both are null until resetAcceptRateStats runs,
   * and sampleSequence skips them while they are null.
   */
  public SummaryStatistics acceptanceRate = null;
  public SummaryStatistics totalPropFailure = null;

  @Override
  public int reconstruct(int sequenceIndex, int timePoint) {
    // Reads the posterior counts for this series at timePoint, requires them to sum to 1, and
    // returns the most probable symbol.
    Counter<Integer> queryStats = sequences.get(sequenceIndex).getQueryPosteriors().getCounter(timePoint);
    MathUtils.checkClose(queryStats.totalCount(), 1);
    return queryStats.argMax();
  }

  @Override
  public void init(Random r) {
    initSequence(r,nInitRetries,useIncrementalInit);
  }

  @Override
  public void iterate(Random rand, int iteration) {
    resetAcceptRateStats();
    // Visits the series in a freshly shuffled order each iteration.
    List<Integer> order=CollUtils.ints(nSeries());
    Collections.shuffle(order, rand);
    for(int i:order){
      sampleSequence(rand, i);
      // The simulated hitting time is written out by generateHitting; the returned statistics are
      // discarded, so the shared counts are not changed.
      if(generateHittingTimes){
        Generator.generateHitting(predictiveDistributions.readOnlySuffStats, 
            predictiveDistributions, rand, 5000, 10000, SplitContext.BEG);
      }
      // Gammas are resampled after each series, but only from the second iteration on.
      if(iteration>0 && sampleGamma){
        sampleGammas(rand);
      }
    }
    LogInfo.logsForce("gammas:"+getGammas());
    GEPMain.outputManager.printWrite("totalFailRate","Iter",iteration,"FailRate",totalPropFailure.getMean());
    GEPMain.outputManager.printWrite("acceptRate","Iter",iteration, "AcceptRate",acceptanceRate.getMean());
    GEPMain.outputManager.printWrite("nHiddenStates","Iter",iteration, "NumHiddenStates",nHiddenStates());
    // Refreshes the query posteriors that reconstruct reads.
    updateAllQueryStats();
  }
  
  @Override
  public void loadData(List<Series> sequences, int nSymbols) {
    predictiveDistributions =
        Predictives.splitPredictives( new SufficientStatisticsImpl<>(), //sufficient statistics
            initBaseMeasureAlpha0, //base measure alpha
            initAlphaL1, initAlphaL2, initAlphaL3, //level alphas
            nSymbols, //nSymbols
            initBeta0, //rate vector beta
            initGamma0 //gamma
            );
    this.sequences = sequences;
  }
  public int nHiddenStates(){
    return SufficientStatisticsImpl.nHiddenStates(predictiveDistributions.readOnlySuffStats);
  }
  /**
   * This is how measurements get probabilities after sampling
   * Call this every iteration
   */
  public void updateAllQueryStats() {
    for (Series s : sequences) {
      s.updateQueryStats();
    }
  }

  
  public int nSeries() {
    return sequences.size();
  }
  


  /**
   * Initializes every sequence, doubling the particle count on each retry,
   * and adds the sequence sufficient statistics to predictiveDistributions.
   * Throws if a sequence cannot be initialized within n retries.
   */
  public void initSequence(Random r, int n, boolean incremental){
    for(int seqIndex=0;seqIndex<sequences.size();seqIndex++){

      boolean success=false;
      for(int nRetries=0;nRetries<n+1 && !success;nRetries++){
        // Attempt k runs with 2^k times the usual particle count, so with nInitRetries of 10 the
        // attempts use 1, 2, 4 and so on up to 1024 times N. The finally block restores N even
        // when sampling throws.
        int multi=(int)Math.pow(2, nRetries);
        pf.N*=multi;
        try{
          // The third argument decides whether the series' counts are removed and re-added around
          // sampling. In incremental mode each accepted sequence enters the shared statistics at
          // once and conditions the sequences sampled after it.
          success=this.sampleSequence(r, seqIndex, incremental);
        } finally{
          pf.N/=multi;
        }
      }
      if(!success){
        throw new RuntimeException("Failed to initialize sequence");
      }
    }
    // In non-incremental mode the shared statistics stay unchanged during the loop, so every
    // sequence was sampled against the same counts, and all their counts are added here.
    if(!incremental) for(int seq=0;seq<sequences.size();seq++){
      SufficientStatisticsImpl.plusEqual(predictiveDistributions.readOnlySuffStats, sequences.get(seq).suffStats);
    }
    
  }
  
  /**
   * @return whether the sequence was changed or not
   */
  public boolean sampleSequence(Random r, int seqIndex){
    return sampleSequence(r, seqIndex, true);
  }
  /**
   * @return whether the sequence was changed or not
   */
  public boolean sampleSequence(Random r, int seqIndex, boolean remove){
    boolean changed = false;
    // alpha stays 0 when the filter fails, and that 0 is still recorded in the acceptance rate.
    double alpha = 0;
    Series series=sequences.get(seqIndex);
    //remove the sequence's old stats before resampling
    if(remove)SufficientStatisticsImpl.minusEqualCheckNonNeg(predictiveDistributions.readOnlySuffStats, series.suffStats);
    SMCKernel<SplitContext> kernel = new SMCKernel<SplitContext>(predictiveDistributions, series.observations, SplitContext.BEG);
    //forward pass to sample from posterior
    ParticleFilter.StoreProcessor<PartialHiddenState<SplitContext>> store = new ParticleFilter.StoreProcessor<PartialHiddenState<SplitContext>>();
    try {
      PMCMC.pf.sample(kernel, store);
      //backwards pass to select a value
      PartialHiddenState<SplitContext> newStats = store.sample(r);
      //find logratio to decide likelihood ratio
      double logEstimateNormalizer=PMCMC.pf.estimateNormalizer();
      // Acceptance ratio on log normalizers. A new estimate of -103 against a previous -101 gives
      // exp(-2), about 0.135, while any estimate at or above the previous one gives 1.
      alpha = Math.min(1,Math.exp(logEstimateNormalizer - series.previousLogLL));
      if(r.nextDouble() < alpha) {
        changed=true;
        series.suffStats = newStats.suffStats();
        series.previousLogLL = logEstimateNormalizer;
        series.currentHiddenVariables=newStats.eventsList();
        series.initialized=true;
      }
      if(totalPropFailure != null) {
        totalPropFailure.addValue(0);
      }
    }catch(MeasureZeroException e) {
      if(totalPropFailure != null){
        totalPropFailure.addValue(1);
      }
    } finally{
      if(acceptanceRate != null) acceptanceRate.addValue(alpha);
      // Adds back the series' current counts, the new ones if accepted and the old ones otherwise,
      // so the shared statistics again equal the sum over all series. Doing this in finally keeps
      // that rule even when sampling throws.
      if(remove)SufficientStatisticsImpl.plusEqual(predictiveDistributions.readOnlySuffStats, series.suffStats);
    }
    
    return changed;
  }
  
  public void sampleGammas(Random r){
      ((SplitHyperParams) predictiveDistributions.hyperParams).sample(predictiveDistributions, r);
  }
  
  public List<Double> getGammas(){
    return ((SplitHyperParams) predictiveDistributions.hyperParams).getGammas();
  }
  
  public void resetAcceptRateStats() {
    // Fresh collectors each iteration, so the means written out cover only the current sweep.
    totalPropFailure = new SummaryStatistics();
    acceptanceRate = new SummaryStatistics();
  }
  
}
