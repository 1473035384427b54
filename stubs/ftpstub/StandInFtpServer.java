/*
 * Stand-in FTP server for the FTP agent (FtpModule), written from its calls: no served FTP server
 * lists directories in the OS/2 style the agent reads (columns 1-32 the size or DIR, then
 * M-d-yy HH:mm and the name). It serves a real folder over active-mode data connections with
 * USER PASS TYPE CWD PWD SYST NOOP PORT LIST REST RETR STOR QUIT.
 *
 * Start: java -cp run/classes ftpstub.StandInFtpServer <folder> [port] [user:password ...]
 * (port 21 by default; anonymous logins are accepted with any password).
 */
package ftpstub;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class StandInFtpServer implements Runnable {
  private final File root;
  private final ServerSocket server;
  private final Set<String> users = new HashSet<>();

  public StandInFtpServer(File root, int port, String... users) throws IOException {
    this.root = root.getCanonicalFile();
    this.server = new ServerSocket(port);
    this.users.addAll(Arrays.asList(users));
  }

  public static void main(String[] args) throws IOException {
    int port = args.length > 1 ? Integer.parseInt(args[1]) : 21;
    StandInFtpServer s = new StandInFtpServer(new File(args[0]), port,
        Arrays.copyOfRange(args, Math.min(2, args.length), args.length));
    System.out.println("FTP stand-in on port " + s.server.getLocalPort() + " serving " + s.root);
    s.run();
  }

  public int port() {
    return server.getLocalPort();
  }

  public void close() throws IOException {
    server.close();
  }

  @Override
  public void run() {
    try {
      while (true) {
        Socket control = server.accept();
        Thread t = new Thread(() -> session(control));
        t.setDaemon(true);
        t.start();
      }
    } catch (IOException e) {
      // closed
    }
  }

  private void session(Socket control) {
    File cwd = root;
    String user = null;
    boolean loggedIn = false;
    String dataHost = null;
    int dataPort = 0;
    long restart = 0;
    try (Socket c = control;
        BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.ISO_8859_1));
        PrintWriter out = new PrintWriter(c.getOutputStream(), true)) {
      reply(out, "220 stand-in FTP server ready");
      for (String line = in.readLine(); line != null; line = in.readLine()) {
        int sp = line.indexOf(' ');
        String cmd = (sp < 0 ? line : line.substring(0, sp)).toUpperCase();
        String arg = sp < 0 ? "" : line.substring(sp + 1).trim();
        if (cmd.equals("USER")) {
          user = arg;
          loggedIn = false;
          reply(out, "331 password please");
        } else if (cmd.equals("PASS")) {
          loggedIn = user != null && (user.equals("anonymous") || users.contains(user + ":" + arg));
          reply(out, loggedIn ? "230 logged in" : "530 login incorrect");
        } else if (cmd.equals("QUIT")) {
          reply(out, "221 bye");
          return;
        } else if (!loggedIn) {
          reply(out, "530 not logged in");
        } else if (cmd.equals("TYPE") || cmd.equals("NOOP")) {
          reply(out, "200 ok");
        } else if (cmd.equals("SYST")) {
          reply(out, "215 OS/2");
        } else if (cmd.equals("PWD")) {
          reply(out, "257 \"" + path(cwd) + "\"");
        } else if (cmd.equals("CWD")) {
          File d = resolve(cwd, arg);
          if (d != null && d.isDirectory()) {
            cwd = d;
            reply(out, "250 directory changed");
          } else {
            reply(out, "550 no such directory");
          }
        } else if (cmd.equals("PORT")) {
          String[] p = arg.split(",");
          dataHost = p[0] + "." + p[1] + "." + p[2] + "." + p[3];
          dataPort = Integer.parseInt(p[4].trim()) * 256 + Integer.parseInt(p[5].trim());
          reply(out, "200 PORT ok");
        } else if (cmd.equals("REST")) {
          restart = Long.parseLong(arg);
          reply(out, "350 restarting at " + restart);
        } else if (cmd.equals("LIST")) {
          File d = arg.isEmpty() || arg.startsWith("-") ? cwd : resolve(cwd, arg);
          if (d == null || !d.isDirectory()) {
            reply(out, "550 no such directory");
            continue;
          }
          reply(out, "150 listing");
          try (Socket data = new Socket(dataHost, dataPort); OutputStream o = data.getOutputStream()) {
            StringBuilder sb = new StringBuilder();
            File[] files = d.listFiles();
            Arrays.sort(files);
            for (File f : files) {
              sb.append(listLine(f)).append("\r\n");
            }
            o.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
          }
          reply(out, "226 transfer complete");
        } else if (cmd.equals("RETR")) {
          File f = resolve(cwd, arg);
          if (f == null || !f.isFile()) {
            reply(out, "550 no such file");
            continue;
          }
          reply(out, "150 sending " + arg);
          try (Socket data = new Socket(dataHost, dataPort);
              RandomAccessFile raf = new RandomAccessFile(f, "r");
              OutputStream o = data.getOutputStream()) {
            raf.seek(Math.min(restart, raf.length()));
            byte[] buf = new byte[8192];
            for (int n = raf.read(buf); n > 0; n = raf.read(buf)) {
              o.write(buf, 0, n);
            }
          }
          restart = 0;
          reply(out, "226 transfer complete");
        } else if (cmd.equals("STOR")) {
          File f = resolve(cwd, arg);
          if (f == null || f.isDirectory()) {
            reply(out, "553 not allowed");
            continue;
          }
          reply(out, "150 receiving " + arg);
          // STOR always writes the file from its start and leaves a pending REST offset for the
          // next RETR. In FTP, a REST marker applies to the next transfer, STOR included.
          try (Socket data = new Socket(dataHost, dataPort);
              InputStream i = data.getInputStream();
              OutputStream o = new java.io.FileOutputStream(f)) {
            i.transferTo(o);
          }
          reply(out, "226 transfer complete");
        } else {
          // PASV and any other command not handled above get 502, so only active-mode transfers
          // are possible. Common FTP servers also offer passive mode.
          reply(out, "502 not implemented");
        }
      }
    } catch (IOException e) {
      // session ended
    }
  }

  private static void reply(PrintWriter out, String text) {
    out.print(text + "\r\n");
    out.flush();
  }

  /** The file a client path names, inside the served folder, or null outside it. */
  private File resolve(File cwd, String name) throws IOException {
    File f = name.startsWith("/") ? new File(root, name) : new File(cwd, name);
    f = f.getCanonicalFile();
    return f.toPath().startsWith(root.toPath()) ? f : null;
  }

  private String path(File d) {
    String p = root.toPath().relativize(d.toPath()).toString().replace('\\', '/');
    return "/" + p;
  }

  /** An OS/2-style listing line: columns 1-32 the size or DIR, then date, time and name. */
  static String listLine(File f) {
    String date = new SimpleDateFormat("M-d-yy HH:mm").format(new Date(f.lastModified()));
    String head = f.isDirectory() ? String.format("%18s %12s ", "0", "DIR")
        : String.format("%18d %12s ", f.length(), "A");
    return head + date + "  " + f.getName();
  }
}
