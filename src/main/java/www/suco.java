/*
 * Holds the program's settings and the state the packages share; it cannot be instantiated. The
 * settings come from a text file (suco.ini in the working directory, or the file named by the
 * first start argument) whose [SECTION] lines open nodes of GVar and whose Key=Value lines fill
 * them. The values are read when the class loads, so programs that never call init still see
 * them; init reads them again and fills the global agent settings in Lager.Global.
 */
package www;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import netrexx.lang.Rexx;
import netrexx.lang.RexxIO;

import remo.Lager;

public class suco {
  private static final Rexx SERVER = Rexx.toRexx("SERVER");
  private static final Rexx GLOBAL = Rexx.toRexx("GLOBAL");
  private static final Rexx EMPTY = Rexx.toRexx("");
  private static final String INI = "suco.ini";

  public static final Rexx ProgVersion = Rexx.toRexx("0.996");

  /** Settings by section: GVar.getnode(section).leaf.getnode(key).leaf. */
  public static Rexx GVar;
  public static Locale loki;
  public static DateFormat INIDatumsFormat;
  /** Directory of Logs, Cache, lager.dat and Blocks.dat, ending in '/'. */
  public static Rexx basedir;
  /** Root of the served files, without a trailing '/'. */
  public static Rexx HTMLRoot;
  public static Rexx Homepage;
  public static Rexx DirIndex;
  /** Directory served under /CD-Rom/, ending in '/'. */
  public static Rexx CDRom;
  public static Rexx AdminPassWD;
  public static Rexx UploadPW;
  public static Rexx LogTypes;
  public static Rexx SearchIndex;
  public static Rexx AutoRestart;
  public static Rexx debug;
  public static String WWWhost;
  public static Rexx WWWaddr;

  /** Passes of a Run ALL counted by Warten. */
  private static int passes;

  static {
    load(EMPTY);
  }

  private suco() {
  }

  /** Reads the settings again and fills the global agent settings. */
  public static void init(Rexx args) {
    load(args);
    Rexx global = GVar.getnode(GLOBAL).leaf;
    Lager.Global = Rexx.toRexx("");
    Rexx names = Lager.Glob_vars;
    for (int i = 1; i <= names.words().toint(); i++) {
      Rexx name = names.word(new Rexx(i));
      Lager.Global.getnode(name).leaf = global.getnode(name).leaf;
    }
    // a relative StoreDir lies in the base directory, like the HTML root (links to stored pages
    // are rewritten relative to the HTML root)
    Rexx store = Lager.Global.getnode(Rexx.toRexx("StoreDir")).leaf;
    if (store.OpNotEqS(null, EMPTY)) {
      Lager.Global.getnode(Rexx.toRexx("StoreDir")).leaf = Rexx.toRexx(dir(store.toString(), basedir.toString()));
    }
    setLocalhost();
    Lager.DatumsFormat = new java.text.SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", loki);
  }

  /** Localhost of the global settings: this host and the server's port. */
  public static void setLocalhost() {
    Lager.Global.getnode(Rexx.toRexx("Localhost")).leaf =
        Rexx.toRexx(WWWhost).OpCc(null, new Rexx(':')).OpCc(null, setting("Port", "80"));
  }

  public static Rexx getbasedir() {
    return basedir;
  }

  private static Rexx setting(String key, String fallback) {
    Rexx v = GVar.getnode(SERVER).leaf.getnode(Rexx.toRexx(key)).leaf;
    if (v.OpEqS(null, EMPTY)) {
      v = Rexx.toRexx(fallback);
      GVar.getnode(SERVER).leaf.getnode(Rexx.toRexx(key)).leaf = v;
    }
    return v;
  }

  private static String dir(String path, String base) {
    File f = new File(path);
    if (!f.isAbsolute()) {
      f = new File(base, path);
    }
    return f.toPath().toAbsolutePath().normalize().toString().replace('\\', '/');
  }

  private static void load(Rexx args) {
    GVar = Rexx.toRexx("");
    String file = args == null || args.words().toint() == 0 ? INI : args.word(new Rexx(1)).toString();
    File ini = new File(file);
    if (ini.isFile()) {
      try (BufferedReader in = new BufferedReader(
          new InputStreamReader(new FileInputStream(ini), "UTF-8"))) {
        Rexx section = SERVER;
        for (String line = in.readLine(); line != null; line = in.readLine()) {
          line = line.trim();
          if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) {
            continue;
          }
          if (line.startsWith("[") && line.endsWith("]")) {
            section = Rexx.toRexx(line.substring(1, line.length() - 1).trim());
            continue;
          }
          int eq = line.indexOf('=');
          if (eq > 0) {
            GVar.getnode(section).leaf.getnode(Rexx.toRexx(line.substring(0, eq).trim())).leaf =
                Rexx.toRexx(line.substring(eq + 1).trim());
          }
        }
      } catch (IOException e) {
        RexxIO.Say("Error reading settings " + ini.getAbsolutePath() + ": " + e);
      }
    }
    String cwd = System.getProperty("user.dir");
    String base = dir(setting("BaseDir", ".").toString(), cwd);
    basedir = Rexx.toRexx(base.endsWith("/") ? base : base + "/");
    HTMLRoot = Rexx.toRexx(dir(setting("HTMLRoot", "HTML").toString(), base));
    if (HTMLRoot.right(new Rexx(1)).OpEqS(null, new Rexx('/')) && HTMLRoot.length().toint() > 1) {
      HTMLRoot = HTMLRoot.left(HTMLRoot.length().OpSub(null, new Rexx(1)));
    }
    String cd = dir(setting("CDRom", "CD-Rom").toString(), base);
    CDRom = Rexx.toRexx(cd.endsWith("/") ? cd : cd + "/");
    Homepage = setting("Homepage", "index.html");
    DirIndex = setting("DirIndex", "index.html");
    AdminPassWD = setting("AdminPassWD", "admin");
    UploadPW = setting("UploadPW", "upload");
    LogTypes = setting("LogTypes", "htm html shtml txt").lower();
    SearchIndex = setting("SearchIndex", "new");
    Rexx restart = setting("AutoRestart", "");
    AutoRestart = restart.OpEqS(null, Rexx.toRexx("none")) ? EMPTY : restart;
    debug = setting("Debug", "0");
    setting("Port", "80");
    setting("SucoPassWD", "none");
    Rexx locale = setting("Locale", "en US 0");
    loki = new Locale(locale.word(new Rexx(1)).toString(), locale.word(new Rexx(2)).toString());
    INIDatumsFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, loki);
    findAddress();
  }

  /** This machine's name and its network address, a non-loopback one where there is one. */
  private static void findAddress() {
    String host = "localhost";
    String addr = "127.0.0.1";
    try {
      InetAddress local = InetAddress.getLocalHost();
      host = local.getHostName();
      addr = local.getHostAddress();
      if (local.isLoopbackAddress()) {
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
          for (InetAddress a : Collections.list(ni.getInetAddresses())) {
            if (!a.isLoopbackAddress() && a instanceof java.net.Inet4Address) {
              addr = a.getHostAddress();
            }
          }
        }
      }
    } catch (IOException e) {
      RexxIO.Say("\tno network address: " + e);
    }
    WWWhost = host;
    WWWaddr = Rexx.toRexx(addr);
  }

  /** The time the search index was written, from Names.idx; "none" without one. */
  public static Rexx IndexAlter() {
    File names = new File("Names.idx");
    if (!names.isFile()) {
      return Rexx.toRexx("none");
    }
    return Rexx.toRexx(INIDatumsFormat.format(new Date(names.lastModified())));
  }

  /**
   * Gates the passes of Run ALL by the global RunMaxTimes, RunFromTime, RunUntilTime and
   * RunPeriod. "vorher" comes before the first pass, "nachher" after each: a pass follows as long
   * as fewer than RunMaxTimes passes ran (one pass when neither it nor RunPeriod is set), after
   * waiting for the RunPeriod's next time and for RunFromTime, and not after RunUntilTime.
   */
  public static boolean Warten(Rexx wann) {
    Rexx maxTimes = Lager.Global.getnode(Rexx.toRexx("RunMaxTimes")).leaf;
    Rexx period = Lager.Global.getnode(Rexx.toRexx("RunPeriod")).leaf;
    try {
      if (wann.OpEq(null, Rexx.toRexx("vorher"))) {
        passes = 0;
      } else {
        passes++;
        boolean counted = maxTimes.datatype(new Rexx('W')).toboolean();
        if (counted && maxTimes.OpLtEq(null, new Rexx(passes))) {
          return false;
        }
        if (period.OpEq(null, EMPTY)) {
          if (!counted) {
            return false;
          }
        } else {
          Date next = new ZeitStart(new Rexx(0)).abWann(period);
          if (next == null) {
            return false;
          }
          sleepUntil(next.getTime());
        }
      }
      long from = today(Lager.Global.getnode(Rexx.toRexx("RunFromTime")).leaf);
      if (from > System.currentTimeMillis()) {
        sleepUntil(from);
      }
      long until = today(Lager.Global.getnode(Rexx.toRexx("RunUntilTime")).leaf);
      return until < 0 || System.currentTimeMillis() <= until;
    } catch (InterruptedException e) {
      return false;
    }
  }

  private static void sleepUntil(long time) throws InterruptedException {
    long wait = time - System.currentTimeMillis();
    if (wait > 0) {
      Thread.sleep(wait);
    }
  }

  /** "HH:mm" as today's time in milliseconds, or -1 when the text is no such time. */
  private static long today(Rexx hhmm) {
    String[] p = hhmm.strip().toString().split(":");
    if (p.length != 2 || !p[0].matches("\\d{1,2}") || !p[1].matches("\\d{1,2}")) {
      return -1;
    }
    Calendar c = Calendar.getInstance();
    c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(p[0]));
    c.set(Calendar.MINUTE, Integer.parseInt(p[1]));
    c.set(Calendar.SECOND, 0);
    c.set(Calendar.MILLISECOND, 0);
    return c.getTimeInMillis();
  }
}
