/*
 * Checks the servlets of a single server shared by all tests, from their loading at start through
 * form handling, request counting, a pushed multipart answer, a download listing and a large
 * upload. It also runs RunServlet in its own JVM on the same directory.
 */
package suco;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ServletTest {
  static SucoServer s;

  @BeforeAll
  static void start() throws Exception {
    s = new SucoServer();
    // ContDown lists this folder, so it is copied from run/ into the server's directory before any
    // test.
    SucoServer.copy(Paths.get("run/SI-Down"), s.dir.resolve("SI-Down"));
  }

  @AfterAll
  static void stop() throws Exception {
    s.close();
  }

  @Test
  void servletsAreLoadedAtStart() throws Exception {
    // The console and the Admin statistic must agree on 8 for IxvaNo.
    assertTrue(s.console().matches("(?s).*\t8 INITialized IxvaNo: .*DynaPage.*"), s.console());
    assertTrue(s.get("/Admin/Statistic", "Admin", "admin").contains("<b>IxvaNo</b>= 8"));
  }

  @Test
  void formServletsListTheFields() throws Exception {
    for (String name : new String[] {"SampleSucoServlet", "OneServlet", "Mirror"}) {
      String r = s.post("/Formservice/" + name, "email=a%40b.de&city=Bonn", null, null);
      // Each of the three servlets must echo both posted fields with the %40 decoded.
      assertTrue(r.contains("<b>email</b>= a@b.de") && r.contains("<b>city</b>= Bonn"), name + r);
    }
    assertTrue(s.console().contains("Email input was a@b.de"));
  }

  @Test
  void dynaPageCountsAndShowsTheValue() throws Exception {
    String first = s.post("/Formservice/DynaPage", "writtenValue=hallo", null, null);
    assertTrue(first.contains("<font color=red>hallo</font>"), first);
    // Takes the single digit from the LED image name: /Cache/LED3.gif gives "3", so the next call
    // must show LED4.gif.
    String n = first.replaceAll("(?s).*/Cache/LED(\\d)\\.gif.*", "$1");
    String second = s.post("/Formservice/DynaPage", "writtenValue=", null, null);
    assertTrue(second.contains("/Cache/LED" + (Integer.parseInt(n) + 1) + ".gif"), second);
    // An empty writtenValue is shown as "none".
    assertTrue(second.contains("<font color=red>none</font>"));
  }

  @Test
  void pushSendsSixParts() throws Exception {
    String r = s.get("/Formservice/Push");
    // The six parts are separated by the boundary given here, and the answer must end with the
    // closing boundary.
    assertTrue(r.contains("Content-Type: multipart/x-mixed-replace;boundary=\"xxxxxxxxxxx\""), r);
    for (String part : new String[] {"5", "4", "3", "2", "1", "Bang ..."}) {
      assertTrue(r.contains("<H1>" + part + "</H1>"), part);
    }
    assertTrue(r.endsWith("--xxxxxxxxxxx--\r\n"));
  }

  @Test
  void contDownListsTheDownloadFolder() throws Exception {
    String r = s.get("/Formservice/ContDown");
    assertTrue(r.contains("<TITLE> SI Downloads </TITLE>"), r);
    assertTrue(r.contains("<b>readme.txt</b>") && r.contains("<font size=2>a text file</font>"), r);
  }

  @Test
  void formUploadReceivesTheWholeBody() throws Exception {
    // The file part holds 20000 'x' followed by END, so END reaches the console only if the whole
    // body was read.
    String body = "--b\r\nContent-Disposition: form-data; name=\"Datei\"; filename=\"u.txt\"\r\n\r\n"
        + "x".repeat(20000) + "END\r\n--b--\r\n";
    // Content-Length uses body.length(), which equals the byte count because the text is ASCII and
    // send writes ISO-8859-1.
    String r = s.send("POST /Service/FormUpload HTTP/1.0\r\nContent-Type: multipart/form-data; boundary=b\r\n"
        + "Content-Length: " + body.length() + "\r\n\r\n" + body);
    assertTrue(r.startsWith("HTTP/1.0 204"), r);
    assertTrue(s.console().contains("x".repeat(100) + "END"));
  }

  @Test
  void runServletPrintsThePage() throws Exception {
    assertTrue(runServlet("DynaPage").contains("This is a dynamic page"));
    // Without a name RunServlet prints its usage and must still exit with 0, since java fails
    // otherwise.
    assertTrue(runServlet().contains("Usage: java RunServlet ServletName"));
    assertTrue(runServlet("NotAServlet").contains("NotAServlet could not be used"));
  }

  static String runServlet(String... name) throws Exception {
    // The test classes are added to the program's classes on the class path.
    String cp = SucoServer.classes() + File.pathSeparator + Paths.get("target/test-classes").toAbsolutePath();
    List<String> cmd = new ArrayList<>(List.of("-cp", cp, "RunServlet"));
    cmd.addAll(Arrays.asList(name));
    return SucoServer.java(s.dir, null, cmd);
  }

}
