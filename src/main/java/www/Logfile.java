/*
 * Names and opens daily log files. The constructor taking a directory creates that directory if
 * needed. It also builds a d-MMM-yyyy date format whose time zone is a fixed GMT offset in hours,
 * taken from the third word of SERVER Locale. CurrentLogName turns today into that formatted date
 * plus .log and records the day of month, IfNewDay compares the current day with that record, and
 * LogStream opens the named file for appending. close flushes and closes the stream LogStream last
 * opened, while the constructor without arguments only prepares LFFormat for bracketed timestamps.
 */
package www;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import netrexx.lang.Rexx;

public class Logfile {

   private static final netrexx.lang.Rexx LOGS = netrexx.lang.Rexx.toRexx("Logs");private static final netrexx.lang.Rexx EMPTY = netrexx.lang.Rexx.toRexx("");private static final netrexx.lang.Rexx SIXTY = new netrexx.lang.Rexx(60);private static final netrexx.lang.Rexx THOUSAND = new netrexx.lang.Rexx(1000);private static final netrexx.lang.Rexx SLASH = new netrexx.lang.Rexx('/');private static final netrexx.lang.Rexx TAB = new netrexx.lang.Rexx('\t');private static final netrexx.lang.Rexx USED = netrexx.lang.Rexx.toRexx("used!");private static final netrexx.lang.Rexx CREATED = netrexx.lang.Rexx.toRexx("created!");private static final netrexx.lang.Rexx LOG_SUFFIX = netrexx.lang.Rexx.toRexx(".log");

    protected netrexx.lang.Rexx AltTag;

    protected netrexx.lang.Rexx location=suco.basedir.OpCc(null,LOGS);
   
    protected static final java.lang.String CRLF = System.getProperty("line.separator");
   
    protected static final int LogBufferSize=2000;
   
    protected static final netrexx.lang.Rexx Pattern=netrexx.lang.Rexx.toRexx("d-MMM-yyyy");
    protected static final netrexx.lang.Rexx LFPattern=netrexx.lang.Rexx.toRexx("[dd/MMM/yyyy:HH:mm:ss]");
   
    protected static final boolean APPEND=true;
   
    private java.text.SimpleDateFormat LogDatumsFormat;
    private java.util.Calendar Kalender;
    private java.io.OutputStreamWriter out;
    public java.text.SimpleDateFormat LFFormat;

public Logfile() {
  super();
  netrexx.lang.Rexx LF_locale = netrexx.lang.Rexx.toRexx("EN");
  netrexx.lang.Rexx LF_country = (((suco.GVar.getnode(netrexx.lang.Rexx.toRexx("SERVER"))).leaf.getnode(netrexx.lang.Rexx.toRexx("Locale"))).leaf).word(new netrexx.lang.Rexx(2));
  netrexx.lang.Rexx LF_GMT = (((suco.GVar.getnode(netrexx.lang.Rexx.toRexx("SERVER"))).leaf.getnode(netrexx.lang.Rexx.toRexx("Locale"))).leaf).word(new netrexx.lang.Rexx(3));
  // A missing or non-whole-number offset falls back to 0; datatype w tests for a whole number.
  if (LF_GMT.OpEq(null, EMPTY)|LF_GMT.datatype(new netrexx.lang.Rexx('w')).OpNot(null))
    LF_GMT = new netrexx.lang.Rexx(0);
  // Month names use language EN with the country from the second word of SERVER Locale.
  LFFormat=new java.text.SimpleDateFormat(netrexx.lang.Rexx.toString(LFPattern),new java.util.Locale(netrexx.lang.Rexx.toString(LF_locale),netrexx.lang.Rexx.toString(LF_country)));
  // Hours become milliseconds, e.g. an offset of 2 gives 2*60*60*1000 = 7200000.
  java.util.SimpleTimeZone stz = new java.util.SimpleTimeZone(LF_GMT.OpMult(null, SIXTY).OpMult(null, SIXTY).OpMult(null, THOUSAND).toint(), "GMT");
  LFFormat.setTimeZone(stz);
}

public Logfile(netrexx.lang.Rexx logOrt){
  super();
  this.location=logOrt;
  java.io.File f=new java.io.File(netrexx.lang.Rexx.toString(this.location));
  f.mkdirs();
  LogDatumsFormat=new java.text.SimpleDateFormat(netrexx.lang.Rexx.toString(Pattern),suco.loki);
  netrexx.lang.Rexx tz=(((suco.GVar.getnode(netrexx.lang.Rexx.toRexx("SERVER"))).leaf.getnode(netrexx.lang.Rexx.toRexx("Locale"))).leaf).word(new netrexx.lang.Rexx(3));
  if (tz.OpEq(null, EMPTY)|tz.datatype(new netrexx.lang.Rexx('w')).OpNot(null))
    tz = new netrexx.lang.Rexx(0);
  java.util.SimpleTimeZone stz = new java.util.SimpleTimeZone(tz.OpMult(null, SIXTY).OpMult(null, SIXTY).OpMult(null, THOUSAND).toint(), "GMT");
  LogDatumsFormat.setTimeZone(stz);
  // The calendar is the format's own, so day numbers here are computed in the same fixed zone as
  // the file names.
  Kalender=LogDatumsFormat.getCalendar();
}

/**
   Liefert true, wenn seit dem letzten CurrentLogName ein neuer Tag begonnen hat
   */
public boolean IfNewDay() {
          long time=System.currentTimeMillis();
          Date now=new Date(time);
             Kalender.setTime(now);
             int tag=Kalender.get(Calendar.DAY_OF_MONTH);
             // Only the day of month is compared with AltTag, the value saved by the last
             // CurrentLogName call.
             if(new Rexx(tag).OpEq(null,AltTag))return false;else return true;
       }

public java.io.OutputStreamWriter LogStream() {
  try {
    netrexx.lang.Rexx file=location.OpCc(null,SLASH).OpCc(null,CurrentLogName());
    if ((new java.io.File(netrexx.lang.Rexx.toString(file))).exists())
      netrexx.lang.RexxIO.Say(TAB.OpCc(null,file).OpCcblank(null,USED));
    else
      netrexx.lang.RexxIO.Say(TAB.OpCc(null,file).OpCcblank(null,CREATED));
    // The second argument opens the file in append mode, so a restart on the same day continues
    // the existing file.
    out = new java.io.FileWriter(netrexx.lang.Rexx.toString(file),true );
  }
  catch (java.io.IOException e){
    // On failure the error goes to the console and the field out keeps its earlier value.
    netrexx.lang.RexxIO.Say("Error opening the log: " + e);
  }
  return out;}

public netrexx.lang.Rexx CurrentLogName() {
   long time=System.currentTimeMillis();
   Date now=new Date(time);
      Kalender.setTime(now);
      int tag=Kalender.get(Calendar.DAY_OF_MONTH);
   // Saved so IfNewDay can tell when the date part of the name would change.
   this.AltTag=new Rexx(tag);
   return (netrexx.lang.Rexx.toRexx(LogDatumsFormat.format(now))).OpCc(null, LOG_SUFFIX);
}

/**
 * Gives the current day of month without touching AltTag.
 */
public netrexx.lang.Rexx TagHolen() {
        long time=System.currentTimeMillis();
        Date now=new Date(time);
        Kalender.setTime(now);
        int tag=Kalender.get(Calendar.DAY_OF_MONTH);
        return new Rexx(tag);
}

public void close() {
        try {
           out.flush();
           out.close();
        }
        catch(IOException e) {
           netrexx.lang.RexxIO.Say("Error add(Zeile) to Logfile");
        }
}

}
