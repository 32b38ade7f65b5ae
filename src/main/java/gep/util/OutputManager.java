package gep.util;

import fig.basic.IOUtils;
import fig.basic.LogInfo;
import fig.exec.Execution;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import nuts.io.CSV;

/**
 * Writes rows of named CSV files in the execution folder.
 */
public class OutputManager {
  private final Map<String, PrintWriter> outs = new HashMap<String, PrintWriter>();

  /**
   * Appends one row of values to name.csv, whose header row is the keys of the first call.
   */
  public void printWrite(String name, Object... keysAndValues) {
    // Keys sit at even positions and values at odd ones. ("Iter", 3, "Error", 0.1) gives keys
    // Iter, Error and values 3, 0.1. An odd last argument is dropped from the row but still
    // logged.
    Object[] keys = new Object[keysAndValues.length/2], values = new Object[keysAndValues.length/2];
    for (int i = 0; i < keys.length; i++) { keys[i] = keysAndValues[2*i]; values[i] = keysAndValues[2*i+1]; }
    // Later calls reuse the writer and never rewrite the header, so different keys would misalign
    // the columns.
    PrintWriter out = outs.get(name);
    if (out == null) {
      out = IOUtils.openOutHard(Execution.getFile(name + ".csv"));
      out.println(CSV.header(keys));
      outs.put(name, out);
    }
    out.println(CSV.body(values));
    // Flushed per row so the file is complete even if close is never called.
    out.flush();
    LogInfo.logs(name + ": " + CSV.body(keysAndValues));
  }

  public void close() {
    for (PrintWriter out : outs.values()) out.close();
    // Clearing lets a later call with the same name open the file again and write a fresh header.
    outs.clear();
  }
}
