package remo;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Vector;

import netrexx.lang.Rexx;
import netrexx.lang.RexxIO;
import netrexx.lang.RexxParse;

/**

Klasse fuer elementare FTP Aufgaben

*/
public class FtpModule {
private static final Rexx ZERO=new Rexx(0);
private static final Rexx CAUSE_LABEL=Rexx.toRexx("Cause:");
/**Parse-Template fuer die Antwortzeilen des Servers*/
private static final char []RESPONSE_TEMPLATE={'\u0001','\n','\u0002',0,'\u0001',0};
private static final Rexx USER_COMMAND=Rexx.toRexx("USER");
private static final Rexx PASS_COMMAND=Rexx.toRexx("PASS");
private static final Rexx PORT_COMMAND=Rexx.toRexx("PORT");
private static final Rexx PORT_DIVISOR=new Rexx(256);
private static final Rexx COMMA=new Rexx(',');
private static final Rexx ASCII_TYPE=Rexx.toRexx("ASCII");
private static final Rexx EMPTY=Rexx.toRexx("");
private static final Rexx CWD_COMMAND=Rexx.toRexx("CWD");
private static final Rexx DEBUG_LEVEL_VERBOSE=new Rexx(2);
private static final Rexx STORED_PREFIX=Rexx.toRexx("stored:");
private static final Rexx STOR_COMMAND=Rexx.toRexx("STOR");
private static final Rexx DEBUG_LEVEL_TRACE=new Rexx(3);
private static final Rexx ERR_PREFIX=Rexx.toRexx("ERR ");

protected Rexx Host;
protected static final Rexx crlf=Rexx.toRexx("\r\n");
protected static final Rexx FTP_CONTROL_PORT=new Rexx(21);
/**Konstante fuer positive Vorabantwort*/
protected static final Rexx POSITIVE_PRELIMINARY_REPLY=new Rexx(1);
/**Konstante fuer positive Endantwort*/
protected static final Rexx POSITIVE_COMPLETION_REPLY=new Rexx(2);
/**Konstante fuer positive Zwischenantwort*/
protected static final Rexx POSITIVE_INTERMEDIATE_REPLY=new Rexx(3);
/**Konstante fuer negative temporaere Antwort*/
protected static final Rexx TRANSIENT_NEGATIVE_REPLY=new Rexx(4);
/**Konstante fuer negative permanente Antwort*/
protected static final Rexx PERMANENT_NEGATIVE_REPLY=new Rexx(5);
/**Konstante fuer Zustand: Idle(Ready)*/
protected static final Rexx IDLE=new Rexx(1);
protected static final Rexx CONNECTED=new Rexx(2);
private Rexx State=FtpModule.IDLE;
private Rexx debug=FtpModule.ZERO;
private URLParse urlParse;
/**Default: Aus*/
private boolean RESTARTmode=false;
private Socket controlSocket=null;
private BufferedReader controlInputStream=null;
private DataOutputStream controlOutputStream=null;

public FtpModule(Rexx arg_debug,URLParse arg_urlParse){
 if(arg_debug.OpEq(null,FtpModule.ZERO))
  debug=FtpModule.ZERO;
 else
  debug=arg_debug;
 urlParse=arg_urlParse;
}

/**
 * Oeffnet Verbindung zum FTP-Server
 * @return		TRUE = Erfolg, FALSE = Fehler
 */
public boolean connect(){

 if(State.OpEqS(null,FtpModule.CONNECTED))
  disconnect();
 try{
  controlSocket=new Socket(Rexx.toString(Host),FtpModule.FTP_CONTROL_PORT.toint());
  controlInputStream=new BufferedReader(new InputStreamReader(controlSocket.getInputStream()));
  controlOutputStream=new DataOutputStream(controlSocket.getOutputStream());
  State=FtpModule.CONNECTED;
 }
 
 catch(UnknownHostException e){
  urlParse.Log.out(Rexx.toRexx("ERR don't know about host:").OpCcblank(null,Host));
  return false;
 }
 
 catch(IOException e){
  RexxIO.Say(Rexx.toRexx("ERR Couldn't get I/O for the connection to:").OpCcblank(null,Host));
  RexxIO.Say(FtpModule.CAUSE_LABEL.OpCcblank(null,new Rexx(String.valueOf(e))));
  return false;
 }
 if(checkResponse().OpEqS(null,FtpModule.POSITIVE_COMPLETION_REPLY))
  return true;
 return false;
 }

/**
 * bearbeitet die Antwort des FTP-Servers
 * @return		die vom Server erhaltene Antwortnummer
 */
public Rexx checkResponse(){

 Rexx code;
 try{
  // Zeilen lesen, bis eine mit numerischem Antwortcode beginnt
  do{
   String reply=controlInputStream.readLine();
   if(reply==null) throw new IOException("control connection closed");
   Rexx line=Rexx.toRexx(reply);
   urlParse.Log.out(line,2);
   Rexx[] words=new Rexx[2];
   RexxParse.parse(line,FtpModule.RESPONSE_TEMPLATE,words);
   code=words[0];
  }while(!code.datatype(Rexx.toRexx("Whole")).toboolean());
 }
 
 catch(IOException e){
  urlParse.Log.out(Rexx.toRexx("ERR Error getting response from controlport!"),2);
  return FtpModule.ZERO;
 }
 // nur die erste Ziffer (Antwortklasse) zurueckgeben
 return code.left(new Rexx(1));
 }

/**
 * Loggt sich mit Passwort auf dem Server ein.
 * @return		TRUE = Erfolg, FALSE = Fehler
 */
public boolean login(Rexx pUser,Rexx pPass){

 try{
  if(State.OpEqS(null,FtpModule.CONNECTED)){
   Rexx command=FtpModule.USER_COMMAND.OpCcblank(null,pUser);
   urlParse.Log.out(command,2);
   controlOutputStream.writeBytes(Rexx.toString(command.OpCc(null,FtpModule.crlf)));
   Rexx reply=checkResponse();
   if(reply.OpEqS(null,FtpModule.POSITIVE_COMPLETION_REPLY)){
    State=FtpModule.CONNECTED;
    return true;
    }
   if(reply.OpEqS(null,FtpModule.POSITIVE_INTERMEDIATE_REPLY)){
    command=FtpModule.PASS_COMMAND.OpCcblank(null,pPass);
    urlParse.Log.out(command,3);
    controlOutputStream.writeBytes(Rexx.toString(command.OpCc(null,FtpModule.crlf)));
    if(checkResponse().OpEqS(null,FtpModule.POSITIVE_COMPLETION_REPLY)){
     State=FtpModule.CONNECTED;
     return true;
     }
    }
   }
 }
 
 catch(IOException e){
  RexxIO.Say("Error login");
  }
 return false;
 }

/**
 * Teilt dem Server den Port fuer die Datenverbindung mit (PORT-Kommando)
 * @param socket
 */
public void setPort(ServerSocket socket){

 try{
  if(!State.OpEqS(null,FtpModule.CONNECTED))
   return;
  
  Rexx command=FtpModule.PORT_COMMAND.OpCcblank(null,calcPortCmdParameter(socket));
  urlParse.Log.out(command,3);
  controlOutputStream.writeBytes(Rexx.toString(command.OpCc(null,FtpModule.crlf)));
  checkResponse();
 }
 
 catch(IOException e){
  urlParse.Log.out(Rexx.toRexx("Error setPort"));
  }
}

/**
 * Berechnet den Parameter des PORT-Kommandos aus lokaler Adresse und Port
 * @param socket
 */
public Rexx calcPortCmdParameter(ServerSocket socket){

 int localPort=socket.getLocalPort();
 InetAddress localHost;
 try{
  localHost=InetAddress.getLocalHost();
 }catch(UnknownHostException e){
  urlParse.Log.out(Rexx.toRexx("can't get local host address"));
  return Rexx.toRexx("");
  }
 Rexx address=Rexx.toRexx(localHost.getHostAddress());
 // 1. Hoechste 8 Bit von Port, 2. Niedrigste 8 Bit von Port
 Rexx portHigh=new Rexx(localPort).OpDivI(null,FtpModule.PORT_DIVISOR);
 Rexx portLow=new Rexx(localPort).OpRem(null,FtpModule.PORT_DIVISOR);
 return address.translate(new Rexx(','),new Rexx('.')).OpCc(null,FtpModule.COMMA).OpCc(null,portHigh).OpCc(null,FtpModule.COMMA).OpCc(null,portLow);
 }

/**
 * setzt den Uebertragungstyp (ASCII oder binaer)
 * @param type		Uebertragungstyp
 */
public void setType(Rexx type){

 Rexx command;
 try{
  if(!State.OpEqS(null,FtpModule.CONNECTED))
   return;
  
  if(type.OpEq(null,FtpModule.ASCII_TYPE)){
   command=Rexx.toRexx("TYPE A");
   }
  else{
   command=Rexx.toRexx("TYPE I");
   }
  urlParse.Log.out(command,3);
  controlOutputStream.writeBytes(Rexx.toString(command.OpCc(null,FtpModule.crlf)));
  checkResponse();
 }
 
 catch(IOException e){
  RexxIO.Say("Error setType");
  }
 }

/**
 * wechelt das Verzeichnis auf dem Server
 * @param dir		Verzeichnisname
 */
public void ChangeDir(Rexx dir){

 if(dir.OpEq(null,FtpModule.EMPTY))
  return;
 try{
  if(!State.OpEqS(null,FtpModule.CONNECTED))
   return;
  
  Rexx command=FtpModule.CWD_COMMAND.OpCcblank(null,dir);
  urlParse.Log.out(command,2);
  controlOutputStream.writeBytes(Rexx.toString(command.OpCc(null,FtpModule.crlf)));
  checkResponse();
 }
 
 catch(IOException e){
  RexxIO.Say(Rexx.toRexx("Error IO ChangeDir").OpCcblank(null,dir));
  }
 }

/**
 * trennt Verbindung zum FTP-Server
 * @return		true= Erfolg ,false= Fehler
 */
public boolean disconnect(){

 if(controlSocket!=null&&controlOutputStream!=null&&controlInputStream!=null)
  try{
  Rexx command=Rexx.toRexx("QUIT");
  urlParse.Log.out(command,2);
  controlOutputStream.writeBytes(Rexx.toString(command.OpCc(null,FtpModule.crlf)));
  controlOutputStream.close();
  controlInputStream.close();
  controlSocket.close();
  State=FtpModule.IDLE;
  }
 
 catch(IOException e){
  urlParse.Log.out(Rexx.toRexx("ERR I/O failed while closing connection!"));
  return false;
  }
 return true;
 }

/**
 * liest Inhalt des Verzeichnisses vom Server
 * @return		Verzeichnisinhalt
 */
public Vector getDirContent(){

 Rexx command;
 Rexx result;
 Vector content=null;
 command=Rexx.toRexx("LIST");
 try{
  ServerSocket servso=new ServerSocket(0);
  if(debug.OpGtEq(null,FtpModule.DEBUG_LEVEL_VERBOSE))
   RexxIO.Say(Rexx.toRexx("gewählte servso=").OpCc(null,new Rexx(String.valueOf(servso))));
  setPort(servso);
  urlParse.Log.out(command,2);
  controlOutputStream.writeBytes(Rexx.toString(command.OpCc(null,FtpModule.crlf)));
  if(checkResponse().OpEqS(null,FtpModule.POSITIVE_PRELIMINARY_REPLY)){
   Socket datasock=servso.accept();
   InputStream data_in=datasock.getInputStream();
   BufferedReader datainstr=new BufferedReader(new InputStreamReader(data_in));
   content=new Vector();
   String dataline;
   while((dataline=datainstr.readLine())!=null)
    content.addElement(Rexx.toRexx(dataline));
   result=checkResponse();
   urlParse.Log.out(Rexx.toRexx("\nResult=").OpCc(null,result),2);
   datainstr.close();
   datasock.close();
   }
  servso.close();
  }
 
 catch(IOException e){
  RexxIO.Say(Rexx.toRexx("ERR getDirContent").OpCcblank(null,Rexx.toRexx(e.toString())));
  }
 return content;
 }

/**
 * holt eine Datei binaer vom Server; eine vorhandene lokale Datei wird per REST fortgesetzt
 * @param MyCommand		Kommando zum Abholen der Datei
 * @param FileName		lokaler Dateiname
 * @param lm		Zeitstempel der entfernten Datei
 * @param BisByte		Abbruch nach so vielen Bytes (0 = kein Abbruch)
 * @return		'*' = Erfolg, '#' = abgebrochen, '?' = Fehler
 */
public Rexx StoreBin(Rexx MyCommand,Rexx FileName,long lm,Rexx BisByte){

 Rexx origCommand=MyCommand;
 long lastModified;
 int bytesRead;
 int received;
 /* Wird signalisiert, wenn Abbruch gewünscht */
 int interrupted=0;
 Rexx Result;
 File DataFile=new File(Rexx.toString(FileName));
 if(DataFile.exists()){
  lastModified=DataFile.lastModified();
  long fileLength=DataFile.length();
  MyCommand=Rexx.toRexx("REST ".concat(String.valueOf(fileLength)));
  RESTARTmode=true;
  }
 else{
  lastModified=0;
  RESTARTmode=false;
  }
 String oldDate=Lager.DatumsFormat.format(new Date(lastModified));
 String newDate=Lager.DatumsFormat.format(new Date(lm));
 String info="(Int="+String.valueOf(lm)+"/"+String.valueOf(lastModified)+" "+newDate+"/"+oldDate+")";
 urlParse.Log.out(Rexx.toRexx("FTP StoreBin(): ".concat(info)),3);
 try{
  ServerSocket servso=new ServerSocket(0);
  setPort(servso);
  urlParse.Log.out(MyCommand,2);
  controlOutputStream.writeBytes(Rexx.toString(MyCommand.OpCc(null,FtpModule.crlf)));
  Result=checkResponse();
  // REST abgelehnt: Datei komplett neu holen
  if(Result.OpEqS(null,FtpModule.PERMANENT_NEGATIVE_REPLY)){
   RESTARTmode=false;
   urlParse.Log.out(origCommand,2);
   controlOutputStream.writeBytes(Rexx.toString(origCommand.OpCc(null,FtpModule.crlf)));
   Result=checkResponse();
  }
  // REST angenommen: eigentliches Kommando senden
  if(Result.OpEqS(null,FtpModule.POSITIVE_INTERMEDIATE_REPLY)){
   RESTARTmode=true;
   urlParse.Log.out(origCommand,2);
   controlOutputStream.writeBytes(Rexx.toString(origCommand.OpCc(null,FtpModule.crlf)));
   Result=checkResponse();
  }
  if(Result.OpEqS(null,FtpModule.POSITIVE_PRELIMINARY_REPLY)){
   RandomAccessFile fi=new RandomAccessFile(DataFile,"rw");
   if(!RESTARTmode) fi.setLength(0);   // fetched anew: nothing of the old file stays
   Socket datasock=servso.accept();
   InputStream data_in=datasock.getInputStream();
   DataInputStream datainstr=new DataInputStream(data_in);
   int buffcount=4096;
   received=0;
   byte []buffer=new byte[buffcount];
   bytesRead=datainstr.read(buffer);
   while(bytesRead>=0){
    if(RESTARTmode){
     fi.seek(fi.length());
     }
    fi.write(buffer,0,bytesRead);
    received+=bytesRead;
    if(BisByte.OpGt(null,FtpModule.ZERO)&new Rexx(received).OpGt(null,BisByte)){
     interrupted=1;
     fi.close();
     urlParse.Log.out(Rexx.toRexx("Interrupted after").OpCcblank(null,BisByte).OpCcblank(null,FtpModule.STORED_PREFIX).OpCcblank(null,new Rexx(DataFile.length())),2);
     break;
     }
    bytesRead=datainstr.read(buffer);
   }
   if(interrupted==0){
    Result=checkResponse();
    urlParse.Log.out(Rexx.toRexx("\nResult=").OpCc(null,Result),3);
    }
   datainstr.close();
   datasock.close();
   if(interrupted!=0)
    checkResponse();   // the reply that ends the cut transfer
   if(fi!=null)
    fi.close();
   }
  servso.close();
  }
 
 catch(IOException e){
  RexxIO.Say("ERR ".concat(e.toString()));
  return new Rexx('?');
  }
 
 if(interrupted!=0)
  return new Rexx('#');
 if(Result.OpEqS(null,FtpModule.PERMANENT_NEGATIVE_REPLY))
  return new Rexx('?');
  else
  return new Rexx('*');
 }

/**
 * kodiert in einen Strom um und überträgt Datei zum Server
 * @param fname		lokaler Dateiname
 * @param remname		Name in der Remote-Session
 * @return     true=Erfolg ,false= Fehler
 */
public boolean sendFile(Rexx fname,Rexx remname){

 int bytesRead=0;
 ServerSocket servso=null;
 Rexx Result;
 if(State.OpNotEq(null,FtpModule.CONNECTED)){
  urlParse.Log.out(Rexx.toRexx("ERR Not connected, unable to send file!"),2);
  return false;
  }
try{
 servso=new ServerSocket(0);
}catch(IOException e){
 urlParse.Log.out(Rexx.toRexx("ERR Could not get port for listening:").OpCcblank(null,new Rexx(String.valueOf(e))));
 return false;
 }
 try{
  setType(Rexx.toRexx("BINARY"));
  setPort(servso);
  Rexx command=FtpModule.STOR_COMMAND.OpCcblank(null,remname);
  
  urlParse.Log.out(command,2);
  controlOutputStream.writeBytes(Rexx.toString(command.OpCc(null,FtpModule.crlf)));
  Result=checkResponse();
 }
 
 catch(IOException e){
 urlParse.Log.out(Rexx.toRexx("Error IOException"));
 return false;
 }
 if(Result.OpEqS(null,FtpModule.POSITIVE_PRELIMINARY_REPLY)){
  Socket datasock;
  try{
   datasock=servso.accept();
  }
  
  catch(IOException e){
   urlParse.Log.out(Rexx.toRexx("ERR Accept failed:").OpCcblank(null,new Rexx(servso.getLocalPort())).OpCcblank(null,FtpModule.COMMA).OpCcblank(null,new Rexx(String.valueOf(e))));
   return false;
   }
  try{
   OutputStream data_out=datasock.getOutputStream();
   byte []buffer=new byte[1024];
   RandomAccessFile fi=new RandomAccessFile(Rexx.toString(fname.OpCc(null,remname)),"r");
   while(true){
    if(debug.OpGtEq(null,FtpModule.DEBUG_LEVEL_TRACE))
     RexxIO.Say("*\000");
    bytesRead=fi.read(buffer);
    if(new Rexx(bytesRead).OpLt(null,FtpModule.ZERO))
     break;
    data_out.write(buffer,0,bytesRead);
   }
   fi.close();
   data_out.close();
   datasock.close();
   servso.close();
   Result=checkResponse();
  }
  
  catch(IOException e){
   urlParse.Log.out(FtpModule.ERR_PREFIX.OpCcblank(null,Rexx.toRexx(e.toString())));
   return false;
   }
  if(Result.OpEqS(null,FtpModule.POSITIVE_COMPLETION_REPLY))
   return true;
  return false;
  }
 else{
  urlParse.Log.out(Rexx.toRexx("ERR while trying to send file."),2);
  try{
   servso.close();
   return false;
   }
  
  catch(IOException e){
   urlParse.Log.out(Rexx.toRexx("ERR closing server socket."));
   return false;
   }
  }
 }
}
