/*
 * Starts each command-line tool in its own JVM and checks the tool's output or the files it leaves
 * behind. All runs share one temporary folder, which layout fills before any test with a copy of
 * run/suco.ini and an empty HTML folder. Both tool overloads build the java command and run it
 * through SucoServer. Files a tool writes, such as Logs or lager.dat, stay in the folder for the
 * rest of the run. The mail test points the child JVM's name lookup at a hosts file, so that a
 * local GreenMail server stands in for the mail host.
 */
package suco;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The command-line tools, each started as the README says: java -cp classes <class> in run/. */
class ToolsTest {
  /**
   * Set once by layout and handed to every tool run.
   */
  static Path dir;

  @BeforeAll
  static void layout() throws Exception {
    dir = Files.createTempDirectory("tools");
    Files.copy(Paths.get("run/suco.ini"), dir.resolve("suco.ini"));
    Files.createDirectories(dir.resolve("HTML"));
  }

  static String tool(List<String> jvm, String cls, String... args) throws Exception {
    // JVM options must come before -cp and the class name, because anything after the class name
    // reaches the tool's main as an argument.
    List<String> cmd = new ArrayList<>(jvm);
    cmd.addAll(List.of("-cp", SucoServer.classes(), cls));
    cmd.addAll(Arrays.asList(args));
    return SucoServer.java(dir, null, cmd);
  }


  /**
   * Shorthand for a run with no JVM options.
   */
  static String tool(String cls, String... args) throws Exception {
    return tool(List.of(), cls, args);
  }

  @Test
  void checkDateParsesOrSaysWhy() throws Exception {
    String ok = tool("remo.CheckDateMain", "24.12.98, 10:30:00");
    // The two-digit year 98 must come back as 1998 in the four-digit form.
    assertTrue(ok.contains("1000000000000 = 09.09.2001") && ok.contains("24.12.1998, 10:30:00"), ok);
    // Text that is not a date must be answered with the pattern it failed to match.
    assertTrue(tool("remo.CheckDateMain", "nonsense").contains("nonsense Illegal Time for dd.MM.y, HH:mm:ss"));
  }

  @Test
  void zeitStartGivesTheNextTime() throws Exception {
    // Every weekday at 23:59 makes the next time 11:59 PM on whatever day the test runs.
    String out = tool("www.ZeitStartMain", "weekday(1,2,3,4,5,6,7)", "at(23:59)");
    assertTrue(out.contains("==>NEXT TIME at:") && out.contains("mit Debug=0"), out);
    // (?s) lets .* cross line breaks, while [^\n]* keeps the time on the Next Time line itself.
    assertTrue(out.matches("(?s).*==>Next Time: [^\\n]*11:59:00 PM.*"), out);
    // Weekday 8 lies outside 1 to 7 and must be refused.
    assertTrue(tool("www.ZeitStartMain", "weekday(8)", "at(10:00)").contains("==>Error"));
    // A plain number instead of rules must be echoed as the timing and must still yield a next
    // time.
    String minutes = tool("www.ZeitStartMain", "5");
    assertTrue(minutes.contains("Timing was: 5") && minutes.contains("==>Next Time:"), minutes);
  }

  @Test
  void logfileMainAppendsTwoLines() throws Exception {
    tool("www.LogfileMain");
    // The log's file name is not fixed here, so the first entry in Logs is read. layout creates no
    // Logs folder, so the tool itself must have made it.
    try (Stream<Path> logs = Files.list(dir.resolve("Logs"))) {
      String log = Files.readString(logs.findFirst().get());
      assertTrue(log.contains("Tom ist doof") && log.contains("Lino hat 'nen dicken Zahn"), log);
    }
  }

  @Test
  void pagesOnTheConsole() throws Exception {
    String frame = tool("www.dFrameMain", "Statistic");
    assertTrue(frame.contains("<frame src=\"/Admin/Frame/Nav/Statistic\"") && frame.contains("/Admin/Frame/Top/Logfiles"), frame);
    assertTrue(tool("www.SearchAdminMain").contains("SearchEngine Administration"));
    assertTrue(tool("remo.GlobalEingabeMain").contains("<FORM method=POST action=/suco/Globals>"));
    assertTrue(tool("remo.OverviewMain").contains("<FORM method=POST action=/suco/Overview>"));
  }

  @Test
  void persistentCountsOn() throws Exception {
    // With argument 4, the output must show 5 after Reading... followed by the stored record, and
    // lager.dat must appear in the folder.
    String out = tool("www.Persistent", "4");
    assertTrue(out.contains("Reading...\n5\n==> Mustermann Beispiel"), out);
    assertTrue(Files.exists(dir.resolve("lager.dat")));
  }

  @Test
  void unicodeEscapes() throws Exception {
    assertTrue(tool("remo.Unicode", "\\x41\\u00e4B").contains("UnicodeWert: A\u00e4B"));
    assertTrue(tool("remo.Unicode", "\\xZZ").contains("Unicode ERROR!"));
  }

  @Test
  void smtpClientMainDeliversTheTestMail() throws Exception {
    Path hosts = dir.resolve("hosts");
    Files.writeString(hosts, "127.0.0.1 smtp.mail.example localhost " + java.net.InetAddress.getLocalHost().getHostName() + "\n");
    GreenMail mail = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
    mail.start();
    try {
      String out = tool(List.of("-Djdk.net.hosts.file=" + hosts), "remo.SMTPClientMain");
      assertTrue(mail.waitForIncomingEmail(10000, 2), out); // one RCPT TO for each of the two
      // Both recipients receive the same message, so checking the first one received is enough.
      assertEquals("eMail vom SurfCompanion.", mail.getReceivedMessages()[0].getSubject().trim());
      assertTrue(GreenMailUtil.getBody(mail.getReceivedMessages()[0]).contains("vom SurfCompanion SMTPClient!"));
    } finally {
      mail.stop();
    }
    // Rewritten without the mail host, which then no longer resolves, so the tool must report it
    // as unknown.
    Files.writeString(hosts, "127.0.0.1 localhost " + java.net.InetAddress.getLocalHost().getHostName() + "\n");
    assertTrue(tool(List.of("-Djdk.net.hosts.file=" + hosts), "remo.SMTPClientMain").contains("Unknown Host: smtp.mail.example"));
  }
}
