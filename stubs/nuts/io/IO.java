// Stand-in for the nuts library's IO helpers: the command-line runner that fills @Option
// fields, plus reading lines and writing files.
package nuts.io;

import fig.basic.Option;
import fig.exec.Execution;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class IO {

  /**
   * objs[0] is the program (a Runnable), then pairs of name and object. Fills @Option fields from
   * "-field value" or "-name.field value", handles "-execDir DIR", then calls run() on objs[0].
   */
  public static void run(String[] args, Object... objs) {
    Execution.execDir = null;
    // Keys "field" and "name.field"; a bare key may map to several (object, field) entries.
    Map<String, List<Object[]>> options = new HashMap<>();
    for (int k = 0; k < objs.length; k += (k == 0 ? 1 : 2)) {
      Object obj = k == 0 ? objs[0] : objs[k + 1];
      for (Field f : obj.getClass().getFields()) {
        if (!f.isAnnotationPresent(Option.class)) continue;
        Object[] target = {obj, f};
        options.computeIfAbsent(f.getName(), x -> new ArrayList<>()).add(target);
        if (k > 0) options.computeIfAbsent(objs[k] + "." + f.getName(), x -> new ArrayList<>()).add(target);
      }
    }
    for (int i = 0; i < args.length; i++) {
      String arg = args[i];
      if (!arg.startsWith("-")) throw new IllegalArgumentException("Unexpected argument: " + arg);
      String key = arg.substring(1);
      if (key.equals("execDir")) {
        if (i + 1 >= args.length) throw new IllegalArgumentException("Missing value for option " + arg);
        Execution.execDir = args[++i];
        continue;
      }
      List<Object[]> targets = options.get(key);
      if (targets == null) throw new IllegalArgumentException("Unknown option: " + arg);
      if (targets.size() > 1) throw new IllegalArgumentException("Ambiguous option " + arg + ": use -name." + key);
      Field f = (Field) targets.get(0)[1];
      Class<?> type = f.getType();
      String value;
      if (type == boolean.class && (i + 1 >= args.length || !args[i + 1].matches("true|false"))) value = "true";
      else if (i + 1 >= args.length) throw new IllegalArgumentException("Missing value for option " + arg);
      else value = args[++i];
      try {
        f.set(targets.get(0)[0], parse(type, value));
      } catch (IllegalArgumentException e) {
        throw new IllegalArgumentException("Bad value '" + value + "' for option " + arg, e);
      } catch (IllegalAccessException e) {
        throw new RuntimeException(e);
      }
    }
    System.out.println("Execution folder: " + new File(Execution.getExecDir()).getAbsolutePath());
    ((Runnable) objs[0]).run();
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static Object parse(Class<?> type, String value) {
    if (type == int.class) return Integer.parseInt(value);
    if (type == double.class) return Double.parseDouble(value);
    if (type == boolean.class) return Boolean.parseBoolean(value);
    if (type == String.class) return value;
    if (type == Random.class) return new Random(Long.parseLong(value));
    if (type.isEnum()) return Enum.valueOf((Class) type, value);
    throw new RuntimeException("Unsupported option type " + type.getName());
  }

  /** The lines of a file. */
  public static List<String> i(String path) {
    try {
      return Files.readAllLines(new File(path).toPath());
    } catch (IOException e) {
      throw new RuntimeException("Cannot read file " + path, e);
    }
  }

  public static void writeToDisk(File f, String contents) {
    try {
      Files.writeString(f.toPath(), contents);
    } catch (IOException e) {
      throw new RuntimeException("Cannot write file " + f, e);
    }
  }

  /** One comma-separated line per row. */
  public static void writeToDisk(File f, double[][] m) {
    StringBuilder sb = new StringBuilder();
    for (double[] row : m) {
      for (int j = 0; j < row.length; j++) sb.append(j == 0 ? "" : ",").append(row[j]);
      sb.append("\n");
    }
    writeToDisk(f, sb.toString());
  }
}
