// Stand-in for the nuts library's number formatting.
package nuts.util;

public class EasyFormat {
  public static String fmt2(double d) { return String.format("%.2f", d); }
}
