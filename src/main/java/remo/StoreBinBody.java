/*
 * Downloads the body of one URL as raw bytes, all within the constructor, and writes it either to
 * a file below the storage directory or as an entry in the open ZIP archive. The target name is
 * built from the host part by StoreName. The code checks the local copy, connects through Contact
 * and follows a redirect. It skips the download when an existing non-empty file is not older than
 * the server's last-modified time. Result symbols and the counters L_stored and L_failed go back
 * into the shared URLParse object, and the live transfer rate is published in the block's Perform
 * node.
 */
package remo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Date;
import java.util.zip.ZipEntry;

import netrexx.lang.Rexx;

import www.Contact;
import www.HTTPHeader;

/**
 * Lädt den Body einer URL binär herunter und speichert ihn als Datei
 * oder als ZIP-Eintrag.
 *
 */

public class StoreBinBody {
  private static final Rexx extraBadChars = Rexx.toRexx(":?|");           /* zusätzlich zu den URLParse.badURLChars */
  private static final Rexx emptyString = Rexx.toRexx("");
  private static final Rexx one = new Rexx(1);
  private static final Rexx quote = new Rexx('"');
  private static final Rexx verboseLevel = new Rexx(3);
// ab dieser Debug-Stufe werden Server- und lokaler Zeitstempel protokolliert
  private static final Rexx intPrefix = Rexx.toRexx("(Int=");
  private static final Rexx slash = new Rexx('/');
  private static final Rexx closeParen = new Rexx(')');
  private static final Rexx fileLabel = Rexx.toRexx("file=");
  private static final Rexx requestLabel = Rexx.toRexx("request=");

  private HTTPHeader HH;
  private testURL tu;
  private URLParse urp;
  private Socket sock;
  private BufferedInputStream datain;

  public StoreBinBody(testURL httu,Rexx PureGetHost,URLParse hurp){	/* StoreBinBody                                                  */
    File Fi = null;
    long lmods = 0; 
    Rexx hLOGSymbol= null; 
    Rexx hPureGetHost= null;
    FileOutputStream FOS = null; 
    Rexx complet;                           /* zuerst: lokale Datei fehlt oder ist leer; in der Schleife: vollständig geladen */
    tu=httu;
    urp=hurp;
    // Characters from URLParse.badURLChars, plus : ? and |, are translated against the underscore
    // table so that they do not reach the stored name.
    hPureGetHost=PureGetHost.translate(Rexx.toRexx("_____"),URLParse.badURLChars.OpCc(null,extraBadChars));/* erstmal Hochkommas u.a. rausschmeissen
                                                             */
    hLOGSymbol=urp.auszeil;
    StoreName stn=new StoreName(hPureGetHost,urp.AllInOneDir,urp.init_Host,urp.DirIndex,urp.SpeicherVerz);
    complet=new Rexx(false);
    if (urp.ArchiveName.OpNotEq(null,emptyString)){
      try{
        // In archive mode the entry is named after the full target path. If putNextEntry fails,
        // the failure is logged as a duplicate entry and nothing is downloaded.
        ZipEntry ze=new ZipEntry(stn.full.toString());
                 urp.ArchiveOut.putNextEntry(ze);
        } /* try */
      catch(IOException e3){
        // overlay replaces only the first character of the log text, so the status marker of the
        // line becomes '?'.
        hLOGSymbol=hLOGSymbol.overlay(new Rexx('?'));
        urp.Log.out(hLOGSymbol.OpCcblank(null,Rexx.toRexx("ZIP-Entry (dublicate)")));
        return;
        }
      }/* ArchiveName passt*/
      else{
        try{
          Fi=new File(stn.full.toString());
          // The directory tree is created before the file is checked, so the FileOutputStream
          // opened later has a parent directory.
          Misc.eigen_mkdirs(stn.Basis);
          if(Fi.exists()){
            lmods=Fi.lastModified();
            // An existing but empty file counts as missing, so it is reloaded whatever the
            // timestamps say.
            if(Fi.length()==0L) complet = new Rexx(true);
          }
          else{
            lmods=0L;
          complet=new Rexx(true);
        }
      } /* try */
      catch(Exception e3){
        hLOGSymbol=hLOGSymbol.overlay(new Rexx('?'));
        urp.Log.out(hLOGSymbol.OpCcblank(null,Rexx.toRexx("File Create Error")).OpCcblank(null,stn.full));
        urp.L_failed=urp.L_failed.OpAdd(null,one);
        return ;
        }
    }
    try{
      HTTPHeader hH = new HTTPHeader();
      hH.Authorization=urp.Authorization;
      hH.UserAgent=urp.UserAgent;
      Contact ct=new Contact();
      ct.Log = urp.Log;
      ct.HHorg = hH;
      ct.direct(tu);

      sock=ct.sock;
      if(sock ==null){                /* keine Verbindung zustande gekommen */
        urp.L_failed = urp.L_failed.OpAdd(null,one);
        return;
        }
      else{		//sock not null;
	  	// handleMoved follows a redirect. Socket, input stream and header are therefore read again
	  	// from Contact after it, not from the first connection.
	  	ct.handleMoved(one);
        sock=ct.sock;
        datain=ct.datainR;
        HH= ct.HH;
        if (sock ==null){                          /* keine Verbindung nach Umleitung */
          urp.L_failed = urp.L_failed.OpAdd(null,one); 
          return ;
          }
        if (HH.CodeOK){
          hLOGSymbol = hLOGSymbol.OpCcblank(null,HH.ContentType).OpCcblank(null,HH.ContentLength);
          Date FileDate=new Date(lmods);
          Date ServerDate=new Date(HH.lmodsec);
          // From debug level 3 on, the raw millisecond values of the server and local timestamps,
          // and their readable dates, are appended to the log text.
          if(urp.debug.OpGtEq(null,verboseLevel))hLOGSymbol=hLOGSymbol
            .OpCcblank(null,intPrefix)
            .OpCc(null,new Rexx(HH.lmodsec)).OpCc(null,slash)
            .OpCc(null,new Rexx(lmods))
            .OpCcblank(null,new Rexx(ServerDate.toString())).OpCc(null,slash)
            .OpCc(null,new Rexx(FileDate.toString()))
            .OpCc(null,closeParen);

          /* vorhandene, nicht leere Datei ist nicht älter als die des Servers:
           * nicht erneut laden
           */
          if ((complet.OpNot(null)) & (HH.lmodsec<=lmods) ){
            // An existing, complete file that is not older than the server's copy is logged with
            // '=' and not fetched again.
            urp.Log.out(hLOGSymbol.overlay(new Rexx('=')));
            datain.close();
            sock.close();
            return ;                                /* Stop handling */
          }
          // Fi is only set in file mode, so the file stream is opened only when no archive is in
          // use.
          if (urp.ArchiveName.OpEq(null,emptyString))
            FOS=new FileOutputStream(Fi);

          int  BufLen = 1024;			//lBuff
          int  cl = 0;				//bisher geschriebene Bytes
          String LogZeichen="õ"; //Log-Symbol, falls nichts geschrieben wurde
          // From here on, complet means "fully loaded". It turns false only when the MaxFile limit
          // stops the loop.
          complet = new Rexx(true);
          byte bbuff[]=new byte[BufLen];
          for (;;) {
            // The limit is checked before each read, so a download can pass MaxFile by less than
            // one buffer. For example, with MaxFile 2000, two full reads reach 2048 bytes and the
            // loop then stops.
            if ((urp.MaxFile.OpNotEq(null,emptyString)) & new Rexx(cl).OpGtEq(null,urp.MaxFile)){
              complet =new Rexx(false);
              break;
            }
            long short_timer= System.currentTimeMillis();		//needed for Tempo display
            int  bblen=datain.read(bbuff);
            if(bblen<=0) break;
            short_timer= System.currentTimeMillis()-short_timer;
        // now, short_timer is= Timediff needed for reading bbuff;
            Rexx RX_perf;
            // The rate is bytes per millisecond for this read. For example, 1024 bytes in 4 ms
            // gives 256, which format rounds to a whole number. A read taking under 1 ms publishes
            // an empty rate.
            if (short_timer>0){
              double performance = bblen / (double)short_timer;
              RX_perf = new Rexx(performance);
            } 
            else RX_perf=Rexx.toRexx("");
			if (RX_perf.OpNotEq(null, emptyString) && RX_perf.datatype(Rexx.toRexx("Number")).toboolean())
			   RX_perf = RX_perf.format(null,new Rexx(0));
            Lager.Block.getnode(urp.ThreadID).leaf.getnode(Rexx.toRexx("Perform")).leaf=RX_perf;
            if (urp.ArchiveName.OpNotEq(null,emptyString))	{
              urp.ArchiveOut.write(bbuff,0, bblen);
              LogZeichen=".";
            }
            else{
              FOS.write(bbuff, 0, bblen);
              LogZeichen="*";
            }
            cl+=bblen;
          } /* for */
          // The published rate is cleared once the transfer loop ends.
          Lager.Block.getnode(urp.ThreadID).leaf.getnode(Rexx.toRexx("Perform")).leaf=Rexx.toRexx("");
	      // The status marker becomes '.' for archive writes, '*' for file writes, the initial
	      // symbol when nothing was written, and '#' when MaxFile cut the download short.
	      if(!complet.OpNot(null))
            hLOGSymbol=hLOGSymbol.overlay(Rexx.toRexx(LogZeichen));
	      else hLOGSymbol=hLOGSymbol.overlay(new Rexx('#'));
	      urp.Log.out(hLOGSymbol);
          // Truncated downloads are counted as stored too.
          urp.L_stored=urp.L_stored.OpAdd(null,one);
	      datain.close();
          if(FOS != null)FOS.close();
	      sock.close();
          return;
	    } /* HH.CodeOK */
    else
      hLOGSymbol = hLOGSymbol.OpCcblank(null,quote).OpCc(null,HH.CodeLine).OpCc(null,quote);
    } /* codeok */
      // Only non-OK responses reach this line. The header's symbol followed by fortsa replaces the
      // start of the log text, which already carries the quoted status line.
      urp.Log.out(hLOGSymbol.overlay(HH.Symbol.OpCc(null,urp.fortsa)));
      datain.close();
      sock.close();
      return ;
    } /* try */
    catch(IOException e){
      // Any I/O error while connecting, writing or closing is logged with the host, the cleaned
      // name and the log text, and is counted as failed.
      urp.Log.out(new Rexx("StoreBinBody: ".concat(e.toString().concat(" ")).concat("Host=")).OpCc(null,tu.Host)
                  .OpCcblank(null,fileLabel).OpCc(null,hPureGetHost)
                  .OpCcblank(null,requestLabel).OpCc(null,hLOGSymbol));
      urp.L_failed=urp.L_failed.OpAdd(null,one);
      return ;
    } /* catch */
  } /* StoreBinBody */
} //StoreBinBody
