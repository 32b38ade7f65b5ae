// Stand-in for the nuts library's text table of a matrix.
package nuts.tui;

public class Table {
  public static String toString(double[][] m) {
    StringBuilder sb = new StringBuilder();
    for (double[] row : m) {
      for (double v : row) sb.append(String.format("%12.6f", v));
      sb.append('\n');
    }
    return sb.toString();
  }
}
