// Stand-in for the fig library's execution folder: where a run writes its output files.
package fig.exec;

import java.io.File;

public class Execution {
  /** The current execution folder; null until set or first chosen. */
  public static String execDir = null;

  /** The execution folder, made on first use; if unset, the first free state/execs/N.exec. */
  public static String getExecDir() {
    if (execDir == null) {
      int n = 0;
      while (new File("state/execs/" + n + ".exec").exists()) n++;
      execDir = "state/execs/" + n + ".exec";
    }
    new File(execDir).mkdirs();
    return execDir;
  }

  /** The path of name inside the execution folder. */
  public static String getFile(String name) {
    return new File(getExecDir(), name).getPath();
  }
}
