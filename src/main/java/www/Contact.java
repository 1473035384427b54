/*
 * Forwards a browser's HTTP request to a remote server and sends the answer back. The server is
 * reached either directly or through an upstream proxy read from the SERVER/RemoteProxy
 * configuration entry. The caller sets Log, HHorg and Browser, then calls direct or proxy to open
 * sock and write the request, handleMoved to read the response header and follow 301/302
 * redirects, and copyContent to write that header and stream the body to Browser and optionally
 * Disk. Whenever a step fails, sock is set to null, and the caller checks that before going on.
 */
package www;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;

import netrexx.lang.Rexx;
import netrexx.lang.RexxIO;
import netrexx.lang.RexxParse;

import remo.testURL;

/*
 * Contact
 * - sendet eine Anfrage-Befehlsseq. GET, POST, Header (HTTPHeader) and Proxy
 *   and an URL (d.h. remoteserver) weiter
 * 
 * =======================================================================
 * direct                  -   wird fuer GET & POST aufgerufen
 * proxy                   -   wird fuer GET & POST aufgerufen
 * copyContent             -   Content ohne zu analysieren weiterleiten
 * handleMoved             -   301/302 "Moved Permanently" Header analysieren
 * =======================================================================
 */

public class Contact {

    private final static Rexx   EMPTY         = Rexx.toRexx("");
    // Parse-Template fuer "host:port"
    private static final char SPLIT_CHARS[] = {(char)2, (char)1,
                                                 (char)58, (char)10, (char)1, (char)0, (char)1,
                                                 (char)10, (char)1, (char)1, (char)0 };
    private final static Rexx HTTP_VERSION    = Rexx.toRexx("HTTP/1.0");
    private final static Rexx GET       = Rexx.toRexx("GET");
    private final static Rexx ARROW     = Rexx.toRexx("-->");
    private final static Rexx HOST_LABEL   = Rexx.toRexx("Host=");
    private final static Rexx PORT_LABEL   = Rexx.toRexx("Port=");
    private final static Rexx PAGE_LABEL   = Rexx.toRexx("Page=");
    private final static Rexx HOST_PAREN_LABEL = Rexx.toRexx("(Host");
    private final static Rexx CLOSE_PAREN  = new Rexx(')');
    private final static Rexx QUESTION     = new Rexx('?');
    /**
     * Port used when the RemoteProxy entry has no port part.
     */
    private final static Rexx DEFAULT_PORT = new Rexx(80);
    private final static Rexx COLON        = new Rexx(':');
    private final static Rexx SLASH        = new Rexx('/');
    private final static Rexx PARAM_LABEL  = Rexx.toRexx("Param=");
    private final static Rexx POST      = Rexx.toRexx("POST");
    private final static Rexx ZERO      = new Rexx(0);
    private final static Rexx MOVED_301 = Rexx.toRexx("301");
    private final static Rexx MOVED_302 = Rexx.toRexx("302");
    private final static Rexx OPEN_PAREN = new Rexx('(');
    private final static Rexx ONE        = new Rexx(1);
    /**
     * Number of bytes that copyContent reads and writes per pass.
     */
    protected final static int BUFSIZE = 512;
    protected final static Rexx CRLF   = Rexx.toRexx("\r\n");

    /**
     * Read once in the constructor; when it is non-empty, both direct and proxy connect to that
     * upstream proxy instead of the target host.
     */
    private Rexx RemoteProxy;

    /**
     * Redirect depth at which handleMoved stops following Location headers.
     */
    protected final static Rexx MAXMOVED = new Rexx(5);

    public Logger Log;
    /**
     * Header of the outgoing request; handleMoved later reuses it to read the response, so after
     * that it holds response fields such as Code and Location.
     */
    public HTTPHeader HH;
    /**
     * The browser's original request; it must be set before direct, proxy or handleMoved, which
     * copy its Authorization, UserAgent, method and parameters.
     */
    public HTTPHeader HHorg;
    public Socket sock;
    /**
     * Created by handleMoved on sock and then drained by copyContent.
     */
    public BufferedInputStream datainR;
    public BufferedOutputStream Browser;
    /**
     * Optional second copy of the response body; it is only written when it is non-null.
     */
    public BufferedOutputStream Disk = null;

    public Rexx ErrorMsg;
    
    /**
     * Request line of the last request sent; it is also included in handleMoved's error message.
     */
    private Rexx CodeLine;

    /**
     * Constr ohne ArgListe => keine CGIs (handgestrickte Server-Scripts)
     */
    public Contact() {
        // Fails with an exception if either configuration node is absent, since leaf is
        // dereferenced at once.
        RemoteProxy = suco.GVar.getnode(Rexx.toRexx("SERVER")).leaf.getnode(Rexx.toRexx("RemoteProxy")).leaf;
    }

    /**
     * Kommuniziert mit dem angeforderten Server ueber
     * socket
     * @param ut Datenstruktur mit aktueller Anfrage (url):
     *               ut's create
     */
    public void direct(testURL ut) {
        try {
            if (RemoteProxy.OpNotEq(null, EMPTY) ) {   // ueber uebergeordn. Proxy senden
                Rexx rproxy[] = new Rexx[2];
                // The template fills rproxy with a host part and a port part; an entry with no
                // port leaves the second part empty.
                RexxParse.parse(RemoteProxy, SPLIT_CHARS, rproxy);
                Rexx rhost    = rproxy[0];
                Rexx rport    = rproxy[1];
                if (rport.OpEq(null, EMPTY))
                    rport=DEFAULT_PORT;
                this.sock =
                    new Socket(InetAddress.getByName( Rexx.toString(rhost) ),
                                                      rport.toint());
                CodeLine = Rexx.toRexx("GET http://").OpCc(null, ut.Host).OpCc(null, ut.Datei).OpCcblank(null, HTTP_VERSION);
            } else {                                 // directe Verbindung
                this.sock = new Socket(InetAddress.getByName( Rexx.toString(ut.Host) ),
                                                      ut.Port.toint());

                // A direct connection sends only the path, e.g. "GET /a.html HTTP/1.0".
                CodeLine =  GET.OpCcblank(null, ut.Datei).OpCcblank(null, HTTP_VERSION);
            } // if proxy
            Log.out(ARROW.OpCcblank(null, CodeLine)
                           .OpCcblank(null, HOST_LABEL).OpCc(null, ut.Host)
                           .OpCcblank(null, PORT_LABEL).OpCc(null, ut.Port)
                           .OpCcblank(null, PAGE_LABEL).OpCc(null, ut.Datei), 2);

            BufferedOutputStream out = new BufferedOutputStream(sock.getOutputStream());
            // HTTPHeader writes through this writer onto the socket's output stream.
            PrintWriter pw = new PrintWriter(new OutputStreamWriter(out));
            HH = new HTTPHeader(pw);
            HH.CodeLine = CodeLine;             	// GET http://host:port/doc
            HH.Authorization = HHorg.Authorization; // Auth Field weitergeben
            HH.UserAgent = HHorg.UserAgent; 		// UserAgent weitergeben
            HH.Host      = ut.Host;    				// Host field an Server
            HH.Accept    = Rexx.toRexx("image/gif, image/x-xbitmap, image/jpeg, */*");
            HH.Connection  = Rexx.toRexx("Close");     // version 1.0
            // The content type comes from the requested file's extension by way of Ext2Mime.
            HH.ContentType = HH.Ext2Mime(ut.Extens);
            HH.writeHeader(Rexx.toRexx("Request"));
        } catch (Exception e) {
            ErrorMsg = Rexx.toRexx("Exception Contact.direct").OpCcblank(null, new Rexx(String.valueOf(e)))
                             .OpCcblank(null, HOST_PAREN_LABEL).OpCcblank(null, ut.Host )
                             .OpCc(null, CLOSE_PAREN);
            Log.out(ErrorMsg);
            // A null sock is the only failure signal; the exception text is kept in ErrorMsg.
            sock = null;    // notify caller
        }
    } // direct()

    /**
     * Host/Port -> Aufruf
     * Erzeuge HTTP Header, schreibe ins socket
     *
     * @param  host    d.g. www.yahoo.com
     * @param  port    d.g. 80
     */
    public void proxy(Rexx host, Rexx port) {
        try {
            Rexx page = HHorg.Pfad;
            // For a GET with parameters, the query is appended to the path, e.g. Pfad search and
            // Parameter q=1 give search?q=1.
            if (HHorg.HTTPMethod.OpEq(null, GET)&HHorg.Parameter.OpNotEq(null, EMPTY))
                page = page.OpCc(null, QUESTION).OpCc(null, HHorg.Parameter);
            if (RemoteProxy.OpNotEq(null, EMPTY) ) {  // ueber uebergeordn. Proxy senden
                Rexx rproxy[] = new Rexx[2];
                RexxParse.parse(RemoteProxy, SPLIT_CHARS, rproxy);
                Rexx rhost    = rproxy[0];
                Rexx rport    = rproxy[1];
                if (rport.OpEq(null, EMPTY))
                    rport = DEFAULT_PORT;

                if (port.OpNotEq(null, DEFAULT_PORT))   // the target's port, not the proxy's
                    host = host.OpCc(null, COLON).OpCc(null, port);

                this.sock =
                    new Socket(InetAddress.getByName( Rexx.toString(rhost) ),
                                 rport.toint());

                // The browser's method goes on, e.g. "POST http://host/form HTTP/1.0".
                CodeLine = HHorg.HTTPMethod.OpCcblank(null, Rexx.toRexx("http://")).OpCc(null, host).OpCc(null, SLASH).OpCc(null, page).OpCcblank(null, HTTP_VERSION);
            } else {                             // directe Verbindung
                this.sock =
                    new Socket(InetAddress.getByName( Rexx.toString(host) ),
                                 port.toint());

                // A direct connection keeps the browser's method, e.g. "POST /form HTTP/1.0".
                CodeLine = HHorg.HTTPMethod.OpCcblank(null, SLASH).OpCc(null, page).OpCcblank(null, HTTP_VERSION);
            } // if proxy
            Log.out(CodeLine.OpCcblank(null, HOST_LABEL).OpCc(null, host)
                            .OpCcblank(null, PORT_LABEL).OpCc(null, port)
                            .OpCcblank(null, PAGE_LABEL).OpCc(null, page)
                            .OpCcblank(null, PARAM_LABEL).OpCc(null, HHorg.Parameter) , 2);

            BufferedOutputStream out = new BufferedOutputStream(sock.getOutputStream());
            PrintWriter pw = new PrintWriter(new OutputStreamWriter(out));
            HH = new HTTPHeader(pw);
            HH.CodeLine    = CodeLine;       // GET http://host:port/doc
            HH.Host        = host;    // Host field an Server
            HH.Connection  = Rexx.toRexx("Close");     // version 1.0
            HH.Authorization = HHorg.Authorization;  // Auth Field weitergeben
            HH.UserAgent = HHorg.UserAgent;  // UserAgent weitergeben
            HH.Accept    = HHorg.Accept;
            // These defaults hold for every request without a body; the POST branch below replaces
            // them.
            HH.ContentType = Rexx.toRexx("");
            HH.ContentLength = new Rexx(0);

            // A POST with parameters sends them as a urlencoded body whose length is the parameter
            // string's length, e.g. a=1&b=2 gives ContentLength 7.
            if ( HHorg.HTTPMethod.OpEq(null, POST)&HHorg.Parameter.OpNotEq(null, EMPTY) ) {
                HH.HTTPMethod   = Rexx.toRexx("POST");
                HH.Parameter  = HHorg.Parameter;
                HH.ContentType = Rexx.toRexx("application/x-www-form-urlencoded");
                HH.ContentLength = HHorg.Parameter.length();
          }
          HH.writeHeader(Rexx.toRexx("Request"));

        } catch (Exception e) {
            ErrorMsg = Rexx.toRexx("Contact.proxy (Host").OpCcblank(null, host )
                                .OpCc(null, CLOSE_PAREN)
                                .OpCcblank(null, new Rexx(String.valueOf(e)));
            Log.out(ErrorMsg);
            sock = null;   // notify caller
        }
    } // proxy()

    /**
     * Content ohne zu analysieren weiterleiten
     * continue ohne HTTPHeader zu analysieren
     */
    public Rexx copyContent() {
        int len = 0;
        // HH now holds the response header read in handleMoved; it is written to the browser
        // before any body bytes.
        PrintWriter pw = new PrintWriter(Browser);
        HH.WebWrite = pw;
        HH.writeHeader(Rexx.toRexx("Response"));

        byte buf[]  = new byte[BUFSIZE];
        try {
            while (true) {
                // read returns -1 at end of stream, which ends the loop through the <= 0 test.
                len = this.datainR.read(buf, 0, BUFSIZE);
                if ( new Rexx(len).OpLtEq(null, ZERO) )
                    break;
                Browser.write(buf, 0, len);
                if (Disk != null)
                    Disk.write(buf, 0, len);
            }
            // Only the input and Disk are closed; Browser stays open for the caller.
            this.datainR.close();
            if (this.Disk != null)
               this.Disk.close();
        } catch (IOException e) {
            RexxIO.Say("Proxy IO-Problem copyContent()");
            try { this.datainR.close(); if (this.Disk != null) this.Disk.close(); } catch (IOException e2) {}
            // On an I/O failure the result is 502; otherwise it is the status code read from the
            // response header.
            return new Rexx(502);  // "Bad Gateway." 
        }

        return HH.Code;
    }   // copyContent

    /**
     * Pruefe Moved Permanently - 301 302 Header
     * neue hosts, ports bestimmen
     */
    public void handleMoved(Rexx ii) {
      Throwable t = null;

      try {
        // Taken before readHeader fills HH, so it is the host the request was actually sent to.
        Rexx prevHost = HH.Host;
        datainR = new BufferedInputStream(sock.getInputStream());
        HH.readHeader(datainR);
        // OpEqS compares strictly as strings, so only the exact codes 301 and 302 start a
        // redirect.
        if ( HH.Code.OpEqS(null, MOVED_301)|HH.Code.OpEqS(null, MOVED_302) ) {
          RexxIO.Say(Rexx.toRexx("Contact.handleMoved").OpCcblank(null, HH.Location)
                                 .OpCcblank(null, OPEN_PAREN).OpCc(null, ii).OpCc(null, CLOSE_PAREN) );
           // The depth counter goes up by one per redirect followed.
           ii = ii.OpAdd(null, ONE);
           HH.Symbol = new Rexx('m');
           testURL u = null;
           try {
             java.net.URL url1 = new URL(Rexx.toString(HH.Location));
             // The new target's host, port and path come from the Location URL; a malformed
             // Location nulls sock and ends the redirect chain.
             u = new testURL(url1, Rexx.toRexx(""));
           } catch (MalformedURLException mue) {
               ErrorMsg = Rexx.toRexx("MalformedURLException").OpCcblank(null, HH.Location);
               RexxIO.Say(Rexx.toRexx("MalformedURLException").OpCcblank(null, HH.Location) );
               sock=null;
               return;
           }
           // Auth Field nur an denselben Host weitergeben
           Rexx auth = HHorg.Authorization;
           if (!String.valueOf(u.Host).equalsIgnoreCase(String.valueOf(prevHost)))
               HHorg.Authorization = EMPTY;
           try {
               // direct replaces sock, HH and CodeLine with those of the new request; the
               // recursive call reads its response header.
               sock.close();
               direct(u);
               // E.g. if ii arrives as 4 it becomes 5 here: the new response's header is read and
               // handed on as it is, a further redirect included.
               if ( ii.OpGtEq(null, MAXMOVED) ) { datainR = new BufferedInputStream(sock.getInputStream()); HH.readHeader(datainR); return; }
               Thread.currentThread();
               Thread.sleep(100);
               handleMoved(ii);
           } finally {
               // Runs after the whole nested redirect chain, so HHorg ends with its original
               // Authorization.
               HHorg.Authorization = auth;
           }
        }
      }
      catch (Exception e) {
            t = e;
            // Any failure while reading or following the header leaves sock null for the caller,
            // as in direct and proxy.
            sock = null;   // notify caller
            ErrorMsg = Rexx.toRexx("Exception Contact.handleMoved").OpCcblank(null, new Rexx(String.valueOf(t)))
                            .OpCcblank(null, Rexx.toRexx("CodeLine=")).OpCc(null, CodeLine );
            Log.out(ErrorMsg);
            t.printStackTrace();
      }
    }

}  // end class
