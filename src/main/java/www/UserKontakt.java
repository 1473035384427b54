/*
 * Checks a visitor's submitted form fields, appends them to a log file only when none is empty,
 * and writes an HTML reply page that reports the outcome. service runs the steps in a fixed order
 * (check, store, then render), so the page can say whether storing worked. The field tree Werte
 * and the writer out come from the constructor. The ServerThread supplies the Remote value written
 * into each log entry.
 */
package www;

import netrexx.lang.RexxIO;

public class UserKontakt {
private static final netrexx.lang.Rexx ZERO =  new netrexx.lang.Rexx(0);
private static final netrexx.lang.Rexx EMPTY =  netrexx.lang.Rexx.toRexx("");

/*
   Die Klasse erstellt und protokolliert die Werte,
   die vom Besucher in die Suchmaske
   		      eingegeben werden.
*/
protected java.io.PrintWriter out;
protected netrexx.lang.Rexx Werte =  netrexx.lang.Rexx.toRexx("");         // Nummer-Inhalt Paare mit Stringtrees
protected ServerThread SThr;             // Instanz von Vaterklasse
protected java.lang.String crlf = System.getProperty("line.separator");
protected java.text.DateFormat DatumsFormat = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM,java.text.DateFormat.MEDIUM,suco.loki);

public UserKontakt(java.io.PrintWriter out, netrexx.lang.Rexx W, ServerThread Server){
super();

 SThr = (ServerThread)Server;
  this.out = out;
  Werte = W;

  return;
}
/**
 * Returns 200 when fields were empty or when storing succeeded, and 500 only when all fields were
 * filled but the log write failed. Example: if WertePrüfen returns 2, the short-circuit && skips
 * WerteSichern, so nothing is stored and the result is 200.
 */
public netrexx.lang.Rexx service(){

  netrexx.lang.Rexx Error = null;
// 1.Feldfüllung prüfen

  Error = WertePrüfen();
// 2.Werte sichern, bevor die Seite davon berichtet

  boolean gesichert = Error.OpEq(null, ZERO) && WerteSichern();
// 3. Layout festlegen

   machLayout(Error, gesichert);
  if (Error.OpEq(null, ZERO) && !gesichert) return new netrexx.lang.Rexx(500);
  return new netrexx.lang.Rexx(200);}

// Definition der Paragraphen
private void machLayout(netrexx.lang.Rexx Error, boolean gesichert){
 HTMLPage hp = new HTMLPage(out);
// Start-Situation

hp.Start();
hp.Titel("UserKontakt");
hp.Body("BGCOLOR=yellow");
// With Error 3 the last branch shows "3 fields found empty, not stored!". Only the stored case
// lists the values through hp.List.
if (Error.OpEq(null, ZERO) && gesichert) {hp.H("2","Your input is stored!");
hp.List(Werte);
}
else if (Error.OpEq(null, ZERO)) {hp.H("2","Your input could not be stored!");}
else {hp.H("2",netrexx.lang.Rexx.toString(Error.OpCcblank(null, netrexx.lang.Rexx.toRexx("fields found empty, not stored!"))));}
hp.HR();
hp.Ending();
return;}



private netrexx.lang.Rexx WertePrüfen(){
  // segmentieren, ob Felder leer sind

  int pos = 0;
  netrexx.lang.Rexx error =  new netrexx.lang.Rexx(0);
  // erst die keys in vector merken
  java.util.Vector v1 = new java.util.Vector(100,1000);
  {
// Keys are copied while holding the tree's monitor. Each key is appended at index pos and removed
// again if testnode finds no node, so pos stays equal to the number of kept keys.
synchronized (Werte){

  for (java.util.Enumeration keys = Werte.keys(); keys.hasMoreElements();){

    v1.addElement(keys.nextElement());
    if (! Werte.testnode((netrexx.lang.Rexx) v1.elementAt(pos)))
       v1.removeElementAt(pos);
    else pos = pos + 1;}
}
}

  // rückwärts über alle gemerkten keys, leere Felder zählen
  for (netrexx.lang.Rexx idx = new netrexx.lang.Rexx(v1.size() - 1); !(idx.OpEq(null, new netrexx.lang.Rexx(-1)));idx = idx.OpSub(null, new netrexx.lang.Rexx(1))){
    // idx runs from size-1 down to 0. With no keys it starts at -1, the body never runs and the
    // count stays 0.
    netrexx.lang.Rexx stern= (netrexx.lang.Rexx)v1.elementAt(idx.toint());
    if (Werte.getnode(stern).leaf.OpEq(null, EMPTY)) {
      error = error.OpAdd(null, new netrexx.lang.Rexx(1));}


  }
  return error;}

/**
 * The path joins suco.basedir and Logs with no separator, so a basedir of /srv/ gives
 * /srv/Logs/UserContact.log. Any IOException, such as a missing Logs directory, is printed with
 * RexxIO.Say and yields false.
 */
private boolean WerteSichern() {
// sollte nur bei voll ausgefüllten Feldern geschehen; true, wenn geschrieben

  java.io.RandomAccessFile out = null;
  netrexx.lang.Rexx Pfad = suco.basedir.OpCc(null, netrexx.lang.Rexx.toRexx("Logs"));
  netrexx.lang.Rexx Datei = netrexx.lang.Rexx.toRexx("UserContact.log");
  netrexx.lang.Rexx Dateinam = Pfad.OpCc(null, netrexx.lang.Rexx.toRexx("/")).OpCc(null, Datei);
  netrexx.lang.Rexx stern =  netrexx.lang.Rexx.toRexx("");
  java.util.Date akt_time = null;
  java.lang.String Datum = "";
  try { out = new java.io.RandomAccessFile(netrexx.lang.Rexx.toString(Dateinam),"rw");
    // Seeking to the current length makes every write append after earlier entries instead of
    // overwriting them.
    out.seek(out.length());


// Daten schreiben

    akt_time = new java.util.Date();
    Datum = DatumsFormat.format(akt_time);
    // No line separator follows the header, so the first field line continues on the same line.
    // writeBytes keeps only the low eight bits of each char.
    out.writeBytes(netrexx.lang.Rexx.toString(netrexx.lang.Rexx.toRexx("<H2>").OpCc(null, netrexx.lang.Rexx.toRexx(Datum)).OpCcblank(null, netrexx.lang.Rexx.toRexx("***************************")).OpCcblank(null, SThr.Remote).OpCc(null, netrexx.lang.Rexx.toRexx("</H2>"))));

    java.util.Vector v1 = new java.util.Vector(100,1000);
    int pos = 0;
    {
synchronized (Werte){

      for (java.util.Enumeration keys = Werte.keys(); keys.hasMoreElements();){

        v1.addElement(keys.nextElement());
        if (! Werte.testnode((netrexx.lang.Rexx) v1.elementAt(pos)))
           v1.removeElementAt(pos);
        else pos = pos + 1;}
    }
}

    for (netrexx.lang.Rexx idx = new netrexx.lang.Rexx(v1.size() - 1); !(idx.OpEq(null, new netrexx.lang.Rexx(-1)));idx = idx.OpSub(null, new netrexx.lang.Rexx(1))){
   stern= (netrexx.lang.Rexx)v1.elementAt(idx.toint());
       // The Knopf key is not logged. Each other key becomes escaped key, colon, blank, escaped
       // value and line separator; for example key q with value a<b gives q: a&lt;b.
       if (stern.OpEq(null, netrexx.lang.Rexx.toRexx("Knopf"))) continue;
       out.writeBytes(netrexx.lang.Rexx.toString(netrexx.lang.Rexx.toRexx(htmlEscape(netrexx.lang.Rexx.toString(stern))).OpCc(null, netrexx.lang.Rexx.toRexx(":")).OpCcblank(null, netrexx.lang.Rexx.toRexx(htmlEscape(netrexx.lang.Rexx.toString(Werte.getnode(stern).leaf)))).OpCc(null, netrexx.lang.Rexx.toRexx(crlf))));
    }

    out.close();}
  catch (java.io.IOException e) {
    RexxIO.Say("Error in UserKontakt LogRaf");
    try { if (out != null) out.close(); } catch (java.io.IOException e2) {}
    return false;
  }
  return true;}

/**
 * A null input becomes the empty string. For example, a"b becomes a&quot;b.
 */
private static java.lang.String htmlEscape(java.lang.String s) {
  if (s == null) return "";
  java.lang.StringBuilder sb = new java.lang.StringBuilder(s.length());
  for (int i = 0; i < s.length(); i++) {
    char c = s.charAt(i);
    switch (c) {
      case '<': sb.append("&lt;"); break;
      case '>': sb.append("&gt;"); break;
      case '&': sb.append("&amp;"); break;
      case '"': sb.append("&quot;"); break;
      case '\'': sb.append("&#39;"); break;
      default: sb.append(c);
    }
  }
  return sb.toString();}
}
