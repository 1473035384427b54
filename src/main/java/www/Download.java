/*
 * Builds an HTML directory listing for one folder and writes it through HTMLPage, unless the
 * folder already holds an index.html, whose path is returned instead. Ausgabe walks the same
 * file-name array twice. The first pass sums sizes and widens the inherited dMin/dMax date range
 * for the heading. The second emits one table row per entry with icon, escaped link, date, size
 * and a description found by matching document-variable keys against the name. The entry equal to
 * DokVarName is skipped in both passes, and a return of 0 means a page was written.
 */
package www;

import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import netrexx.lang.Rexx;

import remo.JokerSearch;

/**
 * Erzeugt Inhalt einer Seite mit dem Aufbau Ueberschrift; File oder
 * Verzeichnisliste; Ende.
 * erzeugt HTML-Quelltext für Index über Filesystem
 */
public class Download extends DokuVerz {
  private static final Rexx ONE = new Rexx(1);

  public Download(PrintWriter out, Rexx absolutePath, NRWWW nr) {
    super(out, absolutePath, nr);
  }

  /**
   * Erzeugt die Download-Seite für das Verzeichnis DokuPath.
   * Liefert den Pfad einer vorhandenen index.html, sonst 0.
   */
  public Rexx Ausgabe(Rexx DokuPath, Rexx RelPath) {
    Rexx Inhalt = null;
    Rexx Dateiname = null;
    Rexx Statement = null;
    long FileLength;
    int Z = 0;
    Rexx DateiLETZTERZUGRIFF = null;
    Rexx DokVars = null;
    Rexx Beschreibung = null;

    //Sonderfall: existiert im Verzeichnis eine index.html,
    //wird sofort deren Pfad zurückgegeben
    Rexx IndexHTML = DokuPath.OpCc(null, Rexx.toRexx("/" + "index.html"));
    // The check comes before any listing work, so an existing index.html always wins and the
    // caller gets its full path, DokuPath followed by "/index.html", instead of 0.
    java.io.File TFile = new java.io.File(Rexx.toString(IndexHTML));
    if (TFile.exists()) {
      return IndexHTML;
    }

    /*Dateinamen in Index über File-System ermitteln.*/

    String[] DateiListe = new java.io.File(Rexx.toString(DokuPath)).list();

    Dateiname = Rexx.toRexx("");
    // DokVars is read by key: "Titel:", "Background:", "Preamble:" and "Final:" supply the title,
    // body colour and the text placed before the table and after the counter.
    DokVars = getDokVars(DokuPath);

    HTMLPage M;

    M = new HTMLPage(out);
    M.Start();
    M.Titel(Rexx.toString(DokVars.getnode(Rexx.toRexx("Titel:")).leaf));
    //Style bestimmen
    if (DokVars.getnode(Rexx.toRexx("Background:")).leaf.OpNotEq(null, Rexx.toRexx(""))) {
      // A non-empty Background: value overrides the inherited BGC, so Background: white yields the
      // line <BODY BGCOLOR=white >.
      M.Body(Rexx.toString(Rexx.toRexx("BGCOLOR=").OpCc(null, DokVars.getnode(Rexx.toRexx("Background:")).leaf)));
    }
    else {
      M.Body(Rexx.toString(Rexx.toRexx("BGCOLOR=").OpCc(null, BGC)));
    }

    // Z is the raw entry count; EndeZ starts equal to it and becomes the number shown in the
    // heading.
    Z = DateiListe.length;
    int EndeZ = Z;

    Rexx NrGesamt = new Rexx(0);

    // The Rexx counter runs from 1 to Z while the array is indexed from 0, hence the Nr-1
    // subscript.
    for (Rexx Nr = new Rexx(1) , NrEnde = new Rexx(Z); !Nr.OpGt(null, NrEnde); Nr = Nr.OpAdd(null, ONE)) {
      Dateiname = Rexx.toRexx(DateiListe[Nr.OpSub(null, ONE).toint()]);
      if (Dateiname.OpEq(null, DokVarName)) {
        // EndeZ is set to Z-1, not decremented, so it reflects exactly one skipped entry: with
        // five entries including the variable file, the heading reports 4 Files.
        EndeZ = (new Rexx(Z)).OpSub(null, ONE).toint();
      }
      else {
        String Ds = Rexx.toString(DokuPath.OpCc(null, Rexx.toRexx("/")).OpCc(null, Dateiname));
        java.io.File DeskFile = new java.io.File(Ds);
        DateiLETZTERZUGRIFF = new Rexx(DeskFile.lastModified());
        // dMax and dMin are only widened here, never reset, so the reported range starts from
        // whatever values they hold on entry.
        if (DateiLETZTERZUGRIFF.OpGt(null, new Rexx(dMax))) {
          dMax = DateiLETZTERZUGRIFF.tolong();
        }
        if (DateiLETZTERZUGRIFF.OpLt(null, new Rexx(dMin))) {
          dMin = DateiLETZTERZUGRIFF.tolong();
        }
        FileLength = DeskFile.length();
        // NrGesamt adds File.length() for every listed entry, directories included, to give the
        // byte total in the heading.
        NrGesamt = NrGesamt.OpAdd(null, new Rexx(FileLength));
      }
    }

    // Produces a level-2 heading such as "4 Files (from - to) 12345 Bytes", with both dates
    // formatted by KurzFormat.
    M.H("2", Rexx.toString((new Rexx(EndeZ)).OpCcblank(null, Rexx.toRexx("Files (")).OpCc(null, Rexx.toRexx(KurzFormat.format(new Date(dMin)))).OpCcblank(null, Rexx.toRexx("-")).OpCcblank(null, Rexx.toRexx(KurzFormat.format(new Date(dMax)))).OpCc(null, Rexx.toRexx(")")).OpCcblank(null, NrGesamt).OpCcblank(null, Rexx.toRexx("Bytes"))));


    M.Line(Rexx.toString(DokVars.getnode(Rexx.toRexx("Preamble:")).leaf));
    M.Line("<table cellspacing=3>");

    // Erzeugung BACK_Alink
    Dateiname = Rexx.toRexx("..");
    // The Up row links to RelPath + "/.." with the "back" icon and is always written first.
    Inhalt = BildArt(Rexx.toRexx("back"), Dateiname);
    Statement = Rexx.toRexx("<a href=\"").OpCc(null, htmlText(RelPath)).OpCc(null, Rexx.toRexx("/")).OpCc(null, htmlText(Dateiname)).OpCc(null, Rexx.toRexx("\">Up</a>"));
    M.Line(Rexx.toString(Rexx.toRexx("<TR><TD>").OpCc(null, Inhalt)));
    M.Line(Rexx.toString(Rexx.toRexx("<TD><b>").OpCc(null, Statement).OpCc(null, Rexx.toRexx("</b>"))));
    // Empty cells pad the Up row to the same five columns as the file rows.
    M.Line("<TD> <TD align=right> <TD> ");

    for (Rexx Nr = new Rexx(1) , NrEnde = new Rexx(Z); !Nr.OpGt(null, NrEnde); Nr = Nr.OpAdd(null, ONE)) {
      Dateiname = Rexx.toRexx(DateiListe[Nr.OpSub(null, ONE).toint()]);
      if (!(Dateiname.OpEq(null, DokVarName))) {
        String Ds = Rexx.toString(DokuPath.OpCc(null, Rexx.toRexx("/")).OpCc(null, Dateiname));
        java.io.File DeskFile = new java.io.File(Ds);
        DateiLETZTERZUGRIFF = new Rexx(DeskFile.lastModified());
        Rexx Datum = Rexx.toRexx(DatumsFormat.format(new Date(DateiLETZTERZUGRIFF.tolong())));
        FileLength = DeskFile.length();

        Rexx TypKz = null;
        if (DeskFile.isFile()) {
          TypKz = Rexx.toRexx("File");
        }
        else {
          TypKz = Rexx.toRexx("Dir");
        }
        // isFile() decides the icon: plain files get "File", everything else, directories
        // included, gets "Dir".
        Inhalt = BildArt(TypKz, Dateiname);


        // Erzeugung Link
        Rexx DnHtml = htmlText(Dateiname);
        // The same escaped name serves as both href tail and link text; RelPath is escaped too, so
        // quotes or angle brackets in names cannot break the attribute.
        Statement = Rexx.toRexx("<a href=\"").OpCc(null, htmlText(RelPath)).OpCc(null, Rexx.toRexx("/")).OpCc(null, DnHtml).OpCc(null, Rexx.toRexx("\">")).OpCc(null, DnHtml).OpCc(null, Rexx.toRexx("</a>"));
        M.Line(Rexx.toString(Rexx.toRexx("<TR><TD>").OpCc(null, Inhalt)));
        M.Line(Rexx.toString(Rexx.toRexx("<TD><b>").OpCc(null, Statement).OpCc(null, Rexx.toRexx("</b>"))));
        M.Line(Rexx.toString(Rexx.toRexx("<TD>").OpCc(null, Datum).OpCc(null, Rexx.toRexx("<TD align=right>")).OpCc(null, new Rexx(FileLength))));
        // An empty result leaves the description cell blank.
        Beschreibung = ÄhnlicheBeschreibung(DokVars, Dateiname);
        M.Line(Rexx.toString(Rexx.toRexx("<TD>").OpCc(null, Beschreibung)));
      }
    }

    M.Line("</table>");
    M.HR();
    M.Line("<table BGCOLOR=black border=1>");
    M.Line("<TR><TD><FONT COLOR=white>You are DOWNLOADER number ");
    M.Line(Rexx.toString(Counter(NRW.Counter)));

    M.Line(Rexx.toString(Rexx.toRexx("</table>").OpCcblank(null, DokVars.getnode(Rexx.toRexx("Final:")).leaf)));
    M.Ending();
    // Copied only after Ending, because Ending is where HTMLPage computes the length.
    ContentLength = new Rexx(M.ContentLength);
    return new Rexx(0);

  }

  /**
   * Maskiert HTML-Sonderzeichen in Text und Attributwerten
   */
  private static Rexx htmlText(Rexx s) {
    // Replaces &, <, >, double and single quote with entities, so a&b<c> becomes a&amp;b&lt;c&gt;;
    // calling it twice on the same text escapes the ampersands again.
    String t = Rexx.toString(s);
    StringBuilder b = new StringBuilder(t.length());
    for (int i = 0; i < t.length(); i++) {
      char c = t.charAt(i);
      switch (c) {
        case '&': b.append("&amp;"); break;
        case '<': b.append("&lt;"); break;
        case '>': b.append("&gt;"); break;
        case '"': b.append("&quot;"); break;
        case '\'': b.append("&#39;"); break;
        default: b.append(c);
      }
    }
    return Rexx.toRexx(b.toString());
  }

  /**
   * suche ähnliche Beschreibungen
   * @param DokVars Dokumentvariablen, deren Schlüssel als Suchmuster dienen
   * @param DateiName zu beschreibender Dateiname
   * @return Beschreibung des ersten passenden Schlüssels oder ""
   */
  public Rexx ÄhnlicheBeschreibung(Rexx DokVars, Rexx DateiName) {
    JokerSearch JS = null;
    Rexx Key = null;
    Vector KList = new Vector(100, 1000);
    int I = 0;

    synchronized (DokVars) {
      for (Enumeration e = DokVars.keys(); e.hasMoreElements();) {
        Key = (Rexx) e.nextElement();
        KList.addElement(Key);
        if (DokVars.testnode(Key)) {
          I++;
        }
        else {
          KList.removeElementAt(I);
        }
      }
    }
    I = KList.size();
    // Keys are tried from last to first, and the first whose lowercased pattern JokerSearch
    // matches against the lowercased file name supplies the description, so the comparison ignores
    // case.
    while (--I >= 0) {
      Rexx Key1 = (Rexx) KList.elementAt(I);
      JS = new JokerSearch(Key1.lower());
      if (JS.processSearch(DateiName.lower())) {
        return DokVars.getnode(Key1).leaf;
      }
    }
    return Rexx.toRexx("");
  }

}
