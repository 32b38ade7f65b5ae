// Stand-in for the pty library's belief propagation on a tree: posterior marginals of the
// states at every node and branch, given the leaves at one site.
package pty.learn;

import goblin.Taxon;

import java.util.HashMap;
import java.util.Map;

import nuts.math.GMFct;
import nuts.math.TabularGMFct;
import nuts.math.TreeSumProd;
import nuts.util.Arbre;

import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.graph.SimpleGraph;

import pty.RootedTree;
import pty.io.Dataset;
import pty.smc.models.CTMC;

public class DiscreteBP {
  /**
   * Leaves: 1 for the observed state (all 1 when missing); root: stationary distribution; other
   * nodes: 1; each branch: the transition matrix over its length, parent state first.
   */
  public static GMFct<Taxon> posteriorMarginalTransitions(RootedTree tree, CTMC ctmc, Dataset data, int site) {
    SimpleGraph<Taxon, DefaultEdge> graph = new SimpleGraph<>(DefaultEdge.class);
    Map<Taxon, Integer> nStates = new HashMap<>();
    double[] stationary = ctmc.stationary(site);
    for (Arbre<Taxon> n : tree.topology().nodes()) {
      graph.addVertex(n.getContents());
      nStates.put(n.getContents(), stationary.length);
      if (!n.isRoot()) graph.addEdge(n.getParent().getContents(), n.getContents());
    }
    TabularGMFct<Taxon> f = new TabularGMFct<>(graph, nStates);
    for (Arbre<Taxon> n : tree.topology().nodes()) {
      Taxon x = n.getContents();
      int observed = n.isLeaf() ? data.state(x, site) : Dataset.MISSING;
      for (int s = 0; s < stationary.length; s++)
        f.set(x, s, n.isRoot() ? stationary[s] : (observed == Dataset.MISSING || observed == s ? 1 : 0));
      if (n.isRoot()) continue;
      Taxon parent = n.getParent().getContents();
      double[][] pr = ctmc.transitionPr(site, tree.branchLengths().get(x));
      for (int a = 0; a < pr.length; a++)
        for (int b = 0; b < pr.length; b++) f.set(parent, x, a, b, pr[a][b]);
    }
    return new TreeSumProd<>(f).moments();
  }
}
