/*
 * Command-line entry that builds, extends or queries a search index through static members of
 * Indexer. The first argument word picks the mode. index rebuilds from the listed places, and add
 * sets Indexer.Zusatz and extends; both then call IndexSpeichern and IndexKopieren in that order.
 * search loads the index with IndexRead and answers console queries until exit. Indexer.HTMLRoot
 * is set before any mode runs.
 */
package www;

import java.io.IOException;

import netrexx.lang.Rexx;
import netrexx.lang.RexxIO;
import netrexx.lang.RexxParse;

/**
 * Programm zum Erzeugen und zum Abfragen des Indexes
 */
class IndexerMain {
  private static final Rexx ZERO = new Rexx(0);
  // Parse-Schablone: Befehl und Rest der Argumente
  private static final char[] SEPARATORS = new char[]{(char) 1, '\n', (char) 2, (char) 0, (char) 1, (char) 0};
  private static final Rexx COMMAND_PROMPT = Rexx.toRexx("Command:");
  private static final Rexx ADD = Rexx.toRexx("add");
  private static final Rexx INDEX = Rexx.toRexx("index");
  private static final Rexx MILLIS_PER_SECOND = new Rexx(1000);
  private static final Rexx SEC = Rexx.toRexx("sec");
  private static final Rexx SEARCH = Rexx.toRexx("search");
  private static final Rexx EXIT = Rexx.toRexx("exit");
  private static final Rexx EMPTY = Rexx.toRexx("");
  private static final Rexx FOUND = Rexx.toRexx("Found");
  private static final Rexx ONE = new Rexx(1);

  protected static final Rexx ExtListe = Rexx.toRexx("html htm txt");
  // the HTML root of the settings, so that the server can serve the index this program writes
  protected static final Rexx HTMLRoot = suco.HTMLRoot;

  public static void main(String[] arg) throws IOException {
    Rexx Argumente = null;
    long T = 0;
    Rexx Antwort = null;

    Argumente = new Rexx(arg);

    // With no arguments or any "-?", Syntax prints usage and ends the JVM, so nothing below runs.
    if (Argumente.length().OpEq(null, ZERO) | Argumente.pos(Rexx.toRexx("-?")).OpGt(null, ZERO)) {
      Syntax();
    }
    Rexx Befehl = null;
    Rexx Places = null;

    Rexx[] Teile = new Rexx[2];
    // Teile[0] receives the command word and Teile[1] the remaining text, which is passed on as
    // the place list.
    RexxParse.parse(Argumente, SEPARATORS, Teile);
    Befehl = Teile[0];
    Places = Teile[1];

    Indexer.HTMLRoot = HTMLRoot;

    T = System.currentTimeMillis();

    RexxIO.Say(COMMAND_PROMPT.OpCc(null, Befehl).OpCcblank(null, Rexx.toRexx("Places=\"")).OpCc(null, Places).OpCc(null, Rexx.toRexx("\" HTMLRoot=")).OpCc(null, HTMLRoot));
    RexxIO.Say("");

    if (Befehl.OpEq(null, ADD)) {

      RexxIO.Say("Additional *********");
      Indexer.IndexRead();                    // the stored index the places are added to
      Indexer.Zusatz = true;
      Indexer.machen(Places);

      Indexer.IndexSpeichern();
      Indexer.IndexKopieren();

      return;
    }
    if (Befehl.OpEq(null, INDEX)) {
      RexxIO.Say("New index *********");
      Indexer.Zusatz = false;
      Indexer.machen(Places);

      Indexer.IndexSpeichern();
      Indexer.IndexKopieren();

      T = System.currentTimeMillis() - T;
      // Elapsed milliseconds are divided by 1000 and formatted with 8 integer and 3 decimal
      // digits, so 12345 ms prints as 12.345 padded on the left, then sec.
      RexxIO.Say(Rexx.toRexx("gebrauchte Zeit:").OpCcblank(null, (new Rexx(T)).OpDiv(null, MILLIS_PER_SECOND).format(new Rexx(8), new Rexx(3))).OpCcblank(null, SEC));

      return;
    }
    if (Befehl.OpEq(null, SEARCH)) {
      Indexer.IndexRead();

      RexxIO.Say("type \"exit\" to quit.");
      // Only the exact answer exit ends the loop; every other line, empty included, goes to
      // Ausgabe.
      for (; ; ) {
        RexxIO.Say("");
        RexxIO.Say("Enter query: \0");
        Antwort = RexxIO.Ask();

        if (Antwort.OpEq(null, EXIT)) {
          return;
        }
        Ausgabe(Antwort);
      }
    }
    else {
      // An unknown command shows the usage text and exits.
      Syntax();
    }
  }

  public static void Ausgabe(Rexx Anfrage) {
    Rexx Query = null;
    Rexx Erg = null;
    Rexx T = null;

    // An empty query prints nothing at all.
    if (Anfrage.OpNotEq(null, EMPTY)) {
      Query = Anfrage;
      Indexer.Suche(Query);
      Erg = Indexer.Fund;

      // Fund holds blank-separated words, each passed to getDoku; for "3 7" this prints Found 2
      // and then two lines.
      T = Erg.words();

      RexxIO.Say(FOUND.OpCcblank(null, T));

      for (Rexx Nr = new Rexx(1); Nr.OpLtEq(null, T); Nr = Nr.OpAdd(null, ONE)) {
        RexxIO.Say(Indexer.getDoku(Erg.word(Nr)));
      }
    }
  }

  public static void Syntax() {
    RexxIO.Say("");
    RexxIO.Say("Syntax IndexerMain!");
    RexxIO.Say("IndexerMain search|[index|add absolut_path_list]");
    RexxIO.Say("");
    // The process ends with status 0 even when usage is shown because of bad input.
    System.exit(0);
  }

  private IndexerMain() {
  }

}
