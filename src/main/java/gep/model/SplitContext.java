/*
 * Keys of a three-level hierarchy: a (u, x) pair at level 0, a symbol-only context with u of -1 at
 * level 1, and TOP at level 2, with BEG as a level 1 marker. Equality and hashing use the raw u
 * and x.
 */
package gep.model;

import nuts.util.Indexer;

/**
 * A value u in [0,1] paired with a discrete symbol x, or one of the special contexts "TOP" and "BEG"
 */
public class SplitContext {
public static final SplitContext BEG = new SplitContext(-5, -5);
public static final SplitContext TOP = new SplitContext(-1,-1);
/**
 * The getters reject sentinel values, so getU on a level 1 context or TOP throws.
 */
private final double u; public double getU() { if (u < 0 || u > 1) throw new RuntimeException(); return u; }
private final int x; public int getX() { if (x < 0) throw new RuntimeException(); return x; }
/**
 * u is added to the indexer if new, so its index is its order of first appearance.
 */
public int index(Indexer<Double> uIndexer) { if (u < 0) throw new RuntimeException(); uIndexer.addToIndex(u); return uIndexer.o2i(u); }
public String toString() { if (equals(TOP)) return "TOP"; if (equals(BEG)) return "BEG"; return "[" + x + "/" + (u < 0 ? "*" : "" + u) + "]"; }
public String toString(Indexer<Double> uIndexer, Indexer<String> xIndexer) {
  if (equals(TOP)) return "TOP"; if (equals(BEG)) return "BEG"; 
  return "[" + xIndexer.i2o(x) + "/" + (u < 0 ? "*" : "" + index(uIndexer)) + "]";
}
public int level() {
  if (u==-1 && x == -1) return 2; // top context
  if (u==-1 && x >= 0) return 1; // level 1 context
  if (u >= 0 && x >= 0) return 0; // a regular level 0 context
  // BEG has both fields at -5, which none of the checks above match.
  if (equals(BEG)) return 1; // the beginning of sequence context
  throw new RuntimeException();
}
/**
 * Level 0 backs off to the symbol-only context with the same x; BEG and other level 1 contexts go
 * to TOP.
 */
public SplitContext backoff() {
  int level = level();
  if (level == 2) return null; // top-level context has nothing to back off to
  else if (level == 1) return TOP;
  else if (level == 0) return new SplitContext(-1,x);
  throw new RuntimeException();
  
}
public SplitContext(int x) { this(-1,x); }
/**
 * A real u without a symbol is rejected: (0.3, -1) throws, while (-1, 2) is a valid level 1
 * context.
 */
public SplitContext(double u, int x) { if (u >= 0 && x == -1) throw new RuntimeException(); this.x=x; this.u=u; }
@Override
public int hashCode() {
  final int prime = 31;
  int result = 1;
  long temp;
  temp = Double.doubleToLongBits(u);
  result = prime * result + (int) (temp ^ (temp >>> 32));
  result = prime * result + x;
  return result;
}
@Override
public boolean equals(Object obj) {
  if (this == obj) return true;
  if (obj == null) return false;
  if (getClass() != obj.getClass()) return false;
  SplitContext other = (SplitContext) obj;
  if (Double.doubleToLongBits(u) != Double.doubleToLongBits(other.u)) return false;
  if (x != other.x) return false;
  return true;
}
}
