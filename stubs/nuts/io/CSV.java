// Stand-in for the nuts library's CSV line builder.
package nuts.io;

import fig.basic.StrUtils;
import java.util.Arrays;

public class CSV {
  public static String header(Object... names) { return body(names); }

  public static String body(Object... values) { return StrUtils.join(Arrays.asList(values), ","); }
}
