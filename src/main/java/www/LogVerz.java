/*
 * Writes the HTML listing of a directory as a form that posts to /Admin/LogDienst. Ausgabe lists
 * the directory twice. The first pass collects the oldest and newest modification times and the
 * total size for the heading. The second writes one table row per entry with an icon, the name, a
 * Datei checkbox, the date and the size. The buttons and the Section checkbox with value alle
 * supply the values LogDienst acts on, and after the page ends ContentLength holds the size
 * reported by the page object.
 */
package www;

public class LogVerz {

  private static final netrexx.lang.Rexx ONE = new netrexx.lang.Rexx(1);private static final netrexx.lang.Rexx BGCOLOR = netrexx.lang.Rexx.toRexx("BGCOLOR=");private static final netrexx.lang.Rexx SLASH = new netrexx.lang.Rexx('/');private static final netrexx.lang.Rexx DASH = new netrexx.lang.Rexx('-');private static final netrexx.lang.Rexx CLOSE_PAREN = new netrexx.lang.Rexx(')');private static final netrexx.lang.Rexx BYTES = netrexx.lang.Rexx.toRexx("Bytes");private static final netrexx.lang.Rexx ROW_START = netrexx.lang.Rexx.toRexx("<TR><TD>");private static final netrexx.lang.Rexx ZERO = new netrexx.lang.Rexx(0);private static final netrexx.lang.Rexx DIR = netrexx.lang.Rexx.toRexx("dir");private static final netrexx.lang.Rexx LOG_EXT = netrexx.lang.Rexx.toRexx("log");private static final netrexx.lang.Rexx TEXT_EXT = netrexx.lang.Rexx.toRexx("text");private static final netrexx.lang.Rexx ZIP_EXT = netrexx.lang.Rexx.toRexx("zip");private static final netrexx.lang.Rexx GIF = netrexx.lang.Rexx.toRexx(".gif");private static final netrexx.lang.Rexx GT = new netrexx.lang.Rexx('>');

  protected static final netrexx.lang.Rexx Pattern1=netrexx.lang.Rexx.toRexx("d.MMM.yy HH:mm");
  protected static final netrexx.lang.Rexx Pattern2=netrexx.lang.Rexx.toRexx("d.M.yy");

  /**
   * Pattern1 gives day, short month name, two-digit year and time for each row; Pattern2 gives
   * day.month.yy for the heading range, both in the locale suco.loki.
   */
  protected static final java.text.SimpleDateFormat DatumsFormat=new java.text.SimpleDateFormat(netrexx.lang.Rexx.toString(Pattern1),suco.loki);
  protected static final java.text.SimpleDateFormat KurzFormat=new java.text.SimpleDateFormat(netrexx.lang.Rexx.toString(Pattern2),suco.loki);

  protected static final netrexx.lang.Rexx BildOrt=netrexx.lang.Rexx.toRexx("/Cache/");
  protected static final netrexx.lang.Rexx BGC=netrexx.lang.Rexx.toRexx("white");

  protected java.io.PrintWriter out;
  protected netrexx.lang.Rexx DocRoot;
  // kleinstes und groesstes Aenderungsdatum der aufgelisteten Dateien
  protected long dMin=10000000000000L;
  /**
   * dMin starts above any current millisecond time and dMax at 0, so the first file lowers and
   * raises them; both keep these values for an empty directory, and both persist across calls to
   * Ausgabe on the same object.
   */
  protected long dMax=0;
  /**
   * Stays -1 until Ausgabe has written a page.
   */
  protected netrexx.lang.Rexx ContentLength=ONE.OpMinus(null);

  public LogVerz(java.io.PrintWriter out,netrexx.lang.Rexx Root){
    super();
    this.out=out;
    this.DocRoot=Root;
    return;}

  public void Ausgabe(netrexx.lang.Rexx Ort){
    netrexx.lang.Rexx Datei=null; 
    java.io.File f=null;
    // list gives names only, so each is rejoined with Ort and a slash before its time and size are
    // read.
    java.lang.String s[]=(new java.io.File(netrexx.lang.Rexx.toString(Ort))).list();
    www.HTMLPage pg=new www.HTMLPage(out);
    pg.Start();
    pg.Titel("Logfile Service");
    pg.Body(netrexx.lang.Rexx.toString(BGCOLOR.OpCc(null,BGC)));
    netrexx.lang.Rexx n = new netrexx.lang.Rexx(s.length);
    netrexx.lang.Rexx gesamtL=ZERO;
    for(netrexx.lang.Rexx i=ONE;!i.OpGt(null,n);i=i.OpAdd(null,ONE)){{
      Datei=netrexx.lang.Rexx.toRexx(s[i.OpSub(null,ONE).toint()]);
      f=new java.io.File(netrexx.lang.Rexx.toString(Ort.OpCc(null,SLASH).OpCc(null,Datei)));
      long d=f.lastModified();
      if (d>this.dMax)this.dMax=d;
      if (d<this.dMin)this.dMin=d;
      // Sizes are summed as Rexx numbers for the Bytes figure in the heading.
      gesamtL=gesamtL.OpAdd(null,new netrexx.lang.Rexx(f.length()));
    }
};
    // The heading reads: the entry count, Logfiles, then the short oldest and newest dates in
    // parentheses joined by a dash, then the total and Bytes.
    pg.H("2",netrexx.lang.Rexx.toString((new netrexx.lang.Rexx(s.length)).OpCcblank(null,netrexx.lang.Rexx.toRexx("Logfiles ("))
         .OpCc(null,netrexx.lang.Rexx.toRexx(KurzFormat.format(new java.util.Date(this.dMin)))).OpCcblank(null,DASH).OpCcblank(null,netrexx.lang.Rexx.toRexx(KurzFormat.format(new java.util.Date(this.dMax)))).OpCc(null,CLOSE_PAREN).OpCcblank(null,gesamtL).OpCcblank(null,BYTES)));
    pg.Line("<FORM method=POST action=/Admin/LogDienst>");
    pg.Line("<table BGCOLOR=white>");
    for(netrexx.lang.Rexx i=ONE;!i.OpGt(null,n);i=i.OpAdd(null,ONE)){{
      Datei=netrexx.lang.Rexx.toRexx(s[i.OpSub(null,ONE).toint()]);
      java.io.File f1=new java.io.File(netrexx.lang.Rexx.toString(Ort.OpCc(null,SLASH).OpCc(null,Datei)));
      long d=f1.lastModified();
      java.lang.String JavaDate=DatumsFormat.format(new java.util.Date(d));
      long l=f1.length();
      netrexx.lang.Rexx w=null;
      // Entries that are not regular files are labelled Dir before BildArt picks the icon.
      if (f1.isFile())
        w=netrexx.lang.Rexx.toRexx("File");
      else
        w=netrexx.lang.Rexx.toRexx("Dir");
      w=BildArt(w,Datei);
      pg.Line(netrexx.lang.Rexx.toString(ROW_START.OpCc(null,w)));
      pg.Line(netrexx.lang.Rexx.toString(netrexx.lang.Rexx.toRexx("<TD><font color=red>").OpCc(null,Datei).OpCc(null,netrexx.lang.Rexx.toRexx("</font><TD>"))));
      // The checkbox value is the bare file name, which is what LogDienst later joins to its log
      // directory.
      pg.Checkbox("Datei",netrexx.lang.Rexx.toString(Datei));
      pg.Line(netrexx.lang.Rexx.toString(netrexx.lang.Rexx.toRexx("<TD align=right>").OpCc(null,netrexx.lang.Rexx.toRexx(JavaDate)).OpCc(null,netrexx.lang.Rexx.toRexx("<TD align=right>")).OpCc(null,new netrexx.lang.Rexx(l))));
    }
};
    pg.Line("</table>");
    pg.HR();
    pg.Submit("See");
    pg.Submit("Download");
    pg.Submit("Compress");
    pg.Submit("Delete");
    // Ticking alle makes LogDienst take every file dated between the first and last ticked file.
    pg.Checkbox("Section","alle");
    pg.Line(" in between");
    pg.Line("</form>");
  
    pg.Ending();
    ContentLength=new netrexx.lang.Rexx(pg.ContentLength);
    return;}

  public netrexx.lang.Rexx getExtension(netrexx.lang.Rexx Name){
    netrexx.lang.Rexx Endung=null;

    // Same extension rule as in LogDienst: the text after the last dot, or empty when there is
    // none.
    netrexx.lang.Rexx Pos=Name.lastpos(new netrexx.lang.Rexx('.'));
    if (Pos.OpEq(null,ZERO)) Endung=netrexx.lang.Rexx.toRexx("");
    else Endung=Name.substr((Pos.OpAdd(null,ONE)));
    return Endung;}

  public netrexx.lang.Rexx BildArt(netrexx.lang.Rexx Art,netrexx.lang.Rexx Datei){
    netrexx.lang.Rexx w=null;
    netrexx.lang.Rexx Endung=getExtension(Datei);
    // Maps the type and extension to an icon name under /Cache/, e.g. a File named a.zip gives
    // <img src=/Cache/compressed.gif>.
    if (Art.OpEq(null,DIR))w=netrexx.lang.Rexx.toRexx("dir");
    else if (Endung.OpEq(null,LOG_EXT))w=netrexx.lang.Rexx.toRexx("index");
    else if (Endung.OpEq(null,TEXT_EXT))w=netrexx.lang.Rexx.toRexx("text");
    else if (Endung.OpEq(null,ZIP_EXT))w=netrexx.lang.Rexx.toRexx("compressed");
    else w=netrexx.lang.Rexx.toRexx("unknown");
    w=BildOrt.OpCc(null,w).OpCc(null,GIF);
    w=netrexx.lang.Rexx.toRexx("<img src=").OpCc(null,w).OpCc(null,GT);
    return w;}
}
