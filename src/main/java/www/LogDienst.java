/*
 * Serves the log administration form. The constructor reads the submitted button, section and file
 * choice, and keeps only plain names inside the log directory. It then either streams the first
 * chosen file as a download or builds an HTML result page. For See, Compress and Delete the page
 * shows a heading naming the button and files, then the count returned by the matching action. The
 * page object p is only created on the HTML path, so the display helpers that write to it depend
 * on wasmachen having set it first.
 */
package www;

public class LogDienst  {

   /*
      Initialisierung: Logfileortausfindigmachen etc.
    */
   
   private static final netrexx.lang.Rexx LOGS = netrexx.lang.Rexx.toRexx("Logs");private static final netrexx.lang.Rexx DOWNLOAD = netrexx.lang.Rexx.toRexx("Download");private static final netrexx.lang.Rexx QUOTE = new netrexx.lang.Rexx('"');private static final netrexx.lang.Rexx SEE = netrexx.lang.Rexx.toRexx("See");private static final netrexx.lang.Rexx COMPRESS = netrexx.lang.Rexx.toRexx("Compress");private static final netrexx.lang.Rexx DELETE = netrexx.lang.Rexx.toRexx("Delete");private static final netrexx.lang.Rexx ZERO = new netrexx.lang.Rexx(0);private static final netrexx.lang.Rexx ONE = new netrexx.lang.Rexx(1);private static final netrexx.lang.Rexx LOG_EXT = netrexx.lang.Rexx.toRexx("log");private static final netrexx.lang.Rexx SLASH = new netrexx.lang.Rexx('/');private static final netrexx.lang.Rexx ALLE = netrexx.lang.Rexx.toRexx("alle");
   
   /**
    * Directory that every selected name is joined to with a slash; for names that pass ImLogOrt
    * this keeps all reads, zips and deletes inside it.
    */
   protected static final netrexx.lang.Rexx LogOrt = suco.basedir.OpCc(null,LOGS);
   protected java.io.PrintWriter out;
   protected netrexx.lang.Rexx Werte = netrexx.lang.Rexx.toRexx("");
   protected www.ServerThread st;
   protected www.HTMLPage p;

   /**
      ServerThread uebergibt
      out: Ausgabestream
      werte: Formularwerte (Knopf, Section, Datei)
      st: aufrufender ServerThread
    */
   
   public LogDienst(java.io.PrintWriter out, netrexx.lang.Rexx werte, www.ServerThread st){
      super();
      this.out=out;
      this.Werte=werte;
      this.st=st;
      // The whole request is handled here, so creating the object is what serves it; out, Werte
      // and st must be set before this call.
      wasmachen();
      return;}
   public void wasmachen(){
      // Werte is a Rexx indexed string; getnode(...).leaf reads the form value stored under each
      // key.
      netrexx.lang.Rexx btn=(Werte.getnode(netrexx.lang.Rexx.toRexx("Knopf")).leaf);
      netrexx.lang.Rexx section=(Werte.getnode(netrexx.lang.Rexx.toRexx("Section")).leaf);
      // Dateien first filters names through ImLogOrt, then may widen the choice to a date range
      // when section is "alle".
      netrexx.lang.Rexx Files=Dateien((Werte.getnode(netrexx.lang.Rexx.toRexx("Datei")).leaf),section);	
      // Download writes its own HTTP header and raw bytes, so it returns before any HTML is
      // written to out.
      if (btn.OpEq(null,DOWNLOAD)) {
         Download(Files);
         return;
      }
      p=new www.HTMLPage(out);
      p.Start();
      p.Titel("Logfile Service");
      p.Body("BGCOLOR=white");
      // Heading text is the button, a blank, and the file list in double quotes, e.g. button See
      // with files a.log b.log gives See "a.log b.log".
      netrexx.lang.Rexx Betreff=btn.OpCcblank(null,QUOTE).OpCc(null,Files);	
      Betreff=Betreff.OpCc(null,QUOTE);
      p.H("3",netrexx.lang.Rexx.toString(Betreff));
   
      p.HR("size=8 width=35% align=center noshade");
      netrexx.lang.Rexx ergebnis;
      // Each branch returns a count of files handled, shown as the last heading; an unknown button
      // leaves the text Wrong Button instead.
      if (btn.OpEq(null,SEE)){
         ergebnis=Ansehen(Files);}
      else if (btn.OpEq(null,COMPRESS)){
         ergebnis=Compress(Files);}
      else if (btn.OpEq(null,DELETE)){
         ergebnis=Loeschen(Files);}
      else{
         ergebnis=netrexx.lang.Rexx.toRexx("Wrong Button");	
      }
      p.H("3",netrexx.lang.Rexx.toString(ergebnis));
      p.Ending();
      return;}
   
   public netrexx.lang.Rexx getExtension(netrexx.lang.Rexx Name){
      netrexx.lang.Rexx Endung=null;
    // lastpos gives the 1-based position of the last dot, or 0 when there is none; for app.2.log
    // that is 6, so substr from 7 yields log, and a name without a dot yields an empty extension.
    netrexx.lang.Rexx Pos=Name.lastpos(new netrexx.lang.Rexx('.'));
    if (Pos.OpEq(null,ZERO)) Endung=netrexx.lang.Rexx.toRexx("");
    else Endung=Name.substr((Pos.OpAdd(null,ONE)));
    return Endung;
   }
   
   public netrexx.lang.Rexx Ansehen(netrexx.lang.Rexx Dateien){
      netrexx.lang.Rexx num=null; 
      netrexx.lang.Rexx Datei=null; 
      
      num=Dateien.words();
      netrexx.lang.Rexx Anz=new netrexx.lang.Rexx(0);
      // Words are numbered from 1 in Rexx, so the loop runs i = 1..num and skips any name whose
      // extension is not log.
      for(netrexx.lang.Rexx i=ONE;!i.OpGt(null,num);i=i.OpAdd(null,ONE)){{
         Datei=Dateien.word(i);
         if (getExtension(Datei).OpNotEq(null,LOG_EXT)){
            continue;}
         p.H("3",netrexx.lang.Rexx.toString(Datei));
         // Each shown file gets its name as a heading and its contents beneath; Anz counts only
         // files that Kopieren reports as read without an I/O error.
         if (Kopieren(new java.io.File(netrexx.lang.Rexx.toString(LogOrt.OpCc(null,SLASH).OpCc(null,Datei)))))
            Anz=Anz.OpAdd(null,ONE);
      }
   };
      return Anz;}
   
   public void Download(netrexx.lang.Rexx Dateien){
      // Only the first selected name is sent; any others are ignored.
      netrexx.lang.Rexx Nam=LogOrt.OpCc(null,SLASH).OpCc(null,Dateien.word(ONE));
      java.io.File F=new java.io.File(netrexx.lang.Rexx.toString(Nam));
      www.HTTPHeader header;
      header=new www.HTTPHeader(st.WebRead,st.WebWrite);
      header.ContentType=netrexx.lang.Rexx.toRexx("application/octet-stream");
      // The length comes from the file on disk so it matches what sendContent streams after the
      // header.
      header.ContentLength=new netrexx.lang.Rexx(F.length());
      header.writeHeader(netrexx.lang.Rexx.toRexx("Response"));
      st.sendContent(F);
      return;}
   
   public boolean Kopieren(java.io.File f){
      netrexx.lang.Rexx x=null; 
      java.io.FileInputStream istream=null;
      java.io.BufferedReader data=null;
      try {
         x=new netrexx.lang.Rexx(f.length());
         // An empty file counts as shown but adds no pre block to the page.
         if (x.OpEq(null,ZERO)){
            return true;}
         istream=new java.io.FileInputStream(f);
         netrexx.lang.Rexx enc=netrexx.lang.Rexx.toRexx("8859_1");
         // The Java charset name 8859_1 maps each byte to one character, so any byte sequence
         // decodes without error.
         data=new java.io.BufferedReader(new java.io.InputStreamReader(istream,netrexx.lang.Rexx.toString(enc)));
         p.Line("<pre><font size=2>");
         boolean first=true;
         java.lang.String w=data.readLine();
         // first forces one pass even when the file yields no first line; later passes stop when
         // readLine returns null at end of file.
         while (first||w!=null){
            first=false;
            // Each line is escaped before output so log text containing tags shows as text instead
            // of being parsed by the browser.
            p.Line(Maskieren(w));
            w=data.readLine();
         }
         p.Line("</font></pre>");
         data.close();
      }
      catch (java.io.FileNotFoundException ex){
         return false;}
      catch (java.io.IOException ioex){
         return false;}
      return true;}
   
   /**
      Maskiert HTML-Sonderzeichen einer Logzeile fuer die Anzeige im Browser
    */
   
   private static java.lang.String Maskieren(java.lang.String zeile){
      if (zeile==null) return null;
      // The ampersand is replaced first; replacing it later would turn the entities just inserted
      // for < and > into &amp;lt; and &amp;gt;.
      return zeile.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;");}
   
   /**
      Komprimiert alle Dateien in Files in ein ZIP File; 
      Return: Anzahl erfolgreich komprimierter Dateien
    */
   
   public netrexx.lang.Rexx Compress(netrexx.lang.Rexx Files){
      netrexx.lang.Rexx num=null; 
      java.util.zip.ZipOutputStream zout=null;
      
      num=Files.words();
      netrexx.lang.Rexx Anz=new netrexx.lang.Rexx(0);
      netrexx.lang.Rexx ZName=netrexx.lang.Rexx.toRexx("Compressed.zip");
      try {
         java.io.File f=new java.io.File(netrexx.lang.Rexx.toString(LogOrt.OpCc(null,SLASH).OpCc(null,ZName)));
         // Removes the archive from an earlier run so the new one starts empty; the zip always has
         // this fixed name in LogOrt.
         f.delete();
         zout=new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(netrexx.lang.Rexx.toString(LogOrt.OpCc(null,SLASH).OpCc(null,ZName))));
         byte[] buf=new byte[1024];
         for(netrexx.lang.Rexx i=ONE;!i.OpGt(null,num);i=i.OpAdd(null,ONE)){{
            netrexx.lang.Rexx F=Files.word(i);
            // Each entry is named by the plain file name, so the archive has no directory
            // structure.
            zout.putNextEntry(new java.util.zip.ZipEntry(netrexx.lang.Rexx.toString(F)));
            java.io.FilterInputStream in1=new java.io.BufferedInputStream(new java.io.FileInputStream(netrexx.lang.Rexx.toString(LogOrt.OpCc(null,SLASH).OpCc(null,F))));
            int len1;
            // Copies in 1024-byte chunks; read returns -1 at end of file, which ends the loop.
            while ((len1=in1.read(buf))>0)
               zout.write(buf,0,len1);
            in1.close();
            Anz=Anz.OpAdd(null,ONE);
         }}
         zout.close();
      }
      catch (java.io.IOException e){
         netrexx.lang.RexxIO.Say("Error Compressing Logfiles");
         netrexx.lang.RexxIO.Say(e);
      }
      return Anz;}
   
   /**
      Liefert Rueckgabewert, Anzahl geloeschter Dateien
    */
   
   public netrexx.lang.Rexx Loeschen(netrexx.lang.Rexx Files){
      netrexx.lang.Rexx num=null; 
      netrexx.lang.Rexx Datei=null; 
      
      num=Files.words();
      netrexx.lang.Rexx Anz=new netrexx.lang.Rexx(0);
      for(netrexx.lang.Rexx i=ONE;!i.OpGt(null,num);i=i.OpAdd(null,ONE)){{
         Datei=Files.word(i);
         // File.delete returns false for a missing file or one that cannot be removed, so those
         // are not counted.
         if ((new java.io.File(netrexx.lang.Rexx.toString(LogOrt.OpCc(null,SLASH).OpCc(null,Datei)))).delete())
            Anz=Anz.OpAdd(null,ONE);
      }}
      return Anz;}
   
   /**
      Liefert von den gewaehlten Dateien nur die, die im Logverzeichnis selbst liegen
    */
   
   public netrexx.lang.Rexx ImLogOrt(netrexx.lang.Rexx Files){
      java.nio.file.Path ort=java.nio.file.Paths.get(netrexx.lang.Rexx.toString(LogOrt)).toAbsolutePath().normalize();
      netrexx.lang.Rexx Auswahl=netrexx.lang.Rexx.toRexx("");
      netrexx.lang.Rexx n = Files.words();for(netrexx.lang.Rexx i=ONE;!i.OpGt(null,n);i=i.OpAdd(null,ONE)){{
         netrexx.lang.Rexx Datei=Files.word(i);
         // The name is resolved against the log directory and normalised, and is kept only when
         // its parent is exactly that directory, so a.log passes while ../x.log or sub/a.log is
         // dropped.
         if (ort.equals(ort.resolve(netrexx.lang.Rexx.toString(Datei)).normalize().getParent()))
            Auswahl=Auswahl.OpCcblank(null,Datei);
      }}
      // strip removes the leading blank left by joining onto the empty start value.
      return Auswahl.strip();}
   
   /**
      Liefert die ausgewaehlten Dateien; ist section "alle" und sind mindestens zwei
      Dateien gewaehlt, alle Logfiles, deren Aenderungsdatum zwischen dem der ersten
      und der letzten gewaehlten Datei liegt.
    */
   
   public netrexx.lang.Rexx Dateien(netrexx.lang.Rexx Files,netrexx.lang.Rexx section){
      long firstTime=0;
      long lastTime=0;
      netrexx.lang.Rexx last=null; 
      
      Files=ImLogOrt(Files);
      if (section.OpNotEq(null,ALLE)){ //return selected files unchanged
         return Files;}
      
      netrexx.lang.Rexx cnt=Files.words();
      if (cnt.OpLtEq(null,ONE)){ //less than 2 Files given? return Files
         return Files;
      }
      else{ //otherwise return files in between given dates
         netrexx.lang.Rexx first=Files.word(ONE);
         last=Files.word(cnt);
         
         // The first and last selected names set the bounds in the order chosen; the swap below
         // makes the range work in either order.
         firstTime=(new java.io.File(netrexx.lang.Rexx.toString(LogOrt.OpCc(null,SLASH).OpCc(null,first)))).lastModified();
         lastTime=(new java.io.File(netrexx.lang.Rexx.toString(LogOrt.OpCc(null,SLASH).OpCc(null,last)))).lastModified();	
      	
         if (firstTime>lastTime){
            long help=firstTime;
            firstTime=lastTime;
            lastTime=help;
         }
      }
      String st=netrexx.lang.Rexx.toString(LogOrt);
      java.io.File f=new java.io.File(st);
      // Every entry of the log directory is considered, not just the selected ones or .log files.
      String p[]=f.list();
      netrexx.lang.Rexx Auswahl=netrexx.lang.Rexx.toRexx("");
      for (int i=1;i<=p.length;i++){ //collect all files modified between first and last file
         netrexx.lang.Rexx Datei=netrexx.lang.Rexx.toRexx(p[i-1]);
         java.io.File FName=new java.io.File(netrexx.lang.Rexx.toString(LogOrt.OpCc(null,SLASH).OpCc(null,Datei)));
         long t=FName.lastModified();
         // Bounds are inclusive, so the first and last selected files are themselves part of the
         // result.
         if (t>=firstTime&&t<=lastTime){ //include in between files!
            Auswahl=Auswahl.OpCcblank(null,Datei);	
         }
      }
      return Auswahl;}
}
