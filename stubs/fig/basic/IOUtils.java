// Stand-in for the fig library's file helpers: opens a writer or fails.
package fig.basic;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class IOUtils {
  public static PrintWriter openOutHard(String path) { return openOutHard(new File(path)); }

  public static PrintWriter openOutHard(File file) {
    try {
      return new PrintWriter(new FileWriter(file));
    } catch (IOException e) {
      throw new RuntimeException("Cannot open " + file + " for writing", e);
    }
  }
}
