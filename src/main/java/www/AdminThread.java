/*
 * Runs the server's startup steps and then its housekeeping loop on a thread of its own. run opens
 * the day's log, loads every plain file under Cache into memory, creates servlet objects from the
 * class files in classes/IxvaNo, calls SpeicherEinlesen, reads or builds the search index
 * and starts agent blocks, in that order. It then loops forever. Each round stores the servlet
 * thread group's active count in NRW, exits the process once a set restart time has passed,
 * rotates the log on a new day, sleeps, flushes the log and calls SpeicherSchreiben. The hash
 * field is replaced by both readCacheDir and initIxvaNo.
 */
package www;

import IxvaNo.SucoServlet;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;

import netrexx.lang.Rexx;
import netrexx.lang.RexxIO;

import remo.GlobsManager;
import remo.Lager;

public class AdminThread implements Runnable {
private static final Rexx MS_PER_SECOND=new Rexx(1000);
private static final Rexx TEN=new Rexx(10);
private static final Rexx LOGS_DIR=Rexx.toRexx("Logs");
private static final Rexx LOGFILE_PREFIX=Rexx.toRexx("Logfile=");
private static final Rexx CACHE_DIR=Rexx.toRexx("Cache");
private static final Rexx ZERO=new Rexx(0);
private static final Rexx ONE=new Rexx(1);
private static final Rexx SLASH=new Rexx('/');
private static final Rexx TAB=new Rexx('\t');
private static final Rexx FILES_LABEL=Rexx.toRexx("Files");
private static final Rexx NONE=Rexx.toRexx("none");
private static final Rexx NEW=Rexx.toRexx("new");
private static final Rexx MAX_AGENTS=new Rexx(40);
private static final Rexx EMPTY=Rexx.toRexx("");
private static final Rexx OPEN_PAREN=new Rexx('(');
private static final Rexx CLOSE_PAREN=new Rexx(')');
private static final Rexx UNDERSCORE=new Rexx('_');
private static final Rexx CLASS_EXT=Rexx.toRexx("class");
private static final Rexx PARENS=Rexx.toRexx("()");
 // pause between two housekeeping rounds, in milliseconds
 protected static final int Intervall=MS_PER_SECOND.OpMult(null,TEN).toint();

 /**
  * acmax keeps the highest active count seen since start; activ keeps the latest one.
  */
 protected Rexx acmax=new Rexx(0);
 protected Rexx activ=new Rexx(0);
 protected NRWWW NRW;
 /**
  * Relative to the working directory until initIxvaNo makes it absolute.
  */
 protected Rexx ServletOrt=Rexx.toRexx("classes/IxvaNo");
 protected Hashtable hash;
 protected Rexx ServletListe;

public AdminThread(NRWWW prt){

 NRW=prt;
}

public void run(){
 long Rohzeit=0L;


 RexxIO.Say("AdminThread is running");
 // OpCc adds no separator, so basedir must end with one for the path to land inside it.
 Logfile LF=new Logfile(suco.basedir.OpCc(null,LOGS_DIR));
 Rexx LogName=LF.CurrentLogName();
 RexxIO.Say(LOGFILE_PREFIX.OpCc(null,LogName));
 NRW.logout=LF.LogStream();
 Lager.Proxy0Log=new Logger(Rexx.toRexx("proxy0.log"));

 NRW.Cache=readCacheDir(suco.basedir.OpCc(null,CACHE_DIR));


 NRW.ServletListe=initIxvaNo();
 NRW.SpeicherEinlesen();
 IndexLesen();
 StartSelectedAgentThreads();

try{
 while (true){
    if (NRW.ServGruppe==null) {
       activ=new Rexx(0);
       }
    else activ=new Rexx(NRW.ServGruppe.activeCount());
    // Running maximum: counts of 3, 7 and 2 leave acmax at 7.
    acmax=activ.max(acmax);
    NRW.activ=activ;
    NRW.acmax=acmax;

    // a scheduled restart time that has passed ends the process
    long systm=System.currentTimeMillis();
    // A Restart of 0 disables this check; any other value is compared with the clock in
    // milliseconds.
    if ((new Rexx(NRW.Restart).OpNotEq(null,ZERO))&(new Rexx(systm).OpGtEq(null,new Rexx(NRW.Restart)))) {
      System.exit(1);
      return;
    }
    // The old stream is closed before the new day's stream is assigned, so writers switch to the
    // new file.
    if (LF.IfNewDay())  {
       try { NRW.logout.close(); } catch (IOException E) { RexxIO.Say("Error closing the log: " + E); }
       NRW.logout=LF.LogStream();
    }
    // Flushing and SpeicherSchreiben come after the sleep, so both also run once per interval; an
    // I/O error is reported and ends no round.
    Thread.sleep(Intervall);
    try { NRW.logout.flush(); } catch (IOException E) { RexxIO.Say("Error flushing the log: " + E); }
    NRW.SpeicherSchreiben();

 }

} catch (java.lang.InterruptedException E) {;}

}

/**
 * Returns a table from bare file name to file bytes, skipping subdirectories; returns null when
 * the directory is missing, empty, or any file fails to load.
 */
public Hashtable readCacheDir(Rexx dir){
String[] dirls=null;
File direc;
Rexx fname=null;
byte[] out=null;
int empfl;
String entry=null;
String Herkunft=null;
hash=new Hashtable();

try{
   direc=new File(dir.toString());
   dirls=direc.list();
   // list() gives null for a missing directory, and the NullPointerException here is caught below.
   empfl=dirls.length;
   Herkunft=Rexx.toRexx("CACHED from").OpCcblank(null,Rexx.toRexx(direc.getAbsolutePath())).toString();

   if (new Rexx(empfl).OpEq(null,ZERO)) return null;
   }
 catch (Exception E){
   return null;
   }

 Rexx hits=new Rexx(0);
 try{
   Rexx endslot=new Rexx(empfl).OpSub(null,ONE);
   for(Rexx i=new Rexx(0);!i.OpGt(null,endslot);i=i.OpAdd(null,ONE)){
     entry=dirls[(int)i.toint()];
     fname=dir.OpCc(null,SLASH).OpCc(null,Rexx.toRexx(entry));
     if (! (new File(fname.toString())).isDirectory()){
        out=readCache(fname);
        // Hashtable rejects null values, so a file readCache could not read throws here and the
        // whole load returns null.
        hash.put(entry,out);
        hits=hits.OpAdd(null,ONE);
        }
     }
 }catch(Exception E1){
      RexxIO.Say(TAB.OpCc(null,new Rexx(String.valueOf(E1))));
      return null;
      }
 RexxIO.Say(Herkunft+" "+hits+" "+FILES_LABEL);
 return hash;
}

/**
 * Reads the whole file in 1000-byte chunks into memory; returns null if the file is missing or a
 * read fails.
 */
public byte[] readCache(Rexx Name){
String fname=null;
FileInputStream PD=null;
BufferedInputStream BI=null;
ByteArrayOutputStream BO=null;
int bsize=0,reas;
byte[] buffer=null;
byte[] retu=null;

try{
   fname=Name.toString();
   PD=new FileInputStream(fname);
   BI=new BufferedInputStream(PD);
   BO=new ByteArrayOutputStream();
   bsize=1000;
   buffer=new byte[bsize];
   reas=BI.read(buffer,0,bsize);
   for (;;){
      // read returns -1 at end of stream, which ends the loop.
      if (new Rexx(reas).OpLtEq(null,ZERO)) break;
      BO.write(buffer,0,reas);
      reas=BI.read(buffer,0,bsize);

   }
   retu=BO.toByteArray();
   BO.close();
   BI.close();
   }
  catch (FileNotFoundException FNFE) {retu=null;}
  catch (IOException IOE) {retu=null; try { BI.close(); } catch (IOException e) {}}

return retu;
}

public void IndexLesen(){
 try{
  Indexer.ExtListe=Rexx.toRexx("htm html txt");
  Indexer.Zusatz=false;
  Indexer.Orte=suco.HTMLRoot;
  Indexer.HTMLRoot=suco.HTMLRoot;
  // With "none" the Indexer fields above are still set, but no index is loaded.
  if (suco.SearchIndex.OpEq(null,NONE)) return;

  if (suco.SearchIndex.OpEq(null,NEW)){
     RexxIO.Say("creating NEW Index ..");
     Indexer.machen(suco.HTMLRoot);
     Indexer.IndexSpeichern();
     Indexer.IndexKopieren();
     }
  else{
     RexxIO.Say("reading CURRENT Index ..");
     Indexer.IndexRead();}
 }
 catch (Throwable T) {throw rethrow(T);}
}

/**
 * Checks blocks 1 to 40 and starts only those with a non-empty RunPeriod.
 */
private void StartSelectedAgentThreads(){
GlobsManager Globs;
Rexx ii;
Rexx Periode;

 Globs=new GlobsManager();
 for (ii=new Rexx(1);!ii.OpGt(null,MAX_AGENTS);ii=ii.OpAdd(null,ONE)){

   // the first block without a URL ends the list
   if (Lager.Block.getnode(ii).leaf.getnode(Rexx.toRexx("URL")).leaf.OpEq(null,EMPTY)) return;

   Periode=Lager.Block.getnode(ii).leaf.getnode(Rexx.toRexx("RunPeriod")).leaf;
   if (Periode.OpNotEq(null,EMPTY)){
      // Block variables are prepared for block ii before its selection runs.
      Globs.prepareBlockVars(ii);
      Globs.RunSelection(ii);
      }
 }
}

public Rexx initIxvaNo(){

 ServletOrt=Rexx.toRexx(System.getProperty("user.dir")).OpCc(null,SLASH).OpCc(null,ServletOrt);
 // translate puts the first table in place of the second, so backslashes become '/': "C:\app"
 // gives "C:/app/classes/IxvaNo".
 ServletOrt=ServletOrt.translate(new Rexx('/'),new Rexx('\\'));
 // The new table leaves NRW.Cache holding the cache table built earlier.
 hash=new Hashtable();

 Rexx servlets=ServletINI(ServletOrt);
 RexxIO.Say(TAB.OpCc(null,servlets.words()).OpCcblank(null,Rexx.toRexx("INITialized IxvaNo:")).OpCcblank(null,servlets));
 return servlets;
}

/**
 * Returns the loaded servlet names separated by blanks, or "" when path is missing or not a
 * directory.
 */
public Rexx ServletINI(Rexx path){
String[] Liste=null;
Rexx liste=Rexx.toRexx("");
Rexx fname,cname;
File probe;
boolean present;

 probe=new File(path.toString());
 present=probe.exists();
 if (!present) {
    return Rexx.toRexx("");
    }
 if (!probe.isDirectory()){
    return Rexx.toRexx("");
    }

 Liste=probe.list();

 // The count printed is one less than the number of entries.
 RexxIO.Say(Rexx.toRexx("reading IxvaNo from:").OpCcblank(null,path).OpCcblank(null,OPEN_PAREN).OpCc(null,new Rexx(Liste.length).OpSub(null,ONE)).OpCc(null,CLOSE_PAREN));
 // load every *.class file except the base class and names starting with '_'
 NewEntry:
 for (Rexx i=new Rexx(0);!i.OpGt(null,new Rexx(Liste.length).OpSub(null,ONE));i=i.OpAdd(null,ONE)){
    fname=Rexx.toRexx(Liste[(int)i.toint()]);
    if (fname.left(ONE).OpEq(null,UNDERSCORE)) continue NewEntry;
    // For "Foo.class" dot is 4, substr(5) is "class" and nam is "Foo"; a name without a dot gives
    // 0, so the whole name is compared and skipped.
    Rexx dot=fname.lastpos(new Rexx('.'));
    if (fname.substr(dot.OpAdd(null,ONE)).OpNotEq(null,CLASS_EXT)) continue NewEntry;

    Rexx nam=fname.substr(ONE,dot.OpSub(null,ONE));
    if (nam.OpEq(null,Rexx.toRexx("SucoServlet"))) continue NewEntry;
    cname = Rexx.toRexx("IxvaNo.").OpCc(null,nam);

    try{
      if (NRW.debug.OpGt(null,ONE)) RexxIO.Say(nam);
      // The name is listed and stored under its full class name before init, so a servlet whose
      // init throws stays registered.
      SucoServlet q=(SucoServlet)Class.forName(cname.toString()).newInstance();
      liste=liste.OpCcblank(null,nam);
      hash.put(cname,q);
      q.init();
      }
     catch (NoSuchMethodError NSM) {RexxIO.Say(TAB.OpCc(null,nam).OpCcblank(null,Rexx.toRexx("needs Constructor")).OpCcblank(null,nam).OpCc(null,PARENS));}
     catch (ClassCastException CNS) {RexxIO.Say(TAB.OpCc(null,nam).OpCcblank(null,Rexx.toRexx("could not be used")));
     }
     catch (Exception E) {RexxIO.Say(TAB.OpCc(null,new Rexx(String.valueOf(E))));}
    }

   NRW.ServletHash=hash;
return liste;
}

// throws any Throwable without declaring it
@SuppressWarnings("unchecked")
private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
 throw (T) thrown;
}

}
