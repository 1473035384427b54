/*
 * Buffers an HTML page in memory as one string and sends it all at once behind a minimal HTTP/1.0
 * header. Callers use Start, then head helpers such as Titel, then Body or Frameset, which close
 * the head, then content through Line and the tag helpers, and finally Ending. Every helper goes
 * through Line, so each call adds exactly one newline-terminated line. Nothing reaches the
 * PrintWriter before Ending, which appends the closing tags, fixes ContentLength and writes status
 * line, headers, blank line and body.
 */
package www;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

import netrexx.lang.Rexx;
import netrexx.lang.RexxIO;

/**
 * simuliert "die" HTML-Seite
 */
public class HTMLPage {
  private static final Rexx HTTP_VERSION = Rexx.toRexx("HTTP/1.0");
  private static final Rexx LI = Rexx.toRexx("<li>");
  private static final Rexx LI_BOLD = Rexx.toRexx("<li> <b>");
  private static final Rexx BOLD_EQ = Rexx.toRexx("</b>=");
  /**
   * crlf ends the HTTP header lines, while nl ends the lines inside the buffered body.
   */
  protected static final String crlf = "\r\n"; //<ret>
  protected static final String nl = "\n"; //interne Eol-Symbol


  // Datenfelder:
  private String content = "";
  private java.io.PrintWriter webwrite;
  /** Entwickler-Schalter fuer den Content Output */
  public boolean debug = false;
  /**
   * Größe des Content-Body HTML-Pages nach Ending
   */
  public int ContentLength = -1;

  /** Kreiert eine leere HTML-Seite */
  public HTMLPage(PrintWriter web) {
    this(web, 0);
  }

  /** Kreiert eine leere HTML-Seite; iobase 2 schaltet den Entwicklungsmodus an
   */
  public HTMLPage(PrintWriter web, int iobase) {

    webwrite = web;
    // Only the value 2 switches debug on; any other value leaves it off.
    if (iobase == 2) {
      debug = true; //Anschalten Entwicklungsmodus
    }
  }

  /** Beginnt die Seite mit dem HTML-Kopf
   */
  public void Start() {
    Line("<HTML><HEAD>");
  }

  /** Schließt die Seite ab und sendet sie mit Status "200 OK"
   */
  public void Ending() {
    Ending(Rexx.toRexx("200 OK"));
  }

  /** Schließt die Seite ab und sendet HTTP-Kopf und Inhalt
   * <br>z.B.
   * <pre>
   * HTTP/1.0 200 OK
   * Content-Type: text/html
   * Content-Length: ...
   * </pre>
   */
  public void Ending(Rexx fail) {
    String Contenttype = "text/html";
    Line("</BODY></HTML>");
    // Measured in Java chars after the closing line is appended, so the closing tags are counted
    // in the Content-Length header.
    ContentLength = content.length();
    if (debug) {
      // In debug mode the page is also echoed to the console; it is still sent to the writer.
      RexxIO.Say(content);
    }

    //ok, now output to Server webwrite
    webwrite.print(HTTP_VERSION.OpCcblank(null, fail).OpCc(null, Rexx.toRexx(crlf)));
    webwrite.print("Content-Type: " + Contenttype + crlf);
    webwrite.print("Content-Length: " + String.valueOf(ContentLength) + crlf);

    // The empty CRLF line separates the headers from the body; without it the page text would be
    // read as further headers.
    webwrite.print(crlf); // Abteilender Doppel-LF
    webwrite.print(content);
    // Flushing pushes the whole response out of the writer's buffer.
    webwrite.flush();
  }

  /** Hängt eine Zeile mit Zeilenende an den Inhalt an
   */
  public void Line(String Inhalt) {
    content = (content + Inhalt) + nl;
  }

  /** Body-Tag
   */
  public void Body() {
    Body("");
  }

  /** Body-Tag
   */
  public void Body(String Inhalt) {
    // Body writes the closing </HEAD> itself, so it, or Frameset, must come after the head helpers
    // and only once.
    Line("</HEAD><BODY " + Inhalt + " " + ">");
  }

  /** Frameset-Tag
   */
  public void Frameset() {
    Frameset("");
  }

  /** Frameset-Tag
   */
  public void Frameset(String Inhalt) {
    Line("</HEAD><FRAMESET " + Inhalt + " " + ">");
  }

  /** Titel-Tag
   */
  public void Titel(String Inhalt) {
    Line("<TITLE> " + Inhalt + " " + "</TITLE>");
  }

  /** HorizontalLine-Tag
   */
  public void HR() {
    HR("");
  }

  /** HorizontalLine-Tag. 
   */
  public void HR(String Inhalt) {
    Line("<HR " + Inhalt + ">");
  }

  /** Überschrift mit mehreren Leveln
   */
  public void H(String N, String Inhalt) {
    // H("2", "Files") appends the line <H2> Files </H2>.
    Line("<H" + N + ">" + " " + Inhalt + " " + "</H" + N + ">");
  }

  /** Unnumbered list
   *
   * @param Liste Liste[0] enthält die Anzahl der folgenden Einträge
   */
  public void List(Rexx[] Liste) {
    int I = 0;

    Line("<ul>");

    //innerhalb der Liste <li> schreiben
    for (int Nr = 1 , Anzahl = Liste[0].toint(); Nr <= Anzahl; Nr++) {
      Line(Rexx.toString(LI.OpCcblank(null, Liste[Nr])));
    }
    Line("</ul>");
  }

  /** Unnumbered list
   */
  public void List(String[] Liste) {
    int I = 0;

    Line("<ul>");

    //innerhalb der Liste <li> schreiben
    for (int Nr = 0 , Letzter = Liste.length - 1; Nr <= Letzter; Nr++) {
      Line("<li> " + Liste[Nr]);
    }
    Line("</ul>");

  }

  /**
   * Unnumbered list 
   */
  public void List(Rexx Liste) {
    int I = 0;
    Rexx Key = null;
    Vector KList = new Vector(100, 1000);

    synchronized (Liste) {
      for (Enumeration e = Liste.keys(); e.hasMoreElements();) {
        Key = (Rexx) e.nextElement();
        KList.addElement(Key);
        if (Liste.testnode(Key)) {
          I++;
        }
        else {
          KList.removeElementAt(I);
        }
      }
    }

    Line("<ul>");

    //innerhalb der Liste <li> schreiben
    I = KList.size();
    // Entries come out in reverse collection order, each as "<li> <b>key</b>= value".
    while (--I >= 0) {
      Rexx Key1 = (Rexx) KList.elementAt(I);
      Line(Rexx.toString(LI_BOLD.OpCc(null, Key1).OpCc(null, BOLD_EQ).OpCcblank(null, Liste.getnode(Key1).leaf)));
    }
    Line("</ul>");
  }

  /** Check box
   */
  public void Checkbox(String Name, String Inhalt) {
    Line("<input type=checkbox name=\"" + Name + "\" value=\"" + Inhalt + "\">");
  }

  /** Submit box
   */
  public void Submit(String Inhalt) {
    Submit(Inhalt, "Knopf");
  }

  /** Submit box
   */
  public void Submit(String Inhalt, String Name) {
    Line("<input type=submit name=\"" + Name + "\" value=\"" + Inhalt + "\">");
  }
}
