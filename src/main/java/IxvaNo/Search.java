/*
 * Serves a full-text search form over the word index kept by Indexer. init reads the base URL
 * SearchWWW from the SERVER section of suco.GVar, and service uses it as the prefix of every hit
 * link. Each request shows the age of the index file and its word count, and echoes the search
 * text. When the text is not empty, service runs Indexer.Suche and lists up to MaxFunde documents.
 * Each document gets a plain link and a second link that passes the first matched word as a mark
 * parameter and as an anchor.
 */
package IxvaNo;

import java.io.File;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import netrexx.lang.Rexx;
import netrexx.lang.RexxIO;

import www.HTMLPage;
import www.Indexer;
import www.suco;


public class Search extends SucoServlet
{
private final static Rexx one  = new Rexx (1);
private final static Rexx zu   = new Rexx (']');
private final static Rexx bgc  = Rexx.toRexx("BGCOLOR=");
private final static Rexx none = Rexx.toRexx("none");
private final static Rexx quoteClose   = Rexx.toRexx("\">");
private final static Rexx noword = Rexx.toRexx("");
private final static Rexx gefunden = Rexx.toRexx("Found");
private final static Rexx aHref = Rexx.toRexx("<a href=");
private final static Rexx gt   = new Rexx ('>');
private final static Rexx aClose  = Rexx.toRexx("</a>");
private final static Rexx markParam   = Rexx.toRexx("?mark=");
private final static Rexx hash = new Rexx ('#');

 protected final static String crlf = System.getProperty("line.separator");
 protected final static Rexx Pattern1 = Rexx.toRexx ("d.MMM.yy HH:mm");
 protected final static Rexx Pattern2 = Rexx.toRexx ("d.M.yy");
 /**
  * SimpleDateFormat is not thread-safe, so service formats with it only inside a lock on it. The
  * pattern gives the day, the month abbreviation in the given locale, a two-digit year and 24-hour
  * time.
  */
 protected final static SimpleDateFormat DatumsFormat = new SimpleDateFormat(Rexx.toString(Pattern1), suco.loki);

  protected final static Rexx BildOrt = Rexx.toRexx ("/Cache/");
  protected final static Rexx BGC  = Rexx.toRexx ("teal");
  protected final static Rexx Index  = Rexx.toRexx ("Words.idx");
  protected final static Rexx MaxFunde = new Rexx (100);

  protected Rexx  WWWServer = Rexx.toRexx("");
  protected PrintWriter out;
  protected Rexx  FormWert  = Rexx.toRexx("");

  protected long  dMin = 10000000000000L;
  protected long  dMax = 0;
  protected Rexx  ContentLength = one.OpMinus(null);

  public void init (){
  WWWServer = suco.GVar.getnode (Rexx.toRexx("SERVER")).leaf.getnode (Rexx.toRexx("SearchWWW")).leaf;
  // Printed before strip, so the brackets show any blanks around the configured value.
  RexxIO.Say(Rexx.toRexx("Search uses WWWServer: [").OpCc(null,WWWServer).OpCc(null,zu));
  WWWServer = WWWServer.strip();
 }

public void service (PrintWriter writer, Rexx Cont) {
  File datei;
  long Alter = 0;

  this.out = writer; this.FormWert = Cont;

  datei = new File (Index.toString());
  // Alter stays 0 when Words.idx is missing, so the status then shows the start of the epoch.
  if (datei.exists()) Alter = datei.lastModified();

  Rexx Suchwort = FormWert.getnode(Rexx.toRexx("Suchwort")).leaf;

  HTMLPage out = new HTMLPage (this.out);
  out.Start();
  out.Titel ("Search engine input form");
  out.Body (bgc.OpCc(null,BGC).toString());

  String s;
  // A SearchIndex of none means no index is active; only then is the status line replaced by a
  // warning.
  if (suco.SearchIndex.OpEqS(null, none)) s = "Index NOT activ!\'";
  else synchronized (DatumsFormat) { s = "Status: " + DatumsFormat.format(new Date (Alter)) + " " +
          "("+Indexer.AnzahlDerSuchworte + " " + "words)"; }  // one formatter for all threads

  out.H    ("2",s + " " + "<img src=\"/Cache/Lupe.gif\" align=right>");
  out.Line  ("<FORM method=POST action=/Formservice/Search>");
 out.Line ("<font size=2>Complete words or *-joker [part* *part *part*]<br>");
 out.Line ("several words mean alternatives<br>");
 out.Line ("Exception: <b>+</b> prepending word, means mandatory!<br></font>");

  out.Line ("<table border=1 BGCOLOR=#ddddff>");
  out.Line (Rexx.toString(Rexx.toRexx("<tr><th>Search for:<td><input type=\"text\" name=\"Suchwort\" size=40 value=\"")
             .OpCc(null,Rexx.toRexx(htmlEscape(Rexx.toString(Suchwort)))).OpCc(null, quoteClose)));
  out.Line ("<td>");
  out.Submit   ("Search");
  out.Line ("</table>");
  out.HR   ();
  out.Line ("</form>");

  // Results appear only for a non-empty search text, so a first visit just shows the form.
  if (Suchwort.OpNotEq(null,noword)) {
        Indexer.Suche(Suchwort);
        Rexx F = Indexer.Fund;
        Rexx ErsteErfolgreicheNadel = Indexer.ErsteErfolgreicheNadel;
        // Indexer.Fund holds one document id per blank-delimited word, so the word count is the
        // hit count.
        Rexx Hits = F.words();
        // Takes the search word that matched first, turns * and + into blanks and normalizes the
        // blanks, so +Haus* becomes Haus. The result is escaped before it goes into the link.
        Rexx Wort = Rexx.toRexx(htmlEscape(Rexx.toString(Suchwort.word (ErsteErfolgreicheNadel).translate (Rexx.toRexx(""), Rexx.toRexx("*+")).space())));
        if (Hits.OpGt(null,MaxFunde)) {
                // For example, 250 hits give Found 250 [showing only 100 ], and only the first 100
                // are linked.
                out.H ("2", (gefunden.OpCcblank (null,Hits).OpCcblank(null,Rexx.toRexx("[showing only")).OpCcblank(null,MaxFunde).OpCcblank(null,zu)).toString());
                Hits = MaxFunde;
        } else out.H ("2", (gefunden.OpCcblank (null,Hits)).toString());

        // Slot 0 holds the count and the entries run from 1 to Hits, so the array has Hits + 1
        // elements.
        Rexx[] Treffer = new Rexx[Hits.OpAdd (null,one).toint()];
        Treffer[0] = Hits;

        int Hi = Hits.toint();
        for (int i=1; i<=Hi; i++) {
        Rexx Doku  = Indexer.getDoku(F.word(new Rexx(i)));
        // Each entry holds two links to WWWServer plus the document. The first shows the document
        // name, and the second is an arrow image whose link adds ?mark=word#word.
        Treffer[i] = aHref.OpCc(null,WWWServer).OpCc(null,Doku).OpCc(null,gt).OpCc(null,Doku).OpCc(null,aClose)
                 .OpCcblank (null,aHref.OpCc(null,WWWServer).OpCc(null,Doku).OpCc(null,markParam).OpCc(null,Wort).OpCc(null,hash).OpCc(null,Wort).OpCc(null,gt)
                 .OpCc(null, Rexx.toRexx("<img src=/Cache/right.gif border=0>")).OpCc(null,aClose));
        }
        out.List (Treffer);
  }

  out.Ending();

  }

// replaces characters with special meaning in HTML by entities
private static String htmlEscape (String s) {
   StringBuffer b = new StringBuffer();
   for (int k = 0; k < s.length(); k++) {
      char c = s.charAt(k);
      switch (c) {
         case '&': b.append("&amp;"); break;
         case '<': b.append("&lt;"); break;
         case '>': b.append("&gt;"); break;
         case '"': b.append("&quot;"); break;
         default: b.append(c);
      }
   }
   return b.toString();
}
}
