/*
 * Sends a countdown as a multipart/x-mixed-replace stream over HTTP/1.0, and each part replaces
 * the previous page in the browser.
 */
package IxvaNo;

import java.io.PrintWriter;

import netrexx.lang.Rexx;


public class Push extends SucoServlet {
protected final static String crlf = "\r\n";



public void service (PrintWriter out, Rexx Cont) {
int i=0;

 String boundaryvalue = "xxxxxxxxxxx";
 String seperator;
 seperator  = "--" + boundaryvalue + crlf;
 String endseperator = "--" + boundaryvalue + "--" + crlf;
 String contenttype = "multipart/x-mixed-replace;boundary=\""
                          + boundaryvalue + "\"";

 out.write ("HTTP/1.0 200 Document follows" + crlf);
 out.write ("Content-Type: " + contenttype + crlf);
 out.write (crlf);

String content = "Content-Type: text/html" + crlf + crlf;

try {
    // Sends six parts, one per second: i = 0 to 4 show 5 down to 1, and i = 5 shows Bang ... and
    // closes with the end boundary instead of a separator.
    for (i = 0;i<6;i++) {
        content += "<html><head><title>Counting ...</title></head>" + crlf;
        content += "<body><H1>";
        if (i<5)  content = content +(String.valueOf(5-i)+"</H1></body></html>"+ crlf);
        else content += "Bang ..."+ "</H1></body></html>"+ crlf;
        if (i==5)  content = content +endseperator;
        else content = content +seperator;
        out.write (content);
        out.flush();
        Thread.sleep (1000);
        // Resets content to the part header for the next round.
        content = "Content-Type: text/html" + crlf + crlf;
    }
 } catch (InterruptedException ie) {}




}





}
