package gep.comparisons;

import fig.basic.LogInfo;

import gep.timeseries.Measurements;

import java.util.List;

import nuts.util.Counter;

/**
 * Answers every query with the single value that occurs most often across all the kept
 * observations; normalising the counts leaves that argmax unchanged and only affects the logged
 * frequencies.
 */
public class FlatReconstructionMethod implements HeldoutReconstructionMethod {
	private int recon;
	
	public static FlatReconstructionMethod mleFlatRecon(List<Measurements> obs) {
		Counter<Integer> counts = new Counter<Integer>();
		for(Measurements series:obs) for (int i=0;i<series.size();++i) counts.incrementCount(series.getValue(i),1);
		counts.normalize();
		LogInfo.logs("Frequencies:"+counts);
		return new FlatReconstructionMethod(counts.argMax());
	}

	public FlatReconstructionMethod(int recon) {
		this.recon=recon;
	}

	@Override
	public int reconstruct(int seriesIndex, int index) {
		return recon;
	}

}
