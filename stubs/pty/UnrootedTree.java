// Stand-in for the pty library's unrooted tree: nodes joined by branches with lengths.
package pty;

import goblin.Taxon;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import nuts.util.Arbre;

public class UnrootedTree {
  private final Map<Taxon, Map<Taxon, Double>> adjacency = new LinkedHashMap<>();

  public Set<Taxon> nodes() { return adjacency.keySet(); }

  /** The neighbours of x with the lengths of the branches to them. */
  public Map<Taxon, Double> neighbors(Taxon x) { return adjacency.get(x); }

  private void addEdge(Taxon a, Taxon b, double length) {
    adjacency.computeIfAbsent(a, k -> new LinkedHashMap<>()).put(b, length);
    adjacency.computeIfAbsent(b, k -> new LinkedHashMap<>()).put(a, length);
  }

  /** The same tree without its root; a root with two children becomes one branch (lengths added). */
  public static UnrootedTree fromRooted(RootedTree t) {
    UnrootedTree u = new UnrootedTree();
    Arbre<Taxon> root = t.topology();
    Map<Taxon, Double> bl = t.branchLengths();
    for (Arbre<Taxon> n : root.nodes())
      if (!n.isRoot()) u.addEdge(n.getContents(), n.getParent().getContents(), bl.get(n.getContents()));
    if (root.getChildren().size() == 2) {
      Taxon r = root.getContents(), a = root.getChildren().get(0).getContents(), b = root.getChildren().get(1).getContents();
      u.adjacency.remove(r);
      u.adjacency.get(a).remove(r);
      u.adjacency.get(b).remove(r);
      u.addEdge(a, b, bl.get(a) + bl.get(b));
    }
    return u;
  }
}
