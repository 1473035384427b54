/*
 * Receives a raw POST body from a ServerThread, prints it to the console and answers with 204 No
 * content, so the browser keeps its current page. The Content-Length header sets how many
 * characters are read, in chunks of at most 8192.
 */
package IxvaNo;

import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;

import netrexx.lang.Rexx;
import netrexx.lang.RexxIO;

import www.ServerThread;

public class FormUpload extends SucoServlet
{



 public void service (ServerThread thread ) {

   BufferedReader UploadFile = thread.WebRead;
   PrintWriter   out        = thread.WebWrite;
   Rexx          ContentLength      = thread.HH.ContentLength;


   int length = ContentLength.toint();
   // A negative length ends the request with a console message and sends no response.
   if (length < 0) {RexxIO.Say ("Error while reading POST"); return; }

   CharArrayWriter received = new CharArrayWriter();
   char[] chunk = new char[Math.min(length, 8192)];

   try {
    int remaining = length;
    while (remaining > 0) {
     int n = UploadFile.read(chunk,0,Math.min(remaining, chunk.length));
     // If the stream ends before the announced length, only what has arrived is kept.
     if (n < 0) break;
     received.write(chunk,0,n);
     remaining -= n;
    }
   } catch (IOException e) {RexxIO.Say ("Error while reading POST"); return; }

   char[] Inhalt = received.toCharArray();

   Convert2FileFormat(Inhalt);

   thread.Log(Rexx.toRexx("FormUpload from").OpCcblank(null,thread.Remote).OpCcblank(null,Rexx.toRexx("shown")));
   out.write("HTTP/1.0 204 No content\r\n");
   out.write("\r\n");
   out.close();
   return;

}

 public void Convert2FileFormat(char[] Inhalt) {
  RexxIO.Say (new Rexx(Inhalt));
}

}
