/*
 * Builds an HTML table listing the entries of a directory, unless the directory holds
 * _DirIndex.html, in which case that file's path is returned instead. Ausgabe makes two passes
 * over the same name array. The first pass collects the oldest and newest modification times and
 * the total size for the heading; the second writes one row per entry. Each row gets an icon tag
 * from BildArt, which maps the entry kind or file extension to a GIF under /Cache/. After a
 * rendered page, ContentLength holds the length read from HTMLPage.
 */
package www;

import java.io.File;

import netrexx.lang.RexxParse;

public class Verzeichnis {
private static final netrexx.lang.Rexx ONE =  new netrexx.lang.Rexx(1);
private static final netrexx.lang.Rexx BGCOLOR_PREFIX =  netrexx.lang.Rexx.toRexx("BGCOLOR=");
private static final netrexx.lang.Rexx SEPARATOR =  new netrexx.lang.Rexx('/');
private static final netrexx.lang.Rexx FILES_OPEN =  netrexx.lang.Rexx.toRexx("Files (");
private static final netrexx.lang.Rexx DASH =  new netrexx.lang.Rexx('-');
private static final netrexx.lang.Rexx PAREN_CLOSE =  new netrexx.lang.Rexx(')');
private static final netrexx.lang.Rexx BYTES =  netrexx.lang.Rexx.toRexx("Bytes");
private static final netrexx.lang.Rexx A_HREF =  netrexx.lang.Rexx.toRexx("<a href=");
private static final netrexx.lang.Rexx GT =  new netrexx.lang.Rexx('>');
private static final netrexx.lang.Rexx TD_BOLD_OPEN =  netrexx.lang.Rexx.toRexx("<TD><b>");
private static final netrexx.lang.Rexx BOLD_CLOSE =  netrexx.lang.Rexx.toRexx("</b>");
private static final netrexx.lang.Rexx TD_OPEN =  netrexx.lang.Rexx.toRexx("<TD>");
private static final netrexx.lang.Rexx A_CLOSE =  netrexx.lang.Rexx.toRexx("</a>");

protected java.io.PrintWriter out;
protected netrexx.lang.Rexx DocRoot;
/**
 * dMin starts far above any current millisecond time and dMax starts at 0, so the first entry sets
 * both. Ausgabe does not reset them, so their values carry over between calls on the same object.
 */
protected long dMin = 10000000000000L;
protected long dMax = 0;
/**
 * Starts at -1 (ONE negated). It keeps that value when Ausgabe returns an index file path instead
 * of writing a page.
 */
protected netrexx.lang.Rexx ContentLength =  Verzeichnis.ONE.OpMinus(null);

private static final char[] PARSE_TEMPLATE = new char[]{(char)2,(char)1,
(char)0x2e,(char)10,(char)1,(char)0,(char)1,(char)10,(char)1,(char)1,(char)0};
private static final netrexx.lang.Rexx DIR =  netrexx.lang.Rexx.toRexx("dir");
private static final netrexx.lang.Rexx BACK =  netrexx.lang.Rexx.toRexx("back");
private static final netrexx.lang.Rexx LOG =  netrexx.lang.Rexx.toRexx("log");
private static final netrexx.lang.Rexx TXT =  netrexx.lang.Rexx.toRexx("txt");
private static final netrexx.lang.Rexx TEXT =  netrexx.lang.Rexx.toRexx("text");
private static final netrexx.lang.Rexx GIF =  netrexx.lang.Rexx.toRexx("gif");
private static final netrexx.lang.Rexx JPG =  netrexx.lang.Rexx.toRexx("jpg");
private static final netrexx.lang.Rexx JEPG =  netrexx.lang.Rexx.toRexx("jepg");
private static final netrexx.lang.Rexx ZIP =  netrexx.lang.Rexx.toRexx("zip");
private static final netrexx.lang.Rexx GZ =  netrexx.lang.Rexx.toRexx("gz");
private static final netrexx.lang.Rexx TAR =  netrexx.lang.Rexx.toRexx("tar");
private static final netrexx.lang.Rexx ARJ =  netrexx.lang.Rexx.toRexx("arj");
private static final netrexx.lang.Rexx WAV =  netrexx.lang.Rexx.toRexx("wav");
private static final netrexx.lang.Rexx AU =  netrexx.lang.Rexx.toRexx("au");
private static final netrexx.lang.Rexx SND =  netrexx.lang.Rexx.toRexx("snd");
private static final netrexx.lang.Rexx MOV =  netrexx.lang.Rexx.toRexx("mov");
private static final netrexx.lang.Rexx AVI =  netrexx.lang.Rexx.toRexx("avi");
private static final netrexx.lang.Rexx MPEG =  netrexx.lang.Rexx.toRexx("mpeg");
private static final netrexx.lang.Rexx EXE =  netrexx.lang.Rexx.toRexx("exe");
private static final netrexx.lang.Rexx CMD =  netrexx.lang.Rexx.toRexx("cmd");
private static final netrexx.lang.Rexx CLASS =  netrexx.lang.Rexx.toRexx("class");
private static final netrexx.lang.Rexx PGP =  netrexx.lang.Rexx.toRexx("pgp");
private static final netrexx.lang.Rexx HTM =  netrexx.lang.Rexx.toRexx("htm");
private static final netrexx.lang.Rexx HTML =  netrexx.lang.Rexx.toRexx("html");
private static final netrexx.lang.Rexx JAVA =  netrexx.lang.Rexx.toRexx("java");
private static final netrexx.lang.Rexx NRX =  netrexx.lang.Rexx.toRexx("nrx");
private static final netrexx.lang.Rexx GIF_SUFFIX =  netrexx.lang.Rexx.toRexx(".gif");

protected static final java.util.Locale loki = new java.util.Locale("DE","DE");
protected static final netrexx.lang.Rexx longPattern =  netrexx.lang.Rexx.toRexx("d.MMM.yy HH:mm");
protected static final netrexx.lang.Rexx shortPattern =  netrexx.lang.Rexx.toRexx("d.M.yy");
/**
 * Both formatters use German month names and belong to each instance. KurzFormat formats the
 * heading's date range and DatumsFormat formats each row's time.
 */
protected final java.text.SimpleDateFormat DatumsFormat = new java.text.SimpleDateFormat(netrexx.lang.Rexx.toString(longPattern),loki);
protected final java.text.SimpleDateFormat KurzFormat = new java.text.SimpleDateFormat(netrexx.lang.Rexx.toString(shortPattern),loki);
/**
 * Icon paths are built as BildOrt, then the kind, then .gif, e.g. /Cache/sound.gif.
 */
protected static final netrexx.lang.Rexx BildOrt =  netrexx.lang.Rexx.toRexx("/Cache/");
protected static final netrexx.lang.Rexx BGC =  netrexx.lang.Rexx.toRexx("green");

public Verzeichnis (java.io.PrintWriter out, netrexx.lang.Rexx DocRoot) {
  super();
  this.out = out;
  this.DocRoot = DocRoot;

  return;
  }


/**
 * dname is the filesystem directory and direc is the URL prefix for links. Returns the index file
 * path, or 0 after writing the listing; the return value is the only thing that tells the two
 * cases apart.
 */
public netrexx.lang.Rexx Ausgabe (netrexx.lang.Rexx dname, netrexx.lang.Rexx direc) {
  int i = 0;
  String[] verzeichnis = null;
  netrexx.lang.Rexx Datei= null,Dateinam= null,Name= null,web= null;
  File fp = null;
  long dat= 0;
  String Datum = "";
//**********erstmal nur die Indexdatei suchen:

  Datei =dname.OpCc(null, netrexx.lang.Rexx.toRexx("/_DirIndex.html"));
  fp = new File(netrexx.lang.Rexx.toString(Datei));
  // This return happens before any output, so out is untouched and ContentLength keeps its
  // previous value.
  if (fp.exists()) return Datei;
  File dircan = new File(netrexx.lang.Rexx.toString(dname));
  // list gives bare names in no guaranteed order, and the table rows follow that order. Each name
  // is joined with dname and / below to reach the file.
  verzeichnis = dircan.list();

  HTMLPage hp = new HTMLPage(out);
//  Start-Situation

  hp.Start();
  hp.Titel(netrexx.lang.Rexx.toString(netrexx.lang.Rexx.toRexx("Directory Service:").OpCcblank(null, dname)));
hp.Body(netrexx.lang.Rexx.toString(BGCOLOR_PREFIX.OpCc(null, BGC)));

  netrexx.lang.Rexx vlen = (netrexx.lang.Rexx)new netrexx.lang.Rexx(verzeichnis.length);
  netrexx.lang.Rexx size = new netrexx.lang.Rexx(0) ;
  i=0;

// Erst einmal Änderungsdaten und Gesamtgröße ermitteln

  for (netrexx.lang.Rexx nr = new netrexx.lang.Rexx(1); !(nr.OpGt(null, vlen));nr = nr.OpAdd(null, ONE)){

     // nr counts from 1 to vlen inclusive and i = nr - 1 is the array index, so three names give i
     // = 0, 1, 2.
     i = (nr.OpSub(null, ONE).toint());
     Datei = netrexx.lang.Rexx.toRexx(verzeichnis[i]);
     Dateinam= dname.OpCc(null, SEPARATOR).OpCc(null, Datei);
     fp = new File(netrexx.lang.Rexx.toString(Dateinam));
     dat = fp.lastModified();
     if ((new netrexx.lang.Rexx(dat)).OpGt(null, new netrexx.lang.Rexx(dMax))) dMax = dat;
     if ((new netrexx.lang.Rexx(dat)).OpLt(null, new netrexx.lang.Rexx(dMin))) dMin = dat;
     // The total also adds length for directories, whose value File.length leaves unspecified.
     size = size.OpAdd(null, new netrexx.lang.Rexx(fp.length()));}

  // Mixing blank and plain concatenation yields e.g. "5 Files (d1 - d2) 1234 Bytes", where d1 and
  // d2 are dMin and dMax in the short format.
  hp.H("2",netrexx.lang.Rexx.toString(new netrexx.lang.Rexx(verzeichnis.length).OpCcblank(null, FILES_OPEN).OpCc(null, netrexx.lang.Rexx.toRexx(KurzFormat.format(new java.util.Date(dMin)))).OpCcblank(null, DASH).OpCcblank(null, netrexx.lang.Rexx.toRexx(KurzFormat.format(new java.util.Date(dMax)))).OpCc(null, PAREN_CLOSE).OpCcblank(null, size).OpCcblank(null, BYTES)));
  hp.Line("<table BGCOLOR=lime>");

// Oberes Verzeichnis einstellen:

  web= direc;
  Datei = netrexx.lang.Rexx.toRexx("back");
  Dateinam = netrexx.lang.Rexx.toRexx("..");
  Name = BildArt(Datei,Dateinam);
  Datei=A_HREF.OpCc(null, web).OpCc(null, SEPARATOR).OpCc(null, Dateinam).OpCc(null, netrexx.lang.Rexx.toRexx(">Hoch</a>"));
  hp.Line(netrexx.lang.Rexx.toString(netrexx.lang.Rexx.toRexx("<TR><TD BGCOLOR=").OpCc(null, BGC).OpCc(null, GT).OpCc(null, Name)));
  hp.Line(netrexx.lang.Rexx.toString(TD_BOLD_OPEN.OpCc(null, Datei).OpCc(null, BOLD_CLOSE)));
  hp.Line(netrexx.lang.Rexx.toString(TD_OPEN.OpCcblank(null, netrexx.lang.Rexx.toRexx("<TD align=right> "))));
Datum="";

// Eigentliche Auflistung

  for (netrexx.lang.Rexx nr = new netrexx.lang.Rexx(1); !(nr.OpGt(null, vlen));nr = nr.OpAdd(null, ONE)){

    i = (nr.OpSub(null, ONE).toint());
    Datei = netrexx.lang.Rexx.toRexx(verzeichnis[i]);
    Dateinam= dname.OpCc(null, SEPARATOR).OpCc(null, Datei);
    fp = new File(netrexx.lang.Rexx.toString(Dateinam));
    dat = fp.lastModified();
    Datum=DatumsFormat.format(new java.util.Date(dat));
    long laenge = fp.length();
    // Anything that is not a regular file, including a name that no longer exists, is labelled Dir
    // and passed to BildArt as the kind.
    if (fp.isFile()) Name=netrexx.lang.Rexx.toRexx("File");
     else Name=netrexx.lang.Rexx.toRexx("Dir");
    web= Name;
    Dateinam= Datei;
    Name = BildArt(web,Dateinam);
    // Link target and text are both the bare name, e.g. direc /pub with a.txt gives <a
    // href=/pub/a.txt>a.txt</a>.
    Dateinam = A_HREF.OpCc(null, direc).OpCc(null, SEPARATOR).OpCc(null, Dateinam).OpCc(null, GT).OpCc(null, Datei).OpCc(null, A_CLOSE);
// Hauptausgabe
    hp.Line(netrexx.lang.Rexx.toString(netrexx.lang.Rexx.toRexx("<TR><TD BGCOLOR=").OpCc(null, BGC).OpCc(null, GT).OpCc(null, Name)));
    hp.Line(netrexx.lang.Rexx.toString(TD_BOLD_OPEN.OpCc(null, Dateinam).OpCc(null, BOLD_CLOSE)));
    // The last two cells hold the modification time in the long format and the byte length,
    // aligned right.
    hp.Line(netrexx.lang.Rexx.toString(TD_OPEN.OpCc(null, netrexx.lang.Rexx.toRexx(Datum)).OpCc(null, netrexx.lang.Rexx.toRexx("<TD align=right>")).OpCc(null, new netrexx.lang.Rexx(laenge))));
  }
//********** Hauptausgabeteil fertig

  hp.Line("</table>");
  hp.HR();
  hp.Line("</form>");
  hp.Ending();
  // The value is read from the HTMLPage after Ending, the last call made on it.
  ContentLength = new netrexx.lang.Rexx(hp.ContentLength);
  return new netrexx.lang.Rexx(0);}
// Routine soll zu einer Datei oder einem Verzeichnis das passende Bild
// finden

public netrexx.lang.Rexx BildArt (netrexx.lang.Rexx art, netrexx.lang.Rexx Datei) {
// Returns an img tag for one entry. The kind art is tested first, so dir and back win over any
// extension. Otherwise the extension Endung is compared against each group in order, the first
// match picks the icon, and anything else gives unknown. For example, kind File with extension txt
// returns <img src=/Cache/text.gif>.
netrexx.lang.Rexx[] Argument = new netrexx.lang.Rexx[ 2];
  netrexx.lang.Rexx Endung= null,web= null;

  // Dateiendung hinter dem Punkt ermitteln
  RexxParse.parse(Datei,PARSE_TEMPLATE,Argument);
  Endung = Argument[1];

  if (art.OpEq(null, DIR)) web= netrexx.lang.Rexx.toRexx("dir");
   else 
  if (art.OpEq(null, BACK)) web= netrexx.lang.Rexx.toRexx("back");
   else 
  if (Endung.OpEq(null, LOG)) web= netrexx.lang.Rexx.toRexx("index");
   else 
  if (Endung.OpEq(null, TXT)|Endung.OpEq(null, TEXT)){
    web= netrexx.lang.Rexx.toRexx("text"); }
   else 
  if (Endung.OpEq(null, GIF)|Endung.OpEq(null, JPG)|Endung.OpEq(null, JEPG)){
    web= netrexx.lang.Rexx.toRexx("image2"); }
   else 
  if (Endung.OpEq(null, ZIP)|Endung.OpEq(null, GZ)|Endung.OpEq(null, TAR)|Endung.OpEq(null, ARJ)){
    web= netrexx.lang.Rexx.toRexx("compressed"); }
   else 
  if (Endung.OpEq(null, WAV)|Endung.OpEq(null, AU)|Endung.OpEq(null, SND)){
    web= netrexx.lang.Rexx.toRexx("sound"); }
   else 
  if (Endung.OpEq(null, MOV)|Endung.OpEq(null, AVI)|Endung.OpEq(null, MPEG)){
    web= netrexx.lang.Rexx.toRexx("movie"); }
   else 
  if (Endung.OpEq(null, EXE)|Endung.OpEq(null, CMD)|Endung.OpEq(null, CLASS)){
    web= netrexx.lang.Rexx.toRexx("binary"); }
   else 
  if (Endung.OpEq(null, PGP)){
    web= netrexx.lang.Rexx.toRexx("geheim"); }
   else 
  if (Endung.OpEq(null, HTM)|Endung.OpEq(null, HTML)){
    web= netrexx.lang.Rexx.toRexx("html"); }
   else 
  if (Endung.OpEq(null, JAVA)|Endung.OpEq(null, NRX)){
    web= netrexx.lang.Rexx.toRexx("transfer"); }
   else 
  web= netrexx.lang.Rexx.toRexx("unknown");
  Datei = BildOrt.OpCc(null, web).OpCc(null, GIF_SUFFIX);
  return netrexx.lang.Rexx.toRexx("<img src=").OpCc(null, Datei).OpCc(null, GT);
  }
}
