/*
 * Renders the SurfCompanion status page as HTML and applies the control buttons posted with it.
 * Ausgabe reads the pressed button (Knopf) and the checked block numbers (URL) from the FormWert
 * tree, then runs, pauses, resumes, stops, erases or clears those entries in the shared
 * Lager.Block tree and Lager.U thread array, or hands one block to BlockEingabe. It then builds an
 * optional META refresh line from the Interval choice and writes the page through HTMLPage:
 * header, date, interval list, one row per block from Checkbox, URLs, Status and Performance, and
 * the submit buttons. Ausgabe formats the date while holding the shared DatumsFormat's lock.
 */
package remo;

import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;

import netrexx.lang.Rexx;
import netrexx.lang.RexxIO;
import netrexx.lang.RexxParse;

import www.HTMLPage;
import www.suco;

/**
 * Overview.nrx
Quellcode erzeugt Vorder-Anfang jeder HMTL-Seite im Overview-Format
    und Formular fuer die Website Adressen
 */

public class Overview{
    /**
     * RUN through REFRESH are compared with the posted Knopf value and use the same texts as the
     * page.Submit calls near the end of Ausgabe.
     */
    private static final Rexx ONE = new Rexx(1);
    private static final Rexx RUN = new Rexx("Run");
    private static final Rexx PAUSE = new Rexx("Pause");
    private static final Rexx KILL = new Rexx("Kill");
    private static final Rexx ERASE = new Rexx("Erase");
    private static final Rexx CHANGE = new Rexx("Change");
    private static final Rexx RUN_ALL = new Rexx("Run ALL");
    private static final Rexx REFRESH = new Rexx("Refresh");
    private static final Rexx EMPTY = new Rexx("");
    private static final Rexx NEVER = new Rexx("never");
    /**
     * Passed to RexxParse.parse with the interval text; Ausgabe treats the first result as a count
     * and compares the second with MIN.
     */
    private static final char[]INTERVAL_TEMPLATE =
         {1,10,
          2,0,
          1,0};  /*  Parsetemplate  */
    private static final Rexx MIN = new Rexx("min");
    private static final Rexx SECONDS_PER_MIN = new Rexx(60);
    private static final Rexx SEMICOLON = new Rexx(';');
    private static final Rexx QUOTE_CLOSE = new Rexx("\">");
    private static final Rexx FONT_END = new Rexx("</font>");
    private static final Rexx ZERO = new Rexx(0);
    private static final Rexx OPTION_START = new Rexx("<option");
    private static final Rexx GT = new Rexx('>');
    private static final Rexx TD_START = new Rexx("<td>");
    private static final Rexx ACTION = new Rexx("Action");
    private static final Rexx BGCOLOR_ATTR = new Rexx("BGCOLOR=");
    private static final Rexx QUOTE = new Rexx('"');

  // Classvariables

  protected static final Rexx BGC = new Rexx("#FFA33D");  /* Background color */
  /**
   * Each blank-separated word becomes one select option; underscores keep a count and its unit in
   * one word, and showSelectList and Ausgabe turn them into blanks before comparing or parsing.
   */
  protected static final Rexx Intervals = new Rexx("never 5_sec 10_sec 30_sec 1_min 5_min");  /* Update intervals */
    // Fuer Datum- und Zeitformatierung (von allen Threads geteilt, daher synchronisiert benutzt):
  protected static final java.text.DateFormat DatumsFormat=java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM, java.text.DateFormat.MEDIUM, suco.loki);  /* Fuer Datum und Uhrzeit */

  // Objectvariables

  protected PrintWriter out;  /* Ausgabe-Stream          */
  /**
   * Starts at -1 and receives page.ContentLength only at the end of Ausgabe, so it keeps its old
   * value when the CHANGE branch returns early.
   */
  protected Rexx   ContentLength=ONE.OpMinus(null); /* Laenge der erstellten Seite */
  /**
   * Tree of posted form fields read through getnode; the CHANGE branch replaces it with the
   * selected block's own tree.
   */
  protected Rexx   FormWert=new Rexx("");   /* Formularwerte */
  protected Rexx   Knopf;         /* gedrueckter Knopf */
  /**
   * Stays empty unless an interval other than never is chosen; Ausgabe then writes it instead of
   * calling page.Start().
   */
  protected Rexx   StartZeile=new Rexx(""); /* Kopfzeile mit Refresh */
  /**
   * Values above 1 make Pause and Kill print the affected thread entry to the console.
   */
  protected Rexx   debug;        /* Debug-Stufe */


// ---------------------------------------------------------------------------
// Constructor
// ---------------------------------------------------------------------------
   public Overview(PrintWriter out_i, Rexx FormWert_i)   {
   // Objectvariables
   out        = out_i;
   // Ausgabe later reads the fields Knopf, URL and Interval from this tree by name.
   FormWert    = FormWert_i;
   // Globale Variablen
   debug=(suco.GVar.getnode(new Rexx("SERVER")).leaf.getnode(new Rexx("Debug")).leaf);
  }

// ---------------------------------------------------------------------------
  public void Ausgabe()    {
     // Listenwahl and wert are assigned only when an interval is chosen; wert is later reused for
     // the running thread count.
     Rexx  Listenwahl=null;
     Rexx  Einheit,wert,urls,i,finish,rex;
     Einheit=null;
     wert=null;
     urls=null;

     // urls holds the values of the checked boxes, which Checkbox sets to block numbers, as
     // blank-separated words; the branches below use each word as a Lager.Block key and as an
     // index into Lager.U.
     Knopf=(FormWert.getnode(new Rexx("Knopf")).leaf);

     // Auswahl merken
     urls=FormWert.getnode(new Rexx("URL")).leaf ;
     // Globs sind Hier in Overview (ich teile Web-Bloecke zu - oder pruefe, ob
     // es zu pruefende gibt):
     GlobsManager GObj=new GlobsManager();

     // Was machen wir mit Ausgewaehllten Moeglichkeiten? Run, Pause oder KILL

     if ((Knopf).OpEq(null,Overview.RUN))
         {
        // Die markierten Bloecke in Warteschlange:
        finish=urls.words(); // Wie viele ausgewaehlt?
        // finish is the number of checked boxes; with none it is 0 and the loop body never runs,
        // as in every per-block loop below.
        for (i=new Rexx(1);!(i).OpGt(null,finish) ;i=(i).OpAdd(null,Overview.ONE )) {
            rex=(urls.word(i));
            // Each selected block is prepared and started before the next word is taken.
            GObj.prepareBlockVars(rex);  // Blockvariable auf Wartestatus setzen
            GObj.RunSelection(rex);   // Mach!
        }
        }
     // Der PAUSE-Knopf: pausierte Bloecke fortsetzen, sonst anhalten
     else if ((Knopf).OpEq(null,Overview.PAUSE))
         {
        finish=urls.words(); // Wie viele ausgewaehlt?
        for (i=new Rexx(1);!(i).OpGt(null,finish) ;i=(i).OpAdd(null,Overview.ONE )) {
            rex=(urls.word(i));
            // - Block nach Name indizieren und pruefen - Fortschritt ansehen:
            if (Lager.Block.getnode(rex).leaf.getnode(new Rexx("Fortschritt")).leaf.OpEq(null,Overview.PAUSE))
                {

                // Lager.U holds the block's thread by number; with no thread the status text is
                // still changed.
                if ((Lager.U[(rex).toint()])!=null) {
                    Lager.U[(rex).toint()].resume();
                    // da wir den Status sowie so updaten muessen, koennen wir
                    // auch sofort was eintragen.
                }
                // Resuming sets the status to cont, so a later Pause on the same block takes the
                // suspend branch: Pause, then cont, then Pause again.
                Lager.Block.getnode(rex).leaf.getnode(new Rexx("Fortschritt")).leaf=(new Rexx("cont"));
            }
            else{
                if ((Lager.U[(rex).toint()])!=null) {
                    Lager.U[(rex).toint()].suspend();
                }
                Lager.Block.getnode(rex).leaf.getnode(new Rexx("Fortschritt")).leaf=new Rexx("Pause");
                // String.valueOf prints null when the block has no thread entry.
                if ((debug).OpGt(null,Overview.ONE)) {RexxIO.Say(Rexx.toRexx("Pause Lager.U[]").OpCcblank(null,rex).OpCcblank(null,new Rexx(String.valueOf(Lager.U[(rex).toint()]))));  }
            }
            }
        }
     // Der KILL-Knopf
     // (wir killen Threads!)
     else if ((Knopf).OpEq(null,Overview.KILL))
         {
         finish=urls.words(); // Wie viele ausgewaehlt?
         for(i=new Rexx(1);!(i).OpGt(null,finish) ;i=(i).OpAdd(null,Overview.ONE )) {
            rex=(urls.word(i));
            if ((Lager.U[(rex).toint()])!=null) {
                Lager.U[(rex).toint()].stop();
            }
            // The status becomes killed whether or not a thread existed for the block.
            Lager.Block.getnode(rex).leaf.getnode(new Rexx("Fortschritt")).leaf=new Rexx("killed");
            if ((debug).OpGt(null,Overview.ONE)) {RexxIO.Say(Rexx.toRexx("Kill Lager.U[]").OpCcblank(null,rex).OpCcblank(null,new Rexx(String.valueOf(Lager.U[(rex).toint()]))));  }
            }
            }
     // Der ERASE-Knopf loescht ausgewaehlte Bloecke
     else if ((Knopf).OpEq(null,Overview.ERASE))
         {
         finish=urls.words(); // Wie viele ausgewaehlt?
         for(i=new Rexx(1);!(i).OpGt(null,finish) ;i=(i).OpAdd(null,Overview.ONE )) {
            rex=(urls.word(i));
            // Setting the leaf to null drops the block's whole subtree from Lager.Block.
            Lager.Block.getnode(rex).leaf=null;
         }
         GObj.BlockLueckenWeg();  // Luecken im Block-Index entfernen
         }
     // Der CHANGE-Knopf ruft das Eingabe-Objekt mit dem
     // selektierten Block
     else if ((Knopf).OpEq(null,Overview.CHANGE))
         {
         // urls is used whole as the key, so this branch expects exactly one checked box; the
         // block's stored Knopf is cleared before its tree is handed to BlockEingabe as the form.
         Lager.Block.getnode(urls).leaf.getnode(new Rexx("Knopf")).leaf=new Rexx("");
         FormWert=(Lager.Block.getnode(urls).leaf);
         new  BlockEingabe(out,FormWert,urls).Ausgabe();
         // BlockEingabe has written the response, so the status page and the ContentLength update
         // are skipped.
         return ;
         }
     // Run all
     else if ((Knopf).OpEq(null,Overview.RUN_ALL))
         {
         // No selection is passed; RunAll works from GlobsManager alone.
         GObj.RunAll();
         }
         // Refresh loescht Bloecke
     else if ((Knopf).OpEq(null,Overview.REFRESH))
         {
         // Unlike Erase, the cleared entries are not followed by BlockLueckenWeg; since Refresh is
         // also the button beside the interval list, any checked boxes are cleared when it is
         // pressed.
         finish=urls.words();
         for(i=new Rexx(1);!(i).OpGt(null,finish) ;i=(i).OpAdd(null,Overview.ONE )) {
            rex=(urls.word(i));
            Lager.Block.getnode(rex).leaf=null;
           }
         }
     // Die neue Erfrischzeit
     // wird dem Eingabe-Bildschirm zwecks Anzeige in der Haupt-Seite mitgegeben
     // Und die Intervallsekunden
     Einheit=(FormWert.getnode(new Rexx("Interval")).leaf.translate(new Rexx(' '),new Rexx('_')));
     // An empty Interval is treated as never, so no refresh line is built.
     if ((Einheit).OpEq(null,Overview.EMPTY)) Einheit=(Overview.NEVER);  // Wegen der Vorordnung
     if ((Einheit).OpNotEq(null,Overview.NEVER))
         {
         Rexx[] teile=new Rexx[2];
         RexxParse.parse(Einheit,Overview.INTERVAL_TEMPLATE,teile);
         Listenwahl=teile[0];
         // When the unit equals min the count is multiplied by 60, e.g. a count of 5 gives 300
         // seconds; any other unit keeps the count as is.
         if ((teile[1]).OpEq(null,Overview.MIN)) wert=Listenwahl.OpMult(null,Overview.SECONDS_PER_MIN);
         else wert=Listenwahl;
        // Blanks go back to underscores so the interval sits in the refresh URL's query string as
        // one word.
        Einheit=(FormWert.getnode(new Rexx("Interval")).leaf.translate(new Rexx('_'),new Rexx(' ')));
           // The browser reloads after wert seconds to /suco/Overview with the same Interval, so
           // the choice survives the reload; Lager.Global's Localhost supplies the host.
           StartZeile=(new Rexx("<HTML><HEAD><META HTTP-EQUIV=REFRESH CONTENT=\"").OpCc(null,htmlEscape(wert).OpCc(null,Overview.SEMICOLON))).OpCcblank(null,new Rexx("URL=http://") ).OpCc(null,Lager.Global.getnode(new Rexx("Localhost")).leaf).OpCc(null,new Rexx("/suco/Overview?Interval=") ).OpCc(null,htmlEscape(Einheit)).OpCc(null,Overview.QUOTE_CLOSE);   // No CR!
        }
     // Seite buchen und ausgeben
     HTMLPage page=new HTMLPage(out);
     // The double negation reads: an empty StartZeile gives the standard start, otherwise the
     // refresh header takes its place.
     if (!(StartZeile).OpNotEq(null,Overview.EMPTY)) page.Start();
     else page.Line(StartZeile.toString());
     page.Titel("SurfCompanion Configuration");
     page.Body((getBackground()).toString());
     page.Line("<FORM method=POST action=/suco/Overview>");

     // Seite ausgeben
     Rexx datumszeit;
     // DateFormat instances are not thread-safe and this one is static, so formatting holds its
     // lock.
     synchronized (Overview.DatumsFormat) { datumszeit=Rexx.toRexx(Overview.DatumsFormat.format(new Date())); }  /* Fuer Datum und Uhrzeit */
     page.Line("<table border=0 width=100%><tr><td>");
     page.Line(Rexx.toRexx("<font size=4>Status:").OpCcblank(null,datumszeit).OpCc(null,Overview.FONT_END).toString());
     page.Line(("<td align=right>").toString());    //  Intervall-Auswahl einbauen:
     this.showSelectList(page);
     page.Submit("Refresh");    // Anzeigefrequenz
     page.Line("</table>");page.Line("<p>");

     // Inhalt
     wert=new Rexx(GlobsManager.TGroup.activeCount()); finish=GObj.getnewIndex(); finish=finish.OpSub(null,Overview.ONE); i=Overview.ONE;
     // wert now holds the active thread count of GlobsManager.TGroup for the caption, and finish
     // is getnewIndex() minus 1, the last block number shown; e.g. getnewIndex() of 4 gives rows 1
     // to 3.
     page.Line("<table border=0>");
     // Beschriftungen:
     if ((wert).OpGt(null,Overview.ZERO)) page.Line(Rexx.toRexx("<caption align=top>").OpCc(null,wert).OpCcblank(null,new Rexx("running</caption>")).toString());
     // Listen der Bloecke:
     do_17:
     for(;;) {
        // Each pass writes one table row: Checkbox opens it with <tr>, then the URL, status and
        // performance cells follow.
        if ((i).OpGt(null,finish)) break do_17;
        // Checkbox
        page.Line((Checkbox(i)).toString());
        // URL
        page.Line((URLs(i)).toString());
        // Status
        page.Line((Status(i)).toString());
        // Performance
        page.Line((Performance(i)).toString());
        i=(i).OpAdd(null,Overview.ONE);
     }/*forever*/
        // end HTML table
    page.Line("</table>");page.Line("<p>");

     // Tasten-Button
    page.Line("<table border=0 width=100% cellspacing=5>");
     page.Line("<tr><td align=right>");
     // Run, Pause, Kill, Erase, Run ALL und Change
     page.Submit("Run");
     page.Submit("Pause");
     page.Submit("Kill");
     page.Submit("Erase");
     page.Submit("Run ALL");
     page.Submit("Change");
    page.Line("</table>");
    // The form closes after the buttons, so one submit posts the checked boxes and the interval
    // list together.
    page.Line("</form>");

    // Ende
    page.Ending();

    // copy ContentLength to public attribute
    ContentLength=new Rexx(page.ContentLength);return ;

  } /* Ausgabe */
  /*--------------------------------------------------------------------------
     Hilfen zur Generierung Einstiegsseite "Overview"
  --------------------------------------------------------------------------*/

  // Text fuer HTML-Attribute kodieren
  private static Rexx htmlEscape(Rexx text){
    // Replaces the five characters that can end an attribute value or open a tag; e.g. a"b becomes
    // a&quot;b, and every other character is copied unchanged.
    String s = text.toString();
    StringBuilder sb = new StringBuilder(s.length());
    for (int k = 0; k < s.length(); k++) {
        char c = s.charAt(k);
        switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
        }
    }
    return new Rexx(sb.toString());
  }

  // Auswahlliste fuer Erfrischungszeiten
  public void showSelectList(HTMLPage page){  /* Auswahlliste aufbauen, Intervall per CGI vorwaehlen */
    Rexx i,Merkervar,cgiintervall,Listenwahl;
    i=null;
    Merkervar=null;
    cgiintervall=null;

    // getten (nur als Anzeige)

    cgiintervall=(FormWert.getnode(new Rexx("Interval")).leaf.translate(new Rexx(' '),new Rexx('_'))).space();
    // cgiintervall is the posted Interval with underscores turned into blanks and extra blanks
    // removed; with nothing posted it is empty, no option is marked selected and a browser shows
    // the first one, never.
    page.Line("<select name=\"Interval\" size=1>");
    for(i=new Rexx(1);!(i).OpGt(null,Intervals.words()) ;i=(i).OpAdd(null,Overview.ONE )) {
        Merkervar=(Intervals.word(i).translate(new Rexx(' '),new Rexx('_')));
        // Each Intervals word gets the same underscore-to-blank change, e.g. 10_sec becomes 10
        // sec, so it matches a posted 10 sec or 10_sec.
        if ((Merkervar).OpEq(null,cgiintervall)) Listenwahl=(new Rexx("selected"));
        else Listenwahl=(new Rexx(""));
        // Lines look like <option selected> 5 sec or <option > 5 sec; with no value attribute the
        // option's text is what the form posts back.
        page.Line(((Overview.OPTION_START.OpCcblank(null,Listenwahl)).OpCc(null,Overview.GT)).OpCcblank(null,Merkervar).toString());
    }
    page.Line("</select>");
    return ;
  } /* showSelectList */
  /*--------------------------------------------------------------------------
                                  Fortschritt - Funktionen
  --------------------------------------------------------------------------*/
  // -------------------------------------------------------------------------------
  // Checkbox zur Auswahl eines Blocks
  public Rexx Checkbox(Rexx index){

    // The value is the block number, so the URL field Ausgabe reads lists block numbers; the
    // <tr><td> here opens the row the next three cells complete.
    return new Rexx("<tr><td><input type=checkbox name=URL value=").OpCc(null,index).OpCc(null,Overview.GT);
    // Wert = nummer des Block
     }
  // ------------------------------------------------------------------------------
  // URLs der Bloecke
  public Rexx URLs(Rexx index){
    return new Rexx("<td><font size=2>").OpCc(null,htmlEscape(Lager.Block.getnode(index).leaf.getnode(new Rexx("URL")).leaf)).OpCc(null,Overview.FONT_END);
  }
  // ------------------------------------------------------------------------------
  // Status eines Blocks (fertig, gestartet, gelesen, ...)
  public Rexx Status(Rexx index){
     // Fortschritt holds texts set by the buttons, such as Pause, cont or killed, placed into the
     // cell without escaping.
     return TD_START.OpCc(null,Lager.Block.getnode(index).leaf.getnode(new Rexx("Fortschritt")).leaf);
  }
  // ------------------------------------------------------------------------------
  // Performance eines Threads
  public Rexx Performance(Rexx index){
     // Perform is read from the block's tree and placed into the cell as it is.
     Rexx hilf=(Lager.Block.getnode(index).leaf.getnode(new Rexx("Perform")).leaf);
      return TD_START.OpCc(null,hilf);

  }
  // ---------------------------------------------------------------------------------
  // Help/Action-Radios
    public Rexx Radios(Rexx name,Rexx recent){
       // Same as the three-argument form with an empty Extra.
       return Radios(name,recent,new Rexx(""));
   }
  // ---------------------------------------------------------------------------------
    public Rexx Radios(Rexx name,Rexx recent,Rexx Extra){
   Rexx Help=new Rexx(""),parm;
   parm=Rexx.toRexx("Action");
   Help=new Rexx("");
   // parm is set to Action just above, so this branch builds the pair with Action checked.
   if ((parm).OpEq(null,Overview.ACTION)) {
         Help=(Help.OpCcblank(null,new Rexx("<input type=radio name=\"Help\" checked value=Action > Action ")).OpCc(null,new Rexx("<input type=radio name=\"Help\" value=Help> Help ")));
      }
      else{
         Help=(Help.OpCcblank(null,new Rexx("<input type=radio name=\"Help\" value=Action > Action ")).OpCc(null,new Rexx("<input type=radio name=\"Help\" checked value=Help> Help ")));
      }
      return Help;
  }
  // -------------------------------------------------------------------------------------------
  // Hintergrundfarbe ist evtl. bevorzugte, sonst Standardfarbe, oder Bild
  public Rexx getBackground(){
    Rexx hilf;
    // globale Variable bereits gelesen
    hilf=(suco.GVar.getnode(new Rexx("SERVER")).leaf.getnode(new Rexx("BGsuco")).leaf);
    // An empty BGsuco gives the default colour BGC; a value passing the hex datatype test is the
    // colour itself, e.g. FFFFFF gives BGCOLOR=FFFFFF; anything else, e.g. back.gif, becomes
    // BACKGROUND="/Cache/back.gif".
    if ((hilf).OpEq(null,Overview.EMPTY)) return Overview.BGCOLOR_ATTR.OpCc(null,Overview.BGC);
    else if (hilf.datatype(new Rexx('X')).toboolean()) return Overview.BGCOLOR_ATTR.OpCc(null,hilf);
    else return new Rexx("BACKGROUND=\"/Cache/").OpCc(null,hilf).OpCc(null,Overview.QUOTE);

  }
}
