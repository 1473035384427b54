/*
 * Runs news blocks of a started server against a local NNTP server on port 119. group creates a
 * newsgroup named after the current time and posts two articles to it over raw NNTP, so every test
 * in the class sees exactly those two. run posts a block form and returns only the log text that
 * run appended, once it reports articles or groups.
 */
package suco;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Against Debian's inn2 on port 119, started by .ci/news-server.sh. */
class NewsAgentTest {
  /**
   * The millisecond suffix gives each test run its own group, so articles from earlier runs never
   * count.
   */
  static final String GROUP = "local.t" + System.currentTimeMillis();

  @BeforeAll
  static void group() throws Exception {
    Process p = new ProcessBuilder("su", "news", "-s", "/bin/sh", "-c",
        "/usr/lib/news/bin/ctlinnd newgroup " + GROUP + " y").inheritIO().start();
    assertEquals(0, p.waitFor());
    // The subject contains a CRLF, so the first article gets an extra Content-Transfer-Encoding:
    // quoted-printable header. Under that encoding the second article's "x=10." would read as an
    // escape, so the pair shows whether the header carries over from one article to the next.
    post("First article\r\nContent-Transfer-Encoding: quoted-printable", "The needle is in here.");
    post("Second article", "Nothing to find, x=10.");
  }

  static void post(String subject, String body) throws Exception {
    try (Socket s = new Socket("127.0.0.1", 119);
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
        PrintWriter out = new PrintWriter(s.getOutputStream())) {
      // NNTP exchange: greeting 200, 340 after POST, then headers, a blank line, the body and a
      // lone "." line, answered by 240 when the article is accepted.
      assertTrue(in.readLine().startsWith("200"));
      out.print("POST\r\n");
      out.flush();
      assertTrue(in.readLine().startsWith("340"));
      out.print("From: tester@example.org\r\nNewsgroups: " + GROUP + "\r\nSubject: " + subject + "\r\n\r\n" + body + "\r\n.\r\n");
      out.flush();
      String r = in.readLine();
      assertTrue(r.startsWith("240"), r);
    }
  }

  static String run(SucoServer s, String url, String more) throws Exception {
    String form = "URL=" + url.replace(":", "%3A").replace("/", "%2F") + "&StoreDir="
        + (s.dir + "/HTML/LocalWWW/*Host").replace("/", "%2F") + "&MaxFile=1M&Debug=1&SlowPage=0" + more + "&Knopf=Run";
    Path log = s.dir.resolve("Logs/127.0.0.1.log");
    int before = Files.exists(log) ? Files.readString(log).length() : 0;
    s.post("/suco/Block/1", form, null, null);
    for (int i = 0; i < 100; i++) {
      // Up to 10 s. (?s) lets .* span lines, matching "Articles!" for a group or "groups." for a
      // whole server.
      if (Files.exists(log) && Files.readString(log).substring(before).matches("(?s).*(Articles!|groups\\.).*")) {
        return Files.readString(log).substring(before);
      }
      Thread.sleep(100);
    }
    throw new AssertionError(s.console());
  }

  @Test
  void groupArticlesAreStoredWithATableOfContents() throws Exception {
    try (SucoServer s = new SucoServer()) {
      assertTrue(run(s, "news://127.0.0.1/" + GROUP, "").contains(GROUP + " Updated successfully 2 Articles!"));
      Path dir = s.dir.resolve("HTML/LocalWWW/127.0.0.1/127.0.0.1/" + GROUP);
      assertTrue(Files.readString(dir.resolve("0001.html")).contains("<h3>First article</h3>"));
      assertTrue(Files.readString(dir.resolve("0002.html")).contains("Nothing to find, x=10."), "no header of the first");
      String toc = Files.readString(dir.resolve("_TOC.html"));
      assertTrue(toc.contains("<a href=0002.html target=MASTER>0002</a> Second article"), toc);
      assertTrue(Files.readString(dir.resolve("index.html")).contains("<FRAME SRC=\"_TOC.html\""));

      // An unknown group still logs a result with 0 articles, and the news server's 411 answer
      // appears on the console.
      assertTrue(run(s, "news://127.0.0.1/no.such.group", "").contains("no.such.group Updated successfully 0 Articles!"));
      assertTrue(s.console().contains("411 No such group"));
    }
  }

  @Test
  void searchKeepsOnlyHitArticles() throws Exception {
    try (SucoServer s = new SucoServer()) {
      run(s, "news://127.0.0.1/" + GROUP, "&SearchFor=needle&SearchMark=%40%40");
      Path dir = s.dir.resolve("HTML/LocalWWW/127.0.0.1/127.0.0.1/" + GROUP);
      assertTrue(Files.readString(dir.resolve("0001.html")).contains("needle @@"));
      assertFalse(Files.exists(dir.resolve("0002.html")));
    }
  }

  @Test
  void groupListOfTheServer() throws Exception {
    try (SucoServer s = new SucoServer()) {
      // A URL with no group fetches the server's group list into GroupsAvailable.txt.
      assertTrue(run(s, "news://127.0.0.1/", "").contains("127.0.0.1 retrieved all available groups."));
      String groups = Files.readString(s.dir.resolve("HTML/LocalWWW/127.0.0.1/127.0.0.1/GroupsAvailable.txt"));
      assertTrue(groups.contains(GROUP), groups);
    }
  }
}
