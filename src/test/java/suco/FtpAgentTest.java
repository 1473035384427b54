/*
 * Runs the agent's ftp blocks against a local FTP server over a temporary tree: pub with a.txt,
 * b.txt, skip.dat and sub/c.txt, and an empty in for uploads. Each test posts a block as block 1
 * with Knopf=Run and waits for a file the run should produce. It then checks the copies under
 * HTML/LocalWWW/localhost and the run's log, Logs/localhost.log, in the server directory.
 */
package suco;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ftpstub.StandInFtpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FtpAgentTest {
  static StandInFtpServer ftp;
  static Path root;

  @BeforeAll
  static void start() throws Exception {
    root = Files.createTempDirectory("ftp");
    Files.createDirectories(root.resolve("pub/sub"));
    Files.createDirectories(root.resolve("in"));
    Files.writeString(root.resolve("pub/a.txt"), "hello ftp\n");
    Files.writeString(root.resolve("pub/b.txt"), "bbb\n");
    Files.writeString(root.resolve("pub/skip.dat"), "no\n");
    Files.writeString(root.resolve("pub/sub/c.txt"), "deep\n");
    // Serves root on port 21 for user with password pw; the daemon thread does not keep the JVM
    // alive.
    ftp = new StandInFtpServer(root.toFile(), 21, "user:pw");
    Thread t = new Thread(ftp);
    t.setDaemon(true);
    t.start();
  }

  @AfterAll
  static void stop() throws Exception {
    ftp.close();
  }

  static String block(SucoServer s, String path, String more) {
    return "URL=ftp%3A%2F%2Flocalhost%2F" + path.replace("/", "%2F") + "&StoreDir="
        + (s.dir + "/HTML/LocalWWW/*Host").replace("/", "%2F") + "&Depth=2&MaxFile=1M&Debug=1&SlowPage=0&Authorization=" + more;
  }

  /**
   * Polls about 10 seconds for waitFor, then waits 300 ms more so the run can finish its writes
   * after the file first appears.
   */
  static void run(SucoServer s, String form, Path waitFor) throws Exception {
    s.post("/suco/Block/1", form + "&Knopf=Run", null, null);
    for (int i = 0; i < 100 && !Files.exists(waitFor); i++) {
      Thread.sleep(100);
    }
    Thread.sleep(300);
  }

  @Test
  void oneFileIsFetchedAndAPartOneResumed() throws Exception {
    try (SucoServer s = new SucoServer()) {
      Path a = s.dir.resolve("HTML/LocalWWW/localhost/pub/a.txt");
      run(s, block(s, "pub/a.txt", ""), a);
      assertEquals("hello ftp\n", Files.readString(a));
      // The copy is cut to "hel" and the log deleted, so the log's return marks the second run as
      // done, and the full text must be back.
      Files.writeString(a, "hel");
      Files.delete(s.dir.resolve("Logs/localhost.log"));
      run(s, block(s, "pub/a.txt", ""), s.dir.resolve("Logs/localhost.log"));
      assertEquals("hello ftp\n", Files.readString(a));
    }
  }

  @Test
  void directoryListingPage() throws Exception {
    try (SucoServer s = new SucoServer()) {
      Path page = s.dir.resolve("HTML/LocalWWW/localhost/pub/index.html");
      run(s, block(s, "pub/", ""), page);
      String html = Files.readString(page);
      // Each entry is a table row: a.txt with size 10, the byte count of "hello ftp\n", and the
      // directory sub with --- for its size.
      assertTrue(html.contains("<a href=\"a.txt\">a.txt</a><td>10<td"), html);
      assertTrue(html.contains("<a href=\"sub\">sub</a><td>---"), html);
    }
  }

  @Test
  void wildcardTreeIsFetchedToDepth() throws Exception {
    try (SucoServer s = new SucoServer()) {
      Path deep = s.dir.resolve("HTML/LocalWWW/localhost/pub/sub/c.txt");
      run(s, block(s, "pub/*.txt", "user%3Apw"), deep);
      assertEquals("deep\n", Files.readString(deep));
      assertTrue(Files.exists(s.dir.resolve("HTML/LocalWWW/localhost/pub/b.txt")));
      assertFalse(Files.exists(s.dir.resolve("HTML/LocalWWW/localhost/pub/skip.dat")));
      String log = Files.readString(s.dir.resolve("Logs/localhost.log"));
      assertTrue(log.contains("Statistic: 4;3;0;3;0"), log);
    }
  }

  @Test
  void aFileCutAtMaxFileLeavesTheSessionInStep() throws Exception {
    try (SucoServer s = new SucoServer()) {
      Path deep = s.dir.resolve("HTML/LocalWWW/localhost/pub/sub/c.txt");
      // MaxFile=6 cuts a.txt (10 bytes). b.txt and c.txt, fetched on the same session, must still
      // arrive whole.
      run(s, block(s, "pub/*.txt", "user%3Apw").replace("MaxFile=1M", "MaxFile=6"), deep);
      assertEquals("deep\n", Files.readString(deep));
      assertEquals("bbb\n", Files.readString(s.dir.resolve("HTML/LocalWWW/localhost/pub/b.txt")));
    }
  }

  @Test
  void uploadStoresFilesAndAWrongPasswordIsRefused() throws Exception {
    try (SucoServer s = new SucoServer()) {
      Path out = Files.createDirectories(s.dir.resolve("outbox"));
      Files.writeString(out.resolve("up.txt"), "uploaded");
      Path target = root.resolve("in/up.txt");
      run(s, block(s, "in/", "user%3Apw&Upload=" + (out + "/up.txt").replace("/", "%2F")), target);
      Thread.sleep(500);
      assertEquals("uploaded", Files.readString(target));

      Files.delete(s.dir.resolve("Logs/localhost.log"));
      // With the password wrong, the log records the login error and nothing is stored.
      run(s, block(s, "pub/b.txt", "user%3Awrong"), s.dir.resolve("Logs/localhost.log"));
      Thread.sleep(500);
      assertTrue(Files.readString(s.dir.resolve("Logs/localhost.log")).contains("FTP LOGIN Error for user user"));
      assertFalse(Files.exists(s.dir.resolve("HTML/LocalWWW/localhost/pub/b.txt")));
    }
  }

  @Test
  void ftpRequestsThroughTheProxy() throws Exception {
    try (SucoServer s = new SucoServer()) {
      // ProxyMode=1 on block 0 makes the server take an absolute ftp URL as an HTTP/1.0 request;
      // it answers with the file body and keeps a copy under HTML/LocalWWW/localhost.
      s.post("/suco/Block/0", "Knopf=Change&ProxyMode=1&Depth=0", null, null);
      String r = s.send("GET ftp://localhost/pub/b.txt HTTP/1.0\r\n\r\n");
      assertTrue(r.startsWith("HTTP/1.0 200") && r.endsWith("\r\n\r\nbbb\n"), r);
      assertTrue(new File(s.dir.toFile(), "HTML/LocalWWW/localhost/pub/b.txt").isFile());
    }
  }
}
