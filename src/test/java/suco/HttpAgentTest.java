/*
 * Drives crawl blocks of a started server (SucoServer) against a small site served by TestSite,
 * then checks the files, logs, mail lists, archives and HTTP requests each crawl left behind. The
 * site is built once per class in start and closed in stop. Each test starts its own server, posts
 * a block form made by block, and uses run to wait for statistic lines in the per-host log before
 * asserting. The start page links p1.html, sub/s.html, pic.gif, bin.zip and a mailto address, and
 * only p1.html links on to deep.html.
 */
package suco;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class HttpAgentTest {
  /**
   * Shared by every test in the class, and nothing here clears its requests or authorizations
   * lists, so tests that count requests take the list size before they act.
   */
  static TestSite site;

  @BeforeAll
  static void start() throws Exception {
    Path root = Files.createTempDirectory("site");
    Files.writeString(root.resolve("index.html"), "<html><body><p>start page</p><a href=\"p1.html\">one</a>"
        + " <a href=\"sub/s.html\">sub</a> <img src=\"pic.gif\"> <a href=\"bin.zip\">zip</a>"
        + " <a href=\"mailto:boss@example.org\">mail</a></body></html>");
    Files.writeString(root.resolve("p1.html"), "<html><body><p>caf&#xe9; fish &amp; chips & the needle is here</p><a href=\"deep.html\">deep</a></body></html>");
    Files.writeString(root.resolve("deep.html"), "<html>deep page</html>");
    Files.createDirectories(root.resolve("sub"));
    Files.writeString(root.resolve("sub/s.html"), "<html>sub page</html>");
    // pic.gif begins with the GIF89a signature bytes; bin.zip is 3000 zero bytes, which the NoList
    // test keeps out of the store.
    Files.write(root.resolve("pic.gif"), new byte[] {'G', 'I', 'F', '8', '9', 'a', 0, 1});
    Files.write(root.resolve("bin.zip"), new byte[3000]);
    site = new TestSite(root, 80);
  }

  @AfterAll
  static void stop() {
    site.close();
  }

  /**
   * Builds the URL-encoded form of one crawl block, with ':' and '/' in the start URL and StoreDir
   * percent-encoded by hand. Callers add fields through more, which is appended last, or fill an
   * empty default such as Authorization= or NoList= with String.replace; this works because each
   * such key appears once in the template with no value.
   */
  static String block(SucoServer s, String url, String more) {
    return "URL=" + url.replace(":", "%3A").replace("/", "%2F") + "&StoreDir="
        + (s.dir + "/HTML/LocalWWW/*Host").replace("/", "%2F")
        + "&DirIndex=index.html&AllInOneDir=0&OnlyBelowPath=1&MaxFile=1M&Depth=2&HeaderOnly=0"
        + "&HostList=&ParseList=htm+html&YesList=&NoList=&Debug=1&Authorization=&SlowPage=0" + more;
  }

  /** Runs block n from its page and waits for the n-th statistic line of the host's log. */
  static String run(SucoServer s, int n, String form, String host, int lines) throws Exception {
    s.post("/suco/Block/" + n, form + "&Knopf=Run", null, null);
    Path log = s.dir.resolve("Logs/" + host + ".log");
    // Polls every 100 ms for up to 150 rounds, about 15 s. A split with limit -1 yields one more
    // piece than there are "Statistic:" markers, so length > lines means at least that many
    // markers: 1 waits for the first, 2 for a second appended by a repeat run, and 0 returns as
    // soon as the log exists.
    for (int i = 0; i < 150; i++) {
      if (Files.exists(log) && Files.readString(log).split("Statistic:", -1).length > lines) {
        return Files.readString(log);
      }
      Thread.sleep(100);
    }
    // On timeout the server's console goes into the failure message, so the cause shows in the
    // test report.
    throw new AssertionError("no statistic line\n" + s.console());
  }

  @Test
  void crawlStoresRewritesLogsAndSkipsUnchangedPages() throws Exception {
    try (SucoServer s = new SucoServer()) {
      String form = block(s, site.url() + "/", "").replace("Authorization=", "Authorization=user%3Apw");
      String log = run(s, 1, form, "127.0.0.1", 1);
      // The whole statistic line must match; the repeat run below expects the same line with its
      // fourth field 0 instead of 5.
      assertTrue(log.contains("Statistic: 6;5;3;5;0"), log);
      Path store = s.dir.resolve("HTML/LocalWWW/127.0.0.1");
      for (String f : new String[] {"p1.html", "sub/s.html", "pic.gif", "bin.zip"}) {
        assertTrue(Files.exists(store.resolve(f)), f);
      }
      // deep.html is two link steps from the start page, behind p1.html, and must not be stored
      // with Depth=2.
      assertFalse(Files.exists(store.resolve("deep.html")), "deeper than Depth");
      String index = Files.readString(store.resolve("index.html"));
      // Links in stored pages are rewritten to absolute paths under /LocalWWW/<host>/, with the
      // attribute names in upper case.
      assertTrue(index.contains("HREF=\"/LocalWWW/127.0.0.1/p1.html\"") && index.contains("SRC=\"/LocalWWW/127.0.0.1/pic.gif\""), index);
      assertTrue(s.get("/LocalWWW/127.0.0.1/p1.html").contains("the needle is here"));
      // Needs at least five recorded Authorization values, all equal to the single Basic value the
      // filled Authorization field produces.
      assertTrue(site.authorizations.size() >= 5 && site.authorizations.stream().allMatch("Basic dXNlcjpwdw=="::equals),
          site.authorizations.toString());
      assertTrue(Files.readString(s.dir.resolve("HTML/Mail/127.0.0.1.mail")).contains("boss@example.org"));
      assertTrue(s.get("/suco/Overview").contains("<td>4/4"));

      // The repeat run appends to the same log, so it must wait for a second statistic line;
      // waiting for 1 would return at once on the first run's line.
      String again = run(s, 1, form, "127.0.0.1", 2);
      assertTrue(again.contains("=1/4            127.0.0.1/p1.html") && again.contains("Statistic: 6;5;3;0;0"), again);
    }
  }

  @Test
  void listsAndAllInOneDirAreObeyed() throws Exception {
    try (SucoServer s = new SucoServer()) {
      String form = block(s, site.url() + "/", "").replace("NoList=", "NoList=zip").replace("AllInOneDir=0", "AllInOneDir=1");
      String log = run(s, 1, form, "127.0.0.1", 1);
      Path store = s.dir.resolve("HTML/LocalWWW/127.0.0.1");
      // With AllInOneDir=1 the page sub/s.html is stored flat in the host folder, with its '/'
      // replaced by '!'.
      assertTrue(Files.exists(store.resolve("sub!s.html")), log);
      assertFalse(Files.exists(store.resolve("bin.zip")), log);
    }
  }

  @Test
  void archiveTakesTheCrawl() throws Exception {
    try (SucoServer s = new SucoServer()) {
      run(s, 1, block(s, site.url() + "/", "&ArchiveName=crawl"), "127.0.0.1", 1);
      // The archive name joins ArchiveName, a dash and today's date formatted dd.MM.yy, then
      // ".zip".
      Path zip = s.dir.resolve("HTML/LocalWWW/127.0.0.1/crawl-" + new SimpleDateFormat("dd.MM.yy").format(new Date()) + ".zip");
      try (ZipFile z = new ZipFile(zip.toFile())) {
        assertTrue(z.stream().anyMatch(e -> e.getName().endsWith("p1.html")), zip.toString());
        assertEquals(5, z.size());
      }
      // The crawled pages go into the archive and are not left loose in the store.
      assertFalse(Files.exists(s.dir.resolve("HTML/LocalWWW/127.0.0.1/p1.html")));
    }
  }

  @Test
  void searchKeepsOnlyHitPagesWithATableOfContents() throws Exception {
    try (SucoServer s = new SucoServer()) {
      // %2C is a comma and + a space in form encoding, so the field holds a comma-separated list
      // whose last term is a twelve-word phrase.
      String terms = "needle" + "%2Cqq1%2Cqq2%2Cqq3%2Cqq4%2Cqq5%2Cqq6%2Cqq7%2Cqq8" // ten terms, one of twelve words
          + "%2Cw1+w2+w3+w4+w5+w6+w7+w8+w9+w10+w11+w12";
      run(s, 1, block(s, site.url() + "/", "&SearchFor=" + terms + "&SearchMark=%40%40"), "127.0.0.1", 1);
      Path store = s.dir.resolve("HTML/LocalWWW/127.0.0.1");
      // Kept hit pages get numbered names; p1.html, the only page holding "needle", becomes
      // 0001.html.
      String hit = Files.readString(store.resolve("0001.html"));
      // The "@@" mark (%40%40) follows the matched word, and "&amp;" from the source appears as a
      // plain "&".
      assertTrue(hit.contains("chips & the needle @@ is here"), hit);
      assertFalse(Files.exists(store.resolve("0002.html")));
      assertTrue(Files.readString(store.resolve("_TOC.html")).contains("0001"), "table of contents");
    }
  }

  @Test
  void emailConfirmSendsTheStatistic() throws Exception {
    GreenMail mail = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
    mail.start();
    try (SucoServer s = new SucoServer()) {
      run(s, 1, block(s, site.url() + "/", "&EmailConfirm=127.0.0.1+me%40example.org"), "127.0.0.1", 1);
      assertTrue(mail.waitForIncomingEmail(10000, 1));
      String body = GreenMailUtil.getBody(mail.getReceivedMessages()[0]);
      // The mail carries the same statistic line that the first test finds in the log.
      assertTrue(body.contains("Statistic: 6;5;3;5;0"), body);
      assertEquals("SurfCompanion news!", mail.getReceivedMessages()[0].getSubject().trim());
    } finally {
      mail.stop();
    }
  }

  @Test
  void uploadPutsNamedAndMatchingFiles() throws Exception {
    // UploadPW=up goes into suco.ini, and the Authorization field below carries the matching
    // HTTP_Upload:up pair.
    try (SucoServer s = new SucoServer("UploadPW=up")) {
      Path out = Files.createDirectories(s.dir.resolve("outbox"));
      Files.writeString(out.resolve("one.txt"), "first");
      Files.writeString(out.resolve("two.txt"), "second");
      Files.writeString(out.resolve("skip.dat"), "no");
      Files.createDirectories(s.dir.resolve("HTML/incoming"));
      String url = "http://localhost:" + s.port + "/incoming/";
      // The Upload field holds a glob and a named file separated by '+', which decodes to a space:
      // *.txt picks one.txt and two.txt, and skip.dat is sent only because it is named.
      String form = block(s, url, "&Upload=" + (out + "/*.txt").replace("/", "%2F") + "+" + (out + "/skip.dat").replace("/", "%2F"))
          .replace("Authorization=", "Authorization=HTTP_Upload%3Aup");
      run(s, 1, form, "localhost_" + s.port, 0);
      for (int i = 0; i < 50 && !Files.exists(s.dir.resolve("HTML/incoming/skip.dat")); i++) {
        Thread.sleep(100);
      }
      assertEquals("first", Files.readString(s.dir.resolve("HTML/incoming/one.txt")));
      assertEquals("second", Files.readString(s.dir.resolve("HTML/incoming/two.txt")));
      assertEquals("no", Files.readString(s.dir.resolve("HTML/incoming/skip.dat")));
    }
  }

  @Test
  void runAllPassesAsOftenAsTheGlobalsAllow() throws Exception {
    try (SucoServer s = new SucoServer()) {
      String store = "&StoreDir=" + (s.dir + "/HTML/LocalWWW/*Host").replace("/", "%2F");
      s.post("/suco/Block/1", block(s, site.url() + "/sub/s.html", "&Knopf=Store"), null, null);
      s.post("/suco/Block/2", block(s, site.url() + "/deep.html", "&Knopf=Store"), null, null);
      // Knopf=Store above saved both blocks without running them; with RunUntilTime=00:00, Run ALL
      // must not fetch anything within the 1.5 s that follow.
      s.post("/suco/Globals", "Knopf=Change&RunUntilTime=00:00" + store, null, null);
      int before = site.requests.size();
      s.post("/suco/Overview", "Knopf=Run+ALL", null, null);
      Thread.sleep(1500);
      assertEquals(before, site.requests.size(), "no pass after RunUntilTime");
      s.post("/suco/Globals", "Knopf=Change&RunMaxTimes=2&BlockDelay=1" + store, null, null);
      s.post("/suco/Overview", "Knopf=Run+ALL", null, null);
      // Waits up to 15 s until block 2's deep.html has been requested twice after the baseline.
      for (int i = 0; i < 150 && site.requests.subList(before, site.requests.size()).stream().filter("GET /deep.html"::equals).count() < 2; i++) {
        Thread.sleep(100);
      }
      Thread.sleep(2500); // time for a third pass, which must not come
      // Counting only entries after before keeps traffic from earlier tests on the shared site out
      // of the totals.
      long sub = site.requests.subList(before, site.requests.size()).stream().filter("GET /sub/s.html"::equals).count();
      long deep = site.requests.subList(before, site.requests.size()).stream().filter("GET /deep.html"::equals).count();
      assertEquals(2, sub, site.requests.toString());
      assertEquals(2, deep);
    }
  }

  @Test
  void runPeriodPlansTheNextStartAndRunsThen() throws Exception {
    // This server is stopped but never closed, so its directory with the stored block survives for
    // the restart below.
    SucoServer s = new SucoServer();
    s.post("/suco/Block/1", block(s, site.url() + "/deep.html", "&RunPeriod=1&Knopf=Store"), null, null);
    s.stop();
    int before = site.requests.size();
    SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
    // early is taken before the restart and late after it; the overview must show one of them,
    // which covers a minute boundary passing while the server starts.
    String early = hhmm.format(new Date(System.currentTimeMillis() + 60000));
    try (SucoServer again = new SucoServer(s.dir)) {
      assertTrue(again.console().contains("==>NEXT START:"), again.console());
      String late = hhmm.format(new Date(System.currentTimeMillis() + 60000));
      String overview = again.get("/suco/Overview");
      assertTrue(overview.contains(early) || overview.contains(late), overview);
      // Polls once a second for up to 80 s.
      for (int i = 0; i < 80 && !site.requests.subList(before, site.requests.size()).contains("GET /deep.html"); i++) {
        Thread.sleep(1000);
      }
      assertTrue(site.requests.subList(before, site.requests.size()).contains("GET /deep.html"));
      Thread.sleep(1000);
      assertTrue(again.console().contains("==>NEXT START (1):"), again.console());
    }
  }

  @Test
  void mainIndexMainWritesTheIndexPage() throws Exception {
    Path dir = Files.createTempDirectory("mi");
    Files.writeString(dir.resolve("MainIndex.db"), "# sites\nNews:\nwww.example.org Example site # new\n");
    // MainIndexMain runs in its own JVM, with the temporary directory as both its working
    // directory and its argument.
    SucoServer.java(dir, null, java.util.List.of("-cp", SucoServer.classes(), "remo.MainIndexMain", dir.toString()));
    String html = Files.readString(dir.resolve("MainIndex.html"));
    assertTrue(html.contains("<h2>News:"), html);
    assertTrue(html.contains("<a href=www.example.org/_DirIndex.html>www.example.org</a>") && html.contains("(Example site)"), html);
  }
}
