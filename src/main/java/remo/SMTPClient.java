/*
 * Sends plain text mail over a raw SMTP dialog on port 25. Open connects and reads the server
 * greeting. Senden issues HELO, MAIL FROM, RCPT TO and DATA and then sends the message built by
 * machePaket. Close sends QUIT and releases the socket and streams. Every command goes through
 * SmtpBefehl, which writes one line and reads one reply line, so all calls depend on the streams
 * set up by a successful Open. With debug on, both sides of the dialog are printed.
 */
package remo;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;

import netrexx.lang.Rexx;
import netrexx.lang.RexxIO;
import netrexx.lang.RexxParse;

/**
 * Einfacher SMTP-Client. <br>
 * Hauptzweck ist das Senden unformatierter Nachrichten ohne Rich Media.
 * 
 * Open erwartet den SMTP-Host als reinen Hostnamen.
 */
public class SMTPClient {
  static private final Rexx debugLevel=new Rexx(2);		//ab dieser Stufe wird der SMTP-Dialog ausgegeben
  static private final Rexx greetingPrefix=Rexx.toRexx("\t===>");
  static private final Rexx heloCommand=Rexx.toRexx("HELO");
  static private final Rexx rcptToPrefix=Rexx.toRexx("RCPT TO:");
  static private final Rexx sendPrefix=Rexx.toRexx("==>");
  static private final char[] parseTemplate={1,10,2,0,1,0};
  static private final Rexx replyPrefix=Rexx.toRexx("\t<==");
  static private final Rexx gmtZone=Rexx.toRexx("GMT");
  static private final Rexx fromHeader=Rexx.toRexx("From:");
  static private final Rexx toHeader=Rexx.toRexx("To:");
  static private final Rexx dateHeader=Rexx.toRexx("Date:");
  static private final Rexx subjectHeader=Rexx.toRexx("Subject:");
  static private final Rexx dotTerminator=new Rexx('.');
  
  
  protected final static Rexx SMTP_Port=new Rexx(25);
  protected final static Rexx crlf = Rexx.toRexx("\r\n");
  protected final static byte cr=13;
  protected final static byte lf=10;
  protected final static Rexx Agent=Rexx.toRexx("SurfCompanion Mailer");

  protected boolean debug = false;		/* debug == true : SMTP-Dialog ausgeben      */
  protected Socket sock;
  protected DataOutputStream	dataout;	
  protected BufferedReader	datain;	
  protected Locale lokUS=new Locale("EN","US");
  /**
   * The US locale makes the day and month names English. The zone is not part of the pattern;
   * machePaket appends it as GMT.
   */
  protected Rexx InetPat=Rexx.toRexx("E, dd MMM yyyy HH:mm:ss");
  protected SimpleDateFormat InetFormat=new SimpleDateFormat(InetPat.toString(),lokUS);


public SMTPClient(){
  this(new Rexx(0));
  }/* SMTPClient */

public SMTPClient(Rexx debugmode){
  // For example, new SMTPClient(new Rexx(2)) turns dialog output on. The no-argument constructor
  // passes 0 and keeps it off.
  if(debugmode.OpGtEq(null,debugLevel)) 
    this.debug=true;
  else 
    this.debug=false;
//Gleich zum Anfang wird der Timezone beihn SendDate-Formatter auf GMT forciert:
  InetFormat.setTimeZone(new SimpleTimeZone(0,gmtZone.toString()));
  } /* SMTPClient debug */


public boolean Open(Rexx Host){	
  Rexx Zeile = null;
  Rexx IpCharset = null;
  try{
    if(this.debug){RexxIO.Say("opening Email Socket");}
    // The host is resolved by name. A name that cannot be resolved lands in the
    // UnknownHostException branch, and Open returns false.
    this.sock=new Socket(InetAddress.getByName((Host).toString()),SMTP_Port.toint());
    this.dataout= new DataOutputStream(sock.getOutputStream());	
    InputStream is= sock.getInputStream();
    IpCharset = new Rexx("8859_1");
    // Replies are decoded as ISO 8859-1, so every received byte maps to exactly one character.
    this.datain = new BufferedReader(new InputStreamReader(is,(IpCharset).toString()));
    // The greeting line is consumed here, so the first reply that SmtpBefehl reads belongs to its
    // own command.
    Zeile=Rexx.toRexx(this.datain.readLine());
    if(this.debug){RexxIO.Say(greetingPrefix.OpCcblank(null,Zeile));}
    return true;
  }/* try */
  catch(UnknownHostException e){
    RexxIO.Say(Rexx.toRexx("Unknown Host:").OpCcblank(null,Host));
    return false;
    }
  catch(UnsupportedEncodingException e){
	RexxIO.Say(Rexx.toRexx("Unknown Encoding").OpCcblank(null,IpCharset));
    return false;
    }    
  catch(IOException e){
    RexxIO.Say("Error Open News I/O");
    return false;
    }
} /* Open */

public boolean Senden(Rexx Absender,Rexx Empfaenger_csl,Rexx Subjekt,Rexx Nachricht) throws UnknownHostException{
  String HostName=InetAddress.getLocalHost().getHostName();
  
  // Each step returns false as soon as SmtpBefehl reports a failure. Commands already sent are not
  // undone.
  if(!this.SmtpBefehl(heloCommand.OpCcblank(null,Rexx.toRexx(HostName))))
    return false;
  if(!this.SmtpBefehl(Rexx.toRexx("MAIL FROM:").OpCcblank(null,Absender)))
    return false;
  // Each recipient of the list (separated by commas or blanks) gets an RCPT TO command of its own.
  Rexx Empfaenger=Empfaenger_csl.translate(new Rexx(' '),new Rexx(','));
  for(Rexx i=new Rexx(1);!i.OpGt(null,Empfaenger.words());i=i.OpAdd(null,new Rexx(1)))
    if(!this.SmtpBefehl(rcptToPrefix.OpCcblank(null,Empfaenger.word(i))))
      return false;
  if(!this.SmtpBefehl(Rexx.toRexx("DATA")))
    return false;
  Rexx Epaket=this.machePaket(Absender,Empfaenger_csl,Subjekt,Nachricht);
  // The packet ends with a line holding a single dot, which marks the end of DATA for the server.
  // The reply to it is read by this same SmtpBefehl call.
  if(!this.SmtpBefehl(Epaket))
    return false;

  return true;
  } /*Senden */

public void Close(){
  // QUIT is written through the streams from Open, if Open made them, before the socket and
  // streams are closed. Close errors are swallowed.
  this.SmtpBefehl(Rexx.toRexx("QUIT"));
  try{
    if (this.sock != null) 
      this.sock.close();
    if(this.datain != null)
      this.datain.close();
    if(this.dataout != null)
      this.dataout.close();
  } /* try */
  catch(IOException e){}
  } /* close */

/**
 * Appends CRLF to the command and writes it with writeBytes, which sends the low byte of each
 * character. It then reads one reply line and parses it into words, taking the first word as the
 * reply code, and returns true for a positive reply (2xx, or 3xx such as 354 after DATA). On an
 * IOException it prints the last reply line read and returns false; without a connection from
 * Open it returns false.
 */
public boolean SmtpBefehl(Rexx Befehl){
  Rexx[]Wort = null;
  Rexx Zeile = null,Code;
  if(this.debug)RexxIO.Say(sendPrefix.OpCcblank(null,Befehl));
  if(this.dataout==null) return false;
  try{
    this.dataout.writeBytes(Befehl.OpCc(null,crlf).toString());	
    Zeile=Rexx.toRexx(this.datain.readLine());
    Wort=new Rexx[2];
    RexxParse.parse(Zeile,parseTemplate,Wort);
    Code=Wort[0];
    if(this.debug) RexxIO.Say(replyPrefix.OpCcblank(null,Zeile));
  }/*try*/
  catch(IOException e){
    RexxIO.Say(Zeile);
    return false;
  }/*catch*/
  if(Code.OpLt(null,new Rexx(400)))
    return true;
  return false;
  }/*SmtpBefehl*/


/**
 * Builds the From, To, Date, Reply-To, X-Mailer and Subject headers, a blank line, the body, and
 * the closing dot line; a body line that starts with a dot gets a second one. OpCcblank inserts a blank between pieces, so each header value also has a
 * blank before its CRLF. The date is the current time formatted in GMT as day name, day, month
 * name, year and time, followed by GMT.
 */
public Rexx machePaket(Rexx Absender,Rexx EmpfaengerCsl,Rexx Subjekt,Rexx Nachricht){
  long jetzt=System.currentTimeMillis();
  Rexx SendDate=Rexx.toRexx(InetFormat.format(new Date(jetzt))).OpCcblank(null,gmtZone);
  Rexx RetVal=fromHeader.OpCcblank(null,Absender).OpCcblank(null,crlf)
    .OpCc(null,toHeader).OpCcblank(null,EmpfaengerCsl).OpCcblank(null,crlf)
    .OpCc(null,dateHeader).OpCcblank(null,SendDate).OpCcblank(null,crlf)
    .OpCc(null,Rexx.toRexx("Reply-To:")).OpCcblank(null,Absender).OpCcblank(null,crlf)
    .OpCc(null,Rexx.toRexx("X-Mailer:")).OpCcblank(null,Agent).OpCcblank(null,crlf)
    .OpCc(null,subjectHeader).OpCcblank(null,Subjekt).OpCcblank(null,crlf)
    .OpCc(null,crlf)
    .OpCc(null,(Nachricht.left(new Rexx(1)).OpEqS(null,dotTerminator)?dotTerminator:Rexx.toRexx("")))
    .OpCc(null,Nachricht.changestr(crlf.OpCc(null,dotTerminator),crlf.OpCc(null,dotTerminator).OpCc(null,dotTerminator))).OpCc(null,crlf)
    .OpCc(null,dotTerminator).OpCc(null,crlf);
  return RetVal;
  } /* machePaket */
}
