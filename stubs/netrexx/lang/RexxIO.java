/*
 * Stand-in for the NetRexx runtime class netrexx.lang.RexxIO (no registry serves the runtime):
 * Say writes a line to standard output, Ask reads one from standard input.
 */
package netrexx.lang;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class RexxIO {
  private static BufferedReader in;

  private RexxIO() {
  }

  /** Writes the line; a string ending in a NUL character is written without line end. */
  public static void Say(String s) {
    if (s != null && s.endsWith("\0")) {
      System.out.print(s.substring(0, s.length() - 1));
    } else {
      System.out.println(s == null ? "" : s);
    }
    System.out.flush();
  }

  public static void Say(Rexx r) {
    Say(r == null ? "" : r.toString());
  }

  public static void Say(Object o) {
    Say(o == null ? "" : o.toString());
  }

  /** Reads one line of standard input; at its end an empty string. */
  public static synchronized Rexx Ask() {
    try {
      if (in == null) {
        in = new BufferedReader(new InputStreamReader(System.in));
      }
      String line = in.readLine();
      return new Rexx(line == null ? "" : line);
    } catch (IOException e) {
      return new Rexx("");
    }
  }
}
