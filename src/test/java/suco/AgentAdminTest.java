package suco;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AgentAdminTest {
  static TestSite site;

  @BeforeAll
  static void start() throws Exception {
    Path root = Files.createTempDirectory("site");
    StringBuilder links = new StringBuilder("<html><body>");
    for (int i = 1; i <= 6; i++) {
      Files.writeString(root.resolve("p" + i + ".html"), "<html>page " + i + "</html>");
      links.append("<a href=\"p").append(i).append(".html\">").append(i).append("</a>\n");
    }
    Files.writeString(root.resolve("index.html"), links + "</body></html>");
    site = new TestSite(root, 80);
  }

  @AfterAll
  static void stop() {
    site.close();
  }

  /** The form of a block as the block page sends it back, with the given fields. */
  static String block(String url, String more) {
    return "URL=" + url.replace(":", "%3A").replace("/", "%2F") + "&StoreDir=HTML%2FLocalWWW%2F*Host"
        + "&DirIndex=index.html&AllInOneDir=0&OnlyBelowPath=1&MaxFile=1M&Depth=2&HeaderOnly=0"
        + "&HostList=&ParseList=htm+html&YesList=&NoList=&Debug=1&Authorization=&SlowPage=0" + more;
  }

  @Test
  void framesOfTheAgentPages() throws Exception {
    try (SucoServer s = new SucoServer()) {
      // Each pair is a page name and the path its Disp frame must load; the Top page must frame
      // Nav/<name> beside that path.
      String[][] pages = {{"Overview", "/suco/Overview"}, {"Globals", "/suco/Globals"},
          {"new_Entry", "/suco/Block/"}, {"Proxy", "/suco/Block/0"}};
      for (String[] p : pages) {
        String top = s.get("/suco/Top/" + p[0]);
        assertTrue(top.contains("<frame src=\"/suco/Nav/" + p[0] + "\" name=\"Nav\">"), top);
        assertTrue(top.contains("<frame src=\"" + p[1] + "\" name=\"Disp\">"), top);
      }
      assertTrue(s.get("/suco/Nav/Globals").contains("alt=\"*\"> <a href=\"/suco/Top/Globals\""));
      assertTrue(s.get("/suco/Disp/Overview").contains("<H1> Overview </H1>"));
      // A server with SucoPassWD set refuses agent pages without the Suco credentials, while the
      // outer server, left at the default none, asks for none.
      try (SucoServer locked = new SucoServer("SucoPassWD=agents")) {
        assertTrue(locked.get("/suco/Overview").startsWith("HTTP/1.0 401"));
        assertTrue(locked.get("/suco/Overview", "Suco", "agents").contains("/suco/Overview"));
      }
    }
  }

  @Test
  void globalsAreChangedStoredAndReadBackAfterARestart() throws Exception {
    // Not closed by try, because the test stops s itself and starts a second server on s.dir to
    // read back what Store wrote.
    SucoServer s = new SucoServer("Debug=2");
    String page = s.get("/suco/Globals");
    assertTrue(page.contains("name=\"Email\" size=40 value=\"suco@localhost\"") && page.contains("value=\"Store\""), page);
    // Change updates only the running values, which the page shows and GlobalsSay prints to the
    // console; Store later writes them so that a new server reads them.
    String changed = s.post("/suco/Globals", "Knopf=Change&Email=me%40here&StoreDir=HTML%2FLocalWWW%2F*Host&Depth=3", null, null);
    assertTrue(changed.contains("name=\"Email\" size=40 value=\"me@here\""), changed);
    assertTrue(changed.contains("\"Depth\" checked value=3"));
    String refresh = s.post("/suco/Overview", "Knopf=Refresh&Interval=5_sec", null, null);
    assertTrue(refresh.contains("URL=http://" + hostPort(s) + "/suco/Overview?Interval=5_sec\">"), refresh);
    s.get("/suco/GlobalsSay");
    assertTrue(s.console().contains("Email \t= me@here"), s.console());
    s.post("/suco/Globals", "Knopf=Store&Email=kept%40here&StoreDir=HTML%2FLocalWWW%2F*Host&Depth=3", null, null);
    s.stop();
    try (SucoServer again = new SucoServer(s.dir)) {
      assertTrue(again.get("/suco/Globals").contains("value=\"kept@here\""));
      assertTrue(again.post("/suco/Overview", "Knopf=Refresh&Interval=1_min", null, null)
          .contains("CONTENT=\"60; URL=http://" + hostPort(again) + "/suco"));
    }
  }

  static String hostPort(SucoServer s) throws Exception {
    // The host comes from the same getLocalHost().getHostName() call that suco uses for WWWhost,
    // which Localhost joins with the port.
    return java.net.InetAddress.getLocalHost().getHostName() + ":" + s.port;
  }

  @Test
  void blocksAreEditedStoredReadBackAndRun() throws Exception {
    SucoServer s = new SucoServer();
    String fresh = s.get("/suco/Block/");
    assertTrue(fresh.contains("action=/suco/Block/1>") && fresh.contains("name=\"Upload\""), fresh);
    String proxy = s.get("/suco/Block/0");
    assertTrue(proxy.contains("name=\"ProxyMode\"") && !proxy.contains("value=\"Run\""), proxy);
    // An empty StoreDir and MaxFile fall back to defaults: the absolute HTML/LocalWWW/localhost
    // under the server directory, and 1M. The ftp URL leaves out the HostList field.
    String changed = s.post("/suco/Block/1", "Knopf=Change&URL=ftp%3A%2F%2Flocalhost%2Fpub%2F&MaxFile=&StoreDir=", null, null);
    assertTrue(changed.contains("name=\"StoreDir\" size=40 value=\"" + s.dir + "/HTML/LocalWWW/localhost\""), changed);
    assertTrue(changed.contains("name=\"MaxFile\" size=40 value=\"1M\"") && !changed.contains("name=\"HostList\""));
    // Store writes Blocks.dat. The restarted server must report reading one block, list it in the
    // Overview and offer 2 as the next new block.
    s.post("/suco/Block/1", block(site.url() + "/", "&Knopf=Store"), null, null);
    assertTrue(Files.exists(s.dir.resolve("Blocks.dat")));
    s.stop();
    try (SucoServer again = new SucoServer(s.dir)) {
      assertTrue(again.console().contains("read 1 blocks"), again.console());
      assertTrue(again.get("/suco/Overview").contains("<font size=2>" + site.url() + "/</font>"));
      assertTrue(again.get("/suco/Block/").contains("action=/suco/Block/2>"));
      again.post("/suco/Block/1", block(site.url() + "/", "&Knopf=Run"), null, null);
      Path stored = again.dir.resolve("HTML/LocalWWW/127.0.0.1/p6.html");
      // Runs are asynchronous, so the test polls for p6.html up to 100 times at 100 ms, about 10
      // seconds; p6.html lies one link below the index, within depth 2.
      for (int i = 0; i < 100 && !Files.exists(stored); i++) {
        Thread.sleep(100);
      }
      assertTrue(Files.exists(stored), again.console());
    }
  }

  @Test
  void overviewRunsPausesKillsErasesAndChangesBlocks() throws Exception {
    try (SucoServer s = new SucoServer()) {
      // SlowPage=3000 makes block 1 slow enough to be seen running, paused, continued and killed.
      s.post("/suco/Block/1", block(site.url() + "/index.html", "&Knopf=Store").replace("SlowPage=0", "SlowPage=3000"), null, null);
      s.post("/suco/Block/2", block(site.url() + "/p1.html", "&Knopf=Store"), null, null);
      s.post("/suco/Block/3", block(site.url() + "/p2.html", "&Knopf=Store"), null, null);
      String ov = s.get("/suco/Overview");
      assertTrue(ov.contains("name=URL value=3>") && ov.contains("value=\"Run ALL\""), ov);

      s.post("/suco/Overview", "Knopf=Run&URL=1", null, null);
      Thread.sleep(1500);
      assertTrue(s.get("/suco/Overview").contains("caption align=top>1 running</caption>"));
      // Pause toggles: the first post pauses the run, the second continues it.
      assertTrue(s.post("/suco/Overview", "Knopf=Pause&URL=1", null, null).contains("<td>Pause"));
      assertTrue(s.post("/suco/Overview", "Knopf=Pause&URL=1", null, null).contains("<td>cont"));
      assertTrue(s.post("/suco/Overview", "Knopf=Kill&URL=1", null, null).contains("<td>killed"));
      Thread.sleep(500);
      assertFalse(s.get("/suco/Overview").contains("running</caption>"));

      String change = s.post("/suco/Overview", "Knopf=Change&URL=2", null, null);
      assertTrue(change.contains("action=/suco/Block/2>") && change.contains("value=\"" + site.url() + "/p1.html\""), change);

      // Block 25 is stored beyond the last block. After block 2 is erased, the listing must number
      // p2.html as 2 and p3.html as 3 and stop there, while block 0 keeps its Depth=1.
      s.post("/suco/Block/25", block(site.url() + "/p3.html", "&Knopf=Store"), null, null);
      s.post("/suco/Block/0", "Knopf=Change&Depth=1", null, null);
      String erased = s.post("/suco/Overview", "Knopf=Erase&URL=2", null, null);
      assertTrue(erased.contains("name=URL value=2>\n<td><font size=2>" + site.url() + "/p2.html")
          || erased.contains("name=URL value=2>\r\n<td><font size=2>" + site.url() + "/p2.html"), erased);
      assertTrue(erased.matches("(?s).*name=URL value=3>\r?\n<td><font size=2>" + site.url() + "/p3.html.*"), "block 25 moved up");
      assertFalse(erased.contains("name=URL value=4>"));
      assertTrue(s.get("/suco/Block/0").contains("\"Depth\" checked value=1"), "block 0 kept");

      s.post("/suco/Overview", "Knopf=Run+ALL", null, null);
      for (int i = 0; i < 100 && !Files.exists(s.dir.resolve("HTML/LocalWWW/127.0.0.1/p2.html")); i++) {
        Thread.sleep(100);
      }
      assertTrue(Files.exists(s.dir.resolve("HTML/LocalWWW/127.0.0.1/p2.html")), s.console());
    }
  }
}
