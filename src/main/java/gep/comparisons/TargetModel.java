/*
 * Holds a hidden-state rate matrix and one emission distribution per hidden state, and checks both
 * when constructed. It can print them with the transition matrix at time 1, save them as CSV files
 * with the state counts, or build a random instance.
 */
package gep.comparisons;

import java.io.File;
import java.util.Random;

import nuts.io.IO;
import nuts.math.RateMtxUtils;
import nuts.tui.Table;
import nuts.util.MathUtils;

public class TargetModel {
	public final double[][] transitionRates;
	public final double[][] emiPrs;
	public TargetModel(double[][] transitionRates, double[][] emiPrs) {
		RateMtxUtils.checkRateMtx(transitionRates);
		for(double[] tmp:emiPrs) MathUtils.checkIsProb(tmp);
		this.transitionRates = transitionRates;
		this.emiPrs = emiPrs;
	}

	@Override
	public String toString() {
		return "RateMtx:\n"+Table.toString(transitionRates)+"\n"+
				"UnitTranMtx:\n"+Table.toString(RateMtxUtils.marginalTransitionMtx(transitionRates, 1))+"\n"+
				"EmiMtx:\n"+Table.toString(emiPrs);
	}
	
	public void save(File dir) {
		dir.mkdir();
		IO.writeToDisk(new File(dir,"transitionRates.csv"), transitionRates);
		IO.writeToDisk(new File(dir,"emissionPrs.csv"), emiPrs);
		IO.writeToDisk(new File(dir,"nHiddenStates.txt"), ""+transitionRates.length);
		// The observed-state count comes from row 0, so emiPrs needs at least one row.
		IO.writeToDisk(new File(dir,"nObservedStates.txt"), ""+emiPrs[0].length);
	}


	/**
	 * Each state deterministically emits one observed state, picked uniformly from 0 to (nObserved-1)
	 */
	public static TargetModel randomTargetType1(Random rand, int nStates, int nObserved, double prMultipleRate, double singleRate, double primaryRate) {
		double[][] emiPrs = randomDeterministic(rand, nStates, nObserved);
		double[][] rateMtx = new double[nStates][nStates];
		// Each pair gets singleRate, plus primaryRate with probability prMultipleRate; with
		// singleRate 0.1 and primaryRate 1, each symmetric rate is either 0.1 or 1.1.
		for (int i=0;i<nStates;++i) for (int j=i+1;j<nStates;++j)
			rateMtx[i][j]=rateMtx[j][i]=singleRate + (rand.nextDouble()<prMultipleRate? primaryRate : 0);
			RateMtxUtils.fillRateMatrixDiagonalEntries(rateMtx);
			return new TargetModel(rateMtx, emiPrs);
	}	
	
	
	private static double[][] randomDeterministic(Random rand, int nStates, int nObserved) {
		double[][] rv=new double[nStates][nObserved];
		// Each row is one-hot at a uniform index, so several hidden states can emit the same
		// observed state.
		for(int i=0;i<nStates;++i) rv[i][rand.nextInt(nObserved)]=1;
		return rv;		
	}
}
