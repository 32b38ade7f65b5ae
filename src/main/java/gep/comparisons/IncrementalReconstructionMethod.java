package gep.comparisons;

import gep.timeseries.Series;

import java.util.List;
import java.util.Random;

/**
 * A reconstruction that improves over iterations: loadData, then init, then iterate repeatedly.
 */
public interface IncrementalReconstructionMethod extends HeldoutReconstructionMethod {
	public void init(Random rand);
	/**
	 * iteration counts from 0; reconstruct answers from the state reached so far.
	 */
	public void iterate(Random rand, int iteration);
	public void loadData(List<Series> data, int nSymbols);
}
