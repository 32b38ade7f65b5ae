/*
 * Supplies synthetic time series. A random target model is built once from trueParamRandom and the
 * size options, then saved to the execution file model. Each next call simulates one series from
 * that model with dataRandom, so the true parameters stay fixed while the data draws vary.
 */
package gep.data;

import fig.basic.Option;
import fig.exec.Execution;

import gep.comparisons.TargetModel;
import gep.pmcmc.Generator;
import gep.timeseries.Measurements;

import java.io.File;
import java.util.List;
import java.util.Random;
import java.util.Set;

import nuts.util.CollUtils;
import nuts.util.Indexer;

public class GeneratedData implements DataSource {
@Option public Random dataRandom = new Random(1);
@Option public Random trueParamRandom = new Random(1);
@Option public double samplingDelta = 1.0;
@Option public int nDataPtPerSeries = 10;
@Option public int nStates = 10;
@Option public int obsSize = 4;
@Option public double transitionDensity = 0.2;
@Option public double smallRate = 0.01;
@Option public double largeSmallRateDiff = 0.5;

private TargetModel _model = null;

/**
 * The model is built on first use and then cached, so the model file is written once and every
 * series comes from the same model.
 */
private TargetModel model() {
  if (_model != null) return _model;
  _model = TargetModel.randomTargetType1(trueParamRandom, nStates, obsSize, transitionDensity, smallRate, largeSmallRateDiff);
  _model.save(new File(Execution.getFile("model")));
  return _model;
}

public Measurements next(Indexer<String> indexer) {
  List<Integer> obs = Generator.generate(dataRandom, model(), nDataPtPerSeries, samplingDelta).getSecond();
  List<Double> times = CollUtils.list();
  double t = 0.0;
  // Times are evenly spaced from zero: with samplingDelta 1.0 and three observations they are 0.0,
  // 1.0, 2.0.
  for(int i=0;i<obs.size();i++) { times.add(t); t += samplingDelta; }
  return new Measurements(times, obs);
}

private Set<String> _possibleObs = null;
public Set<String> possibleObservations() {
  if (_possibleObs != null) return _possibleObs;
  _possibleObs = CollUtils.set();
  // Labels run from obs0 to obs(obsSize-1), e.g. obs0 to obs3 for the default obsSize of 4.
  for(int i=0;i<obsSize;i++) _possibleObs.add("obs"+i);
  return _possibleObs;
}

}
