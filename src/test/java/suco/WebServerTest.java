/*
 * Checks the web server end to end over raw HTTP/1.0 requests. start creates one SucoServer for
 * all tests and lays out documents, a description file, a subfolder with an index page and a
 * CD-Rom folder in its directory. Each test sends requests through get, send or post and reads the
 * status line, headers and body; stop closes the server. Where the server writes after answering,
 * tests sleep or call /Admin/Flush before reading Logs or lager.dat. The download counter test
 * starts servers of its own, so its restart leaves the shared one alone.
 */
package suco;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class WebServerTest {
  /**
   * Shared by every test, so a test that moves or changes server files must put them back for the
   * others.
   */
  static SucoServer s;

  @BeforeAll
  static void start() throws Exception {
    // The upload password, which the PUT test sends with the user HTTP_Upload.
    s = new SucoServer("UploadPW=secret");
    Path docs = Files.createDirectories(s.dir.resolve("HTML/docs"));
    Files.writeString(docs.resolve("a.txt"), "hello world text\n");
    Files.writeString(docs.resolve("fox.html"), "<html><body>\n<p>The quick brown fox</p>\n</body></html>\n");
    // Titel: gives the listing title; the other line gives the text shown beside a.txt.
    Files.writeString(docs.resolve("_DirDescription.txt"), "Titel: Our docs\na.txt A plain text\n");
    Files.createDirectories(s.dir.resolve("HTML/sub"));
    Files.writeString(s.dir.resolve("HTML/sub/index.html"), "<html>sub index</html>");
    Files.createDirectories(s.dir.resolve("CD-Rom"));
    Files.writeString(s.dir.resolve("CD-Rom/c.txt"), "from the cd");
  }

  @AfterAll
  static void stop() throws Exception {
    s.close();
  }

  @Test
  void getAndHeadOfAFile() throws Exception {
    String r = s.get("/docs/a.txt");
    assertTrue(r.startsWith("HTTP/1.0 200"), r);
    assertTrue(r.contains("Content-Type: text/plain\r\n"));
    // "hello world text" is 16 characters, and the newline makes 17.
    assertTrue(r.contains("Content-Length: 17\r\n"));
    assertTrue(r.endsWith("\r\n\r\nhello world text\n"));
    String h = s.send("HEAD /docs/fox.html HTTP/1.0\r\n\r\n");
    // HEAD must report the length a GET would send, 13 + 27 + 15 = 55 bytes for the three lines,
    // and must stop after the blank line.
    assertTrue(h.startsWith("HTTP/1.0 200") && h.contains("Content-Type: text/html") && h.contains("Content-Length: 55\r\n"), h);
    assertTrue(h.endsWith("\r\n\r\n"), h);
  }

  @Test
  void directoryListingOrItsIndex() throws Exception {
    // docs has no index.html, so the trailing slash gives a generated listing, with icons taken
    // from /Cache.
    String r = s.get("/docs/");
    assertTrue(r.contains("<TITLE> Our docs </TITLE>"), r);
    assertTrue(r.contains("<a href=\"/docs/a.txt\">a.txt</a>"), r);
    assertTrue(r.contains("A plain text"), r);
    assertTrue(r.contains("/Cache/text.gif"));
    // Without a trailing slash, a folder that holds index.html shows that page.
    assertTrue(s.get("/sub").contains("sub index"));
  }

  @Test
  void markedWord() throws Exception {
    String r = s.get("/docs/fox.html?mark=fox");
    // The marked word gets a red font and an anchor named after it, so the page can be opened at
    // the hit.
    assertTrue(r.contains("brown <font color=red><a name=fox>fox</a></font></p>"), r);
  }

  @Test
  void cdRomAndCache() throws Exception {
    // CD-Rom lies beside HTML, not inside it, yet it is served under its own path. The /Cache
    // images need no setup here.
    assertTrue(s.get("/CD-Rom/c.txt").endsWith("from the cd"));
    String c = s.get("/Cache/dir.gif");
    assertTrue(c.startsWith("HTTP/1.0 200") && c.contains("Content-Type: image/gif"), c);
  }

  @Test
  void errors() throws Exception {
    // A path containing .. is refused with 403 rather than resolved. A missing file gives 404, and
    // an unknown method gives 501.
    assertTrue(s.get("/docs/../index.html").startsWith("HTTP/1.0 403"));
    assertTrue(s.get("/missing.html").startsWith("HTTP/1.0 404"));
    assertTrue(s.send("DELETE /index.html HTTP/1.0\r\n\r\n").startsWith("HTTP/1.0 501"));
    // A client that connects and leaves without sending a request line must not make the server
    // print an exception. The sleep gives the server's thread time to see the close first.
    new java.net.Socket("localhost", s.port).close(); // closed before the request line
    Thread.sleep(300);
    assertFalse(s.console().contains("Exception in ServerThread"), s.console());
  }

  @Test
  void putStoresTheBody() throws Exception {
    // Content-Length 8 fits each body sent with it: "put body", "second!!" and "bad body".
    String put = "PUT /new.txt HTTP/1.0\r\nContent-Length: 8\r\n";
    // The first PUT creates the file (201) and the second replaces it (200). A wrong password gets
    // 401 with a Basic challenge and leaves the file as it was.
    assertTrue(s.send(put + SucoServer.auth("HTTP_Upload", "secret") + "\r\nput body").startsWith("HTTP/1.0 201"));
    assertEquals("put body", Files.readString(s.dir.resolve("HTML/new.txt")));
    assertTrue(s.send(put + SucoServer.auth("HTTP_Upload", "secret") + "\r\nsecond!!").startsWith("HTTP/1.0 200"));
    String bad = s.send(put + SucoServer.auth("HTTP_Upload", "wrong") + "\r\nbad body");
    assertTrue(bad.startsWith("HTTP/1.0 401") && bad.contains("WWW-Authenticate: Basic"), bad);
    assertEquals("second!!", Files.readString(s.dir.resolve("HTML/new.txt")));
    // The body comes in two writes 300 ms apart, "first" (5 bytes) and "+3+" (3 bytes). The server
    // must keep reading until it has the 8 bytes of Content-Length.
    try (java.net.Socket parts = new java.net.Socket("localhost", s.port)) { // a body in two parts
      parts.getOutputStream().write((put + SucoServer.auth("HTTP_Upload", "secret") + "\r\nfirst").getBytes());
      parts.getOutputStream().flush();
      Thread.sleep(300);
      parts.getOutputStream().write("+3+".getBytes());
      assertTrue(new String(parts.getInputStream().readAllBytes()).startsWith("HTTP/1.0 200"));
    }
    assertEquals("first+3+", Files.readString(s.dir.resolve("HTML/new.txt")));
  }

  @Test
  void requestsAreLogged() throws Exception {
    s.get("/docs/a.txt?logged");
    // Flush needs the admin login.
    s.get("/Admin/Flush", "Admin", "admin");
    Thread.sleep(300); // the answer comes before the log is flushed
    try (var logs = Files.list(s.dir.resolve("Logs"))) {
      // The day log is picked out by its name pattern, digits-word-digits.log.
      Path day = logs.filter(p -> p.toString().matches(".*/\\d+-\\w+-\\d+\\.log")).findFirst().get();
      // The entry must quote the request line with its query and give status 200 and the 17 bytes
      // sent.
      assertTrue(Files.readString(day).contains("\"GET /docs/a.txt?logged HTTP/1.0\" 200 17"));
    }
  }

  @Test
  void userContactFormIsEchoedAndStored() throws Exception {
    // %40 must be decoded to @, both in the echoed page and in UserContact.log.
    String r = s.post("/Formservice/UserContact", "Name=Tom&Email=t%40x.de", null, null);
    assertTrue(r.contains("<b>Email</b>= t@x.de"), r);
    Path log = s.dir.resolve("Logs/UserContact.log");
    assertTrue(Files.readString(log).contains("Email: t@x.de"));
    long size = Files.size(log);
    // An empty Email field is reported and nothing is appended, so the log keeps its size.
    assertTrue(s.post("/Formservice/UserContact", "Name=Tom&Email=", null, null).contains("1 fields found empty"));
    assertEquals(size, Files.size(log));
    // With Logs moved away the entry cannot be written, and the answer must say so instead of
    // confirming storage. finally puts Logs back for the other tests.
    Files.move(s.dir.resolve("Logs"), s.dir.resolve("Logs.gone"));
    try {
      String lost = s.post("/Formservice/UserContact", "Name=Tom&Email=t%40x.de", null, null);
      assertTrue(lost.contains("could not be stored") && !lost.contains("is stored"), lost);
    } finally {
      Files.move(s.dir.resolve("Logs.gone"), s.dir.resolve("Logs"));
    }
  }

  @Test
  void mirrorEchoesTheForm() throws Exception {
    // + must decode to a blank, and %26 to an & that stays inside the note value instead of
    // splitting the form.
    String r = s.post("/Formservice/Mirror", "color=blue+sky&note=salt+%26+pepper", null, null);
    assertTrue(r.contains("<b>color</b>= blue sky"), r);
    assertTrue(r.contains("<b>note</b>= salt & pepper"), r);
  }

  @Test
  void downloadCounterSurvivesARestart() throws Exception {
    // A fresh server of its own, so its lager.dat starts without counts.
    try (SucoServer t = new SucoServer()) {
      Files.createDirectories(t.dir.resolve("HTML/Download"));
      Files.writeString(t.dir.resolve("HTML/Download/one.txt"), "one");
      Files.writeString(t.dir.resolve("HTML/Download/_DirDescription.txt"), "Titel: Downloads\n*t Text files\n");
      String first = t.get("/Download");
      // Before any download the counter icon is LED0. The *t line of the description is expected
      // to yield the Text files row.
      assertTrue(first.contains("/Cache/LED0.gif") && first.contains("<TD>Text files"), first);
      t.get("/Download/one.txt");
      t.get("/Download/one.txt");
      Thread.sleep(300); // the counter goes up after the file is sent
      t.get("/Admin/Flush", "Admin", "admin");
      Path lager = t.dir.resolve("lager.dat");
      // Waits up to 50 × 100 ms = 5 s for lager.dat to exist with content.
      for (int i = 0; i < 50 && !(Files.exists(lager) && Files.size(lager) > 0); i++) {
        Thread.sleep(100);
      }
      Thread.sleep(300); // written after the answer
      t.stop();
      // A new server on the same directory must read the stored count, so the two downloads show
      // as LED2.
      try (SucoServer again = new SucoServer(t.dir)) {
        String list = again.get("/Download");
        assertTrue(list.contains("<img src=/Cache/LED2.gif>"), list + again.console());
      }
    }
  }
}
