// Stand-in for the nuts library's regex helper.
package nuts.lang;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
  /** Group 1 of the first match of regex in s, null when none. */
  public static String selectFirstRegex(String regex, String s) {
    Matcher m = Pattern.compile(regex).matcher(s);
    return m.find() ? m.group(1) : null;
  }
}
