/*
 * Runs one transfer task on its own thread, and the scheme of the task's URL picks the kind. HTTP
 * crawls pages recursively or sends files with PUT. FTP fetches one file, a directory listing or a
 * wildcard tree, or sends files. News stores one group or the list of groups. Settings arrive
 * through the set methods and the per-task node Lager.Block.getnode(ThreadID) before the thread
 * starts; run then hands off to runHTTP, runFTP or runNEWS. The recursive walkers share the depth
 * counter Tiefe, decide each link with ExtWasMachen and LinkIstZuTief, pace requests with
 * ServerSchonen and write through Speichern, while the L_ counters feed the final StatistikZeile.
 */
package remo;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Vector;

import netrexx.lang.Rexx;
import netrexx.lang.RexxIO;
import netrexx.lang.RexxParse;

import www.HTTPHeader;
import www.Logger;
import www.suco;

/**
 * One instance serves one task; its fields carry the crawl state across recursive calls and are
 * used without locks, except MailOut, which is synchronized.
 */
public final class URLParse extends Thread { 
private static final Rexx ZERO=new Rexx(0);
/**
 * Templates for RexxParse.parse: each call passes a fresh result array sized to the values the
 * template yields (two for this one and for PATH_SPLIT, USER_SPLIT, ROOT_SPLIT and EMAIL_SPLIT,
 * four for DIR_LINE_SPLIT).
 */
private static final char PROTO_SPLIT[]=
  {2,3,':','/','/',10,1,0,1,10,1,1,0};
private static final char PATH_SPLIT[]=
  {2,1,'/',10,1,0,1,10,1,1,0};
private static final Rexx SLASH=new Rexx('/');
private static final Rexx EMPTY=Rexx.toRexx("");
private static final Rexx DASH=new Rexx('-');
private static final Rexx ZIP_EXT=Rexx.toRexx(".zip");
private static final Rexx PROTO_HTTP=Rexx.toRexx("http");
private static final Rexx PROTO_FTP=Rexx.toRexx("ftp");
private static final Rexx PROTO_NEWS=Rexx.toRexx("news");
private static final Rexx ONE=new Rexx(1);
private static final Rexx HTTP_PREFIX_UPPER=Rexx.toRexx("HTTP://");
private static final char ROOT_SPLIT[]=
  {6,0,1,10,1,1,0};
private static final Rexx MSG_PREPARED=Rexx.toRexx("prepared");
private static final char USER_SPLIT[]=
  {2,1,':',10,1,0,1,10,1,1,0};
private static final Rexx TWO=new Rexx(2);
private static final Rexx FILE_PREFIX=Rexx.toRexx("file=");
private static final Rexx CMD_RETR=Rexx.toRexx("RETR");
private static final Rexx PORT_HTTP=new Rexx(80);
private static final Rexx COLON=new Rexx(':');
private static final Rexx FIVE=new Rexx(5);
private static final Rexx FOUR=new Rexx(4);
private static final Rexx TWO_SPACES=Rexx.toRexx("  ");
private static final Rexx SPACE=new Rexx(' ');
private static final Rexx ACTION_PARSE=Rexx.toRexx("parse");
private static final Rexx ACTION_NO=Rexx.toRexx("nein");
private static final Rexx ACTION_YES=Rexx.toRexx("ja");
private static final Rexx TIME_OPEN=Rexx.toRexx("   (");
private static final Rexx TIME_CLOSE=Rexx.toRexx("ms)");
private static final Rexx HTML_EXT=Rexx.toRexx(".html");
private static final Rexx UNDERSCORE=new Rexx('_');
private static final Rexx HTTP_PREFIX_LOWER=Rexx.toRexx("http://");
private static final char DIR_LINE_SPLIT[]=
  {3,1,'!',10,1,0,1,10,3,1,2,3,0};
private static final Rexx DOT=new Rexx('.');
private static final Rexx DOT_DOT=Rexx.toRexx("..");
private static final Rexx STAR=new Rexx('*');
private static final Rexx QUESTION=new Rexx('?');
private static final Rexx HASH=new Rexx('#');
private static final Rexx MARK_START=Rexx.toRexx("Start");
private static final Rexx MARK_END=Rexx.toRexx("Ende");
private static final Rexx THREE=new Rexx(3);
private static final Rexx INT_TAG=Rexx.toRexx("(Int=");
private static final Rexx CLOSE_PAREN=new Rexx(')');
private static final Rexx QUOTE=new Rexx('"');
private static final Rexx SEMI=new Rexx(';');
private static final Rexx CLOSE_CMD=Rexx.toRexx("CLOSE");
private static final Rexx SEPARATOR=Rexx.toRexx("*************************************");
private static final char EMAIL_SPLIT[]=
  {1,10,2,0,1,0};
private static final Rexx CRLF_TEXT=Rexx.toRexx("\r\n");
private static final Rexx LT=new Rexx('<');
private static final Rexx GT=new Rexx('>');
private static final Rexx OPEN_PAREN=new Rexx('(');
private static final Rexx TO_TEXT=Rexx.toRexx("to:"); 
/**
 * Search words for the full-text mode, taken from the task's SearchFor node; a non-empty value
 * also makes runHTTP build a table of contents after the crawl.
 */
public Rexx SuchWorte=Rexx.toRexx("");
/**
 * fsa1 holds the progress of the first link level and fsa2 that of the second; both are joined
 * into the task's Fortschritt node, for example "3/7 --" while the third of seven top-level links
 * is being worked on.
 */
public Rexx fsa1=new Rexx('-');//fortschritt-anzeigeverzeichnis
public Rexx fsa2=Rexx.toRexx("--");//fortschritt-anzeigedatei
protected static final Rexx badURLChars=Rexx.toRexx("& ");
Rexx AllInOneDir=new Rexx(1);//Alles das gleiche Verzeichnis, oder in jeweiligen Sub-Url-Verzeichnissen 
Rexx OnlyBelowPath=new Rexx(1);//darunter oder nur in der html-root
/**
 * Read once from the global store; it is the file name used when a URL has no file part, the name
 * of the saved FTP listing and the name of the news frame index.
 */
Rexx DirIndex=Lager.Global.getnode(Rexx.toRexx("DirIndex")).leaf;
Rexx StartPfad=Rexx.toRexx("");
Rexx auszeil=Rexx.toRexx("");
/**
 * Visited-URL table keyed by the upper-cased host-and-file path. The value 20 given here is the
 * default leaf of entries never set, so an unseen URL looks as if it were last reached at depth
 * 20. LinkIstZuTief stores the depth at which it was reached, and a fully parsed page is set to 1.
 */
Rexx Sammlung=new Rexx(20);//Speicher für besuchte URL's
/**
 * Current recursion depth, shared by HTMLDurchsehen, FTPHoleRekursiv, FtpAusgabe and
 * LinkIstZuTief; every increment around a recursive call is matched by a decrement after it.
 */
Rexx Tiefe=new Rexx(0); // Tiefe des Seitensuchens
java.util.zip.ZipOutputStream ArchiveOut;
Rexx SpeicherNummer=new Rexx(0);
long StopUhrStart;
/**
 * Last-modified time in milliseconds handed to Speichern and StoreBin. HTTP pages overwrite it
 * from the fetched header; FTP files reset it to this preset value and replace it only when the
 * listing date parses.
 */
long lmodsec=1000000000000L;
Rexx MailListe=null; //für spätere Email benutzung
Rexx MailDatei=null;
java.io.RandomAccessFile MailRaf;
SimpleDateFormat NetzDateFormat;
SimpleDateFormat FTP_DateFormat;
FtpModule ftp;
Rexx SuchNadel;
Rexx ArchiveName=Rexx.toRexx("");
Rexx HostList=Rexx.toRexx("");
Rexx ParseListe=Rexx.toRexx("");
Rexx JaListe=Rexx.toRexx("");
Rexx NeinListe=Rexx.toRexx("");
Rexx SpeicherVerz=Rexx.toRexx("");
Rexx ServerRootVerz=Rexx.toRexx("");
/**
 * With 0 the HTTP crawl fetches only the start page and LinkIstZuTief lets every page pass.
 * FTPHoleRekursiv also stops at once, since Tiefe 0 is not below 0.
 */
Rexx MaxTiefe=new Rexx(0); //Maximale Parstiefe
Rexx HeaderOnly=new Rexx(0); //nur Header holen HTTP HEAD
Rexx MaxFile=new Rexx(0); //maximale Dateigröße
Rexx debug=new Rexx(0);
protected static final String CRLF=System.getProperty("line.separator");
protected static final byte cr=13;
protected static final byte lf=10;
protected static final Rexx slash = new Rexx('/');
/**
 * Minimum time per request in milliseconds; setSlowPage keeps it at 100 or more.
 */
Rexx SlowPage=new Rexx(100); //Wartezeiten zwischen den Seiten in Millisekunden
Rexx UserAgent=Rexx.toRexx("");
Rexx Authorization=Rexx.toRexx("");
Rexx UploadListe=Rexx.toRexx("");
Rexx SearchMark=Rexx.toRexx("");
Rexx RemoteProxy=Rexx.toRexx("");
HTTPHeader HH;
Logger Log;
Rexx init_Urlname=Rexx.toRexx("init");//Übergabefeld für erste URL
Rexx init_Host=Rexx.toRexx("init");//Übergabefeld für ersten Host
Rexx init_fortsa=Rexx.toRexx("0/0");//Übergabefeld für die Fertschrittsanzeige
/**
 * Progress text of the link currently being handled, written into the log line by overlay.
 */
Rexx fortsa=Rexx.toRexx("0/0");//Fertschrittsanzeige
Rexx ThreadID=new Rexx(0);
protected static final String FTP_DatePat="M-d-yy HH:mm";
Volltext VTS;
protected static final Rexx POSITIVE_COMPLETION_REPLY=new Rexx(2); //FTP-Commands
//Statistische Anzahlen: gesamt, gewünscht, geparst, fehlerhaft und gespeichert
Rexx L_found=new Rexx(0);
Rexx L_wanted=new Rexx(0);
Rexx L_parsed=new Rexx(0);
Rexx L_failed=new Rexx(0);
/**
 * Counters reported by StatistikZeile in the order found;wanted;parsed;stored;failed. L_stored
 * rises on every successful Speichern and on every FTP transfer that returns "*".
 */
Rexx L_stored=new Rexx(0);
protected final static String ANSIencoding="8859_1"; 

/**
  *URLParse-Contructor
  */
public URLParse(Rexx init_fortsa,Rexx threadid,ThreadGroup tg) {
  // Names the thread after the task's URL node and places it in the caller's ThreadGroup; the same
  // node is read again below as init_Urlname.
  super(tg,Rexx.toString(Lager.Block.getnode(threadid).leaf.getnode(Rexx.toRexx("URL")).leaf));
  Rexx[] Parse_Opt=null;//Tempfelder
  this.init_fortsa=init_fortsa;
  ThreadID=threadid;
  init_Urlname=Lager.Block.getnode(ThreadID).leaf.getnode(Rexx.toRexx("URL")).leaf;
  RemoteProxy=suco.GVar.getnode(Rexx.toRexx("SERVER")).leaf.getnode(Rexx.toRexx("RemoteProxy")).leaf;
  // StartPfad is the upper-cased path of the start URL, used by HTMLDurchsehen and PfadWanted as
  // the prefix that keeps the crawl below the start directory. The scheme is removed first, and
  // the host next only when a '/' remains.
  StartPfad=init_Urlname.upper();
    if (StartPfad.pos(Rexx.toRexx("://")).OpGt(null,ZERO)) {//Schema loeschen
      Parse_Opt=new Rexx[2];
      RexxParse.parse(StartPfad,PROTO_SPLIT,Parse_Opt);
      StartPfad=Parse_Opt[1];
    }
    if (StartPfad.pos(new Rexx('/')).OpGt(null,ZERO)) {//Host loeschen
      Parse_Opt=new Rexx[2];
      RexxParse.parse(StartPfad,PATH_SPLIT,Parse_Opt);
      StartPfad=Parse_Opt[1];
    }else {
      StartPfad=Rexx.toRexx("");
    }
  StartPfad=SLASH.OpCc(null,StartPfad);
  SuchWorte=Lager.Block.getnode(ThreadID).leaf.getnode(Rexx.toRexx("SearchFor")).leaf;
  // MaxTiefe still holds its field value 0 here; runHTTP later sets the real depth from the task's
  // Depth node.
  setMaxTiefe(MaxTiefe);
  setDebug(ZERO);
  MailListe=Rexx.toRexx("");
  // Lenient parsing lets CheckDate accept FTP listing dates that do not match the pattern exactly.
  FTP_DateFormat=new SimpleDateFormat(FTP_DatePat); 
  FTP_DateFormat.setLenient(true);
  ArchiveName=Lager.Block.getnode(ThreadID).leaf.getnode(Rexx.toRexx("ArchiveName")).leaf;
  //if an ArchiveName is set, append Date and ZIP Extention
  if(ArchiveName.OpNotEq(null,EMPTY)) {//ArchiveName found
    SimpleDateFormat tdf=new SimpleDateFormat("dd.MM.yy");//TextOnlyDateFormat
    // Archive name pattern: title, "-", day.month.two-digit-year, ".zip", so a title "news" gives
    // "news-dd.MM.yy.zip" with the current date filled in; runHTTP opens this file in
    // SpeicherVerz.
    ArchiveName=ArchiveName.OpCc(null,DASH).OpCc(null,Rexx.toRexx(tdf.format(new java.util.Date()))).OpCc(null,ZIP_EXT);//build ArchiveName: "title-date.zip"
    RexxIO.Say(Rexx.toRexx("ArchiveName is:").OpCcblank(null,ArchiveName)); 
  }
}//URLParse Ende

/**
  *URLParse-Thread
  */
public void run() {
  Rexx Protocoll=null;//Temporärfeld
  // Log must already be set by setLogDatei, since it is used here before anything else and closed
  // at the end of run.
  Log.out(Rexx.toRexx("Start Thread").OpCcblank(null,init_Urlname).OpCcblank(null,Rexx.toRexx(CRLF)),2);
  // Slot 0 of the parse becomes the scheme and slot 1 replaces init_Urlname, so the handlers below
  // work on the URL without its scheme.
  if (init_Urlname.pos(Rexx.toRexx("://")).OpGt(null,ZERO)) {//Schema loeschen
    Rexx[] Parse_Opt=null;//Tempfelder
    Parse_Opt=new Rexx[2];
    RexxParse.parse(init_Urlname,PROTO_SPLIT,Parse_Opt);
    Protocoll=Parse_Opt[0];
    init_Urlname=Parse_Opt[1];
  }else{
    // A URL without "://" is treated as HTTP.
    Protocoll=Rexx.toRexx("http");
  }
  if(Protocoll.OpEq(null,PROTO_HTTP)) {
    runHTTP();
  }else if(Protocoll.OpEq(null,PROTO_FTP)) {
    runFTP();
  }else if(Protocoll.OpEq(null,PROTO_NEWS)) {
    runNEWS();
  }else {
    Log.out(Rexx.toRexx("PROTOCOL unknown").OpCcblank(null,Protocoll));
  }
  // Reached on every path, including an unknown protocol, so the log is always closed when the
  // thread ends.
  Log.close();
}//run

/**
  *http-run-call
  */
private void runHTTP() {
  try {
    // A non-empty upload list turns the HTTP task into a series of PUT requests; no crawl happens
    // in that case.
    if(UploadListe.OpNotEq(null,EMPTY)) {//Datei-Upload
      // Without a trailing '/', appending a file name would merge it with the last path segment of
      // the URL.
      if(init_Urlname.right(ONE).OpNotEq(null,SLASH)) {//URL mit / terminieren
        init_Urlname=init_Urlname.OpCc(null,SLASH);
      }
      Rexx Anzahl=UploadListe.words();//Upload-Source-Pfade-Anzahl
      for(Rexx Nr=new Rexx(1);!Nr.OpGt(null,Anzahl);Nr=Nr.OpAdd(null,ONE)) {
        Rexx Quellen_Muster=UploadListe.word(Nr);
        // find returns the number of matches in element 0 and the names in elements 1 to that
        // count, which is why the inner loop starts at 1.
        Rexx[] Files=new listdir().find(Quellen_Muster);
        Rexx FileNumber=Files[0];
        for(Rexx fi=new Rexx(1);!fi.OpGt(null,FileNumber);fi=fi.OpAdd(null,ONE)) {
          Rexx st=UploadListe.word(Nr).lastpos(new Rexx('/'));
          Rexx lokPfad=UploadListe.word(Nr).substr(ONE,st).OpCc(null,Files[fi.toint()]);
          Rexx zielPfad=init_Urlname.OpCc(null,Files[fi.toint()]);
          // The upper-case scheme prefix is added because the scheme was removed in run; testURL
          // then supplies host, port and file for PUT.
          URL HTTPURL=new URL(Rexx.toString(HTTP_PREFIX_UPPER.OpCc(null,zielPfad)));
          testURL tU=new testURL(HTTPURL,Rexx.toRexx(""));
          Upload Client=new Upload(this,ThreadID);
          Rexx rc=Client.PUT(tU.Host,tU.Port,tU.Datei,lokPfad);
          Log.out(Rexx.toRexx("Server-Reply:").OpCcblank(null,rc),2);
        }
      }
    }else {//Datei-Download
      URL HTTPURL=new URL(Rexx.toString(HTTP_PREFIX_UPPER.OpCc(null,init_Urlname)));
      Rexx RootURL=suco.HTMLRoot;
      Rexx[] Parse_Opt=null;//Tempfelder
      Parse_Opt=new Rexx[2];
      Parse_Opt[0]=RootURL;
      // Slot 0 is filled with RootURL before the call; the parse of SpeicherVerz leaves its result
      // in slot 1, which becomes ServerRootVerz.
      RexxParse.parse(SpeicherVerz,ROOT_SPLIT,Parse_Opt);
      ServerRootVerz=Parse_Opt[1];
      /** Verzeichnis wo es abgespeichert werden muss: **/
      Misc.eigen_mkdirs(SpeicherVerz);
      // Opens the mail file named by the task's MailDatei node; it is closed by the call with
      // "CLOSE" at the end of this method.
      setMailDatei(Lager.Block.getnode(ThreadID).leaf.getnode(Rexx.toRexx("MailDatei")).leaf);
      // VTS must exist before HTMLDurchsehen, which reads VTS.SuchKette on every link.
      VolltextVorbereiten(SuchWorte,SearchMark,SpeicherVerz);
      if(ArchiveName.OpNotEq(null,EMPTY)) {//ArchiveName found
        // The archive stream stays open for the whole crawl, because Speichern adds one entry per
        // stored page, and it is closed after HTMLDurchsehen returns.
        ArchiveOut=new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(Rexx.toString(SpeicherVerz.OpCc(null,SLASH).OpCc(null,ArchiveName))));
        Log.out(SpeicherVerz.OpCc(null,SLASH).OpCc(null,ArchiveName).OpCcblank(null,MSG_PREPARED),2);
      }
      try {
        HTTPURL=new URL(Rexx.toString(HTTP_PREFIX_UPPER.OpCc(null,init_Urlname)));
        // init_Host is the start host; HTMLDurchsehen compares each link's host with it for the
        // OnlyBelowPath rule, and Speichern passes it to StoreName.
        init_Host=Rexx.toRexx(HTTPURL.getHost());//HostName ermitteln um uniquen Name zu machen
      }catch(MalformedURLException mue) {//URL fehlhaft
        Rexx s=Rexx.toRexx("   Bad HTTP-URL").OpCcblank(null,init_Urlname);
        Log.out(s);
        return;
      }
      setMaxTiefe(Lager.Block.getnode(ThreadID).leaf.getnode(Rexx.toRexx("Depth")).leaf);
      boolean searchTask=true;
      // searchTask is true, so the start page's own binary links are not swallowed in full-text
      // mode; deeper calls pass on the value HTMLDurchsehen computes.
      HTMLDurchsehen(HTTPURL,Rexx.toRexx(""),searchTask);  // URL wird rekursiv durchstöbert !!!
      if(ArchiveName.OpNotEq(null,EMPTY)) {//ArchiveName found
        ArchiveOut.close();
      }
      if(SuchWorte.OpNotEq(null,EMPTY)) {//Index wenn nach worten gesucht wird, sollte auch ein Index generiert werden
        new MainIndex().GenerateTOC(SpeicherVerz);
      }
      Rexx Statistik=StatistikZeile();
      Log.out(Statistik);
      EmailConfirmation(Statistik);//Statistik verschicken
    }
  }catch (IOException ioe) {
    Rexx s=Rexx.toRexx("   IOException in RUN()");
    Log.out(s);
  }catch (InterruptedException ie) {
    Rexx s=Rexx.toRexx("   InterruptedException in RUN()");
    Log.out(s);
  }
  // Also runs after an IOException or InterruptedException, so the archive and the mail file
  // opened above are closed (a second close does nothing). An early return such as a bad URL
  // skips it.
  try { if(ArchiveName.OpNotEq(null,EMPTY) && ArchiveOut!=null) ArchiveOut.close(); } catch (IOException e) {}
  setMailDatei(Rexx.toRexx("CLOSE"));
}//runHTTP Ende

/**
  *ftp-run-call
  */
private void runFTP() {
  Rexx ServerHost; //Ziel-Host
  Rexx ServerPfad; //Pfad ab / !
  Rexx ServerDatName; //Datei-Name ohne /
  Rexx Passwort=Rexx.toRexx("");
  Rexx Benutzer=Rexx.toRexx("");
  Rexx lokPfad; //"c:\a\soc" als Erstellungspfad
  Rexx[] Parse_Opt=null;//Tempfelder
  Parse_Opt=new Rexx[2];
  // Slot 0 becomes the FTP host and slot 1 the path after it.
  RexxParse.parse(init_Urlname,PATH_SPLIT,Parse_Opt);
  ServerHost=Parse_Opt[0];
  ServerPfad=Parse_Opt[1];
  Rexx DirTrenner=new Rexx('/');
  // Splits the path at its last '/'. For "pub/a/b.zip" the position is 6, ServerDatName becomes
  // "b.zip" and ServerPfad "/pub/a". Without any '/' the whole path is the file name and the
  // directory is "/". An empty path gives an empty name, which later selects the listing branch.
  Rexx Slashpos=ServerPfad.lastpos(DirTrenner);
  if(Slashpos.OpEq(null,ZERO)) {
    ServerDatName=ServerPfad;
    ServerPfad=new Rexx('/');
  }else {
    ServerDatName=ServerPfad.substr(Slashpos.OpAdd(null,ONE));
    ServerPfad=SLASH.OpCc(null,ServerPfad.left(Slashpos.OpSub(null,ONE)));//erzeuge 'ab slash- Pfad'
  }
  Rexx UserPasswort=Lager.Block.getnode(ThreadID).leaf.getnode(Rexx.toRexx("Authorization")).leaf;
  // Without an Authorization node the login is anonymous, with the global Email value as password;
  // otherwise the node is split into user and password.
  if(UserPasswort.OpEq(null,EMPTY)) {
    Benutzer=Rexx.toRexx("anonymous");
    Passwort=Lager.Global.getnode(Rexx.toRexx("Email")).leaf;//using global EmailAdress as a default-FTP-Password is standart
  }else{
    Parse_Opt=new Rexx[2];
    RexxParse.parse(UserPasswort,USER_SPLIT,Parse_Opt);
    Benutzer=Parse_Opt[0];
    Passwort=Parse_Opt[1];
  }
  // The local directory mirrors the server path below SpeicherVerz, with every ':' replaced by '!'
  // so the name can be created on the local file system.
  lokPfad=SpeicherVerz.OpCc(null,ServerPfad).translate(new Rexx('!'),new Rexx(':'));
  Misc.eigen_mkdirs(lokPfad);
  if(debug.OpGt(null,TWO)) {
    RexxIO.Say(Rexx.toRexx("ServerPfad=").OpCc(null,ServerPfad));
    RexxIO.Say(Rexx.toRexx("ServerDatName=").OpCc(null,ServerDatName));
    RexxIO.Say(Rexx.toRexx("lokalPfad=").OpCc(null,lokPfad));
  }
  ftp=new FtpModule(debug,this);
  ftp.Host=ServerHost;
  // connect and login report success as a boolean; OpNot turns false into the error branch; a
  // failed login disconnects before it returns.
  if(!ftp.connect()) {//Fehler bei Connect(), z.B. Host nicht erreichbar
    Log.out(Rexx.toRexx("CONNECT Error to").OpCcblank(null,ServerHost));
    return;
  }
  if(!ftp.login(Benutzer,Passwort)) {//Fehler bei Login(), z.B. Benutzer/Passwort falsch
    Log.out(Rexx.toRexx("FTP LOGIN Error for user").OpCcblank(null,Benutzer));
    ftp.disconnect();
    return;
  }
  // Binary mode keeps the bytes of every transfer unchanged.
  ftp.setType(Rexx.toRexx("bin"));//Binaer-Transfer
  // All later uploads, the listing and the single RETR work relative to this directory.
  ftp.ChangeDir(ServerPfad);
  if(UploadListe.OpNotEq(null,EMPTY)) {//FTP-PUT, also eigentlich nur Upload
    Log.out(Rexx.toRexx("PROTOCOL is FTP-PUT"),2);
    Rexx Anzahl=UploadListe.words();//Upload-Source-Pfade-Anzahl
    for(Rexx Nr=new Rexx(1);!Nr.OpGt(null,Anzahl);Nr=Nr.OpAdd(null,ONE)) {
      Rexx Quellen_Muster=UploadListe.word(Nr);
      Rexx[] Files=new listdir().find(Quellen_Muster);
      Rexx FileNumber=Files[0];
      for(Rexx fi=new Rexx(1);!fi.OpGt(null,FileNumber);fi=fi.OpAdd(null,ONE)) {
        Rexx st=UploadListe.word(Nr).lastpos(new Rexx('/'));
        // Upload source directory: the pattern up to and including its last '/', as in runHTTP,
        // joined with each matched name by sendFile.
        Rexx lokPfad2=UploadListe.word(Nr).substr(ONE,st);
        if(debug.OpGt(null,TWO)) {
          RexxIO.Say(Rexx.toRexx("Upload lokalPfad=").OpCc(null,lokPfad2).OpCcblank(null,FILE_PREFIX).OpCc(null,Files[fi.toint()]));
        }
        boolean b=ftp.sendFile(lokPfad2,Files[fi.toint()]);
        Log.out(Rexx.toRexx("Result Upload:").OpCcblank(null,new Rexx(b)),2);
      }
    }
  }else if(ServerDatName.OpEq(null,EMPTY)) {//Leerer Name, Dir-Index Holen
    Log.out(Rexx.toRexx("LISTING ..."),2);
    Rexx SaveName=DirIndex;
    Rexx lokalPfadDatei=lokPfad.OpCc(null,SLASH).OpCc(null,SaveName);
    Vector vektor=ftp.getDirContent();
    // An empty listing is reported with the '?' mark and ends the task.
    if(new Rexx(vektor.size()).OpEqS(null,ZERO)) {//keine Daten bekommen
      Rexx Log_Error=Rexx.toRexx("Error Get FTP Directory Content").OpCcblank(null,lokalPfadDatei);
      FtpAusgabe(new Rexx('?'),ftp.Host.OpCc(null,ServerPfad).OpCc(null,SLASH).OpCc(null,SaveName));
      Log.out(Log_Error);
      ftp.disconnect();
      return;
    }
    FTPDirContent dc=new FTPDirContent(vektor,lokalPfadDatei);
    // Stores the listing under DirIndex in the local directory; the '*' mark in the next call
    // shows success.
    dc.store(ftp.Host.OpCc(null,SLASH).OpCc(null,ServerPfad));
    FtpAusgabe(new Rexx('*'),ftp.Host.OpCc(null,ServerPfad).OpCc(null,SLASH).OpCc(null,SaveName));
  }else if(ServerDatName.pos(new Rexx('*')).OpGt(null,ZERO)|ServerDatName.pos(new Rexx('?')).OpGt(null,ZERO)) {
    Log.out(Rexx.toRexx("Name with Joker found"),2);
    SuchNadel=ServerDatName;
    FTPHoleRekursiv(ServerPfad,lokPfad);
    Rexx Statistik=StatistikZeile();
    Log.out(Statistik);
  }else {//Normaler Transfer, also einen Download?
    Log.out(Rexx.toRexx("FTP Get (just one File)."),2);
    /** Verzeichnisstruktur erzeugen: **/
    Misc.eigen_mkdirs(lokPfad);
    // Single download with the preset lmodsec and the MaxFile limit; its result is neither logged
    // nor counted.
    ftp.StoreBin(CMD_RETR.OpCcblank(null,ServerDatName),lokPfad.OpCc(null,SLASH).OpCc(null,ServerDatName),0L,MaxFile);
  }
  ftp.disconnect();
}//runFTP Ende

/**
  *news-run-call
  */
private void runNEWS() {
  Rexx Msg;
  Log.out(Rexx.toRexx("PROTOCOL is NEWS"),3);
  Rexx[] Parse_Opt=null;//Tempfelder
  Parse_Opt=new Rexx[2];
  RexxParse.parse(init_Urlname,PATH_SPLIT,Parse_Opt);
  Rexx NewsHost=Parse_Opt[0];
  Rexx ServerPfad=Parse_Opt[1];
  Parse_Opt=new Rexx[2];
  RexxParse.parse(ServerPfad,PATH_SPLIT,Parse_Opt);
  Rexx Newsgroup=Parse_Opt[0];
  Rexx newsVerz;
  if(Newsgroup.OpNotEq(null,EMPTY)) {//Hauptgruppe
    // News is stored below SpeicherVerz as host/group/, or as host/ when the URL names no group;
    // the trailing '/' lets the index name be appended directly further down.
    newsVerz=SpeicherVerz.OpCc(null,SLASH).OpCc(null,NewsHost).OpCc(null,SLASH).OpCc(null,Newsgroup).OpCc(null,SLASH);
  }else {//ueber NewsHost erreichbare Gruppen
    newsVerz=SpeicherVerz.OpCc(null,SLASH).OpCc(null,NewsHost).OpCc(null,SLASH);
  }
  Misc.eigen_mkdirs(newsVerz);
  VolltextVorbereiten(SuchWorte,SearchMark,newsVerz);
  // NNTP receives VTS, so full-text search also works on articles.
  NNTP n=new NNTP(newsVerz,VTS,ThreadID);
  if(n.Open(NewsHost)) {//Connected
    if(Newsgroup.OpNotEq(null,EMPTY)) {//Hauptgruppe
      Rexx Anzahl=n.GruppeSpeichern(Newsgroup);
      Msg=Newsgroup.OpCcblank(null,Rexx.toRexx("Updated successfully")).OpCcblank(null,Anzahl).OpCcblank(null,Rexx.toRexx("Articles!"));
    }else {//ueber NewsHost erreichbare Gruppen
      boolean b=n.VerfügbareGruppen();
      if(b) {//OK
        Msg=NewsHost.OpCcblank(null,Rexx.toRexx("retrieved all available groups."));
      }else{
        Msg=NewsHost.OpCcblank(null,Rexx.toRexx("ERROR with available groups."));
      }
    }
    n.Close();
  }else {//Connect geht nicht
    Msg=Rexx.toRexx("Error opening newshost:").OpCcblank(null,NewsHost).OpCcblank(null,Newsgroup);
  }
  // The frame index is generated and saved even when the connection failed, so the directory
  // always has a DirIndex page.
  MainIndex mi=new MainIndex();
  Rexx istring=mi.GenerateFrameIndex(newsVerz);//Hauptframe fuer diese Site/Gruppe generieren
  mi.Speichern(newsVerz.OpCc(null,DirIndex),istring);//Hauptframe unter DirIndex speichern
  Log.out(Msg);
}//NEWS Ende

/**  
  *
  *HTMLDurchsehen - Routine sucht eine html-Datei und sogleich die dazugehörigen html-dateien einer Website
  *@param Urlname     gewünschte url
  *@param Host        Link, relativ zu Urlname
  *@param overwrite   bei Volltextsuche: verlinkte Binärdateien trotzdem holen
  */
public void HTMLDurchsehen(URL Urlname,Rexx Host,boolean overwrite) throws IOException,InterruptedException,MalformedURLException {
  // L_found counts every link reached, including ones rejected right after.
  L_found=L_found.OpAdd(null,ONE);
  // Incremented on entry but decremented by the caller after the recursive call returns, so the
  // early returns below need no decrement of their own.
  Tiefe=Tiefe.OpAdd(null,ONE);
  testURL aktMerk=new testURL(Urlname,Host);
  URL AktURL=aktMerk.dieURL;
  Log.out(Rexx.toRexx("URL-parts>").OpCc(null,aktMerk.Host).OpCcblank(null,aktMerk.Port).OpCcblank(null,aktMerk.Datei).OpCcblank(null,aktMerk.Extens).OpCcblank(null,aktMerk.Ref),3);
  if(aktMerk.Host.OpEq(null,EMPTY)) return;//kein Host also keine Kommunikation, return...
  Rexx hostDatei;
  // A URL without a file part is keyed and stored under DirIndex.
  if(aktMerk.Datei.OpEq(null,EMPTY)) hostDatei=DirIndex;else hostDatei=aktMerk.Datei;
  Rexx UrlPfad;
    // The port appears in the key only when it differs from 80, so "host:8080/x" and "host/x" are
    // different entries of Sammlung.
    if(aktMerk.Port.OpEq(null,PORT_HTTP)) {
      UrlPfad=aktMerk.Host.OpCc(null,hostDatei);
    }else {
      UrlPfad=aktMerk.Host.OpCc(null,COLON).OpCc(null,aktMerk.Port).OpCc(null,hostDatei);
    }
  Rexx SammlungsIndex=UrlPfad.strip().upper();
  // Decides per extension: "parse" fetches and follows the page, "ja" fetches it as a binary,
  // "nein" ignores it.
  Rexx NeuFence=ExtWasMachen(aktMerk.Extens.upper());//nach Extensions wird entschieden, ob eine Site und ihre Links geholt, oder einfach nur das Dokument.
  // Log line layout: 5*Tiefe+4 blanks, two more, then the path. At Tiefe 1 the path starts in
  // column 12, and status marks and progress are overlaid at the left edge.
  auszeil=new Rexx(' ').copies(FIVE.OpMult(null,Tiefe).OpAdd(null,FOUR)).OpCc(null,TWO_SPACES).OpCc(null,UrlPfad);
  if(LinkIstZuTief(SammlungsIndex,NeuFence,auszeil.overlay(SPACE.OpCc(null,fortsa)))) return;//Tiefe erreicht?
  // With OnlyBelowPath set, a page on the start host is followed only when its upper-cased path
  // begins with StartPfad. Pages on other hosts are not limited by this check.
  if((OnlyBelowPath.OpEqS(null,ONE))&
     (NeuFence.OpEqS(null,ACTION_PARSE))&
     (aktMerk.Host.OpEq(null,init_Host))){
    if(hostDatei.upper().abbrev(StartPfad).OpNot(null)) {//URL-Pfad ausserhalb des Startpfads
      Log.out(auszeil.overlay(DASH.OpCc(null,fortsa)));
      return;
    }//html-Pfad-Vergleich
  }//disallow traversing the whole WWW
  if(NeuFence.OpEqS(null,ACTION_NO)) {//URL ignorieren wg html-Req
    Log.out(auszeil.overlay(DASH.OpCc(null,fortsa)));
    return;
  }//URL ignorieren
  // In full-text mode binaries are skipped unless the page that linked them matched (overwrite
  // true); only then are they fetched.
  if((VTS.SuchKette.OpNotEq(null,EMPTY))&(!overwrite)&(NeuFence.OpEqS(null,ACTION_YES))) {//Volltextsuchtask, aber nicht HTML
    return; //schlucke Binary-Dateien im Volltextsuchtask
  }
  L_wanted=L_wanted.OpAdd(null,ONE);     //noch gewollte Links z,Bsp. ohne Suchen nach html files
  if(NeuFence.OpEqS(null,ACTION_YES)) {//Binary Files werden gleich verarbeitet
    auszeil=auszeil.overlay(fortsa,TWO);
    if(SpeicherVerz.OpNotEq(null,EMPTY)) {//doit if we save to disk
      // Constructing StoreBinBody does the fetch and store; the object is not used afterwards.
      new StoreBinBody(aktMerk,UrlPfad,this);
    }else {
      Log.out(auszeil);
    }
    return;
  }//Binary-Dateien-Verarbeitung
  //Ab jetzt kommen nur noch HTML Seiten, also parsen nach links
  L_parsed=L_parsed.OpAdd(null,ONE);
  // The timer runs around the page fetch. ServerSchonen(MARK_END) then sleeps up to SlowPage and
  // returns the elapsed time shown in the log.
  ServerSchonen(MARK_START); //Zeit für Schonung vorbereiten
  TextBody TB=new TextBody(aktMerk,this);
  Rexx result=TB.get();         //Dokument holen
  lmodsec=TB.HH.lmodsec;
  long Brutto=ServerSchonen(MARK_END); //diese Zeit zwischendurch zum Speichern nutzen
  // An empty body means the fetch failed; the URL is then not set to 1 in Sammlung, so a later
  // link reaching it at a smaller depth may try again.
  if(result.OpEq(null,EMPTY)) return;//Bei Fehler gibts gar nichts zu tun
  auszeil=auszeil.OpCcblank(null,TIME_OPEN).OpCc(null,new Rexx(Brutto)).OpCc(null,TIME_CLOSE);
  // checkLinks gives the rewritten body neubody, which is what gets stored, and the list DiesLevel
  // of links to follow.
  checkLinks cl=new checkLinks(AktURL,result,this);
  if(SpeicherVerz.OpEq(null,EMPTY)) {//doit if we don't save to disk
    Log.out(auszeil.overlay(fortsa,TWO));
  }else {//Speichern in Datei
    auszeil=auszeil.overlay(fortsa,TWO);
    if(VTS.SuchKette.OpEq(null,EMPTY)) {//Speichern gewünscht ohne Volltextsuche
      Speichern(UrlPfad,cl.neubody,lmodsec);
    }else {//Volltextsuche
      overwrite=false;
      VTS.Prüfung();
      if(VTS.gefunden) {//Suchkette gefunden
        overwrite=true;
        SpeicherNummer=SpeicherNummer.OpAdd(null,ONE);
        // Hit files are numbered in order: SpeicherNummer 7 is padded with blanks to four digits
        // and the blanks become zeros, giving "0007.html" in a folder named after the host, or
        // host_port when the port is not 80.
        Rexx GefundeneSeite=SpeicherNummer.format(FOUR).translate(new Rexx('0'),new Rexx(' ')).OpCc(null,HTML_EXT);//0000.html
        Rexx HitDatei;
        if(aktMerk.Port.OpEq(null,PORT_HTTP)) {//Port ist standart, hier Verzeichnis
          HitDatei=aktMerk.Host.OpCc(null,SLASH).OpCc(null,GefundeneSeite);
        }else{//Port ungleich standart
          HitDatei=aktMerk.Host.OpCc(null,UNDERSCORE).OpCc(null,aktMerk.Port).OpCc(null,SLASH).OpCc(null,GefundeneSeite);
        }
        Speichern(HitDatei,cl.neubody,lmodsec);//mit Fundzaehlernamen speichern
        // Clears the hit flag and the per-term flags 1 to TKAnzahl so the next page is tested on
        // its own.
        VTS.gefunden=false;
        int limit=VTS.TKAnzahl.toint();
        for(int si=1;si<=limit;si++) {
          VTS.altErg[si]=false;
        }
      }else {//wenn in dieser Seite wieder die Volltextsuche erfolglos ist, wieder eine Kennung
        Log.out(auszeil.overlay(new Rexx('~')));
      }//Ergebnisauswertung
    }//Volltextsuche oder normale Speicherung
  }//Speichern der neuen Seite
  // Value 1 makes every later visit fail LinkIstZuTief, since Tiefe is always at least 1.
  Sammlung.getnode(SammlungsIndex).leaf=new Rexx(1);    //URL in Sammlung damit nicht mehrfach besucht wird
  // With MaxTiefe 0 only the start page is fetched and none of its links are followed.
  if(MaxTiefe.OpEqS(null,ZERO)) return; //Diese Seite war schon die letzte, also !
  Rexx DiesLevel=cl.DiesLevel;
  Rexx LevelAnzahl=DiesLevel.words();
  int Anzahl=LevelAnzahl.toint();//wieviele Seiten in diesem Level
  for(int Zeiger=1;Zeiger<=Anzahl;Zeiger++) {
    Rexx Neues_Ziel=HTTP_PREFIX_LOWER.OpCc(null,DiesLevel.word(new Rexx(Zeiger)));//Für Url-Kenntlich-Machen
    Rexx fortschrittsZeiger=Rexx.toRexx(Zeiger+"/").OpCc(null,LevelAnzahl);
    if(Tiefe.OpEqS(null,ONE)) fsa1=fortschrittsZeiger;
    if(Tiefe.OpEqS(null,TWO)) fsa2=fortschrittsZeiger;
    // Only the first two levels update fsa1 and fsa2, so the Fortschritt node shows progress
    // through the top two link levels.
    Lager.Block.getnode(ThreadID).leaf.getnode(Rexx.toRexx("Fortschritt")).leaf=fsa1.OpCcblank(null,fsa2);
    fortsa=fortschrittsZeiger;
    HTMLDurchsehen(AktURL,Neues_Ziel,overwrite);//suchen und parsen dieser Seite
    // Undoes the increment made on entry by the call just returned, so every sibling link starts
    // from the same depth.
    Tiefe=Tiefe.OpSub(null,ONE);
  }//next recursive steps
  Anzahl=MailListe.words().toint();//wieviele Mails zu verschicken sind
  // One MailOut call per blank-delimited word of MailListe, after all links of this page are done.
  for(int Zeiger=1;Zeiger<=Anzahl;Zeiger++) {
    MailOut(MailListe.word(new Rexx(Zeiger)));
  }//Notfall-Mails verschicken
}//HTMLDurchsehen Ende

/**  
  *FTPHoleRekursiv
  *@param  ServerPfad  auf ftp-Server relativer Pfad vom vorher geladenem Ordner/Unterordner
  *@param  lokPfad     entsprechender oder komplett anderer Pfad auf dem lokalen System
  */
public void FTPHoleRekursiv(Rexx ServerPfad,Rexx lokPfad) {
  // Stops before listing once Tiefe reaches MaxTiefe. runFTP starts with Tiefe 0, so MaxTiefe 1
  // reads only the start directory.
  if(Tiefe.OpGtEq(null,MaxTiefe)) return;//ne Tiefe kuckt man sich nicht an...
  ftp.ChangeDir(ServerPfad);
  Vector vektor=ftp.getDirContent();
  int dlaenge=vektor.size();
  // Index of the last listing entry; an empty listing gives -1 and the loop does not run.
  Rexx dlwert=new Rexx(dlaenge).OpSub(null,ONE);
  JokerSearch jks=new JokerSearch(SuchNadel);
  for(Rexx i=new Rexx(0);!i.OpGt(null,dlwert);i=i.OpAdd(null,ONE)) {
    // The timer restarts for every entry. A continue skips the MARK_END call, so skipped entries
    // cause no pause.
    ServerSchonen(MARK_START);
    Object zeile =vektor.elementAt(i.toint());
    if(Tiefe.OpEq(null,ZERO)) {
      fsa1=i.OpAdd(null,ONE).OpCc(null,SLASH).OpCc(null,new Rexx(dlaenge));
    }//Fortschritts-Fensterchen
    if(Tiefe.OpEq(null,ONE)) {
      fsa2=i.OpAdd(null,ONE).OpCc(null,SLASH).OpCc(null,new Rexx(dlaenge));
    }//Fortschritts-Fensterchen
    Lager.Block.getnode(ThreadID).leaf.getnode(Rexx.toRexx("Fortschritt")).leaf=fsa1.OpCcblank(null,fsa2);
    Rexx ftpDate=Rexx.toRexx("");
    Rexx[] DLSParse_Opt=null;
      DLSParse_Opt=new Rexx[4];
      // The listing line gives type, date, time and name in slots 0 to 3; the name is stripped of
      // blanks.
      RexxParse.parse((Rexx) zeile,DIR_LINE_SPLIT,DLSParse_Opt);
    Rexx Typ=DLSParse_Opt[0];
    Rexx Datum=DLSParse_Opt[1];
    Rexx Stunde=DLSParse_Opt[2];
    Rexx Name=DLSParse_Opt[3].strip();
    if(Name.OpEq(null,DOT)|Name.OpEq(null,DOT_DOT)) continue;//. und .. ueberspringen
    // Names containing '/' or '\' are skipped, so every local path stays inside lokPfad.
    if(Name.pos(SLASH).OpGt(null,ZERO)|Name.pos(new Rexx('\\')).OpGt(null,ZERO)) continue;//Namen mit Pfadtrennern ueberspringen
    if(Typ.wordpos(Rexx.toRexx("DIR")).OpGt(null,ZERO)) {//Directory
      Rexx ftpPath=ServerPfad.OpCc(null,SLASH).OpCc(null,Name).OpCc(null,SLASH);
      Rexx lokalPfad=lokPfad.OpCc(null,SLASH).OpCc(null,Name).OpCc(null,SLASH);
      ftpPath=ftpPath.changestr(Rexx.toRexx("//"),new Rexx('/'));
      lokalPfad=lokalPfad.changestr(Rexx.toRexx("//"),new Rexx('/'));
      // Tiefe is raised only around the recursive call, which keeps the MaxTiefe test and the
      // progress fields correct for the subdirectory.
      Tiefe=Tiefe.OpAdd(null,ONE);
      FTPHoleRekursiv(ftpPath,lokalPfad);
      Tiefe=Tiefe.OpSub(null,ONE);
    }else {//File
      L_found=L_found.OpAdd(null,ONE);
      // Files not matching SuchNadel count as found but not as wanted.
      if(!jks.processSearch(Name)) continue;//Muster nicht erfüllt
      L_wanted=L_wanted.OpAdd(null,ONE);
      Rexx ftpPath=ServerPfad.OpCc(null,SLASH).OpCc(null,Name);
      Rexx lokalPfad=lokPfad.OpCc(null,SLASH).OpCc(null,Name);
      ftpPath=ftpPath.changestr(Rexx.toRexx("//"),new Rexx('/'));
      lokalPfad=lokalPfad.changestr(Rexx.toRexx("//"),new Rexx('/'));
      Rexx ZeigName=ftp.Host.OpCc(null,ftpPath);
      Misc.eigen_mkdirs(lokPfad);
      /* FTP-Aktionen */
      ftp.ChangeDir(ServerPfad);
      lmodsec=1000000000000L;
      CheckDate cd=new CheckDate(debug);
      cd.inDatumWandeln(FTP_DateFormat,Datum.OpCcblank(null,Stunde));
      // A listing date that cannot be parsed leaves lmodsec at the preset value for StoreBin.
      if(cd.ok) lmodsec=cd.Datum.getTime();//und mit richtigem Datum speichern zum naechsten Update
      Rexx ErrInt=ftp.StoreBin(CMD_RETR.OpCcblank(null,Name),lokalPfad,lmodsec,MaxFile);
      // StoreBin's result mark also goes into the log line: '*' counts as stored, '?' or '#' as
      // failed, and any other mark changes neither counter.
      if(ErrInt.OpEq(null,STAR)) {
        L_stored=L_stored.OpAdd(null,ONE);
      }else if(ErrInt.OpEq(null,QUESTION)|ErrInt.OpEq(null,HASH)) {
        L_failed=L_failed.OpAdd(null,ONE);//Fragezeichen oder Doppelkreuz
      }
      FtpAusgabe(ErrInt,ZeigName);
    }//open dir or file
    ServerSchonen(MARK_END);//Zeit für Schonung
  }//next directory elements
}//FTPHoleRekursiv Ende

/**
  *FtpAusgabe  obere Zeile, untere Zeile
  *@param  Stat  FTP-Fertigkeits-Nummer
  *@param  URLName
  */
public void FtpAusgabe(Rexx Stat,Rexx URLName) {
  // Same layout as in HTMLDurchsehen: 5*Tiefe+4 blanks, two more, then the name, with the status
  // mark overlaid in column 1; at Tiefe 0 the name starts in column 7.
  auszeil=new Rexx(' ').copies(Tiefe.OpMult(null,FIVE).OpAdd(null,FOUR)).OpCc(null,TWO_SPACES).OpCc(null,URLName);
  auszeil=auszeil.overlay(Stat);
  Log.out(auszeil);
}//FtpAusgabe Ende

/**
  *ServerSchonen
  *@param  StartStop  StartStop-Marker
  */
public long ServerSchonen(Rexx StartStop) {
  // Must be called with MARK_START before MARK_END; StopUhrStart holds the start time between the
  // two calls.
  long ZeitBrutto1=0;
    try {
      if(StartStop.OpEq(null,MARK_START)) {
        StopUhrStart=new java.util.Date().getTime();
      }else if(StartStop.OpEq(null,MARK_END)) {
        ZeitBrutto1=new java.util.Date().getTime()-StopUhrStart;
        // Pads each request up to SlowPage. With SlowPage 100 and 30 ms elapsed it sleeps 70 ms
        // and returns 30; when more time has passed it returns at once. A MARK_START call returns
        // 0.
        if(new Rexx(ZeitBrutto1).OpLt(null,SlowPage)) {
          Thread.sleep(SlowPage.OpSub(null,new Rexx(ZeitBrutto1)).tolong());
        }
      }
    }catch(InterruptedException ie) {//eigentlich nicht möglich
       RexxIO.Say("Interupt wanted, but not possible!");
       // An interrupted sleep ends the pause early and reports 0 ms.
       return 0;
    }
  return ZeitBrutto1;
}//ServerSchonen Ende

/**
  *PfadWanted
  *@param  Extension
  *@return  true wenn der Pfad gewünscht ist
  */
public boolean PfadWanted(Rexx Extension) {
  Rexx DateiUC=Extension.upper();
  // Path limits apply only when OnlyBelowPath is 1.
  if(OnlyBelowPath.OpNotEq(null,ONE)) return true;//Alles ist willkommen, nur die Links sind wichtig
  if(StartPfad.OpEqS(null,EMPTY)) return true;//wenn gar kein Pfad angegeben ist, ist alles erlaubt 
  Rexx DatTrenner=new Rexx('.');
  Rexx LastPt;
  Rexx kurzExt;
  // Takes the text after the last '.' as the extension; with no '.' the extension is empty, which
  // ExtWasMachen treats as "parse".
  LastPt=DateiUC.lastpos(DatTrenner);
  if(LastPt.OpEq(null,ZERO)) {//File ohne Extension
    kurzExt=Rexx.toRexx("");
  }else {//File mit Extension
    kurzExt=DateiUC.substr(LastPt.OpAdd(null,ONE));
  }
  Rexx NeuFence=ExtWasMachen(kurzExt);
  if(NeuFence.OpEqS(null,ACTION_YES)) return true;
  if(NeuFence.OpEqS(null,ACTION_NO)) return false;
  // A page type is wanted only when its upper-cased path starts with StartPfad.
  return DateiUC.abbrev(StartPfad).toboolean();//dann also Pfad-Vergleich
}//PfadWanted Ende

/**
  *HostWanted
  *@param  Host URL to prove
  *@return  true wenn der Host gewünscht ist
  */
public boolean HostWanted(Rexx Host) {
  boolean b=false;
  // setHostList turns any list containing '*' into just '*', which accepts every host.
  if(HostList.OpEq(null,STAR)) return true;
  Rexx Host_uc=Host.upper();
  // An exact match needs the host as one whole word of the upper-cased list.
  if(HostList.wordpos(Host_uc).OpGt(null,ZERO)) return true;//vollexakter Host-Name
  int limit=HostList.words().toint();
  for(int i=1;i<=limit;i++) {//Jokerhosts suchen und vergleichen
    Rexx JokerHost=HostList.word(new Rexx(i));
    if(JokerHost.pos(new Rexx('*')).OpGt(null,ZERO)|JokerHost.pos(new Rexx('?')).OpGt(null,ZERO)) {
      // Only list entries containing '*' or '?' are tested as patterns; the first match returns
      // true, and reaching the end means no entry matched.
      b=new JokerSearch(JokerHost).processSearch(Host_uc);
      Log.out(Rexx.toRexx("JokerHost").OpCcblank(null,JokerHost).OpCcblank(null,Host_uc).OpCcblank(null,new Rexx(b)),3);
      if(b) return true;
    }
  }
  return b;
}//HostWanted

/**
  *LinkIstZuTief  ermittel ob Tiefe ok oder gar in Sammlung
  *@param  AktIndex  URL SammlungsIndex
  *@param  NeuFence  ParameterKennung
  *@param  auszeil  Parametersatz für Logfile
  *@return  return true-Wert bei Zu tief
  */
public boolean LinkIstZuTief(Rexx AktIndex,Rexx NeuFence,Rexx auszeil) {
  Rexx AltFence;
  // AltFence is the depth stored for this URL, or the default 20 when it was never stored.
  AltFence=Sammlung.getnode(AktIndex).leaf;
  // With MaxTiefe 0 nothing counts as too deep.
  if(MaxTiefe.OpEqS(null,ZERO)) return false;//Eins gehen geht immer
  if(NeuFence.OpEqS(null,ACTION_PARSE)) {//html-Seite
    // A page deeper than MaxTiefe is logged with '>' and skipped.
    if(Tiefe.OpGt(null,MaxTiefe)) {//Maximum überschritten, s wie 'super'
        auszeil=auszeil.overlay(new Rexx('>'));
        Log.out(auszeil);
      return true;
    }
    // A page already reached at the same or a smaller depth is logged with '(' and skipped.
    // Reached first at depth 3 and again at depth 2, it is visited again and 2 is stored; reached
    // again at 4, it is skipped.
    if(Tiefe.OpGtEq(null,AltFence)) {//Zu Tief ?
        auszeil=auszeil.overlay(new Rexx('('));//dann '(' für Tief hinter Zeit
        Log.out(auszeil);
      return true;
    }
    Sammlung.getnode(AktIndex).leaf=Tiefe;//dann doit und bei Tief, wenn groesser
    return false;
  }else {//binärdatei wenn nicht html wie .mp3... wird nicht noch mal aufgesucht
    // Binaries are stored with value 1, so after the first visit any later link to the same file
    // is skipped.
    if(Tiefe.OpGtEq(null,AltFence)) {//Zu Tief ?
        auszeil=auszeil.overlay(new Rexx('('));//dann '(' für Tief hinter Zeit
        Log.out(auszeil);
      return true;
    }
    Sammlung.getnode(AktIndex).leaf=new Rexx(1);//dann doit und bei Tief wird Tiefe-1 eingetragen, wenn tiefer
    return false;
  }
}//LinkIstZuTief Ende

/**
  *VolltextVorbereiten
  *@param  UCSuchWorte  UpperCase-Suchtext
  *@param  SearchMark für Volltextsuche
  *@param  BasisVerz  lokales Speicherverzeichnis
  */
public void VolltextVorbereiten(Rexx UCSuchWorte,Rexx SearchMark,Rexx BasisVerz) {
  // BasisVerz is not used; only the search words and SearchMark reach Volltext.
  VTS=new Volltext(UCSuchWorte,SearchMark);
}//VolltextVorbereiten Ende

/**  
  *Speichern ermittelt den Pfad und speichert entsprechend ab
  *@param  unterVerz  Archiv-Datei-Identmerkmal wenn ohne Basis-Pfad
  *@param  result  in Speicher befindlicher body als Rexx.toString
  *@param  lmodsec  Datum der letzten Änderung der Seite
  */
public void Speichern(Rexx unterVerz,Rexx result,long lmodsec) {
  long SeitenDatum=0;
/** Verzeichnis wo es abgespeichert werden muss: **/
  StoreName SN=new StoreName(unterVerz,AllInOneDir,init_Host,DirIndex,SpeicherVerz);
  java.io.File fnStatus;
  boolean dateiInhaltIstNull=false;
  if(ArchiveName.OpNotEq(null,EMPTY)) {//ArchiveName found
    try {
        java.util.zip.ZipEntry ZE=new java.util.zip.ZipEntry(Rexx.toString(SN.full));
        // Each page becomes a new entry in the open archive. A failing putNextEntry is logged with
        // '?' and the page is dropped without counting it as failed.
        ArchiveOut.putNextEntry(ZE);//open the entry in the archive
    }catch(IOException e) {//wohl doppelt vergeben
      auszeil=auszeil.overlay(new Rexx('?'));//Fehlermarkierung
      Log.out(auszeil.OpCcblank(null,Rexx.toRexx("ZIP-Entry (dublicate)")));
      return;
    }
  }else {//!ArchiveName -> kein archive fuer abspeichern, also normal
    fnStatus=new java.io.File(Rexx.toString(SN.full));
    Misc.eigen_mkdirs(SN.Basis);
    if(fnStatus.exists()) {
      SeitenDatum=fnStatus.lastModified();
      // A zero-length file on disk is always rewritten, whatever its date.
      if(new Rexx(fnStatus.length()).OpEq(null,ZERO)) dateiInhaltIstNull=true;
    }else {
      SeitenDatum=0;
    }
    java.util.Date dddd=new java.util.Date(SeitenDatum);                      // in der Datei gespeichertes Datum
    java.util.Date dddz=new java.util.Date(lmodsec);                           // Datum aus gespeicherter http-Verbindung
    if(debug.OpGtEq(null,THREE)) {// Datum-Debug
      auszeil=auszeil.OpCcblank(null,INT_TAG).OpCc(null,new Rexx(lmodsec)).OpCc(null,SLASH).OpCc(null,new Rexx(SeitenDatum)).OpCcblank(null,new Rexx(String.valueOf(dddz))).OpCc(null,SLASH).OpCc(null,new Rexx(String.valueOf(dddd))).OpCc(null,CLOSE_PAREN);
    }
    // Skips the write when the page's date is not newer than the file's; a missing file has date
    // 0, so any positive lmodsec stores it. Skipped pages get the '=' mark.
    if(!dateiInhaltIstNull&(new Rexx(lmodsec).OpLtEq(null,new Rexx(SeitenDatum)))) {//URL mit selbem Datum nicht speichern
      Log.out(auszeil.overlay(new Rexx('=')));
      return;
    }
  }//normales ArchivName für ZIP
  try {
    if(ArchiveName.OpNotEq(null,EMPTY)) {//ArchiveName found
      // Text is encoded as ISO 8859-1 both in the archive and on disk; characters outside that set
      // are written as a replacement byte.
      byte abto[]=Rexx.toString(result).getBytes(ANSIencoding);
      ArchiveOut.write(abto,0,abto.length);//schreibe body in ZIP-Datei
      auszeil=auszeil.overlay(new Rexx('.'));
    }else {//kein ArchiveName, normal Speichern
    java.io.FileOutputStream fopen=new java.io.FileOutputStream(Rexx.toString(SN.full));
    java.io.BufferedWriter    fout=new java.io.BufferedWriter(new java.io.OutputStreamWriter(fopen,ANSIencoding));
    // Each call replaces the whole file; there is no append.
    fout.write(Rexx.tochararray(result),0,result.length().toint());//schreibe body in Datei
    fout.close();
    auszeil=auszeil.overlay(new Rexx('*'));
    }//ohne ArchiveName, also normal speichern
    Log.out(auszeil); // in Log-File anzeigen
    L_stored=L_stored.OpAdd(null,ONE);
  }catch (IOException ioe) { // Problem dabei
    Rexx s=Rexx.toRexx("Store problem with:").OpCcblank(null,QUOTE).OpCc(null,SN.full).OpCc(null,QUOTE).OpCcblank(null,QUOTE).OpCc(null,SN.hostpart).OpCc(null,QUOTE).OpCcblank(null,new Rexx(String.valueOf(ioe)));
    Log.out(s);
    L_failed=L_failed.OpAdd(null,ONE);
  }
}//Speichern Ende

/**
  *ExtWasMachen
  *@param  Muster  html-Extension
  *@return  parse, ja oder nein
  */
public Rexx ExtWasMachen(Rexx Muster) {
  // Order of precedence: empty extension and ParseListe give "parse"; exact words in NeinListe
  // give "nein", then JaListe gives "ja"; then a '*' in JaListe gives "ja" before a '*' in
  // NeinListe gives "nein"; anything else gives "ja". For example "PDF" with "*" in both lists
  // gives "ja".
  if(Muster.OpEq(null,EMPTY)) return Rexx.toRexx("parse");   //ohne Extension -> html
  // The lists are upper-cased by their setters, so callers must pass upper-cased extensions for a
  // match.
  Rexx pos=ParseListe.wordpos(Muster);//html-Liste
  if(pos.OpGt(null,ZERO)) return Rexx.toRexx("parse");
  pos=NeinListe.wordpos(Muster);      //Nein-Liste
  if(pos.OpGt(null,ZERO)) return Rexx.toRexx("nein");
  pos=JaListe.wordpos(Muster);      //Ja-Liste
  if(pos.OpGt(null,ZERO)) return Rexx.toRexx("ja");
  pos=JaListe.wordpos(new Rexx('*'));//Ja-Liste mit "*"
  if(pos.OpGt(null,ZERO)) {
    return Rexx.toRexx("ja");
  }else {//Nein-Liste mit "*"
    pos=NeinListe.wordpos(new Rexx('*'));
    if(pos.OpGt(null,ZERO)) return Rexx.toRexx("nein");
  }
  return Rexx.toRexx("ja");      //sonst nicht parsen, ggf. doch speichern
}//ExtWasMachen Ende

/**
  *MailOut-Methode für Elmail und Log gleichzeitig
  *@param  s  Zeile für Mail-Datei und Log
  */
public synchronized void MailOut(Rexx s) {
  // MailRaf must have been opened by setMailDatei first. Each line goes to the log at level 3 and
  // is appended to the mail file with the system line separator.
  try {
    Log.out(s,3); 
    MailRaf.writeBytes(Rexx.toString(s)); 
    MailRaf.writeBytes(URLParse.CRLF); 
  }catch (IOException ioe) { // Problem dabei
    RexxIO.Say(Rexx.toRexx("Store problem with MailFile Line:").OpCcblank(null,s));
  }
}//MailOut

/**
  *StatistikZeile Statistik über die durchgelaufenen Files und Links
  *@return  Satz für Logfile
  */
public Rexx StatistikZeile() {
  java.util.Date dddz=new java.util.Date(System.currentTimeMillis());
  String s=suco.INIDatumsFormat.format(dddz);
  // Builds a line of 70 '~' and overlays from column 4 the counters and the current time. With
  // counts 10, 8, 5, 4 and 1 the line reads "~~~  Statistic: 10;8;5;4;1  " plus the time, followed
  // by tildes up to 70 characters when shorter.
  Rexx ZeitZeile=new Rexx('~').copies(new Rexx(70)).overlay(Rexx.toRexx("  Statistic:").OpCcblank(null,L_found).OpCc(null,SEMI).OpCc(null,L_wanted).OpCc(null,SEMI).OpCc(null,L_parsed).OpCc(null,SEMI).OpCc(null,L_stored).OpCc(null,SEMI).OpCc(null,L_failed).OpCc(null,TWO_SPACES).OpCc(null,Rexx.toRexx(s)), FOUR);
  return ZeitZeile;
}//Statistik Ende


/**
  *setLogDatei
  */
public void setLogDatei(Rexx LogDatei) {
  Log=new www.Logger(LogDatei);
  // The logger takes the debug level at this moment, so setDebug must run before setLogDatei for
  // its value to apply to the log.
  Log.debug=debug.toint();
}//setLogDatei Ende

/** setMailDatei
  * öffnet die Mail-Datei oder schließt sie bei "CLOSE"
  */
public void setMailDatei(Rexx s) {
  // Mail files live in HTML/Mail under suco's base directory; the directory is created on every
  // call.
  Rexx d=suco.getbasedir().OpCc(null,Rexx.toRexx("HTML/Mail"));
  MailDatei=d.OpCc(null,SLASH).OpCc(null,s);
  try {
    Misc.eigen_mkdirs(d);
    // "CLOSE" only closes an open file and returns; any other value opens a new file by that name.
    if(s.OpEq(null,CLOSE_CMD)&(MailRaf!=null)) {
      MailRaf.close();
      return;
    }
    MailRaf=new java.io.RandomAccessFile(Rexx.toString(MailDatei),"rw");
    // Opens the file for reading and writing and seeks to its end, so earlier content is kept and
    // a separator line with the current time is appended.
    MailRaf.seek(MailRaf.length());
    /** Separationszeile: **/
    long DatumInLong=System.currentTimeMillis();
    String DatumsString=suco.INIDatumsFormat.format(new java.util.Date(DatumInLong));
    MailRaf.writeBytes(Rexx.toString(Rexx.toRexx(URLParse.CRLF).OpCc(null,Rexx.toRexx(DatumsString)).OpCcblank(null,SEPARATOR).OpCc(null,Rexx.toRexx(URLParse.CRLF))));
  }catch (IOException ioe) {
    RexxIO.Say(Rexx.toRexx("Error in setMailDatei").OpCcblank(null,MailDatei));
  }
}//setMailDatei Ende

public void setDebug(Rexx flag) {
  debug=flag;
}//setDebug

public void setMaxTiefe(Rexx value) {
  MaxTiefe=value;      //Parstiefe
}//setMaxTiefe

public void setHostList(Rexx value) {
  // Upper-cased because HostWanted compares against upper-cased host names.
  HostList=value.upper().strip();
  if(HostList.wordpos(new Rexx('*')).OpGt(null,ZERO)) HostList=new Rexx('*');
}//setHostList

public void setYesList(Rexx value) {
  JaListe=value.upper().strip();
}//setYesList

public void setNoList(Rexx value) {
  NeinListe=value.upper().strip();
}//setNoList

public void setParsList(Rexx value) {
  ParseListe=value.upper().strip();
}//setParsList

public void setSpeicherVerz(Rexx value) {
  SpeicherVerz=value;
}//setSpeicherVerz

public void setHeaderOnly(Rexx value) {
  HeaderOnly=value;
}//setHeaderOnly

public void setMaxFile(Rexx value) {
  // Any value that is not a whole number becomes 0.
  if(value.datatype(Rexx.toRexx("Whole")).OpNot(null)) value=ZERO;
  MaxFile=value;
}//setMaxFile

public void setAllInOneDir(Rexx value) {
  // Every value other than 0 counts as 1.
  if(value.OpEq(null,ZERO)) {
    AllInOneDir=ZERO;// auf null für false
  }else {
    AllInOneDir=ONE;// auf 1 für true
  }
}//setAllInOneDir Ende

public void setOnlyBelowPath(Rexx value) {
  if(value.OpEq(null,ZERO)) {
    OnlyBelowPath=ZERO;// auf null für false
  }else {
    OnlyBelowPath=ONE;// auf 1 für true
  }
}//setOnlyBelowPath

public void setSlowPage(Rexx value) {
  Rexx Minimum=new Rexx(100);
  // Whole numbers are raised to at least 100 ms and anything else becomes 100: 50 gives 100 and
  // 250 stays 250.
  if(value.datatype(Rexx.toRexx("Whole")).toboolean()) value=value.max(Minimum);else value=Minimum;
  SlowPage=value;
}//setSlowPage

public void setUserAgent(Rexx value) {
  UserAgent=value;
}//setUserAgent

public void setAuthorization(Rexx value) {
  if(value.OpEq(null,EMPTY)) {
    Authorization=Rexx.toRexx("");
    return;
  }
  // Builds the value "Basic <Base64 of the given text>"; HTTPHeader puts "Authorization:" in front.
  // An empty value clears the header.
  Base64Encoder B64E=new Base64Encoder(Rexx.toString(value));
  Authorization=Rexx.toRexx("Basic").OpCcblank(null,Rexx.toRexx(B64E.processString()));
}//setAuthorization

public void setUpload(Rexx value) {
  // An empty value leaves any earlier upload list in place.
  if(value.OpNotEq(null,EMPTY)) UploadListe=value;
}//setUpload

public void setSearchMark(Rexx value) {
  SearchMark=value;
}//setSearchMark

/** EmailConfirmation Statistik eines fertigen Task an Liste per Mail verschicken
  *
  */
public void EmailConfirmation(Rexx Statistik) {
  Rexx SMTPhost;
  Rexx To;
  Rexx From;
  Rexx Subject;
  Rexx msg;
  Rexx EmailTO=Lager.Block.getnode(ThreadID).leaf.getnode(Rexx.toRexx("EmailConfirm")).leaf;
  // The task's EmailConfirm node holds the SMTP host and the recipients; an empty node means no
  // mail.
  if(EmailTO.OpEq(null,EMPTY)) return;//keine Bestaetigung gewuenscht
  Rexx[] Parse_Opt=null;
  Parse_Opt=new Rexx[2];
  RexxParse.parse(EmailTO,EMAIL_SPLIT,Parse_Opt);
  SMTPhost=Parse_Opt[0];
  To=Parse_Opt[1];
  if(To.OpEq(null,EMPTY)) {
    RexxIO.Say(Rexx.toRexx("EmailConfirmation").OpCcblank(null,Lager.Block.getnode(ThreadID).leaf.getnode(Rexx.toRexx("URL")).leaf).OpCcblank(null,Rexx.toRexx("misconfigured!")));
    return;
  }
  Rexx msghdr=Rexx.toRexx("Suco automated Message:\r\n\r\n");
  Rexx msgcol=Rexx.toRexx("\t (total;wanted;parsed;stored;error) Links\r\n");
  msg=msghdr.OpCc(null,Statistik).OpCcblank(null,CRLF_TEXT).OpCc(null,msgcol);
  From=Lager.Global.getnode(Rexx.toRexx("Email")).leaf;
  From=LT.OpCc(null,From).OpCc(null,GT);//nun auf korrektes Format bringen
  Subject=Rexx.toRexx("SurfCompanion news!");
  Rexx Empfaenger=Rexx.toRexx("");
  Rexx Anzahl=To.words();
  // Each recipient word is wrapped in angle brackets and joined with blanks, so "a b" becomes "<a>
  // <b>"; commas are then turned into blanks.
  for(Rexx i=ONE;!i.OpGt(null,Anzahl);i=i.OpAdd(null,ONE)) {
    Rexx s=To.word(i);
    Empfaenger=Empfaenger.OpCcblank(null,LT.OpCc(null,s).OpCc(null,GT));
  }//alle an den msg-Betreff ranhaengen (wobei dann nur RFC-Group-Befehl sich was trauen kann
  To=Empfaenger.strip().translate(new Rexx(','),new Rexx(' '));
  RexxIO.Say(Rexx.toRexx("Email Confirmation Message users:").OpCcblank(null,To).OpCcblank(null,OPEN_PAREN).OpCc(null,SMTPhost).OpCc(null,CLOSE_PAREN));
  RexxIO.Say(msg);
  // Any failure while opening, sending or closing is printed to the console and does not stop the
  // task.
  try {
    SMTPClient got = new SMTPClient(debug);
    got.Open(SMTPhost);
    got.Senden(From,To,Subject,msg);
    got.Close();
  }catch(Exception e) {
    RexxIO.Say(Rexx.toRexx("Error sending Email. mailhost:").OpCcblank(null,SMTPhost).OpCcblank(null,TO_TEXT).OpCcblank(null,To));
    RexxIO.Say(e);
  }
}//EmailConfirmation

}//URLParse
