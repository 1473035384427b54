/*
 * Renders a download page for the files in the directory SI-Down. service loads that directory's
 * document variables through DokuVerz and takes an optional background color from them.
 * displayPage then lists every file except the one named DV.DokVarName. Each file gets a radio
 * button, its modification time, its size and a description chosen by ähnlicheBeschreibung. The
 * page ends with a form that posts the chosen file, a name and a password field to
 * /Service/SIUser. service must load DokVar before displayPage or ähnlicheBeschreibung can run.
 */
package IxvaNo;

import java.io.File;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import netrexx.lang.Rexx;

import remo.JokerSearch;

import www.DokuVerz;
import www.HTMLPage;



public class ContDown extends SucoServlet
{
 protected final static String NameOfClass = "ContDown";
 /**
  * Serves both as the directory that is listed and as the key passed to getDokVars; each file path
  * is built as wo + "/" + name.
  */
 protected final static String wo =  "SI-Down";


 public PrintWriter   out;
 public Rexx FormContent = Rexx.toRexx("");
 public Rexx UsageCounter;

 private Rexx DokVar;
 /**
  * Default page color, replaced in service when the Background: variable is set.
  */
 private String BGC = "white";

 private DokuVerz DV;

 private final static Rexx emptyValue = Rexx.toRexx("");


 public void init () {
 }



 public void service (PrintWriter out, Rexx Cont) {

  this.out = out; this.FormContent = Cont;

  DV = new DokuVerz ();
  DokVar = DV.getDokVars (Rexx.toRexx(wo));
  // Only a non-empty Background: value overrides the color; an empty one leaves BGC as it was.
  if (DokVar.getnode(Rexx.toRexx("Background:")).leaf.OpNotEq(null, emptyValue)) {
      BGC = Rexx.toString(DokVar.getnode (Rexx.toRexx("Background:")).leaf);
  }

  displayPage();
}


 public void displayPage() {

long large; long modi;

  // Holds bare names, so the loop joins each one with wo before reading its date and size.
  String[] datei_namen = (new File (wo)).list();


  HTMLPage out = new HTMLPage (this.out);
  out.Start ();
  out.Titel (Rexx.toString(DokVar.getnode(Rexx.toRexx("Titel:")).leaf));
  out.Body ("BGCOLOR="+BGC);
  out.Line ("<img src=\"/SI-LOGO.GIF\" valign=top align=right>");
  out.Line ("<center>");
  out.Line ("<FONT COLOR=\"#355e00\">");
  out.H ("1",Rexx.toString(DokVar.getnode(Rexx.toRexx("Preamble:")).leaf));
  out.Line ("</FONT>");
  out.Line ("</center>");
  out.Line ("<p>");


  out.Line ("<FORM action=/Service/SIUser method=\"POST\">");
  out.Line ("<p><p><p>");
  out.Line ("<TABLE cellspacing=3>");
  out.Line ("<TR>");

  out.Line ("<TR bgcolor=#FCCCAA>");
  out.Line ("<TD>");
  out.Line ("<TD>Dateiname");
  out.Line ("<TD>Stand");
  out.Line ("<TD align=middle>Größe");
  out.Line ("<TD align=right>Beschreibung");
  Rexx dateiname = null;
  // dnum counts from 1, so each name is read at index dnum-1.
  for (int dnum=1;  dnum <= datei_namen.length; dnum++) {
      dateiname = Rexx.toRexx (datei_namen[dnum-1]);
      // The file holding the directory's own variables is not offered for download.
      if (dateiname.OpEq(null,DV.DokVarName)) continue;
      File dati = new File (Rexx.toString(Rexx.toRexx(wo + "/").OpCc(null,dateiname)));
      modi = dati.lastModified();
      // Uses the DokuVerz date format; the size printed below is File.length in bytes.
      Rexx modi_zeit = Rexx.toRexx(DV.DatumsFormat.format(new Date(modi)));
      large = dati.length();

       Rexx beschreibung = ähnlicheBeschreibung (dateiname);


       out.Line ("<TR>");
       out.Line (Rexx.toString(Rexx.toRexx("<TD><input type=radio name=\"FB\" value=\"").OpCc(null,dateiname).OpCc(null,Rexx.toRexx("\">"))));
       out.Line (Rexx.toString(Rexx.toRexx("<TD><font color=#FCCCAA><b>").OpCc(null,dateiname).OpCc(null,Rexx.toRexx("</b></font>"))));
       out.Line ("<TD>"+modi_zeit+"<TD align=right>"+large);
       out.Line (Rexx.toString(Rexx.toRexx("<TD><font size=2>").OpCc(null,beschreibung).OpCc(null,Rexx.toRexx("</font>"))));
  }

  out.Line("</table>");
  out.Line("<HR >");
  out.Line("<table border=0>");
  out.Line("<TR>");
  out.Line("<TD BGCOLOR=black><FONT COLOR=white>Name:  </FONT>");
  out.Line("<TD BGCOLOR=black><input type=text name=\"Name\" size=30>");
  out.Line("<TD rowspan=3>");
  out.Line("<ul>");
  out.Line("<li>Wählen Sie oben eine Datei aus");
  out.Line("<li>Geben Sie hier ihren Namen und Ihre Kennung ein");
  out.Line("<li>Holen Sie die Datei durch Knopfdruck.");
  out.Line("<li>Neue Teilnehmer, können sich <a href=\"/SI-Anleitung.html\">hier registrieren</a> lassen.");
  out.Line("</ul>");
  out.Line("<TR>");
  out.Line("<TD BGCOLOR=black><FONT COLOR=white>Kennung:  </FONT>");
  out.Line("<TD BGCOLOR=black><input type=password name=\"Kennung\" size=30>");
  out.Line("<TD>");
  out.Line("<TR>");
  out.Line("<TD colspan=2 align=middle> <INPUT TYPE=\"submit\" VALUE=\"Datei holen\">");
  out.Line ("</table>");
  out.Line ("</FORM>");

  out.Ending();
}



// returns the description whose key, taken as a joker pattern, matches the file name
public Rexx ähnlicheBeschreibung (Rexx dateiname) {
  int i = 0;
  JokerSearch js;

  // Starts with capacity 100 and grows by 1000.
  Vector dkvektor = new Vector(100,1000);
  // Locked on DokVar while its keys are enumerated and tested.
  synchronized (DokVar) {
      Enumeration keys = DokVar.keys();
      while (keys.hasMoreElements()) {
        dkvektor.addElement (keys.nextElement());
        // i counts the keys kept so far, so the key just added sits at index i. A key for which
        // testnode is false is removed again and i stays the same, which keeps the vector dense.
        if (!DokVar.testnode((Rexx)dkvektor.elementAt(i))) {
            dkvektor.removeElementAt(i); continue;
        }
        i++;
      }
  }
  // Scans the kept keys from last to first, so when several patterns match, the one enumerated
  // last wins. Pattern and name are both lowercased, so the match ignores case.
  while (--i >= 0) {
        js  = new JokerSearch (((Rexx) dkvektor.elementAt(i)).lower());
        if (js.processSearch (dateiname.lower()))
            return DokVar.getnode ((Rexx) dkvektor.elementAt(i)).leaf;
  }

  // When no key matches, the description cell stays empty.
  return Rexx.toRexx("");
}

}
