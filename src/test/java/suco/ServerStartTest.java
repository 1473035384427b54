/*
 * Starts one server and checks its console start lines, a 200 answer with the SurfCompanion
 * homepage for /, and 404 for an unknown page.
 */
package suco;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ServerStartTest {
  @Test
  void startsAndServesTheHomepage() throws Exception {
    try (SucoServer s = new SucoServer()) {
      assertTrue(s.console().contains("INITialized IxvaNo:"), s.console());
      assertTrue(s.console().contains("AdminThread is running"));
      String home = s.get("/");
      assertTrue(home.startsWith("HTTP/1.0 200"), home);
      assertTrue(home.contains("<H1>SurfCompanion</H1>"), home);
      assertTrue(s.get("/nothere.html").startsWith("HTTP/1.0 404"));
    }
  }
}
