/*
 * Builds the HTML pages of a two-frame control panel and writes each one to the given PrintWriter
 * through HTMLPage. Top emits the frameset for a section: its narrow first frame points at the
 * navigation URL and its other frame at the section's display URL. Nav renders that navigation
 * frame from the Index word list and marks the current section. Disp is a bare placeholder page.
 * getBackground turns the SERVER.BGsucoFrame setting of suco.GVar into a BODY attribute for Nav.
 */
package remo;

import java.io.PrintWriter;

import netrexx.lang.Rexx;
import netrexx.lang.RexxParse;

import www.HTMLPage;
import www.suco;

public class Admin{

			private static final Rexx OVERVIEW = Rexx.toRexx("Overview")       ;
			private static final Rexx GLOBALS  = Rexx.toRexx("Globals")        ;
			private static final Rexx PROXY    = Rexx.toRexx("Proxy")          ;
			private static final Rexx ADMIN    = Rexx.toRexx("Admin")          ;
			private static final Rexx LOCAL_WWW		= Rexx.toRexx("LocalWWW")      ;
			private static final Rexx HELP     = Rexx.toRexx("Help")           ;
			/**
			 * Nav hands this template to RexxParse.parse to pick out the part of focus that is
			 * compared with the Index words.
			 */
			private static final char[] PARSE_TEMPLATE = { (char)2, (char)1, '/', (char)10, (char)1, (char)0, (char)0 };
			private static final Rexx ONE = new Rexx(1);
			private static final Rexx ANCHOR_END	  = Rexx.toRexx("</a>")                   ;
			private static final Rexx EMPTY			  = Rexx.toRexx("")                       ;
			private static final Rexx BGCOLOR_ATTR	  = Rexx.toRexx("BGCOLOR=")               ;
			private static final Rexx QUOTE			  = new Rexx('"');
			protected final static Rexx BGC = Rexx.toRexx("#11FFFF");
			/**
			 * Each blank-separated word is both the label and the last path segment of one link in
			 * Nav, and the order here is the order shown.
			 */
			private static Rexx Index = Rexx.toRexx("Overview Globals new_Entry Proxy Admin LocalWWW Help");
			private static Rexx markbild = Rexx.toRexx("<img src=\"/Cache/right.gif\" alt=\"*\">");
  /**
  * Build Top.html File
  * focus = Section to display
  */
 public static void Top (PrintWriter out,Rexx focus){
  Rexx title=null;
  Rexx DispURL=null;
  Rexx NavURL=null;
  Rexx Main=null;
  Rexx Left=null;
  Rexx s = Rexx.toRexx("SurfCompanion Control")                     ;
  s = s.OpCcblank(null,focus)                                     ;
  title = s                                                 ;
  // The default navigation URL is /suco/Nav/ plus the section, so Nav later receives the section
  // and can highlight it.
  NavURL = Rexx.toRexx("/suco/Nav/").OpCc(null,focus)                ;
  // Known sections map to fixed display URLs; for example focus Proxy gives /suco/Block/0, while
  // an unlisted focus Foo falls through to /suco/Disp/Foo.
  if (focus.OpEq(null,OVERVIEW)) DispURL = Rexx.toRexx("/suco/Overview")     ;
  else if (focus.OpEq(null,GLOBALS))  DispURL = Rexx.toRexx("/suco/Globals")      ;
  else if(focus.OpEq(null,Rexx.toRexx("new_Entry"))) DispURL = Rexx.toRexx("/suco/Block/");
  else if(focus.OpEq(null,PROXY))     DispURL = Rexx.toRexx("/suco/Block/0")      ;
  else if(focus.OpEq(null,ADMIN))  {
						  DispURL = Rexx.toRexx("/Admin/Statistic") ;
                          title = Rexx.toRexx("Admin Statistic")           ;
                          NavURL = Rexx.toRexx("/Admin/Frame/Nav/Statistic");
				 }
  else if(focus.OpEq(null,LOCAL_WWW))   DispURL = Rexx.toRexx("/LocalWWW/")  ;
  else if(focus.OpEq(null,HELP))     DispURL = Rexx.toRexx("/Help/")         ;
  else                                DispURL = Rexx.toRexx("/suco/Disp/").OpCc(null,focus)        ;

  Left = Rexx.toRexx("<frame src=\"").OpCc(null,DispURL).OpCc(null,Rexx.toRexx("\" name=\"Disp\">"));
  Main = Rexx.toRexx("<frame src=\"").OpCc(null,NavURL).OpCc(null,Rexx.toRexx("\" name=\"Nav\">"));
  HTMLPage p1 = new HTMLPage(out);
  p1.Start();
  p1.Titel(title.toString());
  // The first frame listed gets the 160-pixel column, so Main (holding the navigation URL) is
  // written before Left (holding the display URL).
  p1.Frameset("cols=\"160,*\" border=0 frameborder=0 framespacing=0");

  p1.Line(Main.toString());
  p1.Line(Left.toString());
  p1.Line("</FRAMESET>");
  p1.Ending();
}

  /**
  * Display Navigation Bar
  * focus = Section to hightligt
  */
 public static void Nav(PrintWriter out,Rexx focus){
  Rexx i = null;
  Rexx wort = null;
  Rexx b = null;

  Rexx pref=null;
  Rexx n = null;
  Rexx line = null;
  Rexx[] parsed = new Rexx[1];
  // Only the first parsed value is kept, and it decides which link gets the marker image.
  RexxParse.parse(focus,PARSE_TEMPLATE,parsed);
  line = parsed[0];
  HTMLPage p1 = new HTMLPage(out);
  p1.Start();
  p1.Body(getBackground().OpCcblank(null,Rexx.toRexx("text=#000000 link=#6666CC vlink=#6666CC alink=#9944AA")).toString());
  pref = Rexx.toRexx("/suco/Top/");
  n = Index.words();

   // Rexx loop from 1 to the word count; each link targets _top, so choosing a section reloads the
   // whole frameset through Top.
   for(i= ONE;!i.OpGt(null,n); i = i.OpAdd(null,ONE)){
   	wort = Index.word(i);
	b = Rexx.toRexx("<a href=\"").OpCc(null,pref).OpCc(null,wort).OpCc(null,Rexx.toRexx("\" target=\"_top\">")).OpCc(null,wort).OpCc(null,ANCHOR_END);
	if(wort.OpEq(null,line)) p1.H("3",markbild.OpCcblank(null,b).toString());
	else                     p1.H("3",b.toString());
   }
  // The Home link is always appended after the sections and is never marked.
  p1.H("3",Rexx.toRexx("<a href=\"/\" target=\"_top\">Home</a>").toString());

  p1.Ending();
}

  /**
  * Dumm display something
  */
 public static void Disp(PrintWriter out,Rexx prompt){
  HTMLPage p1 = new HTMLPage(out);
  p1.Start();
  p1.Body("bgcolor=white");
  p1.H("1",Rexx.toString(prompt));
  p1.Ending();
}

  /**
  * Background Selector
  */
 public static Rexx getBackground(){

  Rexx Blank;
  // The setting is read on every call, so a changed value takes effect on the next page built.
  Blank = suco.GVar.getnode(Rexx.toRexx("SERVER")).leaf.getnode(Rexx.toRexx("BGsucoFrame")).leaf;

  // An empty setting uses the default colour BGC, and a hexadecimal value such as FF0000 becomes
  // BGCOLOR=FF0000. Anything else is taken as an image file name, so bg.gif gives
  // BACKGROUND="/Cache/bg.gif".
  if(     Blank.OpEq(null,EMPTY)) return (BGCOLOR_ATTR.OpCc(null,BGC));
  else if(Blank.datatype(new Rexx('X')).toboolean()) return BGCOLOR_ATTR.OpCc(null,Blank);

  else                                 return Rexx.toRexx("BACKGROUND=\"/Cache/").OpCc(null,Blank).OpCc(null,QUOTE);

}
/**Default constructor
*/
   private Admin()
   {
       // Private so the class is never instantiated; every member is static.
       return;
   }

}
