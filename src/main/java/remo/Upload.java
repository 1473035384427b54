/*
 * Sends a local file to a host with an HTTP/1.1 PUT over a plain socket. It writes the request
 * line, Host, optional Basic Authorization and User-Agent headers taken from this thread's
 * Lager.Block node, and Content-Length. Then it streams the file in fixed-size chunks, reads only
 * the first response line, and logs the status part of that line together with a summary. The
 * status line is returned on success, and a short message on failure.
 */
package remo;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;

import netrexx.lang.Rexx;
import netrexx.lang.RexxIO;
import netrexx.lang.RexxParse;

public class Upload{
/**
 * Only its Log is used, for every outcome of PUT.
 */
protected URLParse urp; 
/**
 * Key of this thread's node in Lager.Block, which supplies Authorization, UserAgent and Debug and
 * receives Perform.
 */
protected Rexx ThreadID;

public Upload(URLParse urp, Rexx ThreadID){
   this.urp = urp;
   this.ThreadID = ThreadID;
   }


// updateFile
public Rexx PUT(Rexx Host, Rexx Port, Rexx Datei, Rexx LokalDatei)throws IOException, FileNotFoundException{
  
  // In PUT, Datei is the path sent in the request line, and LokalDatei the local file name.
  File infile;
  Socket serverConnection = null;
  BufferedReader serverIn;
  DataOutputStream serverOut;
  FileInputStream inF;
  Rexx r;
  
  infile = new File(Rexx.toString(LokalDatei));
  
  // A missing local file is logged and returned as the result before any connection is made.
  if (!infile.exists()){
     r = (new Rexx("UploadFile Error! Local File")).OpCcblank(null,LokalDatei).OpCcblank(null,new Rexx("does not exist !"));
     urp.Log.out(r); // Upload GiveUp
     return r;
    }
  
  // The file length is taken once and sent as Content-Length, so the body must not change while it
  // is being sent.
  long len   = infile.length();
  inF        = new FileInputStream(infile);
  r = (new Rexx("PUT")).OpCcblank(null,Datei).OpCcblank(null,new Rexx("HTTP/1.1"));
  // Summary line for the final log entry: request line, host, port, local file and length.
  Rexx auszeil = r.OpCcblank(null,new Rexx("Host=")).OpCc(null,Host).OpCcblank(null,new Rexx("Port=")).OpCc(null,Port).OpCcblank(null,new Rexx("File=")).OpCc(null,LokalDatei).OpCcblank(null,(new Rexx (len)));
  try {
 //connect to host
      serverConnection = new Socket(InetAddress.getByName(Rexx.toString(Host)),Port.toint());
      // writeBytes sends only the low byte of each char, so the header text has to be single-byte.
      serverOut = new DataOutputStream(new BufferedOutputStream(serverConnection.getOutputStream()));
      serverIn = new BufferedReader(new InputStreamReader(serverConnection.getInputStream()));
      serverOut.writeBytes(Rexx.toString(r.OpCc(null,new Rexx("\r\n"))));    // REQ R 
      serverOut.writeBytes(Rexx.toString((new Rexx("Host:")).OpCcblank(null,Host).OpCc(null,new Rexx("\r\n")))); // HOST
      // userid    
       if ((Lager.Block.getnode(ThreadID).leaf.getnode(new Rexx("Authorization")).leaf).OpNotEq(null,new Rexx(""))){
            // The stored Authorization value is Base64-encoded as given and sent with the Basic
            // scheme.
            Base64Encoder base64encoder = new Base64Encoder(Rexx.toString(Lager.Block.getnode(ThreadID).leaf.getnode(new Rexx("Authorization")).leaf));
		    String Kopfzeile = "Authorization: Basic " + base64encoder.processString() + "\r\n";
            serverOut.writeBytes(Kopfzeile);                  // auth encoded
            };
       if ((Lager.Block.getnode(ThreadID).leaf.getnode(new Rexx("UserAgent")).leaf).OpNotEq(null,new Rexx(""))){
            serverOut.writeBytes(Rexx.toString((new Rexx("User-Agent:")).OpCcblank(null,Lager.Block.getnode(ThreadID).leaf.getnode(new Rexx("UserAgent")).leaf).OpCc(null,new Rexx("\r\n"))));   
       };
      serverOut.writeBytes((new StringBuffer("Content-Length: ")).append(String.valueOf(len)).append("\r\n").toString());                  // Content Length                 
      // The empty line ends the headers, and the file bytes follow directly.
      serverOut.writeBytes("\r\n");                                  // LEERZEILE           
      int MAX_PACKET_SIZE=2000;
	  int readCount=1;                 // for FileStats
	  int wrCount=0;                   // for FileStats
	  int test = 1;
	  byte[] c = new byte[MAX_PACKET_SIZE];  
 	  int b = 1;                       // FileLoop control
      long t1 ;
      long t2 ;
      long time;
	  while (b>0){
	      // The test flag skips the increment on the first pass only, so readCount numbers the
	      // chunk being read. For example, a 4500-byte file is sent as chunks 1, 2 and 3 of 2000,
	      // 2000 and 500 bytes.
	      if (test==1){                 // once happen
                 b=1;
	      } else {
	          readCount++;              // loop control
	      }
          t1 = System.currentTimeMillis();
	      b = inF.read(c);
          // read returns -1 at end of file, and a zero count also ends the loop.
          if ( b <= 0){     
             break;
          };
		  t2 = System.currentTimeMillis();
		  time = t2 - t1;
  	      Rexx perform =  Rexx.toRexx(""); // zeit fuer read loop update
  	      // The rate is bytes per millisecond of the file read, not of the network write, and it
  	      // stays empty when under 1 ms.
  	      if (time > 0 )  perform = (new Rexx ((double) b / (double) time));
  	      if (perform.OpNotEq(null,new Rexx("")) && perform.datatype(new Rexx("Number")).toboolean()){
  	         perform = perform.format(null,new Rexx(0));  // Keine Kommastellen
  	      }
	      Lager.Block.getnode(ThreadID).leaf.getnode(new Rexx("Perform")).leaf = perform;          	
	      wrCount = wrCount + b;
       // With Debug at 2 or higher each chunk prints its number, its size and the running total
       // against len, for example "wrote 3 500 4500/4500".
       if ( Lager.Block.getnode(ThreadID).leaf.getnode(new Rexx("Debug")).leaf.OpGtEq(null,new Rexx(2)))
 	      RexxIO.Say("wrote " + readCount + " " + b + " " + wrCount + "/" + len);          	
  	      test = 2;
 	      serverOut.write(c, 0, b);  // bis EOF & send to server
          }
          Lager.Block.getnode(ThreadID).leaf.getnode(new Rexx("Perform")).leaf = new Rexx("");            
          serverOut.flush();              // the whole request out before the answer is read
          // Only the status line of the response is read, and the rest of the reply is not
          // consumed before closing.
          Rexx H2 = Rexx.toRexx(serverIn.readLine());
          Rexx Symbol;
		  Rexx part[]=new Rexx[2];
          // The compiled parse_template splits the status line, and part[1] is logged in front of
          // the summary.
          RexxParse.parse(H2,parse_template,part);
          Symbol = part[1];
          serverOut.close();
          serverIn.close(); 
          serverConnection.close();
          inF.close();
          urp.Log.out(Symbol.OpCcblank(null,auszeil));
         return H2;
        
      } catch (IOException E) {
           // An IOException after setup, including a failed host lookup, is logged with the
           // request, host, port and file, and the socket is closed if it was opened.
           Rexx msg = new Rexx("Problem writing UPLOAD File to server");
           urp.Log.out(msg.OpCcblank(null,r).OpCcblank(null,new Rexx("Host=")).OpCc(null,Host).OpCcblank(null,new Rexx("Port=")).OpCc(null,Port).OpCcblank(null,new Rexx("File=")).OpCc(null,LokalDatei));
           if (serverConnection != null) {    
           serverConnection.close();        
       };
      inF.close();
      return msg;
           }
          catch (Exception E1) {
           // Any other exception, such as a port value that toint cannot convert, is logged with a
           // different message.
           Rexx msg = new Rexx("NO SOCKET connection possible! (Upload)");
           urp.Log.out(msg.OpCcblank(null,r).OpCcblank(null,new Rexx("Host=")).OpCc(null,Host).OpCcblank(null,new Rexx("Port=")).OpCc(null,Port));   
           if (serverConnection != null) {    
           serverConnection.close();        
           };
           inF.close();
           return msg;
           }
          }


public Rexx Spoof(Rexx param1, Rexx param2, Rexx param3, Rexx param4){
// not implemented
	 Rexx r;
	 r = new Rexx("nicht implementiert");
	 return r;
          }

// compiled NetRexx parse template for the server status line
private static final char[] parse_template = new char[]{1, 10, 3, 0, 1, 0, 0};
}
