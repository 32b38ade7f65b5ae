/*
 * Builds a matching alignment and tree. It draws one random alignment of nTaxa taxa from the file
 * at gutellLocation, infers a tree from it with PhyML, and roots that tree at its centroid. It
 * then writes msa.msf and tree.newick into the execution directory.
 */
package gep.data;

import ev.io.PreprocessGutellData;
import ev.to.PhyML;

import fig.basic.Option;
import fig.exec.Execution;

import java.io.File;
import java.util.Random;

import ma.MSAPoset;

import nuts.io.IO;

import pty.RootedTree;
import pty.UnrootedTree;

public class CreateTreeAlignment implements Runnable {
@Option public String gutellLocation;
@Option public int nTaxa = 50;
@Option public Random rand = new Random(1);
public static PhyML phyML = new PhyML();

public static void main(String[] args) { IO.run(args,new CreateTreeAlignment(),"phyml",phyML); }

public void run() {
  File gutellFile = new File(gutellLocation);
  // The seeded rand makes the chosen taxa the same on every run.
  MSAPoset msap = PreprocessGutellData.randomDataSet(gutellFile,1/*only need 1*/,nTaxa,rand).get(0);
  RootedTree tree = phyML.inferTree(msap.toMultiAlignmentObject());
  RootedTree rt = RootedTree.Util.centroidRooting(UnrootedTree.fromRooted(tree));
  msap.toMultiAlignmentObject().saveToMSF(new File(Execution.getFile("msa.msf")));
  IO.writeToDisk(new File(Execution.getFile("tree.newick")), RootedTree.Util.toNewick(rt));
}
}
