package suco;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

class SearchTest {
  static void pages(Path html) throws Exception {
    // Written as ISO-8859-1; K&uuml;chen is an entity, so the k%FCchen query below only finds the
    // page if the entity is decoded.
    Files.writeString(html.resolve("coffee.html"),
        "<html><head><title>Drinks</title></head><body>Kaffee und K&uuml;chen,"
            + " <b>espresso</b></body></html>", StandardCharsets.ISO_8859_1);
    Files.writeString(html.resolve("tea.txt"), "Tee und Kaffee am Morgen\n");
  }

  static String search(SucoServer s, String words) throws Exception {
    return s.post("/Formservice/Search", "Suchwort=" + words, null, null);
  }

  @Test
  void indexBuiltAtStartAndReadBackAfterARestart() throws Exception {
    // The first server only prepares a directory and is stopped, so the pages exist before the
    // next start builds the index.
    SucoServer s = new SucoServer();
    pages(s.dir.resolve("HTML"));
    s.stop();
    try (SucoServer built = new SucoServer(s.dir, "SearchIndex=new")) {
      assertTrue(Files.exists(s.dir.resolve("Names.idx")) && Files.exists(s.dir.resolve("Words.idx")));
      Thread.sleep(500);
      String r = search(built, "espresso");
      assertTrue(r.contains("Found 1"), r);
      assertTrue(r.contains("<a href=/coffee.html?mark=espresso#espresso>"), r);
      // %2B is '+', which makes both words required: only tea.txt holds both Kaffee and Tee.
      String and = search(built, "%2Bkaffee+%2Btee");
      assertTrue(and.contains("Found 1") && and.contains("href=/tea.txt>"), and);
      // Without '+' either word is enough, so espresso and morgen each find one page, two in
      // total.
      String either = search(built, "espresso+morgen");
      assertTrue(either.contains("Found 2"), either);
      String joker = search(built, "espr*");
      // For a trailing '*', the mark in the link is the given stem, espr.
      assertTrue(joker.contains("Found 1") && joker.contains("mark=espr#espr"), joker);
      assertTrue(search(built, "*presso").contains("Found 1"));
      assertTrue(search(built, "*press*").contains("Found 1"));
      // %FC is ü in ISO-8859-1.
      assertTrue(search(built, "k%FCchen").contains("Found 1"));
      assertTrue(search(built, "nirgends").contains("Found 0"));
      // built is stopped here and closed again by the outer try; by then read has deleted the
      // shared directory, so that close only stops.
      built.stop();
      Files.delete(s.dir.resolve("HTML/tea.txt"));
      // SearchIndex=current reads the stored index instead of rebuilding it, which is why the
      // deleted tea.txt is still found.
      try (SucoServer read = new SucoServer(s.dir, "SearchIndex=current")) {
        assertTrue(read.console().contains("reading CURRENT Index"));
        assertTrue(search(read, "morgen").contains("Found 1"), "the stored index names tea.txt");
      }
    }
  }

  @Test
  void searchAdminIndexesGivenPathsAndSearchCanBeOff() throws Exception {
    try (SucoServer s = new SucoServer()) {
      Path more = Files.createDirectories(s.dir.resolve("HTML/more"));
      Files.writeString(more.resolve("x.html"), "<p>zebrafisch</p>");
      String page = s.get("/Admin/SearchAdmin", "Admin", "admin");
      assertTrue(page.contains("Index from") && page.contains("Index and Store"), page);
      s.post("/Admin/SearchAdmin", "pfade=" + more + "&PartialIndex=no&Knopf=Index+and+Store", "Admin", "admin");
      Thread.sleep(300);
      assertTrue(search(s, "zebrafisch").contains("<a href=/more/x.html>"));
    }
    // With SearchIndex=none, no index file is written and a query gets a notice instead of
    // results.
    try (SucoServer off = new SucoServer("SearchIndex=none")) {
      assertTrue(search(off, "kaffee").contains("Index NOT activ!"));
      assertFalse(Files.exists(off.dir.resolve("Names.idx")));
    }
  }

  @Test
  void indexerMainIndexesAddsAndSearches() throws Exception {
    try (SucoServer s = new SucoServer("SearchIndex=none")) {
      // Stopped at once; only the prepared directory is used, so IndexerMain has it to itself.
      s.stop();
      Path html = s.dir.resolve("HTML");
      pages(html);
      Path extra = Files.createDirectories(html.resolve("extra"));
      Files.writeString(extra.resolve("z.txt"), "zwiebelkuchen\n");
      // The index command gets a missing path first and must still exit with 0, as java requires.
      run(s.dir, null, "index", s.dir.resolve("nothere").toString(), html.resolve("coffee.html").toString(),
          html.resolve("tea.txt").toString());
      run(s.dir, null, "add", extra.toString());
      // The search command reads queries from standard input until "exit".
      String out = run(s.dir, "espresso\nzwiebel*\nexit\n", "search");
      assertTrue(out.contains("Enter query: Found 1\n/coffee.html"), out);
      assertTrue(out.contains("Found 1\n/extra/z.txt"), out);
    }
  }

  static String run(Path dir, String input, String... args) throws Exception {
    List<String> cmd = new ArrayList<>(List.of("-cp", SucoServer.classes(), "www.IndexerMain"));
    cmd.addAll(Arrays.asList(args));
    return SucoServer.java(dir, input, cmd);
  }

}
