package gep.comparisons;

/**
 * Answers the observed-char index of held-out point queryIndex of series seriesIndex.
 */
public interface HeldoutReconstructionMethod {
	/**
	 * seriesIndex is the position in the loaded data; queryIndex counts that series' held-out
	 * points from 0.
	 */
	public int reconstruct(int seriesIndex, int queryIndex);
}
