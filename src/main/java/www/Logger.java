/*
 * Appends timestamped lines to a log file in the Logs folder under the base directory, and echoes
 * each accepted line to the console. The constructor creates the folder and opens the file
 * read-write. It then writes a header line holding the date and a separator. The out methods drop
 * lines whose level is above debug. If the file could not be opened, LogRaf stays null and lines
 * only reach the console. close releases the file.
 */
package www;

import java.io.IOException;
import java.util.Date;

import netrexx.lang.Rexx;
import netrexx.lang.RexxIO;

public  class Logger{
   private static final Rexx LOG_DIR_NAME      = Rexx.toRexx("Logs");
   private static final Rexx PATH_SEPARATOR    = new Rexx('/');
   private static final Rexx SEPARATOR_LINE    = Rexx.toRexx("*************************************");


   protected static final String CRLF=System.getProperty("line.separator");

   // lines with a log level above this value are not written
   public  int debug=1;
   private java.io.RandomAccessFile LogRaf=null;

  public Logger(Rexx name){
    long tm=0;
    Rexx LogOrt=null;
    LogOrt=suco.getbasedir().OpCc(null,LOG_DIR_NAME);
    Rexx LogDatei=LogOrt.OpCc(null,PATH_SEPARATOR).OpCc(null,name);

    try {
     remo.Misc.eigen_mkdirs(LogOrt);
     LogRaf= new java.io.RandomAccessFile(Rexx.toString(LogDatei),"rw");
     // Seeking to the current length makes new lines append, so entries from earlier runs are kept
     // rather than overwritten from offset zero.
     LogRaf.seek(LogRaf.length());
     tm=System.currentTimeMillis();
     String s=suco.INIDatumsFormat.format(new Date(tm));

     LogRaf.writeBytes(
                Rexx.toString(
                Rexx.toRexx(CRLF)
                 .OpCc(null,Rexx.toRexx(s))
                 .OpCcblank(null,SEPARATOR_LINE)
                 .OpCc(null,Rexx.toRexx(CRLF))
                 )
                );
    }
    catch(java.io.IOException e){
       RexxIO.Say(Rexx.toRexx("Error in Logger.setLogDatei").OpCcblank(null,LogDatei));
       // LogRaf is only null when the open itself failed; if the seek or header write failed, the
       // handle stays set and out keeps writing to it.
       return;
    }
  }

  public void close(){
    try{
    if(LogRaf==null)return;
    LogRaf.close();
    }
    catch(IOException e){
    return;
    }
  }

  /**
   * Uses level 1, so the line is written whenever debug is at least 1.
   */
  public synchronized void out(Rexx zeile) {
     out(zeile,1);
  }

  public synchronized void out(Rexx zeile,int logLevel) {
   try {
     // A line passes when debug >= logLevel: with debug 1, level 1 is written and level 2 is
     // dropped; with debug 0, nothing is written.
     if (!new Rexx(debug).OpGtEq(null,new Rexx(logLevel))) return;
     RexxIO.Say(zeile);
     if (LogRaf == null) return;   // the log file could not be opened
     LogRaf.writeBytes(Rexx.toString(zeile));
     LogRaf.writeBytes(CRLF);
     return;
   }
   catch(IOException e){
       RexxIO.Say(Rexx.toRexx("Store problem with LogFile Line:").OpCcblank(null,zeile));
       return;
   }
  }
}
