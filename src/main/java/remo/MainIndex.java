package remo;

import netrexx.lang.Rexx;
import netrexx.lang.RexxIO;

/***********************************************************************************************************/
/*                         SurfCompanion                                                                   */
/*	Generates a Index for a SurfCompanion directory                                  */
/*                                                                                                         */
/*                                                                                                         */
/***********************************************************************************************************/

public final class MainIndex{

private static final netrexx.lang.Rexx EMPTY = netrexx.lang.Rexx.toRexx("");
private static final netrexx.lang.Rexx SLASH = new netrexx.lang.Rexx('/');
private static final netrexx.lang.Rexx ERROR_MARK = netrexx.lang.Rexx.toRexx("Fehler");
private static final netrexx.lang.Rexx HTML_MASK = netrexx.lang.Rexx.toRexx("*.html");
private static final netrexx.lang.Rexx ONE = new netrexx.lang.Rexx(1);
private static final netrexx.lang.Rexx UNDERSCORE = new netrexx.lang.Rexx('_');
private static final char[] TOC_TEMPLATE;
private static final netrexx.lang.Rexx A_CLOSE = netrexx.lang.Rexx.toRexx("</a>");
private static final netrexx.lang.Rexx UL_OPEN = netrexx.lang.Rexx.toRexx("<ul>");
private static final netrexx.lang.Rexx THREE = new netrexx.lang.Rexx(3);
private static final char[] DB_TEMPLATE;
private static final netrexx.lang.Rexx COLON = new netrexx.lang.Rexx(':');
private static final netrexx.lang.Rexx H2_OPEN = netrexx.lang.Rexx.toRexx("<h2>");
private static final netrexx.lang.Rexx H2_CLOSE = netrexx.lang.Rexx.toRexx("</h2>");
private static final netrexx.lang.Rexx LT = new netrexx.lang.Rexx('<');
private static final netrexx.lang.Rexx ZERO = new netrexx.lang.Rexx(0);
private static final netrexx.lang.Rexx B_OPEN = netrexx.lang.Rexx.toRexx("<b>");
private static final netrexx.lang.Rexx B_CLOSE = netrexx.lang.Rexx.toRexx("</b>");
private static final netrexx.lang.Rexx TT_OPEN = netrexx.lang.Rexx.toRexx("<tt>(");
private static final netrexx.lang.Rexx TT_CLOSE = netrexx.lang.Rexx.toRexx(")</tt>");
private static final netrexx.lang.Rexx LI_OPEN = netrexx.lang.Rexx.toRexx("<li>");
private static final netrexx.lang.Rexx A_HREF = netrexx.lang.Rexx.toRexx("<a href=");
private static final netrexx.lang.Rexx GT = new netrexx.lang.Rexx('>');
private static final netrexx.lang.Rexx UL_CLOSE = netrexx.lang.Rexx.toRexx("</ul>");
private static final netrexx.lang.Rexx QUOTE = new netrexx.lang.Rexx('"');
static{
    // Parse-Vorlagen fuer RexxParse
    char[] tocTemplate = new char[15];
      tocTemplate[0]='\u0002';
      tocTemplate[1]='\u0005';
      tocTemplate[2]='.';
      tocTemplate[3]='h';
      tocTemplate[4]='t';
      tocTemplate[5]='m';
      tocTemplate[6]='l';
      tocTemplate[7]='\n';
      tocTemplate[8]='\u0001';
      tocTemplate[10]='\u0001';
      tocTemplate[11]='\n';
      tocTemplate[12]='\u0001';
      tocTemplate[13]='\u0001';
    TOC_TEMPLATE=tocTemplate;
    char[] dbTemplate = new char[12];
      dbTemplate[0]='\u0002';
      dbTemplate[1]='\u0001';
      dbTemplate[2]='#';
      dbTemplate[3]='\n';
      dbTemplate[4]='\u0002';
      dbTemplate[6]='\u0001';
      dbTemplate[7]='\u0001';
      dbTemplate[8]='\n';
      dbTemplate[9]='\u0001';
      dbTemplate[10]='\u0002';
    DB_TEMPLATE=dbTemplate;

  }

  protected String crlf=System.getProperty("line.separator");//default

//Interface
public void GenerateMainIndex (Rexx LocalDirectory,Rexx DirIndex){
	if (DirIndex.OpEq(null,EMPTY))
		DirIndex=netrexx.lang.Rexx.toRexx("_DirIndex.html");
	Rexx fn=LocalDirectory.translate(new netrexx.lang.Rexx('/'),new netrexx.lang.Rexx('\\'));
	if ((fn.right(ONE)).OpNotEq(null,SLASH)){
		fn = fn.OpCc(null,SLASH);
	}
	Rexx tStr=DBHolen(fn.OpCc(null,netrexx.lang.Rexx.toRexx("MainIndex.db")),DirIndex); // the db in the given directory
	if (tStr.OpEq(null,ERROR_MARK)){
		RexxIO.Say("Error while reading MainIndex.db");
		return;
		}
	Speichern(fn.OpCc(null,netrexx.lang.Rexx.toRexx("MainIndex.html")),tStr);
	return;
	}
//Interface
public void GenerateTOC (Rexx LocalDirectory){
	Rexx Kopf=null;
	Kopf=netrexx.lang.Rexx.toRexx("<html><head></head><body bgcolor=#000000 link=red vlink=blue>").OpCc(null,netrexx.lang.Rexx.toRexx(this.crlf));
	Rexx tStartStr=null;
	Rexx tEndStr=null;
	Rexx tTeil=null;
	Rexx erg=null;
	Rexx fn=null;
	tEndStr=netrexx.lang.Rexx.toRexx("</body></html>").OpCc(null,netrexx.lang.Rexx.toRexx(this.crlf));
	fn=LocalDirectory.translate(new netrexx.lang.Rexx('/'),new netrexx.lang.Rexx('\\'));
	if ((fn.right(ONE)).OpNotEq(null,SLASH)){
		fn = fn.OpCc(null,SLASH);
	}
	listdir lister=new listdir();
	Rexx Dirs[] =lister.find(fn.OpCc(null,HTML_MASK));
	erg=Kopf;
	for(int index=1;!(index>Dirs[0].toint());index++){
		tTeil=Dirs[index].strip();
		if (!((tTeil.left(ONE).OpEq(null,UNDERSCORE))|(tTeil.OpEq(null,Lager.Block.getnode(netrexx.lang.Rexx.toRexx("global")).leaf.getnode(netrexx.lang.Rexx.toRexx("DirIndex")).leaf)))){ //jetzt kein Index
			Rexx teile[]={null,null};
			netrexx.lang.RexxParse.parse(tTeil,TOC_TEMPLATE,teile);
			tStartStr=teile[0];
			erg=erg.OpCc(null,netrexx.lang.Rexx.toRexx("<a href=\"").OpCc(null,tTeil).OpCc(null,netrexx.lang.Rexx.toRexx("\" target=MASTER >")).OpCc(null,tStartStr).OpCc(null,A_CLOSE).OpCc(null,netrexx.lang.Rexx.toRexx(this.crlf)));
		}
	}
	erg=erg.OpCc(null,tEndStr);
    Speichern(fn.OpCc(null,netrexx.lang.Rexx.toRexx("_TOC.html")),erg);
	erg=GenerateFrameIndex(fn); //jetzt Framemaker
	Speichern(fn.OpCc(null,Lager.Global.getnode(netrexx.lang.Rexx.toRexx("DirIndex")).leaf),erg);
	}
//Frameset mit Inhaltsverzeichnis links und erster Seite rechts
public netrexx.lang.Rexx GenerateFrameIndex (Rexx StartStr){
	Rexx Seite=null;
	Seite=netrexx.lang.Rexx.toRexx("<HTML><HEAD><TITLE>").OpCc(null,StartStr).OpCc(null,netrexx.lang.Rexx.toRexx("</TITLE></HEAD>")).OpCc(null,netrexx.lang.Rexx.toRexx(this.crlf)).OpCcblank(null,netrexx.lang.Rexx.toRexx("<FRAMESET COLS=\"20%,80%\">")).OpCc(null,netrexx.lang.Rexx.toRexx(this.crlf)).OpCcblank(null,netrexx.lang.Rexx.toRexx("        <FRAME SRC=\"_TOC.html\" NAME=\"MTOC\">")).OpCc(null,netrexx.lang.Rexx.toRexx(this.crlf));
	Seite=Seite.OpCcblank(null,netrexx.lang.Rexx.toRexx("        <FRAME SRC=\"0001.html\" NAME=\"MASTER\">")).OpCc(null,netrexx.lang.Rexx.toRexx(this.crlf));
	Seite=Seite.OpCcblank(null,netrexx.lang.Rexx.toRexx("</FRAMESET>")).OpCc(null,netrexx.lang.Rexx.toRexx(this.crlf));
	Seite=Seite.OpCcblank(null,netrexx.lang.Rexx.toRexx("<NOFRAMES>")).OpCc(null,netrexx.lang.Rexx.toRexx(this.crlf));
	Seite=Seite.OpCcblank(null,netrexx.lang.Rexx.toRexx("<P>If you are using a non frames browser please load the pages directly")).OpCc(null,netrexx.lang.Rexx.toRexx(this.crlf));
	Seite=Seite.OpCcblank(null,netrexx.lang.Rexx.toRexx("</NOFRAMES></HTML>")).OpCc(null,netrexx.lang.Rexx.toRexx(this.crlf));
return Seite;
}
public Rexx DBHolen(Rexx DBFileName,Rexx DirIndex){
 java.io.FileReader filereader=null;
 java.io.BufferedReader reader=null;
 Rexx tStr=EMPTY;
 String Line;
 int StartLine=1;
 Rexx Localhtmlheader=null;
 Rexx Localhtmlfooter=null;
 int Cnt;
 Rexx variable=null;
 Rexx Name=null;
 Rexx SlashPos=null;
 Rexx DoAnchor=null;
 Rexx fn=null;
 Rexx Desc=null;
 Cnt=0;
 Localhtmlheader=netrexx.lang.Rexx.toRexx("<HTML><HEAD><TITLE>SurfCompanion MainIndex</TITLE></HEAD>").OpCcblank(null,netrexx.lang.Rexx.toRexx(crlf)).OpCc(null,netrexx.lang.Rexx.toRexx("<BODY bgcolor=#ffffff>")).OpCcblank(null,netrexx.lang.Rexx.toRexx(crlf));
 Localhtmlfooter=netrexx.lang.Rexx.toRexx("</BODY></HTML>").OpCcblank(null,netrexx.lang.Rexx.toRexx(crlf));
 Rexx html=Localhtmlheader.OpCc(null,netrexx.lang.Rexx.toRexx("<h1>SurfCompanion MainIndex!</h1>")).OpCcblank(null,netrexx.lang.Rexx.toRexx(crlf));
 html=html.OpCc(null,UL_OPEN).OpCcblank(null,netrexx.lang.Rexx.toRexx(crlf));
 try{
  java.io.File inputFile=new java.io.File(netrexx.lang.Rexx.toString(DBFileName));
  filereader=new java.io.FileReader(inputFile);
  reader=new java.io.BufferedReader(filereader);
  Cnt=0;
  Line="#Start";//string,cause null String not allowed if first try
  StartLine=1;
  while(!(StartLine==0) || !(Line==null)){
   if (StartLine==1)StartLine=0;
   else if (Line==null)break;
   Line=reader.readLine();
   if (Line==null)break;
   tStr=netrexx.lang.Rexx.toRexx(Line).space();
   if (!(tStr.length().OpLt(null,THREE)) && !(tStr.pos(new netrexx.lang.Rexx('#')).OpEq(null,ONE))); else continue;
   tStr=tStr.translate(new netrexx.lang.Rexx(' '),netrexx.lang.Rexx.toRexx("\r\n\t")).space();
   tStr=tStr.strip();

   Rexx teile[]={null,null,null};
   netrexx.lang.RexxParse.parse(tStr,DB_TEMPLATE,teile);
   fn=teile[0];
   Desc=teile[1];
   variable=teile[2];
   fn=fn.strip().space();
   Desc=Desc.strip().space();
   if (((fn.right(ONE)).OpEq(null,COLON))|((Desc.right(ONE)).OpEq(null,COLON))){
    html=html.OpCc(null,H2_OPEN).OpCc(null,fn).OpCcblank(null,Desc).OpCc(null,H2_CLOSE).OpCcblank(null,netrexx.lang.Rexx.toRexx(this.crlf));
    continue;
    }
   if ((fn.left(ONE)).OpEq(null,LT)){
    html=html.OpCc(null,fn).OpCcblank(null,Desc).OpCcblank(null,netrexx.lang.Rexx.toRexx(this.crlf));
    continue;
    }
   Cnt=Cnt+1;
   SlashPos=fn.pos(new netrexx.lang.Rexx('/'));
   Name=fn;
   if (SlashPos.OpEq(null,ZERO))
    fn=fn.OpCc(null,SLASH).OpCc(null,DirIndex);
   if ((fn.right(ONE)).OpEq(null,SLASH))
    fn=fn.OpCc(null,DirIndex);
   fn=fn.translate(new netrexx.lang.Rexx('_'),new netrexx.lang.Rexx(':'));
   if (variable.OpNotEq(null,EMPTY))
    variable=B_OPEN.OpCc(null,variable).OpCc(null,B_CLOSE);
   if (Desc.OpNotEq(null,EMPTY))
    DoAnchor=TT_OPEN.OpCc(null,Desc).OpCc(null,TT_CLOSE);
   else
    DoAnchor=Desc;

   html=html.OpCc(null,LI_OPEN).OpCcblank(null,A_HREF).OpCc(null,fn).OpCc(null,GT).OpCc(null,Name).OpCc(null,A_CLOSE).OpCcblank(null,variable).OpCc(null,DoAnchor).OpCcblank(null,netrexx.lang.Rexx.toRexx(this.crlf));
   }
  reader.close();
 }
 catch (java.io.IOException e){
  RexxIO.Say(netrexx.lang.Rexx.toRexx("Error reading File:").OpCcblank(null,DBFileName).OpCcblank(null,tStr));
  try { if (filereader!=null) filereader.close(); } catch (java.io.IOException e2) {}
  return netrexx.lang.Rexx.toRexx("Fehler");
  }

 html=html.OpCc(null,UL_CLOSE).OpCcblank(null,netrexx.lang.Rexx.toRexx(this.crlf));
 return html.OpCc(null,Localhtmlfooter);
}
public void Speichern(Rexx StoreIn,Rexx Inhalt){
 java.io.FileOutputStream outputStream=null;
 java.io.BufferedWriter Writer=null;
 java.io.File Fh=null;
 Rexx Code=null;
 try{
   Fh=new java.io.File(netrexx.lang.Rexx.toString(StoreIn));
   if (Fh.exists()) Fh.delete();
   outputStream=new java.io.FileOutputStream(Fh);
   Code=netrexx.lang.Rexx.toRexx("8859_1");
   Writer=new java.io.BufferedWriter(new java.io.OutputStreamWriter(outputStream,netrexx.lang.Rexx.toString(Code)));
   Writer.write(netrexx.lang.Rexx.tochararray(Inhalt),0,Inhalt.length().toint());//buffer,Off,Legth
   Writer.close();
 }
 catch (java.io.IOException e){
 RexxIO.Say(netrexx.lang.Rexx.toRexx("MainIndex! Store problem with:").OpCcblank(null,QUOTE).OpCc(null,StoreIn).OpCc(null,QUOTE));
 try { if (outputStream!=null) outputStream.close(); } catch (java.io.IOException e2) {}
 return;}
return;
}
}
