// Stand-in for the fig library's logger: indented tracks printed to standard output.
package fig.basic;

public class LogInfo {
  private static int depth = 0;

  private static void print(Object o) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < depth; i++) sb.append("  ");
    System.out.println(sb.append(o));
  }

  public static void track(String name) { track(name, false); }

  /**
   * printAll is ignored here and every line is printed; fig's logger can hold back nested lines
   * unless asked to print all.
   */
  public static void track(String name, boolean printAll) { print(name + " {"); depth++; }

  public static void end_track() { if (depth > 0) depth--; print("}"); }

  public static void logs(Object o) { print(o); }

  /**
   * Same as logs here; in fig, logsForce prints even when ordinary lines are held back.
   */
  public static void logsForce(Object o) { print(o); }

  public static void warning(Object o) { print("WARNING: " + o); }
}
