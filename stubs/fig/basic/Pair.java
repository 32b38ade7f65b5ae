// Stand-in for the fig library's pair of two values.
package fig.basic;

import java.util.Objects;

public class Pair<F, S> {
  private final F first;
  private final S second;

  public Pair(F first, S second) { this.first = first; this.second = second; }

  public static <F, S> Pair<F, S> makePair(F first, S second) { return new Pair<F, S>(first, second); }

  public F getFirst() { return first; }

  public S getSecond() { return second; }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof Pair)) return false;
    Pair<?, ?> p = (Pair<?, ?>) o;
    return Objects.equals(first, p.first) && Objects.equals(second, p.second);
  }

  @Override
  public int hashCode() { return Objects.hash(first, second); }

  @Override
  public String toString() { return "(" + first + "," + second + ")"; }
}
