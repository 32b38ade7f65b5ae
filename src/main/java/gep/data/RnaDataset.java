/*
 * Turns an RNA alignment and a rooted tree into time series. For every site, belief propagation
 * under a K2P rate matrix gives posterior marginals at each node. Each leaf then yields the most
 * probable state along its path towards the root. Everything is built on the first next call, then
 * returned one series at a time, with null after the last.
 */
package gep.data;

import fig.basic.LogInfo;
import fig.basic.Option;

import gep.timeseries.Measurements;

import goblin.Taxon;

import java.io.File;
import java.util.List;
import java.util.Set;

import ma.MSAParser;
import ma.MSAPoset;
import ma.RateMatrixLoader;
import ma.SequenceType;

import nuts.math.GMFct;
import nuts.util.Arbre;
import nuts.util.CollUtils;
import nuts.util.Indexer;

import pepper.Encodings;

import pty.RootedTree;
import pty.io.Dataset;
import pty.learn.DiscreteBP;
import pty.smc.models.CTMC;

public class RnaDataset implements DataSource {
@Option public String alignmentFile;
@Option public String treeFile;
/**
 * Series with fewer state changes than this are dropped.
 */
@Option public int minNTrans = 2;

private List<Measurements> _data = null;
private void ensureLoaded() {
  if (_data != null) return;
  this._data = CollUtils.list();
  RootedTree tree = RootedTree.Util.load(new File(treeFile));
  MSAPoset msap = MSAParser.parseMSA(new File(alignmentFile));
  Dataset ds = Dataset.DatasetUtils.fromAlignment(new File(alignmentFile),SequenceType.RNA);
  int nSites = msap.columns().size();
  CTMC ctmc = new CTMC.SimpleCTMC(RateMatrixLoader.k2p(), nSites);
  LogInfo.track("Loading RNA data");
  for(int site=0;site < nSites;site++) {
    LogInfo.logs("Site " + (site+1)  +"/" + nSites);
    GMFct<Taxon> bp = DiscreteBP.posteriorMarginalTransitions(tree, ctmc, ds, site);
    for(Arbre<Taxon> leaf : tree.topology().leaves()) {
      Measurements m = createTimeSeries(leaf, bp, tree);
      // A series is kept only with at least minNTrans changes; with the default 2, a path A,A,G,G
      // has one change and is dropped.
      if (nTrans(m) >= minNTrans) _data.add(m);
    }
  }
  LogInfo.end_track();
}
  
private int nTrans(Measurements m) {
  int nTrans = 0;
  // Counts adjacent positions whose states differ, so a series of length n has at most n-1
  // transitions.
  for(int i=0;i<m.size()-1;i++) { if (m.getValue(i) != m.getValue(i+1)) nTrans++; }
  return nTrans;
}

// Walks from the leaf towards the root, recording the most likely state at each node
private Measurements createTimeSeries(Arbre<Taxon> leaf, GMFct<Taxon> bp, RootedTree tree) {
  List<Double> times = CollUtils.list();
  List<Integer> obs = CollUtils.list();
  double t = 0;
  Arbre<Taxon> node = leaf;
  while(true) {
    int bestObs=-1;
    double bestLL= Double.NEGATIVE_INFINITY;
    // Argmax over the node's states; ties keep the lowest index because only a strictly larger
    // value replaces the best.
    for(int i=0;i<bp.nStates(node.getContents());i++) {
      double ll = bp.get(node.getContents(), i);
      if (ll > bestLL) { bestObs=i; bestLL=ll; }
    }
    times.add(t);
    obs.add(bestObs);
    // Adding the branch above the current node makes each recorded time the distance from the
    // leaf.
    t += tree.branchLengths().get(node.getContents());
    node = node.getParent();
    // The loop stops before recording the root, so the root's state never appears in a series.
    if (node.isRoot()) break;
  }
  return new Measurements(times,obs);
}

public Set<String> possibleObservations() {
  Indexer<Character> indexer = Encodings.rnaEncodings().nonGapCharactersIndexer();
  Set<String> obs = CollUtils.set();
  for(int i=0;i<indexer.size();i++) obs.add(""+indexer.i2o(i));
  return obs;
}

public Measurements next(Indexer<String> indexer) {
  ensureLoaded();
  return pointer++ < _data.size() ? _data.get(pointer-1) : null;
}
private int pointer=0;
}
