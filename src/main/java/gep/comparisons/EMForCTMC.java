/*
 * Fits a continuous-time Markov chain with hidden states by expectation-maximisation. Each
 * observed character is split into nSplits hidden states. Each iterate step runs sum-product along
 * every series' chain of times under the current rates. It builds expected sufficient statistics
 * and per-query posteriors, then re-estimates the rate matrix and its stationary distribution.
 * Calls go loadData, init, then iterate, and reconstruct only works after an iterate has filled
 * queryStats.
 */
package gep.comparisons;

import Jama.Matrix;

import fig.basic.Option;

import gep.GEPMain;
import gep.timeseries.Series;

import java.util.List;
import java.util.Random;

import nuts.math.GMFct;
import nuts.math.GMFctUtils;
import nuts.math.Graphs;
import nuts.math.RateMtxUtils;
import nuts.math.TabularGMFct;
import nuts.math.TreeSumProd;
import nuts.util.All2OneMap;
import nuts.util.CounterMap;
import nuts.util.MathUtils;

import pty.learn.CTMCExpectations;
import pty.learn.Estimators;

public class EMForCTMC implements IncrementalReconstructionMethod {

	/**
	 * Hidden states per observed character; with nChars 3 and nSplits 2 there are 6 hidden states,
	 * and hidden state 5 maps to character 5/2 = 2.
	 */
	@Option public int nSplits=1;
	
	
	private List<Series> data;
	private int nChars;
	private double[][] currentRateParam;
	private double[] currentStatParam;
	/**
	 * Single-entry caches keyed by the time gap, so runs of equal gaps reuse one matrix; iterate
	 * clears them when the rates change.
	 */
	private double[][] _cachedPr=null;
	private double tpr=-1;
	private double[][][][] _cachedExp=null;
	private double texp=-1;
	
	
	@Override
	public void init(Random rand) {
		// Off-diagonal rates are symmetric draws in [0,1), and the diagonal is filled afterwards
		// from them.
		currentRateParam=new double[nHidden()][nHidden()];
		for(int i=0;i<nHidden();++i) for(int j=i+1;j<nHidden();++j)
			currentRateParam[i][j]=currentRateParam[j][i]=rand.nextDouble();		
		RateMtxUtils.fillRateMatrixDiagonalEntries(currentRateParam);
		currentStatParam=RateMtxUtils.getStationaryDistribution(currentRateParam);
	}

	@Override
	public void iterate(Random rand, int index) {
		Matrix suffStat=new Matrix(nHidden(), nHidden());
		double logll=0;
		for(int i=0;i<data.size();++i) {
			Series series = data.get(i);
			GMFct<Integer> pot=createPotentials(series);
			TreeSumProd<Integer> tsp = new TreeSumProd<Integer>(pot);
			TabularGMFct<Integer> mom = tsp.moments();
			addSuffStat(suffStat, series, mom);
			updateReconstructions(series,mom);
			// logll sums the log normaliser of each series under the parameters used in this
			// E-step, before the update below.
			logll += tsp.logZ();
		}
		GEPMain.outputManager.printWrite("logll","Iter",index,"LogLL",logll);
		currentRateParam=Estimators.getGeneralRateMatrixMLE(suffStat,100);
		currentStatParam = RateMtxUtils.getStationaryDistribution(currentRateParam);
		// Both caches hold values computed from the old rate matrix, so they must be dropped after
		// re-estimation.
		_cachedExp=null;
		_cachedPr=null;
	}

	/**
	 * qi numbers only the unobserved times, in allTimes order. Posterior mass of hidden states
	 * that share a character adds into one count; with nSplits 2, hidden states 2 and 3 both add
	 * to character 1.
	 */
	private void updateReconstructions(Series series, GMFct<Integer> mom) {
		List<Double> times=series.allTimes();
		series.queryStats=new CounterMap<Integer, Integer>();
		int qi=0;
		for(int i=0;i<times.size();++i) {
			if (series.isObserved(times.get(i))) continue;
			for (int j=0;j<nHidden();++j)
				series.queryStats.incrementCount(qi, hidden2char(j), mom.get(i, j));
			++qi;
		}
	}

	/**
	 * The first node takes the stationary distribution. Each observed node has zero potential on
	 * hidden states whose character disagrees with the observation. Each edge carries transition
	 * probabilities over the gap between its two times.
	 */
	private GMFct<Integer> createPotentials(Series series) {
		List<Double> times=series.allTimes();
		TabularGMFct<Integer> pot= GMFctUtils.ones(new TabularGMFct<Integer>(Graphs.chainGraph(times.size()),new All2OneMap<Integer,Integer>(nHidden())));
		for(int i=0;i<nHidden();++i) 	pot.set(0, i, currentStatParam[i]);
		for (int i=0;i<times.size();++i)  {
			if (series.isObserved(times.get(i))) {
				int observedValue = series.observationAt(times.get(i));
				for(int j=0;j<nHidden();++j) {
					if (hidden2char(j)!=observedValue)
						pot.set(i, j, 0.0);	
				}
			}
		}
		for(int i=0;i<times.size()-1;++i){
			double[][] tran=getPr(times.get(i+1)-times.get(i));
			for(int h1=0;h1<nHidden();++h1)
			for(int h2=0;h2<nHidden();++h2)
				pot.set(i, i+1,h1,h2,tran[h1][h2]);
		}
		return  pot;
	}

	/**
	 * For each edge, adds the expectation matrix of each hidden-state pair over that gap, weighted
	 * by the pair's posterior mass.
	 */
	private void addSuffStat(Matrix suffStat, Series series, GMFct<Integer> mom) {
		List<Double> times=series.allTimes();
		for (int i=0;i<mom.graph().vertexSet().size()-1;++i) {
			double[][][][] curExp = getExp(times.get(i+1)-times.get(i));
			for(int h1=0;h1<nHidden();++h1)
			for(int h2=0;h2<nHidden();++h2) {
				double mass = mom.get(i, i+1,h1,h2);
				suffStat.plusEquals(new Matrix(curExp[h1][h2]).times(mass));
			}
		}
	}


	@Override
	public void loadData(List<Series> data, int nCharsObserved) {
		this.data=data;
		this.nChars=nCharsObserved;
	}

	/**
	 * Answers the character with the largest posterior mass for query i of the series, from the
	 * latest iterate.
	 */
	@Override
	public int reconstruct(int series, int i) {
		return data.get(series).queryStats.getCounter(i).argMax();
	}
	
	private double[][] getPr(double at) {
		// tpr starts at -1 and the cache starts null, so the first call always computes.
		if (MathUtils.close(at, tpr)&&_cachedPr!=null) return _cachedPr;
		_cachedPr=RateMtxUtils.marginalTransitionMtx(currentRateParam, at);
		tpr=at;
		return _cachedPr;
	}

	private double[][][][] getExp(double at) {
		if (MathUtils.close(at, texp)&&_cachedExp!=null) return _cachedExp;
		_cachedExp=CTMCExpectations.expectations(at, currentRateParam);
		texp=at;
		return _cachedExp;
	}
	
	private int nHidden() { return nChars*nSplits; }

	private int hidden2char(int hidden) { return hidden/nSplits; }

}
