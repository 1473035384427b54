/*
 * Fetches one page as text over a socket that Contact opens, after Contact has sent the request
 * headers taken from urp and followed any redirects. The header of the final response goes into
 * HH, and a status that is not OK ends the call with an empty result. A body that is read fully is
 * returned as one Rexx. Failed connections are counted in urp.L_failed, and the summary line in
 * urp.auszeil is extended as the call goes. While reading, the current rate is published under
 * "Perform" in this thread's Lager.Block node and is cleared after the loop.
 */
package remo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

import netrexx.lang.Rexx;

import www.Contact;
import www.HTTPHeader;

public class TextBody{
// get class for text Body
public HTTPHeader HH;              // header infos of complete page 
private testURL   tu;
private URLParse  urp;
private Socket    sock;
private BufferedInputStream datainR;                                            

public TextBody(testURL tu, URLParse urp){
   this.tu = tu;
   this.urp = urp;
   }


public Rexx get(){
 Rexx part= new Rexx("");              
 long timestart = 0;               // startzeit Connected
 long time      = 0;               // auszeit 
 
 
 try{
  // send HTTP HEADER
  HTTPHeader HHorg = new HTTPHeader();
  HHorg.Authorization = urp.Authorization;
  HHorg.UserAgent     = urp.UserAgent; 
  Contact cont = new Contact();
  cont.Log    = urp.Log;
  cont.HHorg  = HHorg;
  // A null socket after direct() means no connection was made, so the call counts a failure and
  // returns empty.
  cont.direct(tu);
  sock = cont.sock;         // socket has to be closed 
  if (sock==null){
      urp.L_failed = urp.L_failed.OpAdd(null,new Rexx(1));
		  return new Rexx("");
     }
  // follow moved locations 
  cont.handleMoved(new Rexx(1));
  // handleMoved can open a new connection for a redirect, so the socket and the stream must be
  // read again from cont after it.
  sock = cont.sock;
  datainR = cont.datainR;   // most important results
  HH =      cont.HH;        // here are the results
  if (sock==null){
      urp.L_failed = urp.L_failed.OpAdd(null,new Rexx(1));
		  return new Rexx("");
     }

  // On an error status the quoted status line is added to auszeil, the logged line is overlaid
  // with HH.Symbol and urp.fortsa, and no body is read.
  if (!HH.CodeOK){ // feherhafte pages
        urp.auszeil = urp.auszeil.OpCcblank(null,new Rexx("\"")).OpCc(null,HH.CodeLine).OpCc(null,new Rexx("\""));
        urp.Log.out(urp.auszeil.overlay(HH.Symbol.OpCc(null,urp.fortsa))); 
        datainR.close();
        sock.close();
        return new Rexx("");     
        }

  urp.auszeil = urp.auszeil.OpCcblank(null,HH.ContentType).OpCcblank(null,HH.ContentLength);

  // ISO-8859-1 maps each byte to exactly one char, so d counts bytes as well as chars.
  BufferedReader tin = new BufferedReader(new InputStreamReader(datainR, "8859_1"));

  int zaehler =0;
  int max = 4096;
  char[] c = new char[max];
  int d;
  while (true){
     timestart = System.currentTimeMillis();
     d = tin.read(c, 0, max);
     if (d < 0) break;   // connection now EOF
     time = System.currentTimeMillis() - timestart;
     Rexx perform =  Rexx.toRexx(""); // zeit fuer read loop update
     // The rate is chars per millisecond of one read, for example 4096 chars in 8 ms gives 512.
     // When a read takes under 1 ms the rate is left empty.
     if (time > 0 )  perform = (new Rexx ((double) d/ (double) time));
     if (perform.OpNotEq(null,new Rexx("")) && perform.datatype(new Rexx("Number")).toboolean()){
        perform = perform.format(null,new Rexx(0));  // Keine Kommastellen
     }
     Lager.Block.getnode(urp.ThreadID).leaf.getnode(new Rexx("Perform")).leaf = perform;          
     Rexx r = new Rexx(new String(c,0,d));
     zaehler = zaehler + d;
     part = part.OpCc(null,r);                 // append chunks here
     // Once the total passes urp.MaxFile the whole body is dropped and an empty string is
     // returned, not a truncated one.
     if (part.length().OpGt(null,urp.MaxFile)){
          part = new Rexx("");         // empty if to large
          break; //exit read loop 
          }

  } // while 

  Lager.Block.getnode(urp.ThreadID).leaf.getnode(new Rexx("Perform")).leaf = new Rexx("");            
  datainR.close();
  sock.close(); 

} catch (IOException e) {
         // Any IOException is logged with the summary line and yields an empty result.
         urp.Log.out((new Rexx("IOException getTextBody:")).OpCcblank(null,urp.auszeil).OpCcblank(null,new Rexx(String.valueOf(e))));
         part = new Rexx ("");
         Lager.Block.getnode(urp.ThreadID).leaf.getnode(new Rexx("Perform")).leaf = new Rexx("");
         try { if (sock != null) sock.close(); } catch (IOException e2) {}
         };

 	return part;	
   }
}
