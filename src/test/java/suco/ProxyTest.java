/*
 * Uses a started server as an HTTP proxy: through sends a request line with an absolute URL, and
 * hits counts how often the shared TestSite saw a path. The tests check that fetched pages are
 * stored under HTML/LocalWWW/<host> and later served from there, how redirects and unreachable
 * hosts are answered, and what offline mode returns. They also check that a RemoteProxy setting,
 * or block 0 with ProxyMode=1, takes over the fetching.
 */
package suco;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ProxyTest {
  static TestSite site;

  @BeforeAll
  static void start() throws Exception {
    Path root = Files.createTempDirectory("site");
    Files.writeString(root.resolve("a.html"), "<html>page A</html>");
    Files.writeString(root.resolve("b.html"), "<html>page B</html>");
    Files.writeString(root.resolve("c.html"), "<html>page C</html>");
    Files.writeString(root.resolve("d.html"), "<html>page D</html>");
    site = new TestSite(root, 80);
  }

  @AfterAll
  static void stop() {
    site.close();
  }

  static String through(SucoServer s, String url) throws Exception {
    return s.send("GET " + url + " HTTP/1.0\r\n\r\n");
  }

  /**
   * Counts exact "GET <path>" entries over the whole run of the class, so a path requested by two
   * tests is counted for both.
   */
  static long hits(String path) {
    return site.requests.stream().filter(r -> r.equals("GET " + path)).count();
  }

  @Test
  void contactFetchesKeepsAndServesFromDisk() throws Exception {
    try (SucoServer s = new SucoServer()) {
      String first = through(s, site.url() + "/a.html");
      // The first answer passes on the site's own HTTP/1.1 status line and headers.
      assertTrue(first.startsWith("HTTP/1.1 200") && first.endsWith("<html>page A</html>"), first);
      assertTrue(first.contains("Content-Type: text/html"));
      assertEquals("<html>page A</html>", Files.readString(s.dir.resolve("HTML/LocalWWW/127.0.0.1/a.html")));
      String again = through(s, site.url() + "/a.html");
      // The second answer comes from the stored file, with the server's own HTTP/1.0 status line
      // and Content-Length 19, the length of "<html>page A</html>".
      assertTrue(again.startsWith("HTTP/1.0 200") && again.contains("Content-Length: 19\r\n"), again);
      assertTrue(again.endsWith("\r\n\r\n<html>page A</html>"));
      // A single site request in total shows that the second answer came from disk.
      assertEquals(1, hits("/a.html"));

      String moved = through(s, site.url() + "/moved/b.html");
      assertTrue(moved.startsWith("HTTP/1.1 200") && moved.endsWith("<html>page B</html>"), moved);
      String chain = through(s, site.url() + "/moved/moved/moved/moved/b.html");
      assertTrue(chain.startsWith("HTTP/1.1 200") && chain.endsWith("<html>page B</html>"), "the last of five redirects: " + chain);
      String relative = through(s, site.url() + "/relative/b.html");
      // The test expects 502 with the MalformedURLException text when a redirect gives a relative
      // location.
      assertTrue(relative.startsWith("HTTP/1.0 502") && relative.contains("Bad Gateway MalformedURLException /b.html"), relative);

      // freePort closes its probe socket, so nothing listens on this port and the fetch must fail.
      String down = "http://127.0.0.1:" + SucoServer.freePort() + "/down.html";
      assertTrue(through(s, down).startsWith("HTTP/1.0 502"));

      // Switches to offline mode through the Admin page, using the Admin/admin credentials.
      s.get("/Admin/setModes/OnlineMode/0", "Admin", "admin");
      // Offline, the earlier failed fetch must not have left a stored file, so the answer is 204
      // instead of an empty page.
      assertTrue(through(s, down).startsWith("HTTP/1.0 204"), "no empty page kept from the failed fetch");
      assertTrue(through(s, site.url() + "/offline.html").startsWith("HTTP/1.0 204"));
      assertEquals(0, hits("/offline.html"));
      assertTrue(through(s, site.url() + "/a.html").endsWith("page A</html>"), "kept pages stay");
      // A request for the machine's own host name is answered with the server's homepage.
      String own = through(s, "http://" + java.net.InetAddress.getLocalHost().getHostName() + "/index.html");
      assertTrue(own.contains("<H1>SurfCompanion</H1>"), "its own host is served, not proxied: " + own);
    }
  }

  @Test
  void remoteProxyIsAskedWhenSet() throws Exception {
    // Resources close in reverse order, so s stops before upstream.
    try (SucoServer upstream = new SucoServer();
        SucoServer s = new SucoServer("RemoteProxy=localhost:" + upstream.port)) {
      String r = through(s, site.url() + "/d.html");
      assertTrue(r.endsWith("<html>page D</html>"), r);
      // The page lands in the upstream server's store, which shows s forwarded the request.
      assertTrue(Files.exists(upstream.dir.resolve("HTML/LocalWWW/127.0.0.1/d.html")), "fetched by the upstream proxy");
      // A form POST is forwarded too; the site records its method, path and body.
      s.send("POST " + site.url() + "/form HTTP/1.0\r\nContent-Type: application/x-www-form-urlencoded\r\n"
          + "Content-Length: 5\r\n\r\nq=a+b");
      assertTrue(site.requests.contains("POST /form q=a+b"), site.requests.toString());
    }
  }

  @Test
  void proxyModeOneServesTheStoreAndFetchesByBlockZero() throws Exception {
    try (SucoServer s = new SucoServer()) {
      s.post("/suco/Block/0", "Knopf=Change&ProxyMode=1&Depth=0", null, null);
      Files.createDirectories(s.dir.resolve("HTML/LocalWWW/127.0.0.1"));
      // A file put into the store by hand must be served without asking the site.
      Files.writeString(s.dir.resolve("HTML/LocalWWW/127.0.0.1/kept.html"), "<html>kept</html>");
      String kept = through(s, site.url() + "/kept.html");
      assertTrue(kept.startsWith("HTTP/1.0 200") && kept.endsWith("<html>kept</html>"), kept);
      String fetched = through(s, site.url() + "/c.html");
      assertTrue(fetched.endsWith("<html>page C</html>"), fetched + s.console());
      // The console line for c.html shows that block 0 did the fetch.
      assertTrue(s.console().contains("127.0.0.1/c.html text/html"), "block 0 fetched it");
    }
  }
}
