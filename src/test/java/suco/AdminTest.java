/*
 * Checks the administration pages of one server, started with AdminPassWD=geheim and shared by all
 * tests, plus fresh servers for exit and restart. Requests are HTTP/1.0 with Basic credentials;
 * admin sends the right ones, and the tests read back status lines and HTML fragments.
 * onlineModeIsSet sets the mode back to 1, so the shared server ends in the mode it began with.
 */
package suco;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.time.LocalTime;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AdminTest {
  static SucoServer s;

  @BeforeAll
  static void start() throws Exception {
    s = new SucoServer("AdminPassWD=geheim");
  }

  @AfterAll
  static void stop() throws Exception {
    s.close();
  }

  String admin(String path) throws Exception {
    return s.get(path, "Admin", "geheim");
  }

  @Test
  void statisticNeedsTheAdminPassword() throws Exception {
    String r = admin("/Admin/Statistic");
    assertTrue(r.contains("Administration and Statistic"), r);
    for (String field : new String[] {"Requests", "active Threads", "Maximum Threads", "User error",
        "Server error", "Free memory", "Age Index", "Restart at", "OnlineMode", "IxvaNo"}) {
      assertTrue(r.contains("<b>" + field + "</b>"), field);
    }
    assertTrue(admin("/Admin").contains("Administration and Statistic"));
    // A wrong password and a request without credentials both get 401, and the refused page must
    // not contain the statistic.
    String bad = s.get("/Admin/Statistic", "Admin", "wrong");
    assertTrue(bad.startsWith("HTTP/1.0 401") && !bad.contains("Statistic"), bad);
    assertTrue(s.get("/Admin/Statistic").startsWith("HTTP/1.0 401"));
  }

  @Test
  void frameset() throws Exception {
    String top = admin("/Admin/Frame/Top/Statistic");
    assertTrue(top.contains("<frame src=\"/Admin/Frame/Nav/Statistic\" name=\"Nav\""), top);
    assertTrue(admin("/Admin/Frame/Nav/Statistic").contains("href=\"/Admin/Frame/Top/Logfiles\""));
    assertTrue(admin("/Admin/Frame/Disp/Statistic").contains("<H1> Statistic </H1>"));
  }

  @Test
  void onlineModeIsSet() throws Exception {
    // setModes answers 204 No content, so a browser stays on its page; the new value shows in the
    // statistic as "= 0".
    assertTrue(admin("/Admin/setModes/OnlineMode/0").startsWith("HTTP/1.0 204 No content\r\n"));
    assertTrue(admin("/Admin/Statistic").contains("<b>OnlineMode</b>= 0"));
    admin("/Admin/setModes/OnlineMode/1");
    assertTrue(admin("/Admin/Statistic").contains("<b>OnlineMode</b>= 1"));
  }

  @Test
  void logsAreListedShownAndServed() throws Exception {
    s.get("/index.html");
    admin("/Admin/Flush");
    Thread.sleep(300); // the answer comes before the log is flushed
    String list = admin("/Admin/Logs");
    // Takes the first log name linked from the listing. When no link matches, replaceAll returns
    // the whole page, and the next assertion fails and prints it.
    String day = list.replaceAll("(?s).*?href=/Admin/Logs/(\\d[0-9A-Za-z-]*\\.log)>.*", "$1");
    assertTrue(day.matches("\\d+-\\w+-\\d+\\.log"), list);
    String view = admin("/Admin/Logs/" + day);
    assertTrue(view.contains("\"GET /index.html HTTP/1.0\" 200"), view);
    assertTrue(admin("/Admin/LogVerz").contains("<input type=checkbox name=\"Datei\" value=\"" + day + "\">"));
    String see = s.post("/Admin/LogDienst", "Datei=" + day + "&Knopf=See", "Admin", "geheim");
    assertTrue(see.contains("GET /index.html"), see);
    String dl = s.post("/Admin/LogDienst", "Datei=" + day + "&Knopf=Download", "Admin", "geheim");
    assertTrue(dl.contains("Content-Type: application/octet-stream") && dl.contains("GET /index.html"), dl);
    // Compress writes Logs/Compressed.zip, which the Delete request then removes; its page must
    // show 1.
    s.post("/Admin/LogDienst", "Datei=" + day + "&Knopf=Compress", "Admin", "geheim");
    assertTrue(Files.size(s.dir.resolve("Logs/Compressed.zip")) > 0);
    String del = s.post("/Admin/LogDienst", "Datei=Compressed.zip&Knopf=Delete", "Admin", "geheim");
    assertTrue(del.contains("<H3> 1 </H3>"), del);
    assertFalse(Files.exists(s.dir.resolve("Logs/Compressed.zip")));
  }

  @Test
  void headerServiceAndAHangingThread() throws Exception {
    String h = s.send("GET /Service/Header HTTP/1.0\r\n" + SucoServer.auth("Header", "Header") + "\r\n");
    assertTrue(h.contains("Header Infos"), h);
    assertTrue(s.get("/Service/Header").startsWith("HTTP/1.0 401"));
    // The Haenger request does not return. A daemon thread keeps it from blocking the test or the
    // JVM exit, and a later request must still be answered 200.
    Thread hang = new Thread(() -> {
      try {
        s.get("/Service/Haenger");
      } catch (Exception e) {
        // ends with the server
      }
    });
    hang.setDaemon(true);
    hang.start();
    Thread.sleep(300);
    assertTrue(s.get("/index.html").startsWith("HTTP/1.0 200"));
    assertTrue(hang.isAlive());
  }

  @Test
  void exitEndsWithZeroAndRestartWithOne() throws Exception {
    // Exit and Restart end the server process, so each gets its own server with the default
    // password admin; Exit must end with code 0 and Restart with 1.
    try (SucoServer t = new SucoServer()) {
      assertTrue(t.get("/Admin/Exit", "Admin", "admin").contains("Exit"));
      assertTrue(t.process().waitFor(10, TimeUnit.SECONDS));
      assertEquals(0, t.process().exitValue());
    }
    try (SucoServer t = new SucoServer()) {
      assertTrue(t.get("/Admin/Restart", "Admin", "admin").contains("SERVER RESTART"));
      assertTrue(t.process().waitFor(10, TimeUnit.SECONDS));
      assertEquals(1, t.process().exitValue());
    }
  }

  @Test
  void autoRestartEndsWithOneAtItsTime() throws Exception {
    // 75 seconds ahead, rounded down to the minute, is 16 to 75 seconds away: from 10:00:50 it
    // gives 10:02, 70 seconds on; from 10:00:10 it gives 10:01, 50 seconds on. The 150 second wait
    // covers both.
    LocalTime at = LocalTime.now().plusSeconds(75).withSecond(0);
    // All seven weekdays are listed, so the restart fires on whatever day the test runs.
    String when = String.format("weekday(1,2,3,4,5,6,7) at(%02d:%02d)", at.getHour(), at.getMinute());
    try (SucoServer t = new SucoServer("AutoRestart=" + when)) {
      assertFalse(t.get("/Admin/Statistic", "Admin", "admin").contains("<b>Restart at</b>= never"));
      assertTrue(t.process().waitFor(150, TimeUnit.SECONDS), t.console());
      assertEquals(1, t.process().exitValue());
    }
  }
}
