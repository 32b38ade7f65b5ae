// Stand-in for the fig library's string helpers.
package fig.basic;

import java.util.Collection;
import java.util.stream.Collectors;

public class StrUtils {
  public static String join(Collection<?> items, String sep) {
    return items.stream().map(String::valueOf).collect(Collectors.joining(sep));
  }
}
