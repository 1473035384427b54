package remo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Vector;

import netrexx.lang.BadArgumentException;
import netrexx.lang.Rexx;
import netrexx.lang.RexxIO;
import netrexx.lang.RexxParse;

public class NNTP{ // Artikel laden
private static final Rexx ZERO=new Rexx(0);
private static final Rexx ONE=new Rexx(1);
private static final Rexx TWO=new Rexx(2);
private static final Rexx THREE=new Rexx(3);
private static final Rexx EMPTY=new Rexx("");
private static final Rexx SLASH=new Rexx("/");
private static final Rexx DOT=new Rexx(".");
private static final Rexx COLON=new Rexx(":");
private static final Rexx QUOTE=new Rexx("\"");
private static final Rexx GROUP=new Rexx("GROUP");
private static final Rexx ARTICLE=new Rexx("ARTICLE");
private static final Rexx ALL=new Rexx("alles");
private static final Rexx QUOTED=new Rexx("quoted-printable");
private static final Rexx ACHT_BIT=new Rexx("8BIT");
private static final Rexx SEND_ARROW=new Rexx("==>");
private static final Rexx RECV_ARROW=new Rexx("\t<==");
private static final Rexx GREETING_ARROW=new Rexx("\t===>");
private static final Rexx NUMMER_AUF=new Rexx("(#");
private static final Rexx NUMMER_ZU=new Rexx(")");
private static final Rexx ANCHOR_OPEN=new Rexx("<a href=");
private static final Rexx ANCHOR_CLOSE=new Rexx("</a>");
private static final Rexx PIPE=new Rexx("|");
private static final Rexx BR=new Rexx("<br>");

// Parse-Schablonen fuer RexxParse
private static final char[] STATUS_MUSTER={'\u0002','\u0001',',','\n','\u0001','\u0000','\u0001','\n','\u0005','\u0001','\u0002','\u0003','\u0004','\u0000','\u0000'};
private static final char[] WORT_MUSTER={'\u0001','\n','\u0002','\u0000','\u0001','\u0000'};
private static final char[] CHARSET_MUSTER={'\u0002','\b','C','H','A','R','S','E','T','=','\n','\u0001','\u0000','\u0001','\n','\u0001','\u0001','\u0000'};
private static final char[] LIST_MUSTER={'\u0002','\u0001',',','\n','\u0001','\u0000','\u0001','\n','\u0002','\u0001','\u0002','\u0000'};

protected static final Rexx crlf=new Rexx("\r\n");
protected static final byte cr='\r';
protected static final byte lf='\n';

protected static final Rexx HeaderListe=new Rexx("from subject date reply-to content-transfer-encoding content-type");
protected static final Rexx NNTP_Port=new Rexx(119);
protected Rexx SpeicherVerz=new Rexx("");
protected Volltext VTS;
protected Rexx From=new Rexx("");
protected Rexx Subject=new Rexx("");
protected Rexx CT=new Rexx("");
protected Rexx charset=new Rexx("");
protected Rexx encoding=new Rexx("");
protected Rexx Date=new Rexx("");
protected Rexx Organization=new Rexx("");
protected Vector Body;

protected Socket sock;
protected DataOutputStream dataout;
protected BufferedReader datain;
protected Rexx SlowPage=new Rexx(100);
protected Rexx debug=ZERO;
protected Rexx ThreadID=ZERO;
private boolean imQuit=false;





public NNTP(Rexx SVZ,Volltext VT,Rexx TID){
      SpeicherVerz=SVZ;
      VTS=VT;
      ThreadID=TID;
      SlowPage=Lager.Block.getnode(ThreadID).leaf.getnode(new Rexx("SlowPage")).leaf;
      debug=Lager.Block.getnode(ThreadID).leaf.getnode(new Rexx("Debug")).leaf;
      }


public boolean Open(Rexx Newshost){
InputStream is;
Rexx zeile=null;
         try{
sock=new Socket(InetAddress.getByName(Rexx.toString(Newshost) ),NNTP_Port.toint());
// verbinden
if(debug.OpGt(null,ONE)) RexxIO.Say(new Rexx("opening news socket").OpCcblank(null,NNTP_Port));
dataout=new  DataOutputStream(sock.getOutputStream() ); is=sock.getInputStream();
encoding=new Rexx("8859_1");
datain=new BufferedReader(new InputStreamReader(is,encoding.toString() ));
            if(debug.OpGt(null,ONE)) RexxIO.Say("Socket open"); zeile=Rexx.toRexx(datain.readLine()); // Willkommen lesen
            if(debug.OpGt(null,ONE)) RexxIO.Say(GREETING_ARROW.OpCcblank(null,zeile));
        return true;
                }
                          catch(UnknownHostException e){RexxIO.Say(new Rexx("Unknown Newshost:").OpCcblank(null,Newshost));return false;}
                          catch(UnsupportedEncodingException  e){RexxIO.Say(new Rexx("Unknown Encoding").OpCcblank(null,encoding));return false;}
                          catch(IOException e){RexxIO.Say("Error Open News I/O");return false;}
            } // Open


public Rexx GruppeSpeichern(Rexx NewsGroup){ // Nur freigeschaltete (auf hiesigem News-Server verfuegbare)
//NewsGroups werden vom Programm gefunden
Rexx[] teile=null;
Rexx antwort=null;
Rexx Statuszeile=null;
Rexx CODE=null;
Rexx ANTWORTL=null;
Rexx ErsteA=null;
Rexx Letzte=null;
Rexx Ausgabedatei=null;
Rexx Zaehler=null;
Rexx zeile=null;
PrintWriter TOC_Datei=null;
Statuszeile=NntpBefehl(GROUP.OpCcblank(null,NewsGroup),new Rexx("status"))[0];
teile=new Rexx[5];
RexxParse.parse(Statuszeile,STATUS_MUSTER,teile);
CODE=teile[1];
ANTWORTL=teile[2];
ErsteA=teile[3];
Letzte=teile[4];// "Zeilen , CODE Anzahl Von Bis"
if(debug.OpGt(null,ONE)){
                RexxIO.Say(new Rexx("\n Return CODE was").OpCcblank(null,CODE));
                RexxIO.Say(ANTWORTL.OpCcblank(null,new Rexx("Articles numbered from")).OpCcblank(null,ErsteA).OpCcblank(null,new Rexx("to")).OpCcblank(null,Letzte));RexxIO.Say("");}
        if(CODE.OpLt(null,new Rexx(200))|CODE.OpGt(null,new Rexx(300))){
                if(debug.OpGtEq(null,ONE)){
                          RexxIO.Say(new Rexx("ERROR NewsGroup:").OpCcblank(null,NewsGroup));
                          RexxIO.Say((new Rexx("CODE:")).OpCcblank(null,Statuszeile));}
                      return ZERO;}
        Ausgabedatei=new Rexx("_TOC.html");
        Zaehler=ONE;
      try{TOC_Datei=new PrintWriter(new BufferedWriter(new FileWriter(SpeicherVerz.OpCc(null,SLASH).OpCc(null,Ausgabedatei).toString() ) ) );
          zeile=(new Rexx("<html><head><title>Content of:")).OpCcblank(null,NewsGroup);
          zeile=zeile.OpCcblank(null,new Rexx("</title></head>"));
          zeile=zeile.OpCcblank(null,new Rexx("<BODY BGCOLOR=white TEXT=black LINK=blue ALINK=cyan VLINK=red>"));
          TOC_Datei.println(zeile);
          Rexx Letzte2=null;
          Letzte2=Letzte;
          for(Letzte=ErsteA.OpAdd(null,ZERO);Letzte.OpLtEq(null,Letzte2);Letzte=Letzte.OpAdd(null,ONE)){
                    antwort=ARTICLE.OpCcblank(null,Letzte).OpCc(null,crlf);
                    dataout.writeBytes(antwort.toString());
                    if(debug.OpGt(null,ONE)){
                                  RexxIO.Say(SEND_ARROW.OpCcblank(null,ARTICLE).OpCcblank(null,Letzte).OpCcblank(null,NUMMER_AUF).OpCc(null,Zaehler).OpCc(null,NUMMER_ZU));}
                    antwort=Rexx.toRexx(datain.readLine());
                    teile=new Rexx[2];
                      RexxParse.parse(antwort,WORT_MUSTER,teile);
                      CODE=teile[0];
                    if(debug.OpGt(null,ONE)) RexxIO.Say(RECV_ARROW.OpCcblank(null,antwort));
// Status erstellen
      Lager.Block.getnode(ThreadID).leaf.getnode(new Rexx("Fortschritt")).leaf=ErsteA.OpCc(null,SLASH).OpCc(null,Letzte2).OpCcblank(null,Letzte);
                    if(CODE.OpGt(null,new Rexx(500))) {TOC_Datei.close(); return Zaehler;}
                    if(! CODE.OpGt(null,new Rexx(400))) {
                    Artikel(Zaehler,NewsGroup);
                    
                    // Test auf Joker-Feld
                     if ( VTS.SuchKette.OpNotEq(null,EMPTY) ) { VTS.Prüfung();
                              if ( VTS.gefunden ){
                                 TOC_Datei.println(ANCHOR_OPEN.OpCc(null,Zaehler.format(new Rexx(4)).translate(new Rexx("0"),new Rexx(" "))).OpCc(null,new Rexx(".html target=MASTER>")).OpCc(null,Zaehler.format(new Rexx(4)).translate(new Rexx("0"),new Rexx(" "))).OpCc(null,ANCHOR_CLOSE).OpCcblank(null,htmlText(Subject)).OpCcblank(null,PIPE).OpCcblank(null,htmlText(From)).OpCc(null,BR));
                                    HTMLSpeichern(Zaehler,NewsGroup); // HTML Datei
                      Zaehler=Zaehler.OpAdd(null,ONE);
                                  } // IF Gefunden
                     VTS.gefunden=false;
                     Rexx Grenze=VTS.TKAnzahl;
                     for (Rexx i=ONE;!i.OpGt(null,Grenze);i=i.OpAdd(null,ONE)){
                        VTS.altErg[i.toint()]=false;
                     }
                   }
                   
                   else { // ""=VTS.SuchKette
                      TOC_Datei.println(ANCHOR_OPEN.OpCc(null,Zaehler.format(new Rexx(4)).translate(new Rexx("0"),new Rexx(" "))).OpCc(null,new Rexx(".html target=MASTER>")).OpCc(null,Zaehler.format(new Rexx(4)).translate(new Rexx("0"),new Rexx(" "))).OpCc(null,ANCHOR_CLOSE).OpCcblank(null,htmlText(Subject)).OpCcblank(null,PIPE).OpCcblank(null,htmlText(From)).OpCcblank(null,PIPE).OpCcblank(null,htmlText(Date)).OpCc(null,BR));
                       HTMLSpeichern(Zaehler,NewsGroup); // HTML Datei
                      Zaehler=Zaehler.OpAdd(null,ONE);
                         } // IF =""
                      
                      
                    } // if else 400
            } // for
             zeile=new Rexx("</body></html>");TOC_Datei.println(zeile);
             TOC_Datei.close();
  }
           catch(IOException e){if(TOC_Datei!=null) TOC_Datei.close(); RexxIO.Say(new Rexx("IOException with Newsgroup").OpCcblank(null,Letzte).OpCcblank(null,NUMMER_AUF).OpCc(null,Zaehler).OpCc(null,NUMMER_ZU));}
        return Zaehler.OpSub(null,ONE);
        } // Gruppe speichern


private static Rexx htmlText(Rexx text){
   if(text==null) return text;
   String s=text.toString();
   StringBuilder sb=new StringBuilder(s.length());
   for(int k=0;k<s.length();k++){
      char c=s.charAt(k);
      if(c=='&') sb.append("&amp;");
      else if(c=='<') sb.append("&lt;");
      else if(c=='>') sb.append("&gt;");
      else if(c=='"') sb.append("&quot;");
      else sb.append(c);
   }
   return new Rexx(sb.toString());
}

public Rexx QuotedPrintable(Rexx Zeile){
Rexx hex=null;
Rexx ENDE=null;
Rexx START=null;
Rexx NEU=new Rexx("");

   if((START=Zeile.pos(new Rexx("=")) ).OpEq(null,ZERO)) return Zeile;
       
        if(START.OpGt(null,Zeile.length().OpSub(null,TWO))) return Zeile; // nach = nicht mehr genug Zeichen bis Zeilenende
    try{{ hex=(Zeile.substr(START.OpAdd(null,ONE),TWO ) ).x2c();
        ENDE=Zeile.substr(START.OpAdd(null,THREE) );
        START=Zeile.left(START.OpSub(null,ONE) );
        NEU=START.OpCc(null,hex);
      }
      }catch(BadArgumentException e){

        ENDE=Zeile.substr(START.OpAdd(null,ONE) );
        START=Zeile.left(START);
        NEU=START;
   }
           return NEU.OpCc(null,QuotedPrintable(ENDE));
} // QuotedPrintable

public void parseHeader(Rexx zeile){
Rexx Feld=null;
Rexx Wert=null;
Rexx[] teile=null;

      teile=new Rexx[2];
      RexxParse.parse(zeile,WORT_MUSTER,teile);
      Feld=teile[0];
      Wert=teile[1];
      if(Feld.right(ONE) .OpNotEq(null,COLON)) return;
      Feld=Feld.substr(ONE,Feld.length().OpSub(null,ONE) );
  if(Feld.OpEq(null,new Rexx("From"))) From=QuotedPrintable(Wert.strip());
      else if(Feld.OpEq(null,new Rexx("Subject"))) Subject=QuotedPrintable(Wert.strip());
            else if(Feld.OpEq(null,new Rexx("Content-Type") ) ){CT=Wert.strip().upper();
// Zeichensatz hinter CHARSET= herausholen
                   teile=new Rexx[2];
                    RexxParse.parse(CT,CHARSET_MUSTER,teile);
                      charset=teile[1]; }else if(Feld.OpEq(null,new Rexx("Content-Transfer-Encoding") ) )encoding=Wert.strip();else if(Feld.OpEq(null,new Rexx("Date"))) Date=Wert.strip();else if(Feld.OpEq(null,new Rexx("Organization") )) Organization=Wert.strip(); 
} // ParseHeader



public boolean VerfügbareGruppen(){
// Liste der verfuegbaren Gruppen in GroupsAvailable.txt ablegen
Rexx Anzahl=null;
Rexx Antwort=null;
Rexx CODE=null;
Rexx[] Liste=null;
Rexx[] teile=null;

      Liste=NntpBefehl(new Rexx("LIST") );
      Antwort=Liste[0];
          teile=new Rexx[3];
            RexxParse.parse(Antwort,LIST_MUSTER,teile);
              Anzahl=teile[0];
              CODE=teile[1];
    if (debug.OpGt(null,ONE))  RexxIO.Say(new Rexx("\n Return CODE war").OpCcblank(null,CODE));
        if(CODE.OpLt(null,new Rexx(200))|CODE.OpGt(null,new Rexx(300))){
                if(debug.OpGt(null,ONE)) RexxIO.Say(new Rexx("ERROR Newslist CODE=").OpCcblank(null,Antwort));
                      return false;}
                      encoding= new Rexx( "8859_1");
   try { FileOutputStream fos=new FileOutputStream(SpeicherVerz.OpCc(null,new Rexx("/GroupsAvailable.txt")).toString() );

        BufferedWriter os = new BufferedWriter(new OutputStreamWriter(fos, encoding.toString() ) );
 // Anzahl zaehlt eins ueber die letzte belegte Zeile hinaus
 for(Rexx i=ONE;i.OpLt(null,Anzahl);i=i.OpAdd(null,ONE)){
        os.write ( Rexx.tochararray(Liste[i.toint()]),0,Liste[i.toint()].length().toint());
        os.newLine();
                   }
        os.close();
        return true;}
        catch (IOException ex) {
            RexxIO.Say(new Rexx("IO-Error storeing available newsgroups.").OpCcblank(null,new Rexx(String.valueOf(ex))));
            return false;}

      } // VerfügbareGruppen



public void Close(){
               // kein erneutes QUIT, wenn Close aus dem Fehlerfall des QUIT selbst kommt
               if(!imQuit){ imQuit=true;
               NntpBefehl(new Rexx("QUIT"),new Rexx("status"));
               imQuit=false; }
try{
      if(sock != null) sock.close();
      if(datain != null) datain.close();
      if(dataout != null) dataout.close();
  }
          catch(IOException e){}
      } // Close


public Rexx[] NntpBefehl(Rexx zeile){return NntpBefehl(zeile,new Rexx("alles"));
                      } // NntpBefehl

public Rexx[] NntpBefehl(Rexx zeile,Rexx modus){
int i=0;
Rexx CODE=null;
String Zeile=null;
long zeit_beginn;
long zeit_freizeit;

zeit_beginn=(new java.util.Date()).getTime();
Rexx[] ANT=new Rexx[999+1];
if(debug.OpGt(null,TWO)) RexxIO.Say(SEND_ARROW.OpCcblank(null,zeile));
try{
       dataout.writeBytes(zeile.OpCc(null,crlf).toString() );
        zeile=Rexx.toRexx(datain.readLine());
         Rexx[] teile=new Rexx[2];
              RexxParse.parse(zeile,WORT_MUSTER,teile);
             CODE=teile[0];
        if(debug.OpGt(null,TWO)) RexxIO.Say(RECV_ARROW.OpCcblank(null,zeile));
        ANT[0]=new Rexx("0 ,").OpCcblank(null,zeile);
        if(modus.OpEq(null,ALL) & CODE.OpLt(null,new Rexx(250))){ // Lies Multiline bis in Spalte 1 "." kommt
                    i=1;
                    while(true){
                    Zeile=datain.readLine();
                    if(Zeile==null) break;
                    if(new Rexx(Zeile).OpEqS(null,DOT)) break;
                    if( Zeile.equals( ".." ) ) Zeile=".";
                    if(i==ANT.length) ANT=java.util.Arrays.copyOf(ANT,2*i);
                    ANT[i]=new Rexx(Zeile);
                    i=i+1;}
  zeit_freizeit=(new java.util.Date()).getTime()-zeit_beginn;
if(new Rexx(zeit_freizeit).OpLtEq(null,SlowPage))  Thread.sleep(SlowPage.OpSub(null,new Rexx(zeit_freizeit)).tolong());
ANT[0]=new Rexx(i+" ,").OpCcblank(null,zeile);
                    }
return ANT;
}
  catch(java.lang.InterruptedException  e){ Close();
                                            ANT[0]=new Rexx("0 , 502 Socket Read Error");
                                            return ANT;
                                            }

  catch(IOException e){ Close();
                           ANT[0]=new Rexx("0 , 503 General Program Error");
                            return ANT;

                        }
  } // NntpBefehl



public void parseBody(Rexx ZEILE){
       try{if(encoding.OpEq(null,QUOTED)) {ZEILE=QuotedPrintable(ZEILE);}
    else if(encoding.OpEq(null,ACHT_BIT)&charset.OpEq(null,new Rexx("ISO-8859-1") ) ){}
            else if(encoding.OpEq(null,ACHT_BIT)&charset.OpEq(null,new Rexx("CP-850") ) ){Rexx Zielcode=new Rexx("CP850");
                                                              ZEILE=new Rexx(new String(ZEILE.toString().getBytes("8859_1"),Zielcode.toString()));
                }
            else if(encoding.OpEq(null,ACHT_BIT)&charset.OpEq(null,new Rexx("ISO-8859-X") ) ){Rexx Zielcode=new Rexx("8859_X");
        ZEILE=new Rexx(new String(ZEILE.toString().getBytes("8859_1"),Zielcode.toString()));
}
   ZEILE=htmlText(ZEILE);
   if ( VTS.SuchKette.OpNotEq(null,EMPTY) ){
        ZEILE=VTS.JokerSuche(ZEILE);
    }
    
                Body.addElement(ZEILE);
         }
           catch(UnsupportedEncodingException e){RexxIO.Say(new Rexx("Encoding Error").OpCcblank(null,new Rexx(String.valueOf(e))));}
   } // Body


public void HTMLSpeichern(Rexx ArtNo,Rexx NG){
Rexx zeile=null;
Rexx Text=null;
Rexx enc=null;

     Text=ArtNo.format(new Rexx(4)).translate(new Rexx("0"),new Rexx(" "));
        zeile=(new Rexx("<html><body bgcolor=white><title>")).OpCc(null,Text).OpCc(null,new Rexx("</title>"));
        Rexx nl=null;
        nl=(new Rexx("</body></html>"));

        Rexx Titel=htmlText(Subject);
            if ( VTS.SuchKette.OpNotEq(null,EMPTY) )
             Titel=VTS.JokerSuche(Titel);
  BufferedWriter os=null;
  try { enc=new Rexx("8859_1");
  FileOutputStream fos=new FileOutputStream(SpeicherVerz.OpCc(null,SLASH).OpCc(null,Text).OpCc(null,new Rexx(".html")).toString() );
    os = new BufferedWriter(new OutputStreamWriter(fos, enc.toString() ) );
os.write ( Rexx.tochararray(zeile),0,zeile.length().toint());os.newLine();
          zeile=new Rexx("<h3>").OpCc(null,Titel).OpCc(null,new Rexx("</h3><h3>")).OpCc(null,htmlText(From)).OpCc(null,new Rexx("</h3><h4>")).OpCc(null,htmlText(Date)).OpCc(null,new Rexx("</h4><hr>"));
 os.write ( Rexx.tochararray(zeile),0,zeile.length().toint());os.newLine();
  for(int i=0;i<=Body.size()-1;i++){
           zeile=new Rexx(String.valueOf(Body.elementAt(i))).OpCc(null,BR);
                       os.write ( Rexx.tochararray(zeile),0,zeile.length().toint());os.newLine();
         }

 os.write ( Rexx.tochararray(nl),0,nl.length().toint());os.newLine();

os.close();
            }
           catch(IOException e){try{if(os!=null)os.close();}catch(IOException e2){} RexxIO.Say(new Rexx("News Article Storage Problem with:").OpCcblank(null,QUOTE).OpCc(null,Text).OpCc(null,QUOTE));
            }
} // HTMLSPeichern


public boolean Artikel(Rexx ArtNo,Rexx NG){int i=1;
long zeit_beginn;
long zeit_freizeit;

zeit_beginn=(new java.util.Date()).getTime();
   Body = new Vector();
   From=EMPTY;Subject=EMPTY;CT=EMPTY;charset=EMPTY;encoding=EMPTY;Date=EMPTY;Organization=EMPTY; // no header kept from the article before
boolean inhead=true;
String TextZeile="init";
String Zeile=null;
  try{
  lesen:while(true){
if(i==1){i=0;
} else if(new Rexx(TextZeile).OpEqS(null,DOT)) break lesen;
TextZeile=datain.readLine();
if(TextZeile == null) break;
if(new Rexx(TextZeile).OpEqS(null,DOT)) break;
               if(TextZeile.equals("..") ) Zeile="."; else Zeile=TextZeile;
    if (inhead) {if(new Rexx(Zeile).OpEq(null,EMPTY)){ // header vollständig eingelesen
inhead=false; } else{ parseHeader(new Rexx(Zeile));
 }
            } else { parseBody(new Rexx(Zeile));
        }
        }
zeit_freizeit=(new java.util.Date()).getTime()-zeit_beginn;
   if(new Rexx(zeit_freizeit).OpLtEq(null,SlowPage))   Thread.sleep(SlowPage.OpSub(null,new Rexx(zeit_freizeit)).tolong());
    return true;
}
  catch(java.lang.InterruptedException  e){ Close();
                                            return false;
                                              }

  catch(IOException e){ Close();
                        return false;
                        }
        } // Artikel


} // class NNTP
