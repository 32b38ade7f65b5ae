// Stand-in for the nuts library's tree node: a rooted tree of contents, each node knowing its
// parent and children.
package nuts.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Arbre<T> {
  private final T contents;
  private Arbre<T> parent = null;
  private final List<Arbre<T>> children = new ArrayList<>();

  public Arbre(T contents) { this.contents = contents; }

  /** Attaches child (a root) under this node. */
  public void addChild(Arbre<T> child) {
    child.parent = this;
    children.add(child);
  }

  public T getContents() { return contents; }

  public Arbre<T> getParent() { return parent; }

  public boolean isRoot() { return parent == null; }

  public boolean isLeaf() { return children.isEmpty(); }

  public List<Arbre<T>> getChildren() { return Collections.unmodifiableList(children); }

  /** This node and all below it, parents before children. */
  public List<Arbre<T>> nodes() {
    List<Arbre<T>> result = new ArrayList<>();
    result.add(this);
    for (Arbre<T> c : children) result.addAll(c.nodes());
    return result;
  }

  /** The leaves under this node, left to right. */
  public List<Arbre<T>> leaves() {
    List<Arbre<T>> result = new ArrayList<>();
    for (Arbre<T> n : nodes()) if (n.isLeaf()) result.add(n);
    return result;
  }
}
