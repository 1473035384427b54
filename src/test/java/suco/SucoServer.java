/*
 * Starts the program under test as a separate java process in a temporary working directory and
 * talks to it over raw sockets. The constructor prepares the directory, writes suco.ini with a
 * free port and any extra settings, and waits for start lines in the console file. send, get and
 * post write one HTTP/1.0 request and read until the server closes the connection. stop ends the
 * process but keeps the directory for a restart, while close also deletes it; java and classes run
 * other main classes of the same build in their own JVM.
 */
package suco;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.stream.Stream;

/**
 * The server as suco.sh starts it: java www.sucowww in a copy of run/ (settings, HTML, Cache) with
 * classes/IxvaNo beside it, on a free port; extra settings lines are added to suco.ini.
 */
public class SucoServer implements AutoCloseable {
  /**
   * The process's working directory; a restart passes it back in.
   */
  public final Path dir;
  public final int port;
  private final Process process;
  private final Path out;

  public SucoServer(String... settings) throws Exception {
    this(null, settings);
  }

  /** A server in dir as an earlier one left it (a restart), or in a new copy of run/. */
  public SucoServer(Path again, String... settings) throws Exception {
    Path run = Paths.get("run").toAbsolutePath();
    if (again == null) {
      // Only a fresh directory gets copies of HTML and Cache; classes is a symbolic link to
      // run/classes, not a copy.
      dir = Files.createTempDirectory("suco");
      copy(run.resolve("HTML"), dir.resolve("HTML"));
      copy(run.resolve("Cache"), dir.resolve("Cache"));
      Files.createSymbolicLink(dir.resolve("classes"), run.resolve("classes"));
    } else {
      dir = again;
    }
    port = freePort();
    // suco.ini is rebuilt from run/'s template on every start, so a restart keeps only the
    // settings passed again, not those of the earlier start.
    List<String> ini = new ArrayList<>(Files.readAllLines(run.resolve("suco.ini")));
    ini.replaceAll(l -> l.startsWith("Port=") ? "Port=" + port : l);
    for (String s : settings) {
      // The key includes the '=', so "SearchIndex=new" gives "SearchIndex=". The setting replaces
      // any line starting with that key and is inserted just before the [GLOBAL] line. The
      // template must contain [GLOBAL], because otherwise add(-1, s) throws.
      String key = s.substring(0, s.indexOf('=') + 1);
      ini.removeIf(l -> l.startsWith(key));
      ini.add(ini.indexOf("[GLOBAL]"), s);
    }
    Files.write(dir.resolve("suco.ini"), ini);
    out = dir.resolve("console.txt");
    // Deleted so the start lines awaited below come from this start, not from a file left by an
    // earlier one.
    Files.deleteIfExists(out);
    process = new ProcessBuilder(javaBin(), "-cp", run.resolve("classes").toString(), "www.sucowww")
        .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(out.toFile()).start();
    long end = System.currentTimeMillis() + 20000;
    // Waits up to 20 s for both "START ==>" and "lager.dat" on the console, failing early if the
    // process has died.
    while (!console().contains("START ==>") || !console().contains("lager.dat")) {
      if (!process.isAlive() || System.currentTimeMillis() > end) {
        throw new IllegalStateException("server did not start:\n" + console());
      }
      Thread.sleep(100);
    }
    Thread.sleep(300);
  }

  static String javaBin() {
    return Paths.get(System.getProperty("java.home"), "bin", "java").toString();
  }

  /**
   * Runs java with the given arguments in dir, writing input (if any) to its standard input, and
   * returns what it printed; it must end by itself with exit code 0.
   */
  static String java(Path dir, String input, List<String> args) throws Exception {
    List<String> cmd = new ArrayList<>(List.of(javaBin()));
    cmd.addAll(args);
    // stderr is merged into stdout, so one read captures both.
    Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
    // Closing standard input after writing lets the program see the end of its input.
    try (OutputStream in = p.getOutputStream()) {
      if (input != null) {
        in.write(input.getBytes(StandardCharsets.ISO_8859_1));
      }
    }
    // All output is read before waitFor, so the child cannot block on a full pipe; readAllBytes
    // returns once the child closes its output.
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    // A process still running after 30 s, or ending with any code other than 0, fails with its
    // output.
    if (!p.waitFor(30, java.util.concurrent.TimeUnit.SECONDS) || p.exitValue() != 0) {
      throw new AssertionError("java " + args + " did not end with 0:\n" + out);
    }
    return out;
  }

  /** The class path of the built program. */
  static String classes() {
    return Paths.get("run/classes").toAbsolutePath().toString();
  }

  static int freePort() throws IOException {
    // Port 0 lets the system pick a free port, which is released when the socket closes so the
    // server can bind it.
    try (ServerSocket s = new ServerSocket(0)) {
      return s.getLocalPort();
    }
  }

  static void copy(Path from, Path to) throws IOException {
    try (Stream<Path> files = Files.walk(from)) {
      // Files.walk visits a directory before its contents, so each target folder exists before
      // files are copied into it; from itself maps to to.
      for (Path p : (Iterable<Path>) files::iterator) {
        Path t = to.resolve(from.relativize(p).toString());
        if (Files.isDirectory(p)) {
          Files.createDirectories(t);
        } else {
          Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
  }

  public String console() throws IOException {
    // ISO-8859-1 maps every byte to one character, so any console output decodes; before the file
    // exists the result is empty.
    return Files.exists(out) ? new String(Files.readAllBytes(out), StandardCharsets.ISO_8859_1) : "";
  }

  public Process process() {
    return process;
  }

  /** Sends a raw request and returns the whole answer. */
  public String send(String request) throws IOException {
    return send(port, request);
  }

  public static String send(int port, String request) throws IOException {
    try (Socket s = new Socket("localhost", port)) {
      s.setSoTimeout(30000);
      OutputStream o = s.getOutputStream();
      o.write(request.getBytes(StandardCharsets.ISO_8859_1));
      o.flush();
      InputStream in = s.getInputStream();
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      // Reads until the server closes the connection, returning the status line, headers and body
      // together; the 30 s timeout bounds each read.
      in.transferTo(b);
      return b.toString(StandardCharsets.ISO_8859_1);
    }
  }

  public String get(String path) throws IOException {
    return send("GET " + path + " HTTP/1.0\r\n\r\n");
  }

  public String get(String path, String user, String password) throws IOException {
    return send("GET " + path + " HTTP/1.0\r\n" + auth(user, password) + "\r\n");
  }

  public String post(String path, String body, String user, String password) throws IOException {
    // Content-Length counts characters, which equals bytes while the body has no character above
    // 0xFF, because send encodes ISO-8859-1.
    return send("POST " + path + " HTTP/1.0\r\n" + (user == null ? "" : auth(user, password))
        + "Content-Type: application/x-www-form-urlencoded\r\nContent-Length: " + body.length()
        + "\r\n\r\n" + body);
  }

  static String auth(String user, String password) {
    // The header ends with CRLF; get adds the blank line that ends the request.
    return "Authorization: Basic " + Base64.getEncoder().encodeToString(
        (user + ":" + password).getBytes(StandardCharsets.ISO_8859_1)) + "\r\n";
  }

  /** Ends the process and keeps the directory. */
  public void stop() throws Exception {
    process.destroy();
    // Waiting for the exit ensures the process is gone before a restart reuses the directory.
    process.waitFor();
  }

  @Override
  public void close() throws Exception {
    stop();
    // Servers sharing one directory close it twice; the second call returns here because the first
    // has already deleted it.
    if (!Files.exists(dir)) {
      return;
    }
    try (Stream<Path> files = Files.walk(dir)) {
      // Reverse path order puts every entry before its parent, so folders are empty when deleted.
      // Files.walk does not follow the classes link, so only the link is removed, not run/classes.
      files.sorted((a, b) -> b.compareTo(a)).map(Path::toFile).forEach(File::delete);
    }
  }
}
