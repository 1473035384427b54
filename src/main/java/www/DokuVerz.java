/*
 * Renders a directory as an HTML listing page and records the page's byte length. Ausgabe is the
 * entry point: it either returns the path of an existing index file, or walks the directory
 * listing twice and writes the page through HTMLPage. The first walk counts the entries, sums
 * their sizes and finds the oldest and newest modification times; the second writes one table row
 * per entry. Title, background, preamble, footer and per-file descriptions come from getDokVars.
 * BildArt and getExtension pick an icon per entry, and htmlText and attrValue escape names placed
 * into the markup.
 */
package www;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import netrexx.lang.Rexx;
import netrexx.lang.RexxParse;

import remo.Lager;

public class DokuVerz
{
  /**
   * Date patterns are read only by the constructors when they build DatumsFormat and KurzFormat,
   * so changing them later has no effect on formatting.
   */
  public Rexx Pattern1 = Rexx.toRexx("d.MMM.yy HH:mm");
  public Rexx Pattern2 = Rexx.toRexx("d.M.yy");
  public SimpleDateFormat DatumsFormat;
  public SimpleDateFormat KurzFormat;
  /**
   * Prefix that BildArt puts before every icon name; Counter uses its own literal prefix instead
   * of this field.
   */
  public Rexx BildOrt = Rexx.toRexx("/Cache/");
  /**
   * Name der Datei mit den Beschreibungen zu einem Verzeichnis.
   */
  public Rexx DokVarName = Rexx.toRexx("_DirDescription.txt");

  public PrintWriter out;

  /**
   * Hintergrundfarbe
   */
  public Rexx BGC = Rexx.toRexx("lime");
  public Rexx DocRoot;
  public NRWWW NRW;
  /**
   * Precompiled parse template that Ausgabe applies to the StoreDir setting; its single target
   * becomes pfad.
   */
  private final static char [] PARSE_MARKS = {(char)2,(char)5,(char)72,(char)84,(char)77,(char)76,(char)47,(char)1,(char)10,(char)1,(char)0,(char)0};
  private final static Rexx SLASH = new Rexx('/');
  private final static Rexx EMPTY = Rexx.toRexx("");
  private final static Rexx BGCOLOR_PREFIX = Rexx.toRexx("BGCOLOR=");
  private final static Rexx FILES_PREFIX = Rexx.toRexx("Files (");
  private final static Rexx DASH = new Rexx('-');
  private final static Rexx CLOSE_PAREN = new Rexx(')');
  private final static Rexx BYTES_TEXT = Rexx.toRexx("Bytes");
  private final static Rexx TWO = new Rexx(2);
  private final static Rexx A_HREF_OPEN = Rexx.toRexx("<a href=");
  private final static Rexx UP_LINK = Rexx.toRexx(">Up</a>");
  private final static Rexx TR_TD_OPEN = Rexx.toRexx("<TR><TD>");
  private final static Rexx TD_BOLD_OPEN = Rexx.toRexx("<TD><b>");
  private final static Rexx BOLD_CLOSE = Rexx.toRexx("</b>");
  private final static Rexx DIR_LABEL = Rexx.toRexx("Dir");
  private final static Rexx GT = new Rexx('>');
  private final static Rexx A_CLOSE = Rexx.toRexx("</a>");
  private final static Rexx TD_OPEN = Rexx.toRexx("<TD>");
  private final static Rexx DIR_TYPE = Rexx.toRexx("dir");
  private final static Rexx BACK_TYPE = Rexx.toRexx("back");
  private final static Rexx LOG_EXT = Rexx.toRexx("log");
  private final static Rexx TXT_EXT = Rexx.toRexx("txt");
  private final static Rexx TEXT_EXT = Rexx.toRexx("text");
  private final static Rexx GIF_EXT = Rexx.toRexx("gif");
  private final static Rexx JPG_EXT = Rexx.toRexx("jpg");
  private final static Rexx JEPG_EXT = Rexx.toRexx("jepg");
  private final static Rexx ZIP_EXT = Rexx.toRexx("zip");
  private final static Rexx GZ_EXT = Rexx.toRexx("gz");
  private final static Rexx TAR_EXT = Rexx.toRexx("tar");
  private final static Rexx ARJ_EXT = Rexx.toRexx("arj");
  private final static Rexx WAV_EXT = Rexx.toRexx("wav");
  private final static Rexx AU_EXT = Rexx.toRexx("au");
  private final static Rexx SND_EXT = Rexx.toRexx("snd");
  private final static Rexx MOV_EXT = Rexx.toRexx("mov");
  private final static Rexx AVI_EXT = Rexx.toRexx("avi");
  private final static Rexx MPEG_EXT = Rexx.toRexx("mpeg");
  private final static Rexx EXE_EXT = Rexx.toRexx("exe");
  private final static Rexx CMD_EXT = Rexx.toRexx("cmd");
  private final static Rexx CLASS_EXT = Rexx.toRexx("class");
  private final static Rexx PGP_EXT = Rexx.toRexx("pgp");
  private final static Rexx HTM_EXT = Rexx.toRexx("htm");
  private final static Rexx HTML_EXT = Rexx.toRexx("html");
  private final static Rexx SHTML_EXT = Rexx.toRexx("shtml");
  private final static Rexx JAVA_EXT = Rexx.toRexx("java");
  private final static Rexx NRX_EXT = Rexx.toRexx("nrx");
  private final static Rexx GIF_SUFFIX = Rexx.toRexx(".gif");
  /**
   * Precompiled parse template that getDokVars uses to split each description line into a key and
   * a value.
   */
  private final static char [] KEY_VALUE_MARKS = {(char)1,(char)10,(char)2,(char)0,(char)1,(char)0};
  private final static Rexx LED_NAME = Rexx.toRexx("LED");
  private final static Rexx LED_SUFFIX = Rexx.toRexx(".gif> ");
  private final static Rexx ZERO = new Rexx(0);
  private final static Rexx ONE = new Rexx(1);

  /**
   * Oldest and newest modification times in milliseconds seen by Ausgabe. Only the constructors
   * reset them, so repeated Ausgabe calls on one instance widen the range across directories.
   */
  public long dMin ;
  public long dMax ;

  /**
   * Byte length of the last rendered page, taken from HTMLPage. It stays -1 until a page is
   * written and is left unchanged when Ausgabe returns an index file path instead.
   */
  public Rexx ContentLength;
  /**
   * Ausgabe sets this to 1 when the requested path is the cache directory itself; Ausgabe never
   * sets it back to 0.
   */
  public Rexx localwww;

  /**
   * Builds both date formats with a German locale; out, DocRoot and NRW stay null, so this
   * instance has no writer for Ausgabe to use.
   */
  public DokuVerz()
  {
    // dMin starts far above any real file time and dMax at 0, so the first file seen replaces
    // both.
    dMin = 10000000000000L; // Anfangswert fuer das kleinste File Datum
    dMax = 0;// Anfangswert fuer das groesste File Datum
    // ONE.OpMinus(null) is unary minus and gives -1.
    ContentLength = ONE.OpMinus(null);
    localwww = new Rexx(0);
    DatumsFormat = new SimpleDateFormat(Rexx.toString(Pattern1),new Locale("DE","DE"));
    KurzFormat = new SimpleDateFormat(Rexx.toString(Pattern2),new Locale("DE","DE"));

  }

  /**
   * Constructor used for rendering: o receives the HTML, and the date formats use the locale held
   * by suco.loki instead of the fixed German one.
   */
  public DokuVerz(PrintWriter o, Rexx doc, NRWWW nw)
  {
    dMin = 10000000000000L; // Anfangswert fuer das kleinste File Datum
    dMax = 0;// Anfangswert fuer das groesste File Datum
    ContentLength = ONE.OpMinus(null);
    localwww = new Rexx(0);
    out = o;
    DocRoot = doc;
    NRW = nw;
    DatumsFormat = new SimpleDateFormat(Rexx.toString(Pattern1),suco.loki);
    KurzFormat = new SimpleDateFormat(Rexx.toString(Pattern2),suco.loki);
  }


  /**
   * AltName is the directory on disk and UrlPfad the requested URL path. When UrlPfad has no trailing
   * slash and the index file exists, the method returns that file's path and writes nothing.
   * Otherwise it writes the listing to out, sets ContentLength and returns 0.
   */
  public Rexx Ausgabe(Rexx AltName,Rexx UrlPfad)
  {

    Rexx pfad;
    Rexx Name;
    Rexx OhneSlash;
    Rexx Eltern;
    Rexx Hoch;
    Rexx Info;
    Rexx HochBild;
    Rexx HochLink;
    Rexx Ziel;
    Rexx NameLink;
    Rexx BildLink;
    Rexx Bild;
    Rexx posi;
    Rexx dir;
    Rexx verzLink;
    Rexx ausdata ;
    String DatumText;
    long Laenge ;
    Rexx GesVol ;
    Rexx Dokuvars;
    String flist [];
    HTMLPage Seite;
    int RexxAnz;

    Rexx[] Teile = new Rexx[1];
    // The first parse target becomes pfad, which is compared below with UrlPfad to detect a request
    // for the cache directory.
    RexxParse.parse(Lager.Global.getnode(Rexx.toRexx("StoreDir")).leaf,PARSE_MARKS,Teile);
    pfad = Teile[0];
    // Verzeichnis im Cache Verzeichnis:
    if (UrlPfad.OpEq(null,SLASH.OpCc(null,pfad.OpCc(null,SLASH))))
{      localwww = new Rexx(1);}

    // ohne abschliessenden Schraegstrich eine vorhandene Index Datei liefern:
    if (!UrlPfad.right(ONE).OpEq(null,SLASH))
{      Rexx IndexDatei = AltName.OpCc(null,SLASH).OpCc(null,suco.DirIndex);
      // Example: AltName /srv/a and UrlPfad /a give /srv/a/ plus the index name; if that file exists
      // the caller receives that path.
      if (new File(Rexx.toString(IndexDatei)).exists())
{        return IndexDatei;}
    }
    // Liste von Objekten, die eine Rubrik ergeben:
    flist = (new File(Rexx.toString(AltName))).list();
    if (flist == null) flist = new String[0];   // not a readable directory: an empty listing

    //Daten aus _DirDescription.txt  lesen
    Dokuvars = getDokVars(AltName);
    Seite = new HTMLPage(out);

    // A non-empty Background: entry replaces BGC and stays in effect for later calls on this
    // instance; otherwise lime or the previous value is used.
    Seite.Start();

    // Ueberschrift:
    Seite.Titel(Rexx.toString(Dokuvars.getnode(Rexx.toRexx("Titel:")).leaf));

    // Hintergrundfarbe
    if (Dokuvars.getnode(Rexx.toRexx("Background:")).leaf.OpNotEq(null,EMPTY))
{      BGC = Dokuvars.getnode(Rexx.toRexx("Background:")).leaf;}
    // Das html Fenster
    Seite.Body(Rexx.toString(BGCOLOR_PREFIX.OpCc(null,BGC)));
       // Starts as the full entry count; the loop lowers it by one when the description file is
       // present, so the info line counts only listed entries.
       RexxAnz = flist.length;
    GesVol = new Rexx(0);
    // Anzahl der Files ermitteln:
    Rexx Anzahl = new Rexx(flist.length);
    Rexx ii = new Rexx(1);
    // First pass: skips the description file, keeps a running minimum and maximum of lastModified,
    // and adds whatever File.length reports, for directories too, into GesVol.
    while (!ii.OpGt(null,Anzahl))
    {
      // ii counts from 1 in Rexx arithmetic, so ii minus one is the array index.
      Name = Rexx.toRexx(flist[ii.OpSub(null,ONE).toint()]);
      ii = ii.OpAdd(null,ONE);
      if (Name.OpEq(null,DokVarName)) {RexxAnz = (new Rexx(flist.length)).OpSub(null,ONE).toint();}
      else
{        File fil = new File(Rexx.toString(AltName.OpCc(null,SLASH).OpCc(null,Name)));
        long Zeit = fil.lastModified();
        if (Zeit>dMax) {dMax = Zeit;}
        if (Zeit<dMin) {dMin = Zeit;}
        ausdata = new Rexx(fil.length());
        GesVol = GesVol.OpAdd(null,ausdata);}
    }

    // Infozeile:
    Info = ((new Rexx(RexxAnz)).OpCcblank(null,FILES_PREFIX)).OpCc(null,Rexx.toRexx(KurzFormat.format(new Date(dMin))))
.OpCcblank(null,DASH).OpCcblank(null,Rexx.toRexx(KurzFormat.format(new Date(dMax)))).OpCc(null,CLOSE_PAREN)
.OpCcblank(null,GesVol).OpCcblank(null,BYTES_TEXT);
    // Example: three listed entries totalling 1200 bytes give the level-2 heading "3 Files (first
    // - last) 1200 Bytes", with both dates in KurzFormat. With no entries, dMin and dMax keep
    // their starting values, and those are shown.
    Seite.H(Rexx.toString(TWO),Rexx.toString(Info));
    // Vorwort
    Seite.Line(Rexx.toString(Dokuvars.getnode(Rexx.toRexx("Preamble:")).leaf));
    Seite.Line(Rexx.toString(Rexx.toRexx("<table>")));
    // The first row holds the back icon, a bold Up link to the parent path and a zoom image
    // linking to UrlPfad itself.
    HochBild = BildArt(Rexx.toRexx("back"),Rexx.toRexx("..")); // den hoch Button

    if (UrlPfad.right(ONE).OpEq(null,SLASH))
{      OhneSlash = UrlPfad.left((UrlPfad.length()).OpSub(null,ONE));}
    else
{      OhneSlash = UrlPfad;}
    // Pfadnamen unter Beachtung dieses Sonderfalles verkuerzen:
    posi = OhneSlash.lastpos(new Rexx('/'));
    // The parent is everything before the last slash once a trailing slash is dropped. Example:
    // /a/b/ becomes /a/b, whose last slash is at 3, giving /a. For /a the last slash is at 1,
    // below 2, so the parent is /.
    if (posi.OpLt(null,TWO))
{      Eltern = new Rexx('/');
    }
    else
{      Eltern = OhneSlash.left(posi.OpSub(null,ONE));}

    // Hoch zum uebergeordneten Verzeichnis
    Hoch = Eltern.changestr(Rexx.toRexx("//"),new Rexx('/'));
    // attrValue quotes and escapes the href, so names with quotes or angle brackets stay inside
    // the attribute.
    HochLink = A_HREF_OPEN.OpCc(null,attrValue(Hoch)).OpCc(null,UP_LINK);
    Seite.Line(Rexx.toString(TR_TD_OPEN.OpCc(null,HochBild)));
    Seite.Line(Rexx.toString(TD_BOLD_OPEN.OpCc(null,HochLink).OpCc(null,BOLD_CLOSE)));
    Seite.Line(Rexx.toString((Rexx.toRexx("<TD> <a target=_TOP_ href=\"").OpCc(null,htmlText(UrlPfad)))
      .OpCc(null,Rexx.toRexx("\"><img src=\"/Cache/zoom.gif\"></a>")).OpCcblank(null,Rexx.toRexx("<TD align=right> <TD> "))));
       // eigentliche Ausgabe fuer die Eintraege:
    ii = new Rexx(1);
    // Second pass writes one row per entry except the description file, in the order File.list
    // returned them, which is not sorted.
    while (!ii.OpGt(null,Anzahl))
    {
      Name = Rexx.toRexx(flist[ii.OpSub(null,ONE).toint()]);
      ii = ii.OpAdd(null,ONE);
      // The description cell below looks up the entry's exact name as a key in Dokuvars and is
      // empty when the description file has no line for it.
      if (Name.OpNotEq(null,DokVarName))
{        File fil = new File(Rexx.toString(AltName.OpCc(null,SLASH).OpCc(null,Name)));
        long Zeit = fil.lastModified();
        // The date cell uses DatumsFormat, with day, abbreviated month, two-digit year and time;
        // the size cell shows File.length right aligned.
        DatumText = DatumsFormat.format(new Date(Zeit));
        ausdata = Rexx.toRexx(DatumText);
        Laenge = fil.length();
        // Anything that is not a regular file, directories included, is labelled Dir.
        if (fil.isFile())
{          dir = Rexx.toRexx("File");
        }
        else
{          dir = Rexx.toRexx("Dir");}
        Bild = BildArt(dir,Name);

        // Example: UrlPfad /a/b/ and name x.txt give /a/b//x.txt, which collapses to /a/b/x.txt.
        Ziel = UrlPfad.OpCc(null,SLASH).OpCc(null,Name).changestr(Rexx.toRexx("//"),new Rexx('/'));
        // A directory's name links to the index file inside it, using the DirIndex value from the
        // global Lager store, while its icon still links to the directory path itself.
        if (dir.OpEq(null,DIR_LABEL))
{          // fuer alle Unterverzeichnisse: auf deren Index Datei verweisen:
          verzLink = Name.OpCc(null,SLASH).OpCc(null,Lager.Global.getnode(Rexx.toRexx("DirIndex")).leaf);
          verzLink = UrlPfad.OpCc(null,SLASH).OpCc(null,verzLink).changestr(Rexx.toRexx("//"),new Rexx('/'));
          // Link Eintrag fuer ein Unterverzeichnis
          NameLink = A_HREF_OPEN.OpCc(null,attrValue(verzLink)).OpCc(null,GT).OpCc(null,htmlText(Name)).OpCc(null,A_CLOSE);}
        else
{          NameLink = A_HREF_OPEN.OpCc(null,attrValue(Ziel)).OpCc(null,GT).OpCc(null,htmlText(Name)).OpCc(null,A_CLOSE);}

        // das Darstellende Bild: , e.g. <img src=/Cache/*.gif>
        BildLink = A_HREF_OPEN.OpCc(null,attrValue(Ziel)).OpCc(null,GT).OpCc(null,Bild).OpCc(null,A_CLOSE);
        // Zeilenstart <TR><TD><a href=...>
        Seite.Line(Rexx.toString(TR_TD_OPEN.OpCc(null,BildLink)));
        // Name der Datei:
        Seite.Line(Rexx.toString(TD_BOLD_OPEN.OpCc(null,NameLink).OpCc(null,BOLD_CLOSE)));
        // Datum, Zeit, Laenge:
        Seite.Line(Rexx.toString(((TD_OPEN.OpCc(null,ausdata)).OpCc(null,Rexx.toRexx("<TD align=right>")))
          .OpCc(null,new Rexx(Laenge))));
        // Beschreibung zu diesem File:
        Seite.Line(Rexx.toString(TD_OPEN.OpCc(null,Dokuvars.getnode(Name).leaf)));}
    }

    // The Final: text follows a horizontal rule, and ContentLength is read only after Ending has
    // finished the page.
    Seite.Line(Rexx.toString(Rexx.toRexx("</table>")));
    // Ende des HTML Body Elementes:
    Seite.HR();
    Seite.Line(Rexx.toString(Dokuvars.getnode(Rexx.toRexx("Final:")).leaf));
    Seite.Ending();
    ContentLength = new Rexx(Seite.ContentLength);
    return (ZERO);
  }


  /**
   * Returns an img tag for an entry's icon. A dir value of dir or back picks that icon; otherwise
   * the extension selects a group, log gets index, java and nrx share text, and anything unmatched
   * gets unknown. Example: dir File with bild.jpg gives <img src=/Cache/image2.gif border=0>.
   */
  public Rexx BildArt(final Rexx dir,final Rexx VokDnr)
  {
    Rexx artext = null;
    Rexx fertig;
    Rexx extension;
    extension = getExtension(VokDnr);
    if (dir.OpEq(null,DIR_TYPE))
{      artext = Rexx.toRexx("dir");
    }
    else
{      if (dir.OpEq(null,BACK_TYPE))
{        artext = Rexx.toRexx("back");
      }
      else
{        if (extension.OpEq(null,LOG_EXT))
{          artext = Rexx.toRexx("index");
        }
        else
{          if (extension.OpEq(null,TXT_EXT)|extension.OpEq(null,TEXT_EXT))
{            artext = Rexx.toRexx("text");
          }
          else
{            if (extension.OpEq(null,GIF_EXT)|extension.OpEq(null,JPG_EXT)|extension.OpEq(null,JEPG_EXT))
{              artext = Rexx.toRexx("image2");
            }
            else
{              if (extension.OpEq(null,ZIP_EXT)|extension.OpEq(null,GZ_EXT)|extension.OpEq(null,TAR_EXT)|extension.OpEq(null,ARJ_EXT))
{                artext = Rexx.toRexx("compressed");
              }
              else
{                if (extension.OpEq(null,WAV_EXT)|extension.OpEq(null,AU_EXT)|extension.OpEq(null,SND_EXT))
{                  artext = Rexx.toRexx("sound");
                }
                else
{                  if (extension.OpEq(null,MOV_EXT)|extension.OpEq(null,AVI_EXT)|extension.OpEq(null,MPEG_EXT))
{                    artext = Rexx.toRexx("movie");
                  }
                  else
{                    if (extension.OpEq(null,EXE_EXT)|extension.OpEq(null,CMD_EXT)|extension.OpEq(null,CLASS_EXT))
{                      artext = Rexx.toRexx("binary");
                    }
                    else
{                      if (extension.OpEq(null,PGP_EXT))
{                        artext = Rexx.toRexx("geheim");
                      }
                      else
{                        if (extension.OpEq(null,HTM_EXT)|extension.OpEq(null,HTML_EXT)|extension.OpEq(null,SHTML_EXT))
{                          artext = Rexx.toRexx("html");
                        }
                        else
{                          if (extension.OpEq(null,JAVA_EXT)|extension.OpEq(null,NRX_EXT))
{                            artext = Rexx.toRexx("text");
                          }
                          else
{                            artext = Rexx.toRexx("unknown");
}}}}}}}}}}}}
    // The icon path is BildOrt, then the group name, then .gif, placed unquoted in the src
    // attribute.
    fertig = BildOrt.OpCc(null,(artext.OpCc(null,GIF_SUFFIX)));
    fertig = (Rexx.toRexx("<img src=")).OpCc(null,fertig).OpCc(null,(Rexx.toRexx(" border=0>")));
    return (fertig);
  }

/**
 * Reads the description file in directory alles into an indexed Rexx whose default value is the
 * empty string, so any absent key yields an empty string, and every key does when the file is
 * missing. Each line is split into a key and a value, and a repeated key keeps the last line's
 * value. On an IOException while reading, the entries read so far are returned.
 */
public Rexx getDokVars(Rexx alles)
{
  File f;
  String Lese;
  Rexx erg = Rexx.toRexx("");
  Rexx[] arr;
  Rexx schl;
  Rexx wert;
  try
  {
    BufferedReader r;
    FileReader fr;
    f = new File(Rexx.toString(alles.OpCc(null,SLASH).OpCc(null,DokVarName)));
    // A missing file returns the empty result at once instead of reaching the
    // FileNotFoundException handler.
    if (!f.exists()){ return erg;}
    fr = new FileReader(f);
    r = new BufferedReader(fr);
    Lese = r.readLine();
    while (Lese != null)
    {
      arr = new Rexx[2];
      RexxParse.parse(Rexx.toRexx(Lese),KEY_VALUE_MARKS,arr);
      schl = arr[0];
      wert = arr[1];
      // Schluessel und Wert eintragen
      erg.getnode(schl).leaf = wert;
      Lese = r.readLine();
    }

    r.close();
  }
  catch (FileNotFoundException ff)
  { erg = Rexx.toRexx(""); }
  catch (IOException gg)
  {/*Intentionally Blank*/}
  return (erg);
}

/**
 * Turns each character of was into an LED image from /Cache/. Example: 42 gives <img
 * src=/Cache/LED4.gif> <img src=/Cache/LED2.gif> with a trailing blank after each; an empty string
 * gives an empty result.
 */
public Rexx Counter(final Rexx was)
{
  Rexx quer = null;
  Rexx Neu;
  Rexx ll;
  Rexx lang;
  Rexx imagepfad;
  Rexx erg;

  imagepfad = Rexx.toRexx("/Cache/");
  erg = Rexx.toRexx("");
  lang = was.length();
  quer = new Rexx(1);
  while (!quer.OpGt(null,lang))
  {
    ll = was.substr(quer,ONE);
    Neu = Rexx.toRexx("<img src=").OpCc(null,imagepfad).OpCc(null,LED_NAME).OpCc(null,ll).OpCc(null,LED_SUFFIX);
    erg = erg.OpCc(null,Neu);
    quer = quer.OpAdd(null,ONE);
  }
  return (erg);
}

/**
 * Replaces the five HTML-special characters one at a time so names and paths fit in both text and
 * quoted attributes; all other characters pass through unchanged. Example: a<b&c becomes
 * a&lt;b&amp;c.
 */
private static Rexx htmlText(Rexx s)
{
  String t = Rexx.toString(s);
  StringBuilder b = new StringBuilder(t.length());
  for (int i = 0; i < t.length(); i++)
  {
    char c = t.charAt(i);
    switch (c)
    {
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
 * Quoted form used for href values; because htmlText escapes double quotes, the value cannot end
 * the attribute early.
 */
private static Rexx attrValue(Rexx s)
{
  return Rexx.toRexx("\"").OpCc(null,htmlText(s)).OpCc(null,Rexx.toRexx("\""));
}

/**
 * Returns the text after the last dot, or an empty string when there is no dot. Example:
 * archiv.tar.gz has its last dot at 11, giving gz; directory names containing a dot get an
 * extension the same way.
 */
public Rexx getExtension(final Rexx was)
{ 
	  Rexx lastdot,extension;
	  lastdot = was.lastpos(new Rexx('.'));
	  if (lastdot.OpEq(null,ZERO)){extension = Rexx.toRexx("");}
	  else{extension = was.substr(lastdot.OpAdd(null,ONE));}
	  return extension;
}
}
