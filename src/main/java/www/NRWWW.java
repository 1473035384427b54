/*
 * Runs the web server. The constructor reads Debug and Port from the SERVER settings, computes an
 * optional restart time and starts an admin thread given this object. It then blocks, accepting
 * connections and starting one ServerThread per socket in a shared thread group. Counters and
 * timestamps are public fields shared with those threads. SpeicherSchreiben and SpeicherEinlesen
 * keep Counter in lager.dat under the base directory as a serialized LangZeitSpeicher.
 */
package www;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.SimpleTimeZone;

import netrexx.lang.Rexx;
import netrexx.lang.RexxIO;

import remo.Lager;


public class NRWWW{


  private static final Rexx ZERO     = new Rexx(0);
  private static final Rexx TAB      = new Rexx('\t');


  public  Rexx acmax      =new Rexx(0);
  public  Rexx activ      =new Rexx(0);
  public  Rexx debug      =new Rexx(0);
  public  Rexx port       =new Rexx(80);
  public  Rexx transaktionen    =new Rexx(0);
  public  Rexx Anfragen   =new Rexx(0);
  public  Rexx UserFehler =new Rexx(0);
  public  Rexx ServerFehler=new Rexx(0);

  public  long LastTime=System.currentTimeMillis();

  public  ThreadGroup ServGruppe;
  public  ServerSocket serverS;

  protected final static Locale lokUS=new Locale("EN","US");

  /**
   * Pattern for HTTP-style dates; the US locale keeps day and month names in English whatever the
   * default locale is.
   */
  protected final static Rexx InetPat=Rexx.toRexx("E, dd MMM yyyy HH:mm:ss");

  public  java.text.DateFormat DatumsFormat = 
	 java.text.DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.MEDIUM,suco.loki);
  public  java.text.SimpleDateFormat InetFormat = 
	new SimpleDateFormat(Rexx.toString(InetPat),lokUS);
  public  String StartZeit=DatumsFormat.format(new Date());

  public long Restart=0;
  public Rexx RestartText=Rexx.toRexx("never");
  public java.io.OutputStreamWriter logout;
  public String localhost;
  public Hashtable Cache;

  public Rexx Counter=new Rexx(0);
  public Rexx OldCounter=new Rexx(0);
  protected static final Rexx LagerName = suco.basedir.OpCc(null,Rexx.toRexx("lager.dat"));

  protected static final Rexx Encoding = Rexx.toRexx("8859_1");

  public Rexx ServletListe=Rexx.toRexx("");
  public Hashtable ServletHash;



  NRWWW(){
    Rexx h=null;


    debug=suco.GVar.getnode(Rexx.toRexx("SERVER")).leaf.getnode(Rexx.toRexx("Debug")).leaf;
    port=suco.GVar.getnode(Rexx.toRexx("SERVER")).leaf.getnode(Rexx.toRexx("Port")).leaf;


    // A restart time is only computed when AutoRestart contains "weekday"; otherwise Restart stays
    // 0 and RestartText stays "never".
    if (suco.AutoRestart.pos(Rexx.toRexx("weekday")).OpGt(null,ZERO)) {
      ZeitStart RestartSelect=new ZeitStart(debug);
      Restart= 
	RestartSelect.abWann(suco.AutoRestart).getTime();
      RestartText=RestartSelect.RestartText;
    }





    String d=Rexx.toString(Lager.Global.getnode(Rexx.toRexx("Localhost")).leaf);
    localhost= d; 


    // HTTP dates are given in GMT, so the formatter's zone is fixed at offset zero rather than the
    // host zone.
    InetFormat.setTimeZone(new SimpleTimeZone(0,"GMT"));

    ServGruppe=new ThreadGroup("WWWProzesse");
    AdminThread admthr=new AdminThread(this);
    (new Thread(admthr)).start();

    try {
      serverS=new ServerSocket(port.toint());
      RexxIO.Say("START ==> "+serverS.toString());
      RexxIO.Say(Rexx.toRexx("\tDebug WWW-server=").OpCc(null,debug));
      // Loops until accept throws, so the constructor does not return while the socket stays open.
      while (true) {
        Socket chantel=serverS.accept();
        ServerThread bedienung=new ServerThread(chantel,logout,this); 
        (new Thread(ServGruppe,bedienung)).start();
      }
    }
     catch( IOException e){
	// a closed server socket ends the loop silently
	h=Rexx.toRexx(e.getMessage()).lower().wordpos(Rexx.toRexx("closed"));
	// wordpos gives 0 when "closed" is not a blank-delimited word of the message; "Socket closed"
	// gives 2 and is not printed.
	if(h.OpEq(null,ZERO)) 
		RexxIO.Say("IOException mainloop: "+e.getMessage());
	return;
     }
  }


  public void SpeicherSchreiben(){
   FileOutputStream fofi=null;
   ObjectOutputStream os=null;

    // Strict comparison: writing is skipped only when Counter is exactly the last written string,
    // so an unchanged counter costs no file write.
    if(Counter.OpEqS(null,OldCounter)) {
	return;
     }
    // Set before the write; the catch below clears it so a failed write is retried on the next
    // call.
    OldCounter=Counter;

    try{
     LangZeitSpeicher lzspeich=new LangZeitSpeicher();
     lzspeich.setCounter(Counter);
     fofi= new FileOutputStream(Rexx.toString(LagerName));
     os=new ObjectOutputStream(fofi);
     os.writeObject(lzspeich);
     os.flush();
     os.close();

    }
    catch (IOException e){
     RexxIO.Say(Rexx.toRexx("Error writing persistent").OpCcblank(null,LagerName));
     OldCounter=Rexx.toRexx("");   // not written: tried again next time
     // Closing the object stream also closes the file stream under it, so the file stream is only
     // closed directly when the object stream was never created.
     try { if (os!=null) os.close(); else if (fofi!=null) fofi.close(); } catch (IOException e2) {}
     return;}
    
  }

  public void SpeicherEinlesen(){
	FileInputStream fii=null;
	ObjectInputStream is=null;
	File f=null;

	try{
	  f=new File(Rexx.toString(LagerName));
	  // A missing file is a fresh start: Counter begins at 0.
	  if(!f.exists()){ 
		RexxIO.Say(Rexx.toRexx("Persistent storage").OpCcblank(null,LagerName).OpCcblank(null,Rexx.toRexx("not found!")));
		Counter=new Rexx(0);
		return;
	  }
	  LangZeitSpeicher lzspeich=new LangZeitSpeicher();
	  fii=new FileInputStream(f);
	  is=new ObjectInputStream(fii);
	  lzspeich=(LangZeitSpeicher) is.readObject();

	  Counter=lzspeich.getCounter();
	  RexxIO.Say(LagerName.OpCcblank(null,Rexx.toRexx("reading persistent ...")).OpCcblank(null,Counter));
	  is.close();
	  return;
	}
	catch(Exception e){
	  // Any failure, including a class or cast mismatch in the stored object, resets Counter to 0
	  // instead of keeping a partial value.
	  try { if (is!=null) is.close(); else if (fii!=null) fii.close(); } catch (IOException e2) {}
	  Counter=new Rexx(0);
	  RexxIO.Say(Rexx.toRexx("\tError reading persistent:").OpCcblank(null,LagerName));
	  RexxIO.Say(TAB.OpCc(null,new Rexx(String.valueOf(e))));
	}
  } 


}
