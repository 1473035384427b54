package www;

import IxvaNo.SucoServlet;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

import netrexx.lang.Rexx;
import netrexx.lang.RexxIO;
import netrexx.lang.RexxParse;

import remo.Admin;
import remo.BlockEingabe;
import remo.GlobalEingabe;
import remo.GlobsManager;
import remo.Lager;
import remo.Misc;
import remo.Overview;
import remo.StoreName;

// ********************************************************************
// Der Dialog mit einem Client
// ********************************************************************

public class ServerThread implements Runnable
{
  private Rexx debug = new Rexx("1");
  private Rexx ServerName = Rexx.toRexx("");
  private Socket serviceS;
  private InputStream sockis ;
  private BufferedOutputStream outr ;                         // Binaer-out stream
  private OutputStreamWriter logout; // Logfile
  private Rexx DocRoot = Rexx.toRexx("");
  private String CRLF = System.getProperty("line.separator");        // Carriage Return Line Feed
  private Rexx nl = new Rexx('\n');
  private SimpleDateFormat LFFormat;                       // Logfile Format
  private NRWWW NRW;                                       // gemeinsame Sachen
  private Rexx LogZeile = new Rexx('?');                   // Informationen fuer das Logfile
  private long zeitvon = 0;       // Millisecs at start
  private long zeitbis = 0;       // Millisecs for ending
  private long zeitdiff = 0;
  public BufferedReader WebRead;                   // Reader Client -> Server
  public PrintWriter WebWrite;                     // Writer Server -> Client
  public Rexx FormWert = Rexx.toRexx("");
  public Rexx Referer = Rexx.toRexx("");
  public Rexx ext = Rexx.toRexx("");
  public Rexx URL = Rexx.toRexx("");
  public Rexx parameter = Rexx.toRexx("");
  public Rexx URLHost = Rexx.toRexx("");
  public Rexx Remote ;
  public Rexx HeadHost = Rexx.toRexx("");
  public HTTPHeader HH;
  public Rexx reqpath = Rexx.toRexx("");
  public Rexx LogTypes = Rexx.toRexx("html zip");
  protected static final Rexx DocRootDefault = Rexx.toRexx("HTML");
  protected static final int ReadBufSize = 4000;

  private static final Rexx crlf = Rexx.toRexx("\r\n");
  private static final Rexx zero = new Rexx(0);
  private static final Rexx nul = new Rexx('\0');
  private static final Rexx separator = Rexx.toRexx("- -");
  private static final Rexx quote = new Rexx('"');
  private static final Rexx slash = new Rexx('/');
  private static final Rexx ftp = Rexx.toRexx("FTP");
  private static final Rexx empty = Rexx.toRexx("");
  private static final Rexx one = new Rexx(1);
  private static final Rexx methodPut = Rexx.toRexx("PUT");
  private static final Rexx ok = new Rexx(200);
  private static final Rexx methodHead = Rexx.toRexx("HEAD");
  private static final Rexx notHandled = new Rexx(100);
  private static final Rexx okText = Rexx.toRexx("200");
  private static final Rexx serverError = new Rexx(500);
  private static final Rexx ftpProxyLabel = Rexx.toRexx("FTPProxy");
  private static final Rexx cachePrefix = Rexx.toRexx("Cache/");
  private static final Rexx restartLabel = Rexx.toRexx("RESTART");
  private static final Rexx ampersand = new Rexx('&');
  private static final Rexx four = new Rexx(4);
  private static final Rexx tab = new Rexx('\t');
  private static final Rexx adminService = Rexx.toRexx("Admin");
  private static final Rexx frameService = Rexx.toRexx("Frame");
  private static final Rexx setModesPrefix = Rexx.toRexx("setModes");
  private static final Rexx exitCmd = Rexx.toRexx("Exit");
  private static final Rexx restartCmd = Rexx.toRexx("Restart");
  private static final Rexx flushCmd = Rexx.toRexx("Flush");
  private static final Rexx logsCmd = Rexx.toRexx("Logs");
  private static final Rexx logVerzCmd = Rexx.toRexx("LogVerz");
  private static final Rexx cacheService = Rexx.toRexx("Cache");
  private static final Rexx sucoService = Rexx.toRexx("suco");
  private static final Rexx noneLabel = Rexx.toRexx("none");
  private static final Rexx serviceService = Rexx.toRexx("Service");
  private static final Rexx haengerCmd = Rexx.toRexx("Haenger");
  private static final Rexx headerCmd = Rexx.toRexx("Header");
  private static final Rexx mirrorCmd = Rexx.toRexx("Mirror");
  private static final Rexx unknownLabel = Rexx.toRexx("unknown");
  private static final Rexx zeroFlag = new Rexx('0');
  private static final Rexx openParen = new Rexx('(');
  private static final Rexx closeParen = new Rexx(')');
  private static final Rexx okDashText = Rexx.toRexx("OK -");
  private static final Rexx exitPrefix = Rexx.toRexx("Exit(");
  private static final Rexx startText = Rexx.toRexx(", Start:");
  private static final Rexx megabyte = new Rexx(1048576);
  private static final Rexx mbText = Rexx.toRexx("Mb ");
  private static final Rexx percent = new Rexx('%');
  private static final Rexx userLabel = Rexx.toRexx("user");
  private static final Rexx topCmd = Rexx.toRexx("Top");
  private static final Rexx navCmd = Rexx.toRexx("Nav");
  private static final Rexx dispCmd = Rexx.toRexx("Disp");
  private static final Rexx globalsCmd = Rexx.toRexx("Globals");
  private static final Rexx blockCmd = Rexx.toRexx("Block");
  private static final Rexx overviewCmd = Rexx.toRexx("Overview");
  private static final Rexx hourChar = new Rexx('h');
  private static final Rexx minText = Rexx.toRexx("min");
  private static final Rexx secText = Rexx.toRexx("sec");
  private static final Rexx markLabel = Rexx.toRexx("mark");
  private static final Rexx xyzzyLabel = Rexx.toRexx("xyzzyx");
  private static final Rexx anchorStart = Rexx.toRexx("<a name=");
  private static final Rexx anchorEnd = new Rexx('>');

  // Parse-Templates fuer RexxParse
  private static final char[] colonTemplate = {'\u0002','\u0001',':','\n','\u0001','\0','\u0001','\n','\u0001','\u0001','\0'};
  private static final char[] cdRomTemplate = {'\u0006','\0','\u0001','\n','\u0001','\u0001','\0'};
  private static final char[] adminLogsTemplate = {'\u0002','\u0007','/','A','d','m','i','n','/','\u0001','\n','\u0001','\0','\0'};
  private static final char[] cacheTemplate = {'\u0002','\u0007','/','C','a','c','h','e','/','\u0001','\n','\u0001','\0','\0'};
  private static final char[] queryTemplate = {'\u0002','\u0001','=','\n','\u0001','\0','\u0002','\u0001','&','\n','\u0001','\u0001','\u0001','\n','\u0001','\u0002','\0'};
  private static final char[] urlDecodeTemplate = {'\u0002','\u0001','%','\n','\u0001','\0','\u0004','\u0001','\u0001','\u0004','\u0001','\u0002','\n','\u0001','\u0001','\u0001','\n','\u0001','\u0002','\0'};
  private static final char[] specialTemplate = {'\u0002','\u0001','/','\u0002','\u0001','/','\n','\u0001','\0','\u0001','\n','\u0001','\u0001','\0'};
  private static final char[] modesTemplate = {'\u0002','\u0001','/','\n','\u0001','\0','\u0002','\u0001','/','\n','\u0001','\u0001','\u0001','\n','\u0001','\u0002','\0'};
  private static final char[] frameTemplate = {'\u0002','\u0006','F','r','a','m','e','/','\u0002','\u0001','/','\n','\u0001','\0','\u0001','\n','\u0001','\u0001','\0'};
  private static final char[] adminFrameTemplate = {'\u0002','\u0001','/','\n','\u0001','\0','\u0001','\n','\u0001','\u0001','\0'};
  private static final char[] markerTemplate = {'\u0002','\u0001','=','\n','\u0001','\0','\u0001','\n','\u0001','\u0001','\0'};
  private static final char[] markAtStartTemplate = {'\b','\u0001','\n','\u0001','\0','\u0001','\n','\u0001','\u0002','\0'};
  private static final char[] markInsideTemplate = {'\u0007','\u0001','\n','\u0001','\0','\b','\u0003','\n','\u0001','\u0002','\u0001','\n','\u0001','\u0004','\0'};

public ServerThread(Socket serviceS, OutputStreamWriter l, NRWWW n)
{                                               // Konstruktor
  this.serviceS = serviceS;
  logout = l;
  NRW = n;
  debug = suco.GVar.getnode(Rexx.toRexx("SERVER")).leaf.getnode(Rexx.toRexx("Debug")).leaf;
  LogTypes = suco.LogTypes;
  ServerName = Rexx.toRexx("Server: SucoWWW/").OpCc(null, suco.ProgVersion).OpCc(null, crlf);
  LFFormat= new Logfile().LFFormat;
}

public void run()                               // starte den Dialog mit dem Server
{
    zeitvon = System.currentTimeMillis();                        // Millisecs at start
    debug = suco.GVar.getnode(Rexx.toRexx("SERVER")).leaf.getnode(Rexx.toRexx("Debug")).leaf;
     

try
{
  Anfragen();

  outr = new BufferedOutputStream(serviceS.getOutputStream());        // Binaer-out stream
  OutputStreamWriter Str = new OutputStreamWriter(outr,Rexx.toString(NRW.Encoding));
  WebWrite = new PrintWriter(Str);

  sockis = serviceS.getInputStream();
  WebRead = new BufferedReader(new InputStreamReader(sockis,Rexx.toString(NRW.Encoding)));

  HH = new HTTPHeader(WebRead,WebWrite);
  HH.readHeader();
  if ( debug.OpGt(null,zero))
  {
    RexxIO.Say(HH.CodeLine.OpCcblank(null,nul)); // oben plus Spezial
  }

  Remote = Rexx.toRexx(serviceS.getInetAddress().getHostName());       // Remote host
  String Start = LFFormat.format(new Date());
  LogZeile = Remote.OpCcblank(null,separator).OpCcblank(null,Rexx.toRexx(Start)).OpCcblank(null,quote);
  LogZeile = LogZeile.OpCc(null,HH.HTTPMethod).OpCcblank(null,HH.URL).OpCcblank(null,HH.HTTPVersion).OpCc(null,quote);

  // Den Pfad zusammensetzen / und // -> /
  reqpath = HH.Pfad.changestr(Rexx.toRexx("//"), new Rexx('/')) ;
  Rexx path = slash.OpCc(null,reqpath) ;                   // absolut machen
  // a POST body has no line end: read Content-Length chars; /Service/ servlets read it themselves
  if (HH.HTTPMethod.OpEq(null,Rexx.toRexx("POST")) && HH.ContentLength.OpGt(null,zero) && !path.pos(Rexx.toRexx("/Service/")).OpEq(null,one))
    HH.Parameter = ReadPostParameter();

  if (HH.Protocol.OpEq(null,ftp))
  { Ausgang(FTPProxy(path)); return; }

  if ( Rexx.toRexx("GET HEAD POST PUT").pos(HH.HTTPMethod).OpEq(null,zero) )// pos eines der Kommandos = 0
  {
    HH.CodeLine =  Rexx.toRexx("HTTP/1.0 200 Document follows");//Restore original line (ProxyMode)
    sendError(Rexx.toRexx("501"),Rexx.toRexx("Method Not Implemented"));
    Fehler(Rexx.toRexx("server"));
    Ausgang(new Rexx(501)); return;
  }

  HH.CodeLine =  Rexx.toRexx("HTTP/1.0 200 Document follows");//Restore original line (ProxyMode)
  
  // GET von einem Proxy?
  if (HH.ProxyHost.OpNotEq(null,empty)
    & HH.ProxyHost.OpNotEq(null,Rexx.toRexx(suco.WWWhost))
    && !suco.WWWaddr.OpEq(null,Rexx.toRexx("127.0.0.1")))
  {// true also Proxy GET
    Rexx[] Teile = new Rexx[2];
    RexxParse.parse(HH.ProxyHost,colonTemplate,Teile);Rexx Host = Teile[0];Rexx Port = Teile[1]; // Zielhost + port aus Absolute URL
    if (Port.OpEq(null,empty)) Port = new Rexx(80); // Default HTTP Port
    //
    if ( Lager.Block.getnode(zero).leaf.getnode(Rexx.toRexx("ProxyMode")).leaf.OpEq(null,one) )
    {// Global.Block.0.ProxyMode = 1
      Ausgang(new Proxy(this).Dienst(HH.Protocol,HH.ProxyHost,path));
    }
    else
    {
      Contact Ask = new Contact();
      Ask.Log = Lager.Proxy0Log;
      Ask.Log.debug = debug.toint();
      
      Rexx Adresse = HH.ProxyHost.OpCc(null,slash).OpCc(null,reqpath);
      
      int Zaehl = 0 ;                                                    // Count of "moved" responses
      Rexx AlterHost = HH.ProxyHost;                                     // save it
      Rexx DirIndex = Lager.Global.getnode(Rexx.toRexx("DirIndex")).leaf;
      Rexx HostDir = (Lager.Global.getnode(Rexx.toRexx("StoreDir")).leaf).changestr(Rexx.toRexx("*Host"),HH.ProxyHost);
      StoreName SN = new StoreName(Adresse, new Rexx(Zaehl), AlterHost, DirIndex,HostDir);
      File PFil = new File(Rexx.toString(SN.full)) ;
      Misc.eigen_mkdirs(SN.Basis);
      if ( PFil.exists() )
      {
        Ask.Disk = null;                               // kein durchschreiben
        HH.ContentLength = new Rexx(PFil.length());    // the stored page has no header
        HH.ContentType = HH.Ext2Mime(HH.getExtension(Rexx.toRexx(PFil.getName())));
        HH.writeHeader(Rexx.toRexx("Response"));
        Ausgang(sendContent(PFil));
      }
      else
      {                                             // noch nicht auf Platte
        if (Lager.Global.getnode(Rexx.toRexx("OnlineMode")).leaf.OpEq(null,one))
        {                // Online ?
          Ask.Disk = new BufferedOutputStream(new FileOutputStream(PFil));// Ziel firs schreiben
          Ask.HHorg = HH;
          Ask.Browser = outr;
          Ask.proxy(Host,Port);
          if ( Ask.sock != null ) Ask.handleMoved(one);   // no connection: nothing to read
          Socket rsS = Ask.sock;                        // nun gleich abholen wg HTTP Version
          if ( Ask.HH != null ) HH = Ask.HH;              // und Ergebnis (none without a connection)
          Rexx rc;
          if ( rsS == null )
          {
            rc = new Rexx(502);
            Ask.Disk.close(); PFil.delete();               // nothing fetched: no empty page kept
            sendError(new Rexx(502),Rexx.toRexx("Bad Gateway").OpCcblank(null,Ask.ErrorMsg));
          }
          else
          {
            rc = Ask.copyContent();                      //Dem Browser mitteilen
            if (rc.OpEq(null,new Rexx(401)))                 // Dokument ausgefiltert
              PFil.delete();
          }
          if ( rsS != null ) rsS.close();                                  // zum Schluss
          Ausgang(rc);                                // der Browser ist uninteressant
        }
        else
        {
          sendError(new Rexx(204),Rexx.toRexx("No content"));  // wir sind Off-Line
          Ausgang(new Rexx(204));                                  // wir sind Off-Line
        }
      }
    }
  }
  
  else if (HH.HTTPMethod.OpEq(null,methodPut))
  {
    Rexx Argument = HH.Kennwort;
    if (Argument.OpEq(null,empty))
    {
      Einwahl() ;
    }
    else
    {
      Rexx[] Teile = new Rexx[2];
      RexxParse.parse(Argument,colonTemplate,Teile);Rexx User = Teile[0];Rexx Pass = Teile[1];
      if (User.OpEqS(null,Rexx.toRexx("HTTP_Upload")) & Pass.OpEqS(null,suco.UploadPW))
      {
        if (verlaesstWurzel(path))
        {
          sendError(Rexx.toRexx("403"),Rexx.toRexx("Forbidden"));
          Fehler();
        }
        else
        {
          UploadDienst(path);
        }
      }
      else
      {
        HH.Kennwort = Rexx.toRexx("") ;                 // Fehlerhaftes Passwort loeschen
        Einwahl() ;
      }
    }
    Ausgang(new Rexx(200));
    return;
  }
  
  else
  {                                                       // Service mit absolute URL ?
    Rexx serviceRC = DoSpecialServices(path);                 // RC 200 ?
    if (serviceRC.OpGtEq(null,ok)) // 101,102 Continue, Switching Protocols
    {                                             // Falschen Alarm vermeiden
      if (path.pos(Rexx.toRexx("/Admin")).OpEq(null,Rexx.toRexx("1"))|path.pos(Rexx.toRexx("/Cache")).OpEq(null,Rexx.toRexx("1")))
      {}
      else
      {
        LastOK() ;           // startet Nachladen etwas spaeter
      }
      Ausgang(serviceRC); return;
    }
    
    if (verlaesstWurzel(path))
    {
      sendError(Rexx.toRexx("403"),Rexx.toRexx("Forbidden"));
      Fehler();
      Ausgang(new Rexx(403)); return;
    }
    Rexx Datei = getRealPath(path);                                // Den physikalischen Pfad erzeugen
    //
    File dFil = new File(Rexx.toString(Datei)) ;
    if ( ! dFil.exists() )
    {
      if (debug.OpGt(null,zero))
      {
        RexxIO.Say(Rexx.toRexx("File not found:").OpCcblank(null,Datei));
      }
      sendError(Rexx.toRexx("404"),Rexx.toRexx("Not Found"));
      Fehler();
      Ausgang(new Rexx(404)); return;
    }
    
    Rexx rc ;                                             // Return-Code
    if (dFil.isDirectory())                     // is Dir
    {
      HH.ContentType = Rexx.toRexx("text/html") ;
      
      DokuVerz Verzeichnis;
      if (path.OpEq(null,Rexx.toRexx("/Download"))) Verzeichnis = (DokuVerz) new Download(WebWrite,DocRoot,NRW);
      else Verzeichnis = (DokuVerz) new DokuVerz(WebWrite,DocRoot,NRW);
      
      Rexx fName = Verzeichnis.Ausgabe(Datei,path) ;
      
      HH.ContentLength = Verzeichnis.ContentLength;       // merken ohne Header
      HH.CodeLine =  Rexx.toRexx("HTTP/1.0 200 Document follows") ;
      rc = Rexx.toRexx("200");
      if (fName.OpNotEq(null,zero))                           // true ==> Dokumented-Datei
      {
        File uFil = new File(Rexx.toString(fName));
        HH.ContentLength = new Rexx(uFil.length());       // Correct Content-Length
        HH.writeHeader(Rexx.toRexx("Response")) ;             // Da Content-length
        rc = sendContent(uFil);
      }
    }
    else                                                  // is File
    {
      HH.ContentLength = new Rexx(dFil.length());
      HH.CodeLine = Rexx.toRexx("HTTP/1.0 200 Document follows") ;
      ext = HH.getExtension(path);
      HH.ContentType = HH.Ext2Mime(ext) ;
      
      rc = FallsParameter(dFil) ;
      if ( rc.OpEq(null,notHandled) )
      {
        HH.writeHeader(Rexx.toRexx("Response")) ;             // Da Content-length
        if (HH.HTTPMethod.OpNotEq(null,methodHead))
        {
          rc = sendContent(dFil);
        }
        else HH.ContentLength = new Rexx(0);            // HEAD: the header as for GET, no body (log)
      }
    }
    if ( rc.OpEq(null,okText) ) // positiv
    {
      String Download = "/Download/";
      if (path.left(new Rexx(Download.length())).OpEqS(null,Rexx.toRexx(Download)))
      { NRW.Counter = NRW.Counter.OpAdd(null,one); }                             // Download
    }
    LastOK() ;
    Ausgang(rc); return;
  }
}

  catch(IOException e)
  {
    RexxIO.Say("IOException caught in ServerThread.run(): " + e.getMessage());
    e.printStackTrace() ;
    sendError(Rexx.toRexx("500"),Rexx.toRexx("Internal Error"));
    Log(LogZeile.OpCcblank(null,serverError));
    Fehler(Rexx.toRexx("server"));
  }
  catch ( Exception ex )
  {
    Fehler(Rexx.toRexx("server"));
    RexxIO.Say("Exception in ServerThread");
    ex.printStackTrace();
  }
}

public Rexx FTPProxy (Rexx path)
{
  Rexx rc = null;  
  RexxIO.Say(ftpProxyLabel.OpCcblank(null,HH.CodeLine));
  if (Lager.ProxyMode.OpEq(null,one)) rc = new Proxy(this).Dienst(HH.Protocol,HH.ProxyHost,path);
  else rc = new Rexx(204); // No Content
  return rc;
}

private void Ausgang(Rexx RC)
{
  try
  {
    WebWrite.close() ;
    serviceS.close();
    zeitbis = System.currentTimeMillis() ; // Millisecs for ending
    zeitdiff = zeitbis - zeitvon ;
    if ( debug.OpGt(null,zero) )
     RexxIO.Say(String.valueOf(zeitdiff) + "ms");
    Log( LogZeile.OpCcblank(null,RC).OpCcblank(null,HH.ContentLength) ) ;
  }
  catch (IOException e)
  {
  }
}

// Private show Internals
// ---------------- Server ------------------------------------------
private void showServerInternals()
{
  if ( debug.OpGt(null,one))
  {
    RexxIO.Say(LogZeile);
    RexxIO.Say( Rexx.toRexx("Method   = \"").OpCc(null,HH.HTTPMethod).OpCc(null,quote));
    RexxIO.Say( Rexx.toRexx("Version  = \"").OpCc(null,HH.HTTPVersion).OpCc(null,quote));
    RexxIO.Say( Rexx.toRexx("URL      = \"").OpCc(null,HH.URL).OpCc(null,quote));
    RexxIO.Say( Rexx.toRexx("Host     = \"").OpCc(null,HH.Host).OpCc(null,quote));
    RexxIO.Say( Rexx.toRexx("ProxyHost= \"").OpCc(null,HH.ProxyHost).OpCc(null,quote));
    RexxIO.Say( Rexx.toRexx("path     = \"").OpCc(null,reqpath).OpCc(null,quote));
    RexxIO.Say( Rexx.toRexx("Referer  = \"").OpCc(null,HH.Referer).OpCc(null,quote));
    RexxIO.Say( Rexx.toRexx("ContentTy= \"").OpCc(null,HH.ContentType).OpCc(null,quote));
    RexxIO.Say( Rexx.toRexx("Extension= \"").OpCc(null,ext).OpCc(null,quote));
    if ( parameter.OpNotEq(null,empty) ) RexxIO.Say(Rexx.toRexx("parameter=").OpCcblank(null,HH.Parameter));
    RexxIO.Say("");
  }
}
//---------------------- Nachladen -----------------------------------

private boolean sendCache(String nm)        // true if found
{
  byte[] BB =  (byte[]) NRW.Cache.get(nm);
  if ( BB == null ) return  false;                        // nicht im Cache
  HH.CodeLine = Rexx.toRexx("HTTP/1.0 200 Document follows") ;
  HH.ContentLength = new Rexx(BB.length) ;
  Rexx Ext = HH.getExtension(Rexx.toRexx(nm));
  HH.ContentType = HH.Ext2Mime(Ext);
  HH.writeHeader(Rexx.toRexx("Response"));                             // + Content-type und Con-len des Aufrufers
  sendContent(BB);                                        // als byte[]
  return true;
}

public Rexx sendContent( File Fheader)
{
  byte[] buf;
  int got = 0 ;
  Rexx rc ;                                             // Returncode
  buf = new byte[ReadBufSize];

  // read and send a Filecontent
  try
  {
    FileInputStream fis = new FileInputStream(Fheader);
     do
     {
       got = fis.read(buf, 0, ReadBufSize);
       if ( new Rexx(got).OpLtEq(null,zero) ) break;                            // EOF
       outr.write(buf, 0, got );
     }
     while (true);                                               // endless
     outr.close();
     fis.close();
  }
  catch(FileNotFoundException ie1)                      // oops
  {
    RexxIO.Say(Rexx.toRexx("Sorry, file \"").OpCc(null,Rexx.toRexx(Fheader.getName())).OpCc(null,Rexx.toRexx("\" not found")));
    Fehler(Rexx.toRexx("server"));
    rc = Rexx.toRexx("404");                            // Not found
    return(rc);
  }
  catch(IOException ie1) { RexxIO.Say(Rexx.toRexx("IO-Problem sendContent(file)").OpCcblank(null,Rexx.toRexx(Fheader.getName()))); Fehler(Rexx.toRexx("server")); rc = Rexx.toRexx("204"); return(rc);  }
  rc = Rexx.toRexx("200");                              // O.k.
  return(rc);
}

// send a Stringcontent
// ---------------------------- sendContent(Rexx) ---------------------------
public Rexx sendContent( Rexx B)
{
     WebWrite.write(  Rexx.tochararray(B));
    return(Rexx.toRexx("200"));
}

// send a Bytecontent
// ---------------------------- sendContent(byte[]) ---------------------------
public Rexx sendContent( byte[] B)
{
  try { outr.write(B); }
    catch(IOException ie1) { RexxIO.Say("IO-Problem sendContent(byte[])"); return(Rexx.toRexx("204"));  }
    return(Rexx.toRexx("200"));
}

// true, wenn der Pfad ein ".." Segment enthaelt
private boolean verlaesstWurzel(Rexx p)
{
  String[] teile = Rexx.toString(p).split("[/\\\\]");
  for (int i = 0; i < teile.length; i++)
  {
    if (teile[i].equals("..")) return true;
  }
  return false;
}

private Rexx getRealPath(Rexx Vpath)
{                                       // liefert den physikalischen Pfad
  Rexx Vrc ;                     // rc = realPath
  Rexx Vrest = Rexx.toRexx("");
  DocRoot = suco.HTMLRoot;
  //
  if ( Vpath.pos(Rexx.toRexx("/CD-Rom")).OpEq(null,Rexx.toRexx("1")) )
  {
    DocRoot = Rexx.toRexx("/CD-Rom/");
    Rexx[] Teile = new Rexx[2];Teile[0] = DocRoot;
    RexxParse.parse(Vpath,cdRomTemplate,Teile);Vrest = Teile[1];     // ohne führendes /
    Vrc = suco.CDRom.OpCc(null,Vrest);
  }
  else if (Vpath.OpEq(null,slash))
    Vrc = DocRoot.OpCc(null,slash).OpCc(null,suco.Homepage);
  else
  {
    if ( Vpath.pos(Rexx.toRexx("/Admin/Logs")).OpEq(null,Rexx.toRexx("1")) )
    {
      Rexx[] Teile = new Rexx[1];
      RexxParse.parse(Vpath,adminLogsTemplate,Teile);Vrc = suco.basedir.OpCc(null,Teile[0]);
    }
    else if ( Vpath.pos(Rexx.toRexx("/Cache")).OpEq(null,Rexx.toRexx("1")) )
    {
      Rexx[] Teile = new Rexx[1];
      RexxParse.parse(Vpath,cacheTemplate,Teile);Rexx Nam = Teile[0];
      Vrc = suco.basedir.OpCc(null,cachePrefix).OpCc(null,Nam);                   // "Cache/" + Name
    }
    else
    {
      Vrc = DocRoot.OpCc(null,Vpath);
    }
  }
  return(Vrc.changestr(Rexx.toRexx("//"), new Rexx('/')));
}

// Sende Fehlercodes
// ----------------------------- SendError ----------------------------------
public void sendError(Rexx Code, Rexx msg)
{
  HH.ContentType = Rexx.toRexx("text/html") ;
  HTMLPage HP = new HTMLPage(WebWrite,debug.toint()) ;
  HP.Start() ;                                  //+ Header
  HP.Titel("Server Message") ;
  HP.Body("BGCOLOR=#a0c0a0") ;

  HP.H("2",Rexx.toString(Code));
  HP.Line(Rexx.toString(msg));

  HP.HR();
  HP.Ending(Code.OpCcblank(null,msg));                                   // Text Ausgabe ende
}

// Meldung bei Server Restart
// ----------------------------- Restart Message ----------------------------------
private void RestartMeldung( )
{
  HH.ContentType = Rexx.toRexx("text/html") ;
  HTMLPage HP = new HTMLPage(WebWrite,debug.toint()) ;
  HP.Line(Rexx.toString(Rexx.toRexx("<HTML><HEAD><META HTTP-EQUIV=REFRESH CONTENT=\"20;").OpCcblank(null,Rexx.toRexx("URL=http://")).OpCc(null,Rexx.toRexx(NRW.localhost)).OpCc(null,Rexx.toRexx("/Admin/Statistic\">")))) ;
  HP.Titel("SERVER RESTART") ;
  HP.Body("BGCOLOR=#a0c0a0") ;

  HP.H("2",Rexx.toString(restartLabel.OpCcblank(null,Rexx.toRexx(NRW.localhost)).OpCcblank(null,Rexx.toRexx("automatically!"))));
  HP.Line("please wait ...");

  HP.HR();
  HP.Ending();
}

// ----------------------------- parseQuery ------------------------------------
public void parseQuery( Rexx Quelle)
{
  // URL-kommandos  analysieren
  // FormWert
  // Parameter=USername&Kennwort=07&Zeitlimit=b&Region=HTML&nutzen=Nutzen
  Rexx Name = null;
  Rexx Wert = null;
  
  Rexx rest = Quelle.OpCc(null,ampersand);
  // names and values are decoded after the split, so an encoded & or = stays in its value
  boolean urlencoded = HH.ContentType.pos(Rexx.toRexx("urlencode")).OpGt(null,zero);
  for (Rexx i = new Rexx(1); (rest.length().OpGt(null,four)&i.OpLt(null,notHandled)); i = i.OpAdd(null,one))
  {
    Rexx[] Teile = new Rexx[3];
    RexxParse.parse(rest,queryTemplate,Teile);Name = Teile[0];Wert = Teile[1];rest = Teile[2];
    if (urlencoded) { Name = URL_Decode(Name); Wert = URL_Decode(Wert); }
    if (FormWert.getnode(Name).leaf.OpEq(null,empty)) FormWert.getnode(Name).leaf = Wert;
    else {FormWert.getnode(Name).leaf = FormWert.getnode(Name).leaf.OpCcblank(null,Wert);}
    if (debug.OpGt(null,one)) RexxIO.Say(Name.OpCcblank(null,tab).OpCcblank(null,FormWert.getnode(Name).leaf));
  }
}

// ---------------- ReadPostParameter --------------------------------------
    public Rexx ReadPostParameter( )
    {
      char[] charbuf = new char[HH.ContentLength.toint()];
      try
      {
        ReadBody(charbuf);
      }
      catch ( IOException E )
      {
        RexxIO.Say("Error while reading POST");
        return Rexx.toRexx("");
      }
      return new Rexx(charbuf);
    }

// ---------------- ReadBody: a body has no line end and may come in parts --
    private int ReadBody(char[] buf) throws IOException
    {
      int got = 0;
      for (int n = 0; got < buf.length && n >= 0; got += Math.max(n, 0))
        n = WebRead.read(buf,got,buf.length - got);
      return got;                                   // less only when the stream ended
    }

// ---------------- URL_Decode --------------------------------------
public Rexx URL_Decode( Rexx Par)
{
  Rexx chars = null;                             // %xy char-code
  Rexx Zeichen = null;                                // decoded char
  Rexx EQ = new Rexx('+');                         // blank equivalent
  Rexx rc = Rexx.toRexx("");
  
  Par = Par.translate(new Rexx(' '),EQ);
  if (Par.pos(new Rexx('%')).OpEq(null,zero)) return Par;
  
  do
  {
    Rexx[] Teile = new Rexx[3];
    RexxParse.parse(Par,urlDecodeTemplate,Teile);Rexx vor = Teile[0];chars = Teile[1];Par = Teile[2];
    if (chars.OpEq(null,empty)) { rc = rc.OpCc(null,vor); break; }
    Zeichen = chars.x2c();
    rc = rc.OpCc(null,vor).OpCc(null,Zeichen);
  }
  while (true);
  
  return rc;
}


// ----------------------------- DoSpecialServices ---------------------------------

private Rexx DoSpecialServices(Rexx PathZiel)
{
  Rexx rc = notHandled;
  Rexx[] Teile = new Rexx[2];
  RexxParse.parse(PathZiel,specialTemplate,Teile);Rexx CMD = Teile[0];Rexx BefehlsRumpf = Teile[1];

  //--------------- Admin -----------------------------
    if ( CMD.OpEq(null,adminService) )
    {
      HH.Cache = false;
      if ( HH.Kennwort.OpEq(null,empty) ) Einwahl() ; // "has been Authorized User:Password"
      if (Authentification(adminService,suco.AdminPassWD))                 // zugelassener user ?
      {
        if ( BefehlsRumpf.OpEq(null,Rexx.toRexx("Statistic"))|BefehlsRumpf.OpEq(null,empty) )
        {
          AdminDienst() ;
        }
        else
        {
        // ------------------------ Frame -----------------------------------
        
          if ( BefehlsRumpf.left(new Rexx(5)).OpEq(null,frameService) )
          {
            return WWWFrame(BefehlsRumpf);
          }
          else if ( BefehlsRumpf.left(new Rexx(8)).OpEq(null,setModesPrefix) )
          {
            return setModes(BefehlsRumpf);
          }
          else if ( BefehlsRumpf.OpEq(null,exitCmd) )
          {
            Ende(exitCmd);                                  // geht nicht weiter
          }
          else if ( BefehlsRumpf.OpEq(null,restartCmd) )
          {
            Ende(restartCmd);                                  // geht nicht weiter
          }
          else if ( BefehlsRumpf.OpEq(null,flushCmd) )
          {
            Flush();                                  // geht weiter
          }
          else if ( BefehlsRumpf.OpEq(null,Rexx.toRexx("SearchAdmin")) )
          {
            SuchMaschine() ;
          }
        // ---- Logs ---------------------------
          else if ( BefehlsRumpf.OpEq(null,Rexx.toRexx("LogDienst")) )//Liste=global
          {
            parseQuery( HH.Parameter);
            new LogDienst(WebWrite,FormWert,this);
          }
          else if ( BefehlsRumpf.pos(Rexx.toRexx("Logs/")).OpGt(null,zero) )
          {
            return new Rexx(100);                                                           // View Log
          }
          else if ( BefehlsRumpf.OpEqS(null,logsCmd) )
          {
            Verzeichnis DV = new Verzeichnis(WebWrite,Rexx.toRexx("/Admin/Logs"));//Dir-Ext
            DV.Ausgabe(suco.basedir.OpCc(null,logsCmd),Rexx.toRexx("/Admin/Logs"));
            HH.ContentLength = DV.ContentLength ;                        // merken
          }
          else if ( BefehlsRumpf.OpEqS(null,logVerzCmd) )
          {
            LogVerz DV = new LogVerz(WebWrite,Rexx.toRexx("/Admin/Logs"));
            DV.Ausgabe(suco.basedir.OpCc(null,logsCmd));
            HH.ContentLength = DV.ContentLength ;                        // merken
          }
          
          else
          {
            sendError(Rexx.toRexx("503"),Rexx.toRexx("Service unknown"));
          }
        }
        rc = new Rexx(200);
      }
      else { HH.Kennwort = Rexx.toRexx("") ; return(new Rexx(403));} // Nur einen Fehler
    }// Admin end ---------------- Cache --------------
       else if ( CMD.OpEqS(null,cacheService) )
       {
         if (sendCache(Rexx.toString(BefehlsRumpf) )) rc = new Rexx(200);   //OK
         else rc = new Rexx(404); // Not found
       } // Cache end ---------------- Suco --------------
       else if ( CMD.OpEqS(null,sucoService) )
       {
         if (suco.GVar.getnode(Rexx.toRexx("SERVER")).leaf.getnode(Rexx.toRexx("SucoPassWD")).leaf.OpEq(null,noneLabel))
         {
           rc = SUCOFrame(BefehlsRumpf);                     // disable SucoPWD
         }
         else if ( Authentification(Rexx.toRexx("Suco"),suco.GVar.getnode(Rexx.toRexx("SERVER")).leaf.getnode(Rexx.toRexx("SucoPassWD")).leaf) )
         {
           rc = SUCOFrame(BefehlsRumpf);
         }
         else {rc = new Rexx(403);} // Nur einen Fehler
       } // Suco end ---------------- Service --------------
       else if ( CMD.OpEqS(null,serviceService) )
       {
         HH.Cache = false;
         rc = runServlet(serviceService,BefehlsRumpf);
         if ( rc.OpGt(null,notHandled) ) { return (rc);}            // gemeldet
         else if ( BefehlsRumpf.OpEqS(null,haengerCmd) )
         {
           rc = Hänger( ) ;
         }
         else if ( BefehlsRumpf.OpEqS(null,headerCmd) )
         {
           if (Authentification(headerCmd,headerCmd)) rc = HeaderDienst(BefehlsRumpf);
           else {Fehler( ); HH.Kennwort = Rexx.toRexx("") ; rc =  new Rexx(403);} // Nur den 1. Fehler
         }
         else
         {
           Fehler( );
           Rexx msg = Rexx.toRexx("Service not available").OpCcblank(null,BefehlsRumpf);
           sendError(Rexx.toRexx("503"),msg);
           rc = new Rexx(503);
         }
       } // Service end ---------------- Formservice --------------
       else if ( CMD.OpEqS(null,Rexx.toRexx("Formservice")) )
       {
         HH.Cache = false;
         rc = runServlet(Rexx.toRexx("Formservice"),BefehlsRumpf);                    // Ausgefuehrt ?
         if ( rc.OpGt(null,notHandled) ) { return (rc);}
         else if ( (Rexx.toRexx("UserContact Mirror")).wordpos(BefehlsRumpf).OpEq(null,zero) )
         {
           return ( notHandled ); // --> (URL von aktuellem Dokumentpfad)
         }
         else
         {
           parseQuery( HH.Parameter);
    
           if ( BefehlsRumpf.OpEq(null,Rexx.toRexx("UserContact")) )
           {
             return new UserKontakt(WebWrite,FormWert,this).service();
           }
           else if ( BefehlsRumpf.OpEq(null,mirrorCmd) )
           {
             return new Mirror(WebWrite,FormWert).service();
           }
           else
           {
             Fehler( ) ;
             sendError(
               Rexx.toRexx("503"),
               Rexx.toRexx("Formservice")
               .OpCcblank(null,BefehlsRumpf)
               .OpCcblank(null,unknownLabel));
             rc = new Rexx(503) ;
           }
         }
       } // Formservice end ---------------- Rest --------------
       else { return (notHandled); }

  return(rc);

}

// Kommando Menü Aufbau
// --------------------------- setModes ------------------------------------
  
private Rexx setModes( Rexx cl)
{
  Rexx par ;
  Rexx[] Teile = new Rexx[3];
  RexxParse.parse(cl,modesTemplate,Teile);Rexx cmd = Teile[1];par = Teile[2];
  if (cmd.OpEq(null,Rexx.toRexx("OnlineMode")))
  {
    if (par.OpEq(null,zeroFlag))
    {
      Lager.Global.getnode(Rexx.toRexx("OnlineMode")).leaf = new Rexx("0");
    }
    else
    {
      Lager.Global.getnode(Rexx.toRexx("OnlineMode")).leaf = new Rexx("1");
    }
  }
  else if (cmd.OpEq(null,Rexx.toRexx("ProxyMode")))
  {
    if (par.OpEq(null,zeroFlag))
    {
      Lager.ProxyMode = new Rexx("0");
      Lager.Block.getnode(zero).leaf.getnode(Rexx.toRexx("ProxyMode")).leaf = new Rexx("0");
    }
    else
    {
      Lager.ProxyMode = new Rexx("1");
      Lager.Block.getnode(zero).leaf.getnode(Rexx.toRexx("ProxyMode")).leaf = new Rexx("1");
    }
  }
  else {RexxIO.Say(Rexx.toRexx("Wrong mode").OpCcblank(null,cmd).OpCcblank(null,openParen).OpCc(null,cl).OpCc(null,closeParen));}
  
  sendError(new Rexx(204),Rexx.toRexx("No content"));
  return(new Rexx(204)); // No Content
}

// ----------------------------- Ende -----------------------
private void Ende( Rexx def)
{
  Rexx rc = null;
  
  if ( def.OpEqS(null,exitCmd) )
  {
    rc = new Rexx(0);
    sendError(Rexx.toRexx("200"),okDashText.OpCcblank(null,def));
  }
  else
  {
    rc = new Rexx(1);                                  // Warm restart by script
    RestartMeldung( ) ;
  }
  RexxIO.Say(exitPrefix.OpCc(null,rc).OpCc(null,closeParen));
try
{
  WebWrite.close();
  serviceS.close();
  serviceS = null;                             // keine Mehr Anfragen
  NRW.serverS.close();                            // damit Accept rauskommt
  logout.close();                           // nicht mehr anfragen
  NRW.SpeicherSchreiben();                        // lokale Globs wegschreiben
}
catch ( IOException E ) { }
  System.exit(rc.toint());
}

// ----------------------------- Flush -----------------------
public void Flush()
{
  sendError(Rexx.toRexx("200"),Rexx.toRexx("OK").OpCcblank(null,Rexx.toRexx("-Logfile and persitente memory!")));
try
{
  WebWrite.close() ;
  serviceS.close();
  logout.flush(); // Protokolldatei rausruecken
  NRW.SpeicherSchreiben();                        // lokale Globs wegschreiben
}
catch (IOException e)
{
}
}

private void SuchMaschine()
{
  parseQuery( HH.Parameter);
  new SearchAdmin(WebWrite, FormWert).Ausgabe();
}

// ---------------- UploadDienst --------------------------------------
private void UploadDienst(Rexx Pfad)
{
  File PFil;        // PathFile
  boolean exists = false;
  Rexx Statuszeile = null;
  int count = 0;
  
  getRealPath(Pfad);                        // setzt DocRoot
  Rexx Wohin = DocRoot.OpCc(null,slash).OpCc(null,Pfad);            // absoluter Pfad
  //
  char[] buff = new char[HH.ContentLength.toint()];                  // Num of chars on the way
  try
  {
    PFil = new File(Rexx.toString(Wohin));
    exists = PFil.exists();
    OutputStreamWriter OSW = new FileWriter(PFil);
    count = ReadBody(buff);
    OSW.write(buff,0,count);
    OSW.close();
  }
  catch (IOException e)
  {
    RexxIO.Say("UploadDienst() IOException");
  }
  if ( debug.OpGt(null,one) )
  {
    RexxIO.Say(Rexx.toRexx("PUT: DocRoot='").OpCc(null,DocRoot).OpCc(null,Rexx.toRexx("' wohin='")).OpCc(null,Pfad).OpCc(null,Rexx.toRexx("' ~~~~~~~~~~~")));
    RexxIO.Say(new String(buff,0,count));
    RexxIO.Say("PUT: ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
  }
  if (exists) Statuszeile = Rexx.toRexx("HTTP/1.0 200 OK");
  else Statuszeile = Rexx.toRexx("HTTP/1.0 201 Created");
  WebWrite.print(Statuszeile.OpCc(null,Rexx.toRexx(CRLF)));
  WebWrite.println();
}

private void Einwahl()
{
  WebWrite.print("HTTP/1.0 401 Unauthorized\r\n") ;
  WebWrite.print("WWW-Authenticate: Basic realm=\"inline\"\r\n") ;
  WebWrite.print("\r\n") ;
}

private Rexx HeaderDienst( Rexx cl)
{
  if ( debug.OpGt(null,one) ) RexxIO.Say(headerCmd.OpCcblank(null,cl));
  HTMLPage HP = new HTMLPage(WebWrite,debug.toint()) ;            // fuer die Ausgaben
  HP.Start() ;                                  //+ Header
  HP.Titel("Header Infos") ;
  HP.Body("BGCOLOR=lime") ;

  HP.H("2","coming Header Infos");
  Rexx[] LT = new Rexx[one.OpAdd(null,one).toint()];
  LT[0] = new Rexx("1");
  LT[1] = Rexx.toRexx("Implementation changed Baustelle");
  HP.List(LT);

  HP.HR();

  HP.H("3","URL line rest");
  HP.Line(Rexx.toString(cl));
  HP.H("3","Parameter");
  HP.Line(Rexx.toString(parameter));

  HP.Ending();                   // Text Ausgabe ende
  return(new Rexx(200)); // OK
}

private void AdminDienst()
{
  
  long jetzt = System.currentTimeMillis();
  HTMLPage QP = new HTMLPage(WebWrite) ;                   // fuer die Ausgaben
  QP.Start() ;                                    // + HTML
  QP.Line("<center>");
  QP.Titel("Administration and Statistic") ;
  QP.Body("BGCOLOR=white") ;
  QP.H("2",Rexx.toString(ServerName.OpCcblank(null,startText).OpCcblank(null,Rexx.toRexx(NRW.StartZeit))));
  
  Rexx Liste = Rexx.toRexx("");
  Liste.getnode(Rexx.toRexx("active Threads")).leaf = NRW.activ;
  Liste.getnode(Rexx.toRexx("IxvaNo")).leaf = NRW.ServletListe.words();
  Liste.getnode(Rexx.toRexx("Maximum Threads")).leaf = NRW.acmax;
  Liste.getnode(Rexx.toRexx("Requests")).leaf = NRW.Anfragen;
  Liste.getnode(Rexx.toRexx("last access")).leaf = ZeitDelta(jetzt-NRW.LastTime);
  Liste.getnode(Rexx.toRexx("Server error")).leaf = NRW.ServerFehler;
  Liste.getnode(Rexx.toRexx("User error")).leaf = NRW.UserFehler;
  Runtime r = Runtime.getRuntime();
  long free = r.freeMemory();
  long total = r.totalMemory();
  Rexx used = new Rexx(total).OpSub(null,new Rexx(free));
  Rexx use = new Rexx(100).OpMult(null,used.OpDiv(null,new Rexx(total)));
  Rexx StatWerte = Rexx.toRexx("");
  StatWerte.getnode(Rexx.toRexx("Free memory")).leaf = (new Rexx(free).OpDiv(null,megabyte)).format(new Rexx("2"),new Rexx("2")).OpCcblank(null,mbText).OpCcblank(null,new Rexx(free));
  StatWerte.getnode(Rexx.toRexx("Total memory")).leaf = (new Rexx(total).OpDiv(null,megabyte)).format(new Rexx("2"),new Rexx("2")).OpCcblank(null,mbText).OpCcblank(null,new Rexx(total));
  StatWerte.getnode(Rexx.toRexx("Used memory")).leaf = (used.OpCcblank(null,use.format(new Rexx("2"),new Rexx("2")))).OpCc(null,percent);
  StatWerte.getnode(Rexx.toRexx("Age Index")).leaf = suco.IndexAlter();
  StatWerte.getnode(Rexx.toRexx("Restart at")).leaf = NRW.RestartText;
  StatWerte.getnode(Rexx.toRexx("OnlineMode")).leaf = Lager.Global.getnode(Rexx.toRexx("OnlineMode")).leaf;
  QP.HR("width=35% size=8 align=center noshade");

  QP.Line("<TABLE border=0><TR><TD>");
  QP.List(Liste);
  QP.Line("<TD>");
  QP.List(StatWerte);
  QP.Line("</TABLE>");
  QP.HR("width=35% size=8 align=center noshade");
  QP.Line("<center>");
  QP.Ending();                                    // Text Ausgabe ende
  HH.ContentLength = new Rexx(QP.ContentLength);        // merken ohne Header
}

private void Anfragen( )
{
  synchronized (NRW.Anfragen)  { NRW.Anfragen = NRW.Anfragen.OpAdd(null,one); }
}

private void Fehler( ) { Fehler(Rexx.toRexx("user")); }

private void Fehler( Rexx wer)
{
  if (wer.OpEqS(null,userLabel)) { synchronized (NRW.UserFehler) { NRW.UserFehler = NRW.UserFehler.OpAdd(null,one); }}
  else { synchronized (NRW.ServerFehler) { NRW.ServerFehler = NRW.ServerFehler.OpAdd(null,one);} }
}

// ---------------------------- WWW-Frame -------------------------------------

private Rexx WWWFrame(Rexx cl)
{
  Rexx cmd = Rexx.toRexx("");
  Rexx par = Rexx.toRexx("");
  Rexx[] Teile = new Rexx[2];
  RexxParse.parse(cl,frameTemplate,Teile);cmd = Teile[0];par = Teile[1];
  if (cmd.OpEq(null,topCmd)) dFrame.Top(WebWrite,par);
  else if (cmd.OpEq(null,navCmd)) dFrame.Nav(WebWrite,par);
  else if (cmd.OpEq(null,dispCmd)) dFrame.Disp(WebWrite,par);
  else {dFrame.Top(WebWrite,Rexx.toRexx("choose"));}   // missing parameter
  
  return(new Rexx(200));
}

// ---------------------------- SUCO-Frame -------------------------------------

private Rexx SUCOFrame(Rexx cl)
{
  Rexx cmd = null;
  Rexx par = null;
  Rexx[] Teile = new Rexx[2];
  RexxParse.parse(cl,adminFrameTemplate,Teile);cmd = Teile[0];par = Teile[1];
  if (cmd.OpEq(null,topCmd)) Admin.Top(WebWrite,par);
  else if (cmd.OpEq(null,navCmd)) Admin.Nav(WebWrite,par);
  else if (cmd.OpEq(null,dispCmd)) Admin.Disp(WebWrite,par);
  else if (cmd.OpEq(null,Rexx.toRexx("GlobalsSay"))) {new GlobsManager().AusgabeGlobal();}
  else if (cmd.OpEq(null,globalsCmd)) // Internal  Global Editor
  {
    parseQuery( HH.Parameter);
    new GlobalEingabe(WebWrite, FormWert).Ausgabe();
  }
  else if (cmd.OpEq(null,blockCmd)) // Local  Block Editor
  {
    parseQuery( HH.Parameter);
    if ( par.OpEq(null,empty)) par = new GlobsManager().getnewIndex();
    new BlockEingabe(WebWrite, FormWert,par).Ausgabe();
  }
  else if (cmd.OpEq(null,overviewCmd)) // Overview  Global Editor
  {
    parseQuery( HH.Parameter);
    new Overview(WebWrite, FormWert).Ausgabe();
  }
  else {Admin.Top(WebWrite,Rexx.toRexx("choose"));}   // missing parameter
  
  return(new Rexx(200));
}

//-------------------------------- operating Data  ---------------------
// nur bei HTML Ausgabe Aufruf um Nachladen zu koennen
private void LastOK( )
{
  NRW.LastTime= System.currentTimeMillis() ;
}

// ---------------------------- ZeitDelta ------------------------
private Rexx ZeitDelta( long ZeitDifferenz)
{
  long sec;
  long min;
  long std;
  long tag;
  long tdiff = ZeitDifferenz/1000;                             // in Sekunden
  tag = tdiff / 86400 ;            // vergangene Tage
  tdiff = tdiff % 86400 ;          // Rest fuer Stunden
  std = tdiff / 3600 ;             // vergangene Stunden
  tdiff = tdiff % 3600 ;           // Rest fuer Minuten
  min = tdiff / 60 ;               // vergangene Min.
  sec = tdiff % 60 ;               // vergangene Sec.
  
  Rexx rc = Rexx.toRexx("");
  if (tag > 0) { rc = Rexx.toRexx(String.valueOf(tag) + "d"); }                 // Tage mit d
  if (std > 0) { rc= rc.OpCcblank(null,new Rexx(std)).OpCc(null,hourChar); }                  // Stunden mit h
  if (min > 0) { rc = rc.OpCcblank(null,new Rexx(min)).OpCc(null,minText); }                   // Minuten mit min
  rc = rc.OpCcblank(null,new Rexx(sec)).OpCc(null,secText);                    // Sekunden immer
  return(rc);
}

// ---------------------------- Hänger ----------------------------------------
private Rexx Hänger( )
{
  try
  {
    Thread T = Thread.currentThread();
    RexxIO.Say("start ENDLESS - LOOP ************************ ");
    while (true)
    { T.sleep(1000) ; }                                // 1 Sec. Werde gekillt
  }
  catch (InterruptedException ie)                 // interrupt -> InterruptedEx.
  {  }
  return(new Rexx(200));                                // Wenn durch interrupt
}

// ---------------------- Parameterbehandlung -----------------------
// Parameter=xyz   nur anhaengen, kommt nachher nachgeladen wieder raus
// Parameter=mark=mark oder =xxxx fuer Markierungen
public Rexx FallsParameter( File ssiD )
{
  Rexx Ka = null;
  Rexx Wa = null;
  Rexx rc ;

  if (HH.Parameter.OpEq(null,empty)) return (new Rexx(100));             // Dateilesen
  HH.Cache = true;

  // sonst alle Paramter anhaengen -- nicht mehr detailliert verarbeiten
  // statt dessen Kommandos wie mark xxx optisch bedienen
  // Parameter=mark=Merkmal oder =xxxx fuer Markierungen
  Rexx[] Teile = new Rexx[2];
  RexxParse.parse(HH.Parameter,markerTemplate,Teile);Ka = Teile[0];Wa = Teile[1];
  if (Ka.OpEq(null,markLabel))
  {                           // markiertes dokument
    rc = SSIMark(ssiD,Wa);
  }
  else if (Ka.OpEq(null,xyzzyLabel)) { rc = new Rexx(100); }            // lese Datei
  else { rc = new Rexx(100); }

  return(rc);
}

// ------------------ Authentification -----------------------
// ACHTUNG der Onlycheck muss mit Vorsicht gebraucht werden,
//  damit kein Sicherheitsloch aufbricht
// Daher immer erst authentifizieren !!!!!!!!
// zur Sicherheit wird der Registerinhalt geloescht

public boolean Authentification( Rexx User, Rexx Pass)
{
  Rexx UBN = null;
  Rexx PBN = null;
  Rexx Argument = HH.Kennwort;
  
  if (Argument.OpEq(null,empty))
  {
    Einwahl() ;
    return false ;
  }
  Rexx[] Teile = new Rexx[2];
  RexxParse.parse(Argument,colonTemplate,Teile);UBN = Teile[0];PBN = Teile[1];
  if ( UBN.OpEqS(null,User)&PBN.OpEqS(null,Pass)
    )
    return true;

  HH.Kennwort = Rexx.toRexx("") ;                 // Fehlerhaftes Passwort loeschen
  Einwahl() ;
  return false ;
}

// ------------------- start a Servlet ---------------------------
private Rexx runServlet( Rexx Ort, Rexx CMD)
{
  Rexx rc = null;
  SucoServlet SS ;

  try
  {
    if (NRW.ServletListe.wordpos(CMD).OpGt(null,zero))
    {
      SS  = (SucoServlet) NRW.ServletHash.get(Rexx.toRexx("IxvaNo.").OpCc(null,CMD));
      if ( debug.OpGt(null,one))  RexxIO.Say(SS);
      if ( Ort.OpEq(null,Rexx.toRexx("Formservice")) )
      {
        parseQuery( HH.Parameter);
        SS.service(WebWrite,FormWert);
      }
      else if ( Ort.OpEq(null,serviceService) )
      {
        SS.service(this);
      }
      else { return (notHandled); }
      return(new Rexx(200));

    }
    else { return (notHandled); }
  }
  catch ( Exception e_ )
  {
    RexxIO.Say(Rexx.toRexx("Error runServlet").OpCcblank(null,Ort).OpCcblank(null,CMD));
    RexxIO.Say(e_);
    rc = new Rexx(503) ;
    return (rc);
  }
}

// ---------------------------- Add Line to Log -------------------------------
public void Log(   Rexx line)              // Server logging
{
  if ( ext.OpNotEq(null,empty) & (suco.LogTypes).pos(ext.lower()).OpEq(null,zero) )// kommt nicht mit
  { return; }

  String S = line.OpCc(null,Rexx.toRexx(CRLF)).toString() ;
  try
  {
    logout.write(S) ;
  }
  catch ( IOException e )
  {
    RexxIO.Say("Error add(line) to Logfile");
  }
}

// ---------------------------- SSIMark ----------------------------------
private Rexx HTMLUmlaute( Rexx inp)
{
  if ( inp.pos(new Rexx('&')).OpEq(null,zero) ) return inp;  // wird nicht gebraucht
  return inp.changestr(Rexx.toRexx("&auml;"),new Rexx('ä'))
    .changestr(Rexx.toRexx("&ouml;"),new Rexx('ö'))
    .changestr(Rexx.toRexx("&uuml;"),new Rexx('ü'))
    .changestr(Rexx.toRexx("&szlig;"),new Rexx('ß'))
    .changestr(Rexx.toRexx("&Auml;"),new Rexx('Ä'))
    .changestr(Rexx.toRexx("&Ouml;"),new Rexx('Ö'))
    .changestr(Rexx.toRexx("&Uuml;"),new Rexx('Ü'));
}

private Rexx SSIMark(File ssiD, Rexx Marke)
{
  Rexx rc = null ;
  Rexx WortOS = null;
  Rexx MarkPos = null;
  Rexx MarkPfil = null;
  Rexx MarkPvor = null;
  Rexx MarkAnach = null;
  boolean TextIst;
  
  
  Rexx Mark = HTMLUmlaute(Marke);
  Rexx Red = Rexx.toRexx("<font color=red>");
  Rexx Black = Rexx.toRexx("</font>");
  Rexx MarkKlein = Mark.lower();                        // Merkmal fuer lower/upper Vergleich
  Rexx ML = Mark.length();                       // Merkmal Laenge
  Rexx MarkA = anchorStart.OpCc(null,Mark).OpCc(null,anchorEnd);             // <a name=Merkmal >
  Rexx MarkE = Rexx.toRexx("</a>");
  
  if (HH.ContentType.OpEq(null,Rexx.toRexx("text/plain")))
  { TextIst = true; } else { TextIst = false; };
  HH.ContentLength = new Rexx(0);                // 0 wegen der vielen Kuerzungen
  HH.ContentType = Rexx.toRexx("text/html");
  HH.writeHeader(Rexx.toRexx("Response")) ;             // Header abschicken
  //
  if (TextIst)
  {                  // dann drucken wir es um
    Rexx MintText = Rexx.toRexx("<html><body><pre>");
    WebWrite.write(Rexx.tochararray(MintText), 0, MintText.length().toint());
  }
  try
  {
    FileInputStream fis1 = new FileInputStream(ssiD);
    BufferedReader Leser = new BufferedReader(new InputStreamReader(fis1,Rexx.toString(NRW.Encoding)));
    String Zeile = Leser.readLine();
    boolean ErsteMark = true;
    do
    {
      if ( Zeile == null ) break;                             // Dateiende
      Rexx HtmlZeile = HTMLUmlaute(Rexx.toRexx(Zeile));                 // REXX Type file em Vergleich
      Rexx Vergl = HtmlZeile.lower();
      MarkPos = Vergl.pos(MarkKlein);                    // <a name=Merkma
      if (MarkPos.OpEq(null,zero))       // 0 = Marke nicht in der Zeile
      {
        HtmlZeile = HtmlZeile.OpCc(null,nl);                      // fuer Write Paket
        WebWrite.write(Rexx.tochararray(HtmlZeile), 0, HtmlZeile.length().toint());
      }
      else
      {
        if (MarkPos.OpEq(null,one))
        {                       // Merkmal am Anfang der Zeile
          MarkPvor = Rexx.toRexx("");
          Rexx[] Teile = new Rexx[3];Teile[1] = ML;
          RexxParse.parse(HtmlZeile,markAtStartTemplate,Teile);MarkPfil = Teile[0];MarkAnach = Teile[2];
        }
        else
        {
          Rexx[] Teile = new Rexx[5];Teile[1] = MarkPos;Teile[3] = ML;
          RexxParse.parse(HtmlZeile,markInsideTemplate,Teile);MarkPvor = Teile[0];MarkPfil = Teile[2];MarkAnach = Teile[4];
        }
        Rexx posZu = Vergl.pos(new Rexx('>'),MarkPos); // Ist hinter der Marke ein >
        Rexx posAuf = Vergl.pos(new Rexx('<'),MarkPos); // Ist hinter der Marke ein <
        if (posZu.OpEq(null,zero)) {WortOS = Rexx.toRexx("mark");}              // immer gueltig
        else if (posAuf.OpGt(null,zero)&posAuf.OpLt(null,posZu)) WortOS = Rexx.toRexx("mark");
        else {WortOS = Rexx.toRexx("nix");}
        
        if (WortOS.OpEqS(null,markLabel))
        {                 // Marke Vorkommen OK und im Anfangstext
          if (ErsteMark)
          { ErsteMark = false;
            HtmlZeile = MarkPvor.OpCc(null,Red).OpCc(null,MarkA).OpCc(null,MarkPfil).OpCc(null,MarkE).OpCc(null,Black).OpCc(null,MarkAnach).OpCc(null,nl);
          }                 // fuer Write Paket
          else
          { HtmlZeile = MarkPvor.OpCc(null,Red).OpCc(null,MarkPfil).OpCc(null,Black).OpCc(null,MarkAnach).OpCc(null,nl); }                 // fuer Write Paket
          WebWrite.write(  Rexx.tochararray(HtmlZeile),0,HtmlZeile.length().toint());
        }
        else
        {                       //  keine Marke
          HtmlZeile = HtmlZeile.OpCc(null,nl);                    // fuer Write Paket
          WebWrite.write(  Rexx.tochararray(HtmlZeile),0,HtmlZeile.length().toint());
        }
      }
      Zeile = Leser.readLine();
    }
    while (true);
    if (TextIst)
    {                  // dann drucken wir es um
      Rexx EndText = Rexx.toRexx("</pre></body></html>");
      WebWrite.write(Rexx.tochararray(EndText), 0, EndText.length().toint());
    }
    Leser.close() ;
    return(new Rexx(200));

  }
  catch(FileNotFoundException ie1)                    // oops
  {
    RexxIO.Say(Rexx.toRexx("Sorry, file \"").OpCc(null,Rexx.toRexx(ssiD.getName())).OpCc(null,Rexx.toRexx("\" not found")));
    Fehler();
    rc = new Rexx(404);                           // Not found
  }
  catch(IOException ie1) { RexxIO.Say(Rexx.toRexx("IO-Problem SSIMark(").OpCc(null,Rexx.toRexx(ssiD.getName())).OpCc(null,closeParen)); Fehler(Rexx.toRexx("server")); rc = new Rexx(204);  }
  return(rc);
}


}
