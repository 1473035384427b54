package www;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;

import netrexx.lang.Rexx;
import netrexx.lang.RexxIO;
import netrexx.lang.RexxParse;

import remo.CheckDate;
import remo.Lager;

public class HTTPHeader{

    private static final              Rexx              ONE              = new Rexx(1)
  , REQUEST          = new Rexx("Request")          , CRLF          = new Rexx("\r\n"),
    DATE         = new Rexx("Date:")       , GMTCRLF    = new Rexx("GMT\r\n"),
    EXPIRES      = new Rexx("Expires:")       , LEERSTRING = new Rexx(""),
    NULL         = new Rexx(0)          , HOST           = new Rexx("Host:"),
    POST         = new Rexx("POST")
  , ACCEPT  = new Rexx("Accept:");

  // RexxParse templates: method, URL and version of the request line
  private static final char []          HEADERLINEFELD     = new char[] {
                           '\u0001', '\n', '\u0003', '\u0000', '\u0001', '\u0002', '\u0000'};

  private static final Rexx FTP = new Rexx("ftp://");
  private static final char []          URLLINEFELD     = new char[] {
                           '\u0003', '\u0001', '\u0007', '\n', '\u0001', '\u0000',
                           '\u0002', '\u0001', '/', '\n', '\u0001', '\u0001',
                           '\u0002', '\u0001', '?', '\n', '\u0001', '\u0002',
                           '\u0001', '\n', '\u0001', '\u0003', '\u0000'};

  private static final Rexx HTTP = new Rexx("http://");
  private static final char []          HTTPLINEFELD     = new char[] {
                           '\u0003', '\u0001', '\b', '\n', '\u0001', '\u0000',
                           '\u0002', '\u0001', '/', '\n', '\u0001', '\u0001',
                           '\u0002', '\u0001', '?', '\n', '\u0001', '\u0002',
                           '\u0001', '\n', '\u0001', '\u0003', '\u0000'};

  private static final char []          ABSPATHLINEFELD = new char[] {
                           '\u0002', '\u0001', '/', '\u0002', '\u0001', '?', '\n',
                           '\u0001', '\u0000', '\u0001', '\n', '\u0001', '\u0001', '\u0000'};

  private static final char []          HEADERFELD     = new char[] {
                           '\u0002', '\u0001', ':', '\n', '\u0001', '\u0000',
                           '\u0001', '\n', '\u0001', '\u0001', '\u0000'};

  private static final    Rexx                      HOSTSTR    = new Rexx("Host")
,                                                   REFERERSTR = new Rexx("Referer")
,                                                   LOCATIONSTR = new Rexx("Location")
,                                                   HTTPSTR    = new Rexx("HTTP")
,                                                   RUESTBRACKET    = new Rexx(')');

  private static final char []          FIRSTHEADERLINE = new char[] {
                           '\u0002', '\u0005', 'H', 'T', 'T', 'P', '/',
                           '\u0001', '\n', '\u0003', '\u0000', '\u0001', '\u0000', '\u0000'};

  private static final Rexx MIN_LINE_LENGTH = new Rexx(4);

  private static final char []          EXTENSIONLINEFELD     = new char[] {
                           '\u0007', '\u0001', '\n', '\u0001', '\u0000',
                           '\u0001', '\n', '\u0001', '\u0002', '\u0000'};

  private static final    Rexx                      HTML       = new Rexx("html")
,                                                   HTM        = new Rexx("htm")
,                                                   SHTML      = new Rexx("shtml")
,                                                   GIF        = new Rexx("gif")
,                                                   JPEG       = new Rexx("jpeg")
,                                                   JPG        = new Rexx("jpg")
,                                                   TXT        = new Rexx("txt")
,                                                   NRX        = new Rexx("nrx")
,                                                   JAVA      = new Rexx("java")
,                                                   MAIL      = new Rexx("mail")
,                                                   WAV      = new Rexx("wav")
,                                                   AU      = new Rexx("au")
,                                                   MID      = new Rexx("mid")
,                                                   MIDI      = new Rexx("midi")
,                                                   PDF      = new Rexx("pdf")
,                                                   CLASS      = new Rexx("class")
,                                                   ZIP      = new Rexx("zip")
;


  private static final Rexx ERROR            = new Rexx(400)
  , REDIRECT           = new Rexx(300);

  public Rexx          Accept                  = new Rexx
("image/gif, image/x-xbitmap, image/jpeg, */*");
  public boolean      authorize              = false;
  public Rexx          Authorization                  =
LEERSTRING;
  public boolean      Cache                  = true;
  public Rexx          CodeLine                  = new Rexx("HTTP/1.0 200 Document follows");
  public Rexx          RequestLine                  =
LEERSTRING;
  public Rexx         Code                 = LEERSTRING;
  public boolean      CodeOK                 = true;
  public Rexx          Connection                  =
LEERSTRING;
  public Rexx          ContentLength                  = NULL.OpSub(null, ONE);
  public Rexx          ContentType                  = new Rexx
("text/html");
  public Rexx          Date                  = LEERSTRING;
  public boolean      debug                  = true;
  public Rexx          Expires                  =
LEERSTRING;
  public Rexx          From                  =
LEERSTRING;
  public Rexx          Host                  =
LEERSTRING;
  public Rexx          HTTPMethod                  =
LEERSTRING;
  public Rexx          HTTPVersion                  =
LEERSTRING;
  public Rexx          Kennwort                  =
LEERSTRING;
  public Rexx          LastModified                  =
LEERSTRING;
  public long       lmodsec                  = 1000000000000L;
  public Rexx          Location                  =
LEERSTRING;
  public long       MaxFile                  = 1000000000000L;
  public Rexx          Parameter                  =
LEERSTRING;
  public Rexx          Protocol                  =
new Rexx("HTTP");
  public Rexx          Pfad                  =
LEERSTRING;
  public Rexx          Pragma                  =
LEERSTRING;
  public Rexx          Proxy                  =
LEERSTRING;
  public Rexx          ProxyConnect                  =
LEERSTRING;
  public Rexx          ProxyHost                  =
LEERSTRING;
  public Rexx          Referer                  =
LEERSTRING;
  public Rexx          RemoteIP                  =
LEERSTRING;
  public Rexx          ServerName                  = new Rexx
("Server: SucoWWW/0.996");
  public Rexx          Symbol                  =
LEERSTRING;
  public BufferedReader WebRead;
  public PrintWriter WebWrite;
  public Rexx          URL                  =
LEERSTRING;
  public Rexx          UserAgent                  =
LEERSTRING;
  public Rexx          Via                  =
LEERSTRING;

  protected static final Rexx          HEADEREND       = new Rexx
("\r\n");

  protected static final byte    CR       = 13
,                                LF       = 10;


  protected static final long                             PLUS10TAGE = new Rexx
(864000000).tolong();

  protected static final   Rexx                      ENCODING = new Rexx
("8859_1");

  protected static final   Rexx                      INETPAT  = new Rexx
("E, dd MMM yyyy HH:mm:ss");

  public                   SimpleDateFormat           InetFormat;

  protected static final   String                     NetzDatePat =
new Rexx("d MMM yyyy HH:mm:ss z").toString();

  public                   SimpleDateFormat           NetzDateFormat = new
SimpleDateFormat(NetzDatePat) ;

public HTTPHeader(){
        super();
        InetFormat = new SimpleDateFormat(INETPAT.toString(), new Locale("EN"
, "US") ) ;
        InetFormat.setTimeZone(new SimpleTimeZone(NULL.toint(), new Rexx(
"GMT").toString()));
        NetzDateFormat.setLenient(true);
  } /* method HTTPHeader */
;


public HTTPHeader(final BufferedReader Read){
        super();
        this.WebRead = Read;
        InetFormat = new SimpleDateFormat(INETPAT.toString(), new Locale("EN"
, "US") ) ;
        InetFormat.setTimeZone(new SimpleTimeZone(NULL.toint(), new Rexx(
"GMT").toString()));
  } /* method HTTPHeader */
;

public HTTPHeader(final PrintWriter Write){
        super();
        this.WebWrite = Write;
        InetFormat = new SimpleDateFormat(INETPAT.toString(), new Locale("EN"
, "US") ) ;
        InetFormat.setTimeZone(new SimpleTimeZone(NULL.toint(), new Rexx(
"GMT").toString()));
  } /* method HTTPHeader */
;

public HTTPHeader(final BufferedReader Read ,final PrintWriter Write){
        super();
        this.WebRead = Read;
        this.WebWrite = Write;
        InetFormat = new SimpleDateFormat(INETPAT.toString(), new Locale("EN"
, "US") ) ;
        InetFormat.setTimeZone(new SimpleTimeZone(NULL.toint(), new Rexx(
"GMT").toString()));
  } /* method HTTPHeader */
;

public void writeHeader(final Rexx type){
        Rexx header = null;
        PrintWriter q = WebWrite;
        if (type.OpEq(null, REQUEST)){
                header = makeRequestHeader();
        }
        else {
                header = makeResponseHeader();
        }
        q.write(Rexx.tochararray(header));
        q.write(Rexx.tochararray(HEADEREND));
        q.flush();
  } /* method writeHeader */
;

  private Rexx makeResponseHeader(){
        Rexx header = CodeLine.OpCc(null, CRLF);
        header = header.OpCc(null, ServerName);
        header = header.OpCc(null, CRLF);
        long now = System.currentTimeMillis();
        String dateText = InetFormat.format(new Date(now));
        header = header.OpCc(null, DATE).OpCcblank(null, new Rexx
(dateText)).OpCcblank(null, GMTCRLF);
        String expiresText = InetFormat.format(new Date(now + PLUS10TAGE));
        header = header.OpCc(null, EXPIRES).OpCcblank(null, new Rexx
(expiresText)).OpCcblank(null, GMTCRLF);
        if (ContentType.OpNotEq(null, LEERSTRING)){
                header = header.OpCc(null, new Rexx("Content-Type:")
).OpCcblank(null, ContentType).OpCc(null, CRLF);
        }
        if (ContentLength.OpGt(null, NULL)){
                header = header.OpCc(null, new Rexx("Content-Length:"
)).OpCcblank(null, ContentLength).OpCc(null, CRLF);
        }
        if (ProxyHost.OpNotEq(null, LEERSTRING)){
                header = header.OpCc(null, HOST).OpCcblank(null,
ProxyHost).OpCc(null, CRLF);
        }
        if (Connection.OpNotEq(null, LEERSTRING)){
                header = header.OpCc(null, new Rexx("Connection:"))
.OpCcblank(null, Connection).OpCc(null, CRLF);
        }
        if (ProxyConnect.OpNotEq(null, LEERSTRING)){
                header = header.OpCc(null, new Rexx("Proxy-Connection:"
)).OpCcblank(null, ProxyConnect).OpCc(null, CRLF);
        }
        if (Authorization.OpNotEq(null, LEERSTRING)){
                header = header.OpCc(null, new Rexx("Authorization:")
).OpCcblank(null, Authorization).OpCc(null, CRLF);
        }
        if (!Cache){
                header = header.OpCc(null, new Rexx("Cache-Control: no-cache\r\n"
)).OpCc(null, new Rexx("Pragma: no-cache\r\n"));
        }
        if (HTTPMethod.OpEq(null, POST) & Parameter.OpNotEq(null,
LEERSTRING)){
                header = header.OpCc(null, CRLF).OpCc(null, Parameter
);
        }
        return header;
  } /* method makeResponseHeader */
;

  private Rexx makeRequestHeader(){
        Rexx header = CodeLine.OpCc(null, CRLF);
        long now = System.currentTimeMillis();
        String dateText = InetFormat.format(new Date(now));
        header = header.OpCc(null, DATE).OpCcblank(null, new Rexx
(dateText)).OpCcblank(null, GMTCRLF);
        header = header.OpCc(null, new Rexx("User-Agent:")).OpCcblank
(null, Lager.Global.getnode(new Rexx("UserAgent")).leaf).OpCc(null, CRLF);
        if (Host.OpNotEq(null, LEERSTRING)){
                header = header.OpCc(null, HOST).OpCcblank(null, Host
).OpCc(null, CRLF);
        }
        if (Accept.OpNotEq(null, LEERSTRING)){
                header = header.OpCc(null, ACCEPT).OpCcblank(null,
Accept).OpCc(null, CRLF);
        }
        if (Connection.OpNotEq(null, LEERSTRING)){
                header = header.OpCc(null, new Rexx("Connection:"))
.OpCcblank(null, Connection).OpCc(null, CRLF);
        }
        if (Authorization.OpNotEq(null, LEERSTRING)){
                header = header.OpCc(null, new Rexx("Authorization:")
).OpCcblank(null, Authorization).OpCc(null, CRLF);
        }
        if (!Cache){
                header = header.OpCc(null, new Rexx("Cache-Control: no-cache\r\n"
)).OpCc(null, new Rexx("Pragma: no-cache\r\n"));
        }
        if (HTTPMethod.OpEq(null, POST) & Parameter.OpNotEq(null,
LEERSTRING)){
                header = header.OpCc(null, new Rexx("Content-Type:")).OpCcblank(null, ContentType).OpCc(null, CRLF)
                               .OpCc(null, new Rexx("Content-Length:")).OpCcblank(null, Parameter.length()).OpCc(null, CRLF);
                header = header.OpCc(null, CRLF).OpCc(null, Parameter
);
        }
        return header;
  } /* method makeRequestHeader */
;

  public void readHeader(){
        try{
                String line = WebRead.readLine();
                if (line == null) throw new IOException("closed before the request line");
                CodeLine = Rexx.toRexx(line);
                Rexx[] parts = new Rexx[3];
                RexxParse.parse(Rexx.toRexx(line), HEADERLINEFELD, parts);
                HTTPMethod = parts[0];
                URL = parts[1];
                HTTPVersion = parts[2];
                if (URL.left(new Rexx(6)).OpEq(null, FTP)){
                        Rexx[] urlParts = new Rexx[4];
                        RexxParse.parse(URL, URLLINEFELD, urlParts);
                        ProxyHost = urlParts[1];
                        Pfad = urlParts[2];
                        Parameter = urlParts[3];
                        Protocol = new Rexx("FTP");
                }
                else if (URL.left(new Rexx(7)).OpEq(null, HTTP)){
                        Rexx[] urlParts = new Rexx[4];
                        RexxParse.parse(URL, HTTPLINEFELD, urlParts);
                        ProxyHost = urlParts[1];
                        Pfad = urlParts[2];
                        Parameter = urlParts[3];
                }
                else {
                        Rexx[] urlParts = new Rexx[2];
                        RexxParse.parse(URL, ABSPATHLINEFELD, urlParts);
                        Pfad = urlParts[0];
                        Parameter = urlParts[1];
                        ProxyHost = new Rexx("");
                }
                // the request line itself is passed to setHeaderValues as well
                for (; line != null && Rexx.toRexx(line).OpNotEq(null, LEERSTRING); line = WebRead.readLine()){
                        setHeaderValues(Rexx.toRexx(line));
                }
        }
        catch (IOException xx){RexxIO.Say(new Rexx("Error in readHeader()"));
        }
  } /* method readHeader */
;

private void setHeaderValues(final Rexx aline){
        Rexx[] parts = new Rexx[2];
        RexxParse.parse(aline, HEADERFELD, parts);
        Rexx name = parts[0];
        Rexx value = parts[1].strip();
        if (new Rexx(debug).OpGt(null, ONE)){
                RexxIO.Say(name.OpCcblank(null, name.OpEq(null, new Rexx("Authorization"))
? value.word(ONE) : value));
        }
        if (name.OpEq(null, new Rexx("Content-Length"))){
                ContentLength = value;
                return;
        }
        if (name.OpEq(null, new Rexx("Content-Type"))){
                ContentType = value.lower();
                return;
        }
        if (name.OpEq(null, new Rexx("Last-Modified"))){
                LastModified = value;
                LastModSeconds();
                return;
        }
        if (name.OpEq(null, new Rexx("Authorization"))){
                String decoded;
                try{decoded =
new Base64Decoder(value.word(new Rexx(2)).toString()).processString(
);}
                catch (Base64FormatException xx){
                        RexxIO.Say(
new Rexx("Error Base64Format"));
                        Kennwort =
LEERSTRING;
                        return;
                }
                if (new Rexx(debug).OpGt(null, ONE)){
                        RexxIO.Say(
new Rexx("Authorization").OpCcblank(null, value.word(ONE)));
                }
                Kennwort = new Rexx(decoded);
                Authorization = value;
                return;
        }
        if (name.OpEq(null, HOSTSTR)){
                Host = value;
                return;
        }
        if (name.OpEq(null, REFERERSTR)){
                Referer = value;
                return;
        }
        if (name.OpEq(null, LOCATIONSTR)){
                Location = value;
        }
  } /* method setHeaderValues */
;

  // reads the header up to and including the empty line (LF LF or LF CR LF) or the end of the stream
  private byte[] HeaderEndeFilter(final BufferedInputStream aHeaderStream)throws
IOException{
        byte b = 0 , c = 0;
        boolean erster = true;

        ByteArrayOutputStream ByteStream = new ByteArrayOutputStream() ;
        byte [] HeaderFragment ;

h:      do{
                if (erster)
                        erster = false;
                else
                        if (b == -1)
                                break h;
                b = (byte)aHeaderStream.read() ;
                ByteStream.write(b) ;
                if (b != LF)
                        continue h;
                c = (byte)aHeaderStream.read() ;
                ByteStream.write(c) ;
                if (c == LF)
                        break h;
                if (c != CR)
                        continue h;
                c = (byte)aHeaderStream.read() ;
                ByteStream.write(c) ;
                if (c == LF)
                        break h;
        }while (true);

        HeaderFragment = ByteStream.toByteArray();

        ByteStream.close();
        return HeaderFragment;
  } /* method HeaderEndeFilter */
;

  public void readHeader(final BufferedInputStream aWebStream)throws IOException{
        int Pos_Start = 0, Pos_End = 0 ;
        boolean ersteZeile = true ;
        byte []  SockBuffer ;
        Rexx headerLine = null;
        Rexx prefix = null;
        SockBuffer = HeaderEndeFilter(aWebStream);
        Pos_Start = 0;
        ersteZeile = true;
        for (Pos_End = 0 ;Pos_End <= SockBuffer.length - 1 ;Pos_End++ ){
                if (ersteZeile){
                        if (SockBuffer[Pos_End] == LF){
                                headerLine = new Rexx(new String
(SockBuffer,Pos_Start,Pos_End - Pos_Start)).translate(new Rexx("   "), new
Rexx("\r\n\t"));
                                Pos_Start = Pos_End + 1 ;
                                prefix = headerLine.left(new
 Rexx(4));
                                if (prefix.OpNotEq(null, HTTPSTR
)){
                                        Code = new Rexx("500");
                                        CodeLine = new Rexx("500 HTTP readHeader-Error ("
).OpCc(null, prefix).OpCc(null, RUESTBRACKET);
                                        LastModified = NULL;
                                        return;
                                }
                                Rexx[] parts = new Rexx[2];
                                RexxParse.parse(headerLine, FIRSTHEADERLINE, parts);
                                Code = parts[1];
                                CodeLine = headerLine;
                                ersteZeile = false;
                        }
                        continue ;
                }
                if (SockBuffer[Pos_End] == LF){
                        headerLine = new Rexx(new String(SockBuffer
,Pos_Start,Pos_End - Pos_Start));
                        if (headerLine.length().OpLt(null, MIN_LINE_LENGTH)){
                                return;
                        }
                        headerLine = headerLine.translate(
new Rexx("   "), new Rexx("\r\n\t"));
                        Pos_Start = Pos_End + 1 ;
                        setHeaderValues(headerLine);
                }
        }
  } /* method readHeader */
;

public Rexx getExtension(final Rexx altFile){
        Rexx altDateiName = altFile.substr(altFile.lastpos(new Rexx('/')).OpAdd(null, ONE));
        Rexx Fpos = altDateiName.lastpos(new Rexx('.'));
        if (Fpos.OpEq(null, NULL)){
                return new Rexx("");
        }
        Rexx[] parts = new Rexx[3];
        // parts[1] supplies the start position of the extension to the template
        parts[1] = Fpos.OpAdd(null, ONE);
        RexxParse.parse(altDateiName, EXTENSIONLINEFELD, parts);
        return parts[2];
        } /* method getExtension */
;

  public Rexx Ext2Mime(final Rexx rext){
        Rexx ret;
        if (rext.OpEq(null, HTML) || rext.OpEq(null, HTM) ||
rext.OpEq(null, SHTML))
        {
                ret = new Rexx("text/html");
        }
        else
        {
                if ( rext.OpEq(null, GIF))
                {
                        ret = new Rexx("image/gif");
                }
                else
                {
                        if ( rext.OpEq(null, JPEG) || rext.OpEq(
null, JPG))
                        {
                                ret = new Rexx("image/jpeg");
                        }
                        else
                        {
                                if ( rext.OpEq(null, LEERSTRING))
                                {
                                        ret = new Rexx("text/html");
                                }
                                else
                                {
                                        if ( rext.OpEq(null, TXT) ||
rext.OpEq(null, NRX) || rext.OpEq(null, JAVA) || rext.OpEq(null,
 MAIL))
                                        {
                                                ret = new Rexx("text/plain");
                                        }
                                        else
                                        {
                                                if ( rext.OpEq(null, WAV
))
                                                {
                                                        ret = new Rexx("audio/x-wav");
                                                }
                                                else
                                                {
                                                        if ( rext.OpEq(null, AU))
                                                        {
                                                                ret = new
Rexx("audio/basic");
                                                        }
                                                        else
                                                        {
                                                                if ( rext.OpEq(null, MID) || rext.OpEq(null,
 MIDI))
                                                                {
                                                                        ret = new Rexx("audio/midi");
                                                                }
                                                                else
                                                                {
                                                                        if ( rext.OpEq(null, PDF))
                                                                        {
                                                                                ret = new Rexx("application/pdf");
                                                                        }
                                                                        else
                                                                        {
                                                                                if ( rext.OpEq(null, CLASS) ||
rext.OpEq(null, ZIP))
                                                                                {
                                                                                        ret = new Rexx("application/octet-stream");
                                                                                }
                                                                                else
                                                                                {
                                                                                        ret = new Rexx("mime/unknown");
                                                                                }
                                                                        }
                                                                }
                                                        }
                                                }
                                        }
                                }
                        }
                }
        }
        return ret;
  } /* method Ext2Mime */
;

  public void LastModSeconds(){
        CheckDate check = null;

        if ( LastModified.OpNotEq(null, LEERSTRING))
        {
                check = new CheckDate(new Rexx('0'));
                check.inDatumWandeln(NetzDateFormat, LastModified, 5);

                if ( check.ok)
                {
                        lmodsec =  check.Datum.getTime();
                }
        }

  } /* method LastModSeconds */
;

  public void HeaderCodeOK(){
        if ( Code.OpLtEq(null, NULL))
        {
                Symbol = new Rexx('?');
                CodeOK = false;
        }
        else
        {
                if ( Code.OpGtEq(null, ERROR))
                {
                        Symbol = new Rexx('?');
                        CodeOK = false;
                }
                else
                {
                        if ( Code.OpGtEq(null, REDIRECT))
                        {
                                if ( Location.OpEq(null, LEERSTRING))
                                {
                                        Symbol = new Rexx('?');
                                }
                                else
                                {
                                        Symbol = new Rexx('m');
                                }

                                CodeOK = false;
                        }
                        else
                        {
                                if ( ContentLength.OpGt(null, new Rexx
(MaxFile)))
                                {
                                        Symbol = new Rexx('#');
                                        CodeOK = false;
                                }
                                else
                                {
                                        Symbol = LEERSTRING;
                                        CodeOK = true;
                                }
                        }
                }
        }

  } /* method HeaderCodeOK */
;

} /* class HTTPHeader */
