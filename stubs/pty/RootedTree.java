// Stand-in for the pty library's rooted tree: a topology of taxa with the length of the branch
// above each non-root node; Util reads and writes Newick and re-roots trees.
package pty;

import goblin.Taxon;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nuts.util.Arbre;

public class RootedTree {
  private final Arbre<Taxon> topology;
  private final Map<Taxon, Double> branchLengths;

  public RootedTree(Arbre<Taxon> topology, Map<Taxon, Double> branchLengths) {
    this.topology = topology;
    this.branchLengths = branchLengths;
  }

  public Arbre<Taxon> topology() { return topology; }

  public Map<Taxon, Double> branchLengths() { return branchLengths; }

  public static class Util {
    /** Reads Newick; unnamed nodes are named internal_1, internal_2, ...; missing lengths are 0. */
    public static RootedTree load(File f) {
      String text;
      try {
        text = Files.readString(f.toPath());
      } catch (IOException e) {
        throw new RuntimeException("Cannot read tree file " + f, e);
      }
      NewickReader reader = new NewickReader(text.replaceAll("\\s", ""));
      Map<Taxon, Double> bl = new LinkedHashMap<>();
      Arbre<Taxon> root = reader.subtree(bl);
      bl.remove(root.getContents());
      return new RootedTree(root, bl);
    }

    public static String toNewick(RootedTree t) { return newick(t.topology(), t.branchLengths()) + ";"; }

    private static String newick(Arbre<Taxon> n, Map<Taxon, Double> bl) {
      StringBuilder sb = new StringBuilder();
      if (!n.isLeaf()) {
        List<String> parts = new ArrayList<>();
        for (Arbre<Taxon> c : n.getChildren()) parts.add(newick(c, bl));
        sb.append('(').append(String.join(",", parts)).append(')');
      }
      sb.append(n.getContents());
      if (!n.isRoot()) sb.append(':').append(bl.get(n.getContents()));
      return sb.toString();
    }

    /** Roots at the internal node whose removal leaves the smallest largest part (first on ties). */
    public static RootedTree centroidRooting(UnrootedTree u) {
      Taxon best = null;
      int bestSize = Integer.MAX_VALUE;
      for (Taxon x : u.nodes()) {
        if (u.neighbors(x).size() < 2) continue;
        int largest = 0;
        for (Taxon y : u.neighbors(x).keySet()) largest = Math.max(largest, size(u, y, x));
        if (largest < bestSize) {
          best = x;
          bestSize = largest;
        }
      }
      Map<Taxon, Double> bl = new LinkedHashMap<>();
      return new RootedTree(hang(u, best, null, bl), bl);
    }

    /** Number of nodes reached from x without going through from. */
    private static int size(UnrootedTree u, Taxon x, Taxon from) {
      int n = 1;
      for (Taxon y : u.neighbors(x).keySet()) if (!y.equals(from)) n += size(u, y, x);
      return n;
    }

    private static Arbre<Taxon> hang(UnrootedTree u, Taxon x, Taxon from, Map<Taxon, Double> bl) {
      Arbre<Taxon> node = new Arbre<>(x);
      for (Map.Entry<Taxon, Double> e : u.neighbors(x).entrySet()) {
        if (e.getKey().equals(from)) continue;
        node.addChild(hang(u, e.getKey(), x, bl));
        bl.put(e.getKey(), e.getValue());
      }
      return node;
    }
  }

  private static class NewickReader {
    private final String s;
    private int pos = 0, nInternal = 0;

    NewickReader(String s) { this.s = s; }

    /** subtree := ["(" subtree {"," subtree} ")"] [name] [":" length] */
    Arbre<Taxon> subtree(Map<Taxon, Double> bl) {
      List<Arbre<Taxon>> children = new ArrayList<>();
      if (s.charAt(pos) == '(') {
        do {
          pos++;
          children.add(subtree(bl));
        } while (s.charAt(pos) == ',');
        if (s.charAt(pos++) != ')') throw new RuntimeException("Bad Newick near position " + pos);
      }
      String name = token();
      Arbre<Taxon> node = new Arbre<>(new Taxon(name.isEmpty() ? "internal_" + (++nInternal) : name));
      for (Arbre<Taxon> c : children) node.addChild(c);
      double length = 0;
      if (pos < s.length() && s.charAt(pos) == ':') {
        pos++;
        length = Double.parseDouble(token());
      }
      bl.put(node.getContents(), length);
      return node;
    }

    private String token() {
      int start = pos;
      while (pos < s.length() && "(),:;".indexOf(s.charAt(pos)) < 0) pos++;
      return s.substring(start, pos);
    }
  }
}
