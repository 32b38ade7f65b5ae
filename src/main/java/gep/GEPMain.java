/*
 * Runs one held-out reconstruction experiment. It reads series from the data source picked by
 * dataType, and maps observed strings to sorted integer indices. It then splits each series into
 * kept and held-out points and writes both the data and the split to disk. The chosen method
 * (particle MCMC or EM) is then iterated, and its held-out error is recorded after each iteration
 * next to a flat most-frequent-value baseline. main builds the option holders in static fields
 * that run later reads. run must fix system and observedIndexer before initData, because initData
 * feeds the source the indexer and calls system.loadData.
 */
package gep;

import fig.basic.IOUtils;
import fig.basic.LogInfo;
import fig.basic.Option;
import fig.basic.StrUtils;
import fig.exec.Execution;

import gep.comparisons.EMForCTMC;
import gep.comparisons.FlatReconstructionMethod;
import gep.comparisons.HeldoutReconstructionMethod;
import gep.comparisons.IncrementalReconstructionMethod;
import gep.data.DataSource;
import gep.data.GeneratedData;
import gep.data.LoadFlatDataFormat;
import gep.data.MSData;
import gep.data.RnaDataset;
import gep.pmcmc.PMCMC;
import gep.timeseries.Measurements;
import gep.timeseries.Series;
import gep.util.OutputManager;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Set;

import nuts.io.CSV;
import nuts.io.IO;
import nuts.lang.StringUtils;
import nuts.util.CollUtils;
import nuts.util.Indexer;

import pty.smc.ParticleFilter;

/**
 * The main class and memorybank object
 * 
 *
 */
public class GEPMain implements Runnable {

	@Option public int maxNSeries=100;
	@Option public DataType dataType = DataType.GENERATED;
	/**
	 * Chance that any one non-final point is held out, used only when no held-out spec file is
	 * given.
	 */
	@Option public double heldOutPr = 0.1;
	/**
	 * Drives the random held-out draws; loadHeldout also takes one nextLong from it for its log
	 * line, which moves every later draw.
	 */
	@Option public Random heldoutRandom = new Random(1);
	@Option public Random samplingRand = new Random(1);
	@Option public int maxMCMCIters = 2500;
	@Option public boolean saveReconstruction = false;
	@Option public Method method = Method.SHGEP;
	/**
	 * A non-empty path switches holding out from random draws to the times listed in that file.
	 */
	@Option public String pathToHeldoutSpec="";
	

	public enum Method { SHGEP, EM }
	public enum DataType { GENERATED, RNA, MS, LOAD_PLAIN_TXT }

	/**
	 * Shared output sink; EMForCTMC also writes its log-likelihood lines here.
	 */
	public static OutputManager outputManager = new OutputManager();

	/**
	 * Stays null until run builds it, so nChars() and the data sources can only use it after that.
	 */
	public static Indexer<String> observedIndexer=null;
	public static GeneratedData generatedData=null;
	public static RnaDataset rnaData=null;
	
	private static MSData msData;	
	private static LoadFlatDataFormat loadPlainTxtData;
	private static PMCMC pmcmc;
	private static EMForCTMC em;

	/**
	 * Entry i holds the held-out points of series i, and rawObservations entry i holds its kept
	 * points; reconstructionError relies on this shared series index.
	 */
	private List<Measurements> allAnswers = CollUtils.list();
	private List<Measurements> rawObservations = CollUtils.list();
	private IncrementalReconstructionMethod system;
	/**
	 * One set of held-out times per sequence, where the list position is the sequence number; it
	 * is used only when a spec file is given.
	 */
	private List<Set<Double>> loadedHeldoutTimes=null;
	
	
	public static int nChars() { return observedIndexer.size(); }


	public static void main( String args[] ) {
		pmcmc=new PMCMC();
		em=new EMForCTMC();
		PMCMC.pf=new ParticleFilter();
		generatedData = new GeneratedData();
		rnaData=new RnaDataset();
		msData=new MSData();
		loadPlainTxtData=new LoadFlatDataFormat();
		Object[] all=new Object[]{new GEPMain(), "pmcmc",pmcmc, "em",em,
				"pf",PMCMC.pf,"gen",generatedData,"rna",rnaData,"msdata",msData,"paintxt",loadPlainTxtData};
		IO.run(args, all);
	}

	@Override
	public void run() {
		// The method must be chosen here, before initData, since initData hands the loaded series
		// to system.loadData.
		if (method==Method.SHGEP) system = pmcmc; 
		else if (method==Method.EM) system=em;
		else throw new RuntimeException();

		File dir = new File(Execution.getFile("reconstructions"));
		dir.mkdir();
		
		// Sorting fixes the order handed to the Indexer, so index assignment does not depend on
		// the order the source returns its values in.
		ArrayList<String> allPossibleValues = CollUtils.list(dataSource().possibleObservations());
		Collections.sort(allPossibleValues);
		observedIndexer = new Indexer<String>(allPossibleValues);

		initData();
		
		PrintWriter out=null;
		if (saveReconstruction) out=IOUtils.openOutHard(new File(dir, "FLAT_MODEL"));
		// The baseline answers every query with the most frequent kept value and is logged as
		// iteration 0 under FLAT_MODEL, before system.init runs.
		double err=reconstructionError(out, FlatReconstructionMethod.mleFlatRecon(rawObservations), allAnswers);
		if (saveReconstruction) out.close();
		outputManager.printWrite("errors", "Method", "FLAT_MODEL", "Iter",0,"Error",err);
		system.init(samplingRand);
		for (int i = 0; i < maxMCMCIters; i++) {
			LogInfo.track( "Iteration " + i + "/" + maxMCMCIters, true);
			system.iterate(samplingRand,i);
			// With saving on, each iteration gets its own file named after the method and
			// iteration, for example SHGEP-3.
			if (saveReconstruction) out=IOUtils.openOutHard(new File(dir, "" + method + "-"+i) );
			err=reconstructionError(out, system, allAnswers);
			if (saveReconstruction) out.close();
			outputManager.printWrite("errors", "Method", method, "Iter",i,"Error",err);
			LogInfo.end_track();
		}
		outputManager.close();
	}


	/**
	 * Returns the fraction of held-out points whose reconstruction differs from the truth. i is
	 * the series index and j the position among that series' held-out points, so reconstruct must
	 * use the same numbering. For example, series with 3 and 1 held-out points and one mismatch
	 * give 1/4 = 0.25. With no held-out points at all the result is 0.0/0.0, which is NaN.
	 */
	public static double reconstructionError ( PrintWriter optionalOutput, HeldoutReconstructionMethod system, List<Measurements> allAnswer) {
		if (optionalOutput!=null) optionalOutput.println(CSV.header("seriesIndex","queryPointIndex","truthIndex","reconstructedIndex"));
		double nQueries=0;
		double nErrors=0;

		for (int i=0;i<allAnswer.size();++i) {
			Measurements data=allAnswer.get(i);
			nQueries +=data.size();

			for (int j=0;j<data.size();++j) {
				int truth=data.getValue(j);
				int assn=system.reconstruct(i, j);
				if (truth!=assn) ++nErrors;
				if (optionalOutput!=null) optionalOutput.println(CSV.body(i,j,truth,assn));
			}
		}

		return nErrors/nQueries;
	}


	/**
	 * Reads at most maxNSeries series and stops early when the source returns null. Each series is
	 * split, saved and appended at the same index to rawObservations, allAnswers and the list
	 * passed to the method.
	 */
	private void initData() {
		loadHeldout();
		PrintWriter out=openOut();
		PrintWriter houtOut=heldoutOpenOut();
		int nSequencesLoaded=0, nDatapointsLoaded=0, nPointsHeldout=0;
		List<Series> filteredData=CollUtils.list();
		for(int i=0;i<maxNSeries;++i){
			Measurements data = dataSource().next(observedIndexer);
			if (data==null) break;
			List<Double> keptTimes = CollUtils.list();
			List<Integer> keptChars = CollUtils.list();
			List<Double> heldoutTimes = CollUtils.list();
			List<Integer> heldoutChars = CollUtils.list();
			holdout(data,keptTimes,keptChars,heldoutTimes,heldoutChars,i);
			// Writes the full series (kept and held out) and the held-out times in the format
			// loadHeldout reads, so a run's split can be replayed through pathToHeldoutSpec.
			saveData(out,houtOut,i,data,heldoutTimes);
			++nSequencesLoaded;
			nDatapointsLoaded += data.size();
			nPointsHeldout += heldoutTimes.size();
			Measurements filtered = new Measurements(keptTimes,keptChars);
			rawObservations.add( filtered );
			filteredData.add(new Series(filtered,heldoutTimes));
			Measurements heldoutPoints = new Measurements(heldoutTimes,heldoutChars);
			allAnswers.add( heldoutPoints );
		}
		// The method gets every series at once, and only after the loop, so it sees the full data
		// before init.
		system.loadData(filteredData,nChars());
		LogInfo.logsForce("nSequencesLoaded: "+nSequencesLoaded);
		LogInfo.logsForce("nDatapointsLoaded: "+nDatapointsLoaded);
		LogInfo.logsForce("nPointsHeldout: "+nPointsHeldout);
		out.close();
		houtOut.close();
	}


	public boolean usingLoadedHeldoutSpec() {
		return pathToHeldoutSpec!=null && !pathToHeldoutSpec.equals("");
	}
	
	/**
	 * Expects one line per sequence, "Sequence n: t1 t2 ...", with n counting up from 0 in file
	 * order. Lines matching IGNORE_LINE_MATCH are skipped. A line with more than one colon, or a
	 * number out of order, throws.
	 */
	private void loadHeldout() {
	  if (usingLoadedHeldoutSpec()) {
			LogInfo.logs("Holding out using loaded file:"+pathToHeldoutSpec);
			loadedHeldoutTimes=CollUtils.list();
			int i=0;

			for (String s: IO.i(pathToHeldoutSpec)) {
				if (LoadFlatDataFormat.IGNORE_LINE_MATCH.matcher(s).matches()) continue;
				String[] parts=s.split("[:]");
				if (!( parts.length==1||parts.length==2)) throw new RuntimeException();
				if (Integer.parseInt(StringUtils.selectFirstRegex("Sequence\\s+([0-9]+)$", parts[0]))!=i) throw new RuntimeException();
				// A line with no colon, or nothing after it, gives an empty set, so that sequence
				// holds nothing out.
				String[] parts2=parts.length>1?parts[1].split("\\s+"):new String[0];
				Set<Double> holds = CollUtils.set();
				// Splitting " 1.0 2.5" on whitespace yields a leading empty token, which this
				// check skips.
				for (String hs:parts2) if (!hs.isEmpty()) holds.add(Double.parseDouble(hs));
				loadedHeldoutTimes.add(holds);
				++i;
			}
		}
		else LogInfo.logs("Holding out with probability " + heldOutPr + " and using random seed "+heldoutRandom.nextLong());
	}	

	/**
	 * Writes each series as a "# Sequence i" header, a line of times and a line of observed
	 * strings, which matches the layout openOut describes.
	 */
	private void saveData( PrintWriter out,PrintWriter houtOut,  int i, Measurements data, List<Double> heldoutTimes) {
		out.println("# Sequence " + i);
		out.println(StrUtils.join(data.getTimes(), " "));
		for (int c : data.getValues() ) out.append(observedIndexer.i2o(c) + " ");
		out.println();
		houtOut.println("Sequence "+i+":"+StrUtils.join(heldoutTimes," "));
	}


	private PrintWriter openOut() {
		PrintWriter out=IOUtils.openOutHard(Execution.getFile("data.txt"));
		out.println("# Time series represented by space-separated line doublets:");
		out.println("#   Line 1: The times of the measurements");
		out.println("#   Line 2: The states at these times (any string that does not contain space/tabs)");
		out.println("# Line starting by # or empty lines are ignored");
		out.println();
		return out;
	}
	
	private PrintWriter heldoutOpenOut() {
		PrintWriter out=IOUtils.openOutHard(Execution.getFile("heldout.txt"));
		out.println("# Heldout points for each series:");
		out.println("#   Format for each line: Sequence [n]: a space separated list of times, exactly as shown in the series file (NOT indices) heldout for sequence [n]");
		out.println("# Line starting by # or empty lines are ignored");
		out.println("");
		return out;
	}



	private DataSource dataSource() {
		if (dataType == DataType.GENERATED )return generatedData;
		if (dataType == DataType.RNA) return rnaData;
		if (dataType == DataType.MS) return msData;
		if (dataType == DataType.LOAD_PLAIN_TXT) return loadPlainTxtData;
		else throw new RuntimeException();
	}

	/**
	 * The spec needs an entry for every series loaded, because List.get on a missing index throws.
	 * Each listed time must equal one of the series' times exactly as a Double, or this throws.
	 */
	private void holdout(Measurements data, List<Double> keptTimes, List<Integer> keptChars, List<Double> heldoutTimes,
			List<Integer> heldoutChars,int  seriesIndex) {
		Set<Double> timeSet = CollUtils.set( data.getTimes() );
		if (usingLoadedHeldoutSpec()) {
			if(!timeSet.containsAll(loadedHeldoutTimes.get(seriesIndex))) throw new RuntimeException();
		}
		for (int i=0;i<data.size();++i) {
			int x = data.getValue(i);
			double t=data.getTime(i);
			
			if (shouldHoldOut(i, data.size(), t, seriesIndex))
			{ heldoutTimes.add(t); heldoutChars.add(x); }
			else {
				keptTimes.add(t); keptChars.add(x);
			}
		}
	}

	/**
	 * The last point of a series is never held out. In random mode nextDouble is evaluated before
	 * the isLast test, so every point, including the last, takes one draw.
	 */
	private boolean shouldHoldOut(int index, int seriesLength, double time, int seriesIndex) {

		boolean isLast= index==seriesLength-1; // Currently, we do NOT support holding out the very last point in time!
		if (usingLoadedHeldoutSpec()) {
			boolean inHoldoutSet = loadedHeldoutTimes.get(seriesIndex).contains(time);
			if (isLast&&inHoldoutSet) {
				LogInfo.warning("Currently, holding out the last item in the sequence is not supported for implementation " +
					"reasons.  Ignoring held out time "+time+" in sequence index "+seriesIndex);
				return false;
			}
			else return inHoldoutSet; 
		}
		else
			return heldoutRandom.nextDouble() < heldOutPr && !isLast; 
	}

}
