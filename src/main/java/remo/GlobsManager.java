/*
 * Keeps the block table in Lager.Block: it loads and saves the table with Java object
 * serialization, fills each block's settings from the global defaults, and derives computed
 * entries such as byte limits, host, log and mail names. It also launches the worker thread for a
 * block. Entry 0 is the proxy block, configured by prepareProxyBlock. Entries from 1 upward are
 * blocks keyed by URL, and an empty URL marks a free slot. RunSelection either starts a block at
 * once through RunThread or passes its computed start date to a WaitingThread. All methods share
 * the static state held in Lager.
 */
package remo;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import netrexx.lang.Rexx;
import netrexx.lang.RexxIO;
import netrexx.lang.RexxNode;
import netrexx.lang.RexxParse;

import www.ZeitStart;
import www.suco;

public class GlobsManager
{
   private final static Rexx ONE = new Rexx(1), READ_MSG = Rexx.toRexx("\tread"),
                     BLOCKS_WORD = Rexx.toRexx("blocks");
   private final static Rexx TAB_CHAR = new Rexx('\t'), TAB_EQUALS = Rexx.toRexx("\t="),
                     MAX_BLOCKS = new Rexx(100), EMPTY = Rexx.toRexx("");
   private final static Rexx MAX_FILE_KEY = Rexx.toRexx("MaxFile"), KILO = new Rexx('K'),
                     BYTES_PER_KB = new Rexx(1024), MEGA = new Rexx('M'),
                     GIGA = new Rexx('G'), ZERO = new Rexx(0);
   /**
    * Parse template handed to RexxParse.parse by getProtocol and getZielHost to split a URL that
    * contains "://" into two parts.
    */
   private final static char URL_SPLIT_CHARS[] = { (char)2, (char)3, ':', '/', '/', '\n', (char)1, (char)0, (char)1, '\n', (char)1, (char)1, (char)0 };
   /**
    * Second parse template, used by getZielHost to cut the host out of the text left after the
    * scheme.
    */
   private final static char HOST_SPLIT_CHARS[] = { (char)2, (char)1, '/', '\n', (char)1, (char)0, (char)1, '\n', (char)1, (char)1, (char)0 };
   private final static Rexx GLOBAL = Rexx.toRexx("global");
   private final static Rexx COLON = new Rexx(':'), LOG_SUFFIX = Rexx.toRexx(".log"), MAIL_SUFFIX = Rexx.toRexx(".mail");
   /**
    * Supported protocols; getProtocol compares a lower-cased protocol against these words.
    */
   protected static final Rexx protos=Rexx.toRexx("http ftp news");
   /**
    * Every block thread built by RunThread is created in this group.
    */
   protected static final ThreadGroup TGroup=new ThreadGroup("alleProcesse");
   /**
    * File for the serialized block table: suco.basedir directly followed by "Blocks.dat".
    */
   protected static final Rexx LagerName=suco.basedir.OpCc(null,Rexx.toRexx("Blocks.dat"));
   /**
    * Debug level from the SERVER settings; above 0 RunSelection traces each run, and above 1 the
    * listing and dump methods print.
    */
   public Rexx debug=suco.GVar.getnode(Rexx.toRexx("SERVER")).leaf.getnode(Rexx.toRexx("Debug")).leaf;
   public SimpleDateFormat NextStartDatumsFormat;
   {
      // Pattern for the next-start time that RunSelection prints and stores in a block's Perform
      // entry.
      Rexx NextStartDatumsString=Rexx.toRexx("EE d MMM HH:mm");
      NextStartDatumsFormat=new java.text.SimpleDateFormat(Rexx.toString(NextStartDatumsString),suco.loki);
   }
   /**
    * Replaces Lager.Block with the object read from LagerName and reports how many blocks it
    * holds. On any failure it prints the error and keeps the current table.
    */
   public void Einlesen()
   {
      ObjectInputStream WIS=null;
      RexxIO.Say(LagerName.OpCcblank(null,Rexx.toRexx("reading...")));
      try
      {
         WIS=new ObjectInputStream(new FileInputStream(Rexx.toString(LagerName)));
         Lager.Block=(Rexx)WIS.readObject();
         WIS.close();
         // the global settings are kept as the block table's "global" node
         if(Lager.Block.testnode(GLOBAL)){Lager.Global=Lager.Block.getnode(GLOBAL).leaf;suco.setLocalhost();}
         // getnewIndex returns the first slot with an empty URL, so one less is the count of
         // filled slots; with blocks 1 to 3 filled it returns 4 and 3 is printed.
         Rexx viele=(getnewIndex()).OpSub(null,ONE);
         RexxIO.Say(READ_MSG.OpCcblank(null,viele).OpCcblank(null,BLOCKS_WORD));
      }
      catch (Exception ErrMsg)
      {
         try{if(WIS!=null)WIS.close();}catch(java.io.IOException e){}
         RexxIO.Say(Rexx.toRexx("\tError reading persistent").OpCcblank(null,LagerName));
         RexxIO.Say(TAB_CHAR.OpCc(null,new Rexx(String.valueOf(ErrMsg))));}
      // Runs after the try, so the proxy block gets its log and mail file names whether or not the
      // read worked.
      Lager.Block.getnode(ZERO).leaf.getnode(Rexx.toRexx("LogFile")).leaf=Rexx.toRexx("proxy.log");
      Lager.Block.getnode(ZERO).leaf.getnode(Rexx.toRexx("MailDatei")).leaf=Rexx.toRexx("proxy.mail");
      return;
   }
   /**
    * Writes the whole Lager.Block table to LagerName. Errors are printed and not thrown.
    */
   public void Speichern()
   {
      ObjectOutputStream WOS=null;
      RexxIO.Say(LagerName.OpCcblank(null,Rexx.toRexx("writing...")));
      try
      {
         Lager.Block.getnode(GLOBAL).leaf=Lager.Global;
         WOS=new ObjectOutputStream(new FileOutputStream(Rexx.toString(LagerName)));
         WOS.writeObject(Lager.Block);
         WOS.flush();
         WOS.close();
      }

      catch (Exception ErrMsg)
      {
         try{if(WOS!=null)WOS.close();}catch(java.io.IOException e){}
         RexxIO.Say(Rexx.toRexx("Error writing persistent").OpCcblank(null,LagerName));
         RexxIO.Say(ErrMsg);
         return;
      }
   }
   /**
    * Prints each name in Lager.Glob_vars with its global value. Output appears only when debug is
    * above 1.
    */
   public void AusgabeGlobal()
   {
      Rexx varname=null;
      Rexx i=null,anzahl=Lager.Glob_vars.words();
      for(i=ONE;!(i.OpGt(null,anzahl));i=i.OpAdd(null,ONE))
      {
         varname=Lager.Glob_vars.word(i);
         if(debug.OpGt(null,ONE))RexxIO.Say(varname.OpCcblank(null,TAB_EQUALS).OpCcblank(null,Lager.Global.getnode(varname).leaf));
      }
   }
   /**
    * Prints every key that exists in the given block, with its value. Keys are gathered first
    * while the block's stem is locked.
    */
   public void AusgabeBlock(Rexx block)
   {
      Rexx block_lea=null;
      block_lea=Lager.Block.getnode(block).leaf;
      int count=0;
      Vector keyvector=new Vector(100,1000);
      synchronized (block_lea){
        for(Enumeration tmpE=block_lea.keys();tmpE.hasMoreElements();){
           keyvector.addElement (tmpE.nextElement());
           // The key just appended sits at index count; it is kept and count advanced only if
           // testnode finds it, otherwise it is removed again, so the vector holds exactly count
           // real keys.
           if(block_lea.testnode((Rexx)keyvector.elementAt(count))){
              count++;}else keyvector.removeElementAt(count);
           }
           } 
      // Turns the key count into the last index; the loop then prints the keys from last to first,
      // and nothing prints when there are no keys.
      count--;
      for (int i = count; i >= 0; i--){
        Rexx K=(Rexx)keyvector.elementAt(i);
      RexxIO.Say(K.OpCcblank(null,TAB_EQUALS).OpCcblank(null,Lager.Block.getnode(block).leaf.getnode(K).leaf));
      }
   }
   /**
    * Lists the block variables whose value differs from the global default, so only overrides
    * appear; printing needs debug above 1.
    */
   public void DiffAusgabe(Rexx block)
   {
      Rexx varname=null;
      Rexx i=null,anzahl=Lager.Block_vars.words();
      for(i=ONE;!(i.OpGt(null,anzahl));i=i.OpAdd(null,ONE))
      {
         varname=Lager.Block_vars.word(i);
         if(Lager.Block.getnode(block).leaf.getnode(varname).leaf.OpNotEq(null,Lager.Global.getnode(varname).leaf))
            if(debug.OpGt(null,ONE))RexxIO.Say(varname.OpCcblank(null,TAB_EQUALS).OpCcblank(null,Lager.Block.getnode(block).leaf.getnode(varname).leaf));
      }
   }
   /**
    * Scans slots 1 to 100 for the first one whose URL is empty and returns its number. If all are
    * filled, it returns 100.
    */
   public Rexx getnewIndex()
   {
      Rexx ergebnis=null,i=null,url=null;
      for(i=ONE;!(i.OpGt(null,MAX_BLOCKS));i=i.OpAdd(null,ONE))
      {
         url=Lager.Block.getnode(i).leaf.getnode(Rexx.toRexx("URL")).leaf;
         if(url.OpEq(null,EMPTY)){ergebnis=i;break;}
      }
      if(ergebnis==null)ergebnis=MAX_BLOCKS;
      return ergebnis;
   }
   /**
    * Fills every empty entry of the given block stem from Lager.Global, then returns the same
    * stem.
    */
   public Rexx checkFormSyntax(Rexx block)
   {
      Rexx varname=null;
      Rexx i=null,anzahl=Lager.Block_vars.words();
      for(i=ONE;!(i.OpGt(null,anzahl));i=i.OpAdd(null,ONE))
      {
         varname=Lager.Block_vars.word(i);
         if(block.getnode(varname).leaf.OpEq(null,EMPTY))block.getnode(varname).leaf=Lager.Global.getnode(varname).leaf;
         // Runs after the fill above in the same pass, so an empty MaxFile has already taken the
         // global value before MaxFile1 is derived from it.
         if(varname.OpEq(null,MAX_FILE_KEY))block.getnode(Rexx.toRexx("MaxFile1")).leaf=GlobsManager.Einheit2Byte(block.getnode(varname).leaf);
      }
      return block;
   }
   /**
    * Converts a size with an optional K, M or G suffix into bytes, with 1024 per step. Blanks are
    * removed first, so "2 M" becomes "2M" and yields 2*1024*1024 = 2097152.
    */
   public static Rexx Einheit2Byte(Rexx Size)
   {
      Rexx ergebnis=null;
      Size=Size.strip().changestr(new Rexx(' '),EMPTY);
      Rexx einheit=Size.right(ONE).upper();
      Rexx wert=Size.substr(ONE,Size.length().OpSub(null,ONE).max(ZERO));
      // A plain whole number has no unit and is returned unchanged, so "500" stays 500.
      if(Size.datatype(Rexx.toRexx("Whole")).toboolean())return Size;
      else
      if(wert.datatype(new Rexx('W')).OpNot(null))return Rexx.toRexx("Illegal Number !!");
      if(einheit.OpEq(null,KILO))ergebnis=wert.OpMult(null,BYTES_PER_KB);
      else
      if(einheit.OpEq(null,MEGA))ergebnis=wert.OpMult(null,BYTES_PER_KB).OpMult(null,BYTES_PER_KB);
      else if(einheit.OpEq(null,GIGA))ergebnis=wert.OpMult(null,BYTES_PER_KB).OpMult(null,BYTES_PER_KB).OpMult(null,BYTES_PER_KB);else return Rexx.toRexx("Illegal Number !!");
      return ergebnis;
   }
   /**
    * Returns the block's protocol. A URL without "://" counts as http.
    */
   public Rexx getProtocol(Rexx block)
   {
      Rexx ergebnis=null,url=Lager.Block.getnode(block).leaf.getnode(Rexx.toRexx("URL")).leaf;
      Rexx protocol=null;
      if(url.pos(Rexx.toRexx("://")).OpGt(null,ZERO))
      {{Rexx[] RexxParseVars=new Rexx[2];RexxParse.parse(url, URL_SPLIT_CHARS,RexxParseVars);protocol=RexxParseVars[0];}
      }
      else protocol=Rexx.toRexx("http");
      ergebnis=protocol;
      // The check is case-insensitive but the result keeps the URL's case, so "FTP" is returned as
      // "FTP"; a protocol outside the list, such as "gopher", yields an empty string and a
      // message.
      if((protos.wordpos(protocol.lower())).OpEq(null,ZERO))
      {
         ergebnis=Rexx.toRexx("");
         RexxIO.Say(Rexx.toRexx("\nProtocol '").OpCc(null,protocol).OpCc(null,Rexx.toRexx("' not supported! Used in:")).OpCcblank(null,Lager.Block.getnode(block).leaf.getnode(Rexx.toRexx("URL")).leaf));
      }
      return ergebnis;
      }
      /**
       * Packs blocks 1 to 100 that have a URL into consecutive numbers from 1, so filled slots 2
       * and 5 become 1 and 2; the proxy block 0 stays as it is.
       */
      public void BlockLueckenWeg()
      {
         RexxNode getFull=null;
         Rexx fuBlock=null;
         Rexx i=null,anzahl=null;
         fuBlock=Rexx.toRexx("");
         for(anzahl=ZERO,i=ONE;!(i.OpGt(null,MAX_BLOCKS));i=i.OpAdd(null,ONE))
         {
            getFull=Lager.Block.getnode(i);
            if(getFull.leaf.getnode(Rexx.toRexx("URL")).leaf.OpEq(null,EMPTY))continue;
            anzahl=anzahl.OpAdd(null,ONE);
            fuBlock.getnode(anzahl).leaf=getFull.leaf;
         }
         if(debug.OpGt(null,ONE))RexxIO.Say(anzahl.OpCcblank(null,Rexx.toRexx("Blocks are filled")));
         // The table is rebuilt from empty: entry 0 and entries 1 to anzahl are copied back.
         Rexx proxyBlock=Lager.Block.getnode(ZERO).leaf;
         Lager.Block=Rexx.toRexx("");
         Lager.Block.getnode(ZERO).leaf=proxyBlock;
         for(i=ONE;!(i.OpGt(null,anzahl));i=i.OpAdd(null,ONE))
            Lager.Block.getnode(i).leaf=fuBlock.getnode(i).leaf;
         return;
      }
      
      /**
       * Derives the host part of the block's URL. If the URL has no "://", the whole URL is cut by
       * the host template.
       */
      public Rexx getZielHost(Rexx block)
      {
         Rexx ergebnis=null,ZielHost=null,url=Lager.Block.getnode(block).leaf.getnode(Rexx.toRexx("URL")).leaf;
      if(url.pos(Rexx.toRexx("://")).OpGt(null,ZERO))
      {
         {Rexx[] RexxParseVars=new Rexx[2];RexxParse.parse(url, URL_SPLIT_CHARS,RexxParseVars);ZielHost=RexxParseVars[1];}
      }
      else ZielHost=url;{Rexx[] RexxParseVars=new Rexx[2];RexxParse.parse(ZielHost, HOST_SPLIT_CHARS,RexxParseVars);ZielHost=RexxParseVars[0];}
      // Every ":" becomes "_", so a host with a port yields a name usable in paths.
      ergebnis=ZielHost.translate(new Rexx('_'),new Rexx(':'));
      return ergebnis;
   }
   /**
    * Fills a block's derived entries from its URL and settings; it depends on URL, StoreDir,
    * Authorization, MaxFile, HostList and the global Email.
    */
   public void prepareBlockVars(Rexx block)
   {
      Rexx ZielHost=null,Auth=null;
      Rexx protocol=null;
      protocol=getProtocol(block);
      Lager.Block.getnode(block).leaf.getnode(Rexx.toRexx("Protocol")).leaf=protocol;
      ZielHost=getZielHost(block);
      Lager.Block.getnode(block).leaf.getnode(Rexx.toRexx("StoreDir")).leaf=Lager.Block.getnode(block).leaf.getnode(Rexx.toRexx("StoreDir")).leaf.changestr(Rexx.toRexx("*Host"),ZielHost);
      // The single word anonymous is expanded to "anonymous:" followed by the global Email.
      if(Lager.Block.getnode(block).leaf.getnode(Rexx.toRexx("Authorization")).leaf.OpEq(null,Rexx.toRexx("anonymous")))
         {Auth=Rexx.toRexx("anonymous");Lager.Block.getnode(block).leaf.getnode(Rexx.toRexx("Authorization")).leaf=Auth.OpCc(null,COLON).OpCc(null,Lager.Global.getnode(Rexx.toRexx("Email")).leaf);}
      Lager.Block.getnode(block).leaf.getnode(Rexx.toRexx("MaxFile1")).leaf=GlobsManager.Einheit2Byte(Lager.Block.getnode(block).leaf.getnode(Rexx.toRexx("MaxFile")).leaf);
      // The block's own host, upper-cased, is put in front of its HostList.
      Lager.Block.getnode(block).leaf.getnode(Rexx.toRexx("HostList1")).leaf=ZielHost.upper().OpCcblank(null,Lager.Block.getnode(block).leaf.getnode(Rexx.toRexx("HostList")).leaf);
      // Log and mail files are named after the host, for example H.log and H.mail.
      Lager.Block.getnode(block).leaf.getnode(Rexx.toRexx("LogFile")).leaf=ZielHost.translate(new Rexx('!'),new Rexx(':')).OpCc(null,LOG_SUFFIX);
      Lager.Block.getnode(block).leaf.getnode(Rexx.toRexx("MailDatei")).leaf=ZielHost.translate(new Rexx('!'),new Rexx(':')).OpCc(null,MAIL_SUFFIX);
      return;
   }
   /**
    * Sets the derived entries of proxy block 0, which has no URL: it uses http, allows every host
    * through "*", and writes to proxy.log and proxy.mail.
    */
   public void prepareProxyBlock()
   {
      Lager.Block.getnode(ZERO).leaf.getnode(Rexx.toRexx("Protocol")).leaf=Rexx.toRexx("http");
      Lager.Block.getnode(ZERO).leaf.getnode(Rexx.toRexx("MaxFile1")).leaf=GlobsManager.Einheit2Byte(Lager.Block.getnode(ZERO).leaf.getnode(Rexx.toRexx("MaxFile")).leaf);
      Lager.Block.getnode(ZERO).leaf.getnode(Rexx.toRexx("HostList1")).leaf=new Rexx('*');
      Lager.Block.getnode(ZERO).leaf.getnode(Rexx.toRexx("HeaderOnly")).leaf=new Rexx('0');
      Lager.Block.getnode(ZERO).leaf.getnode(Rexx.toRexx("LogFile")).leaf=Rexx.toRexx("proxy.log");
      Lager.Block.getnode(ZERO).leaf.getnode(Rexx.toRexx("MailDatei")).leaf=Rexx.toRexx("proxy.mail");
      return;
   }
   /**
    * Starts the given block, or returns early if its URL is empty. Without a RunPeriod it runs at
    * once; with one it records the next start time and leaves the start to a WaitingThread.
    */
   public void RunSelection(Rexx selektor)
   {
      Rexx url=Lager.Block.getnode(selektor).leaf.getnode(Rexx.toRexx("URL")).leaf;
      if(debug.OpGt(null,ZERO))RexxIO.Say(Rexx.toRexx("Run Block").OpCcblank(null,selektor).OpCcblank(null,url));
      if(url.OpEq(null,EMPTY))return;
      Rexx Periode=Lager.Block.getnode(selektor).leaf.getnode(Rexx.toRexx("RunPeriod")).leaf;
      if(Periode.OpNotEq(null,EMPTY))
      {
         Date WannBin=new ZeitStart(ZERO).abWann(Periode);
         String NextStart=NextStartDatumsFormat.format(WannBin);
         RexxIO.Say(Rexx.toRexx("==>NEXT START:").OpCcblank(null,Rexx.toRexx(NextStart)));
         // Stores the formatted next start in Perform, where RunThread clears it again when the
         // block actually starts.
         Lager.Block.getnode(selektor).leaf.getnode(Rexx.toRexx("Perform")).leaf=Rexx.toRexx(NextStart);
         Runnable WThreadClass=new WaitingThread(WannBin,this,selektor);
         new java.lang.Thread(WThreadClass).start();
      }
      else RunThread(selektor);
   }
   /**
    * Clears Perform, builds the block's thread through ConstructThread.Aufbau in TGroup, keeps it
    * in Lager.U under the block number, and starts it. Any exception is printed with its stack
    * trace and not thrown.
    */
   public void RunThread(Rexx selection)
   {
      URLParse thr=null;
      Lager.Block.getnode(selection).leaf.getnode(Rexx.toRexx("Perform")).leaf=Rexx.toRexx("");
      try
      {
         ConstructThread run=new ConstructThread();
         thr=run.Aufbau(selection,TGroup);
         Lager.U[selection.toint()]=thr;
         if(debug.OpGt(null,ONE))RexxIO.Say(Rexx.toRexx("RunSelection Lager.U[]").OpCcblank(null,selection).OpCcblank(null,new Rexx(String.valueOf(thr)))); 
         Lager.U[selection.toint()].start();
      }
      catch (Exception e)
      {
         RexxIO.Say(Rexx.toRexx("RunThread RunSelection").OpCcblank(null,selection).OpCcblank(null,new Rexx(String.valueOf(e))));
         e.printStackTrace();}
   }
   /**
    * Hands this manager to a RunAll runnable and runs it on its own thread, so the caller returns
    * at once.
    */
   public void RunAll()
   {
      Runnable WThreadClass1=new RunAll(this);
      new java.lang.Thread(WThreadClass1).start();
   }
}
