/*
 * Writes the HTML admin pages of a two-frame layout to a PrintWriter through HTMLPage. Top emits a
 * frameset with a 160-pixel "Nav" column and a "Disp" area whose sources are derived from the page
 * name. Nav lists a link for each word of nav, each pointing back to Top with target _top so a
 * click rebuilds the whole frameset for that page, and marks the current page with an image. Disp
 * is a plain page showing one heading.
 */
package www;

import java.io.PrintWriter;

import netrexx.lang.Rexx;

	public class dFrame{
	
    private static final Rexx   ADMIN=Rexx.toRexx("Admin");
    private static final Rexx   SEARCH=Rexx.toRexx("Search");
    private static final Rexx   LOGFILES=Rexx.toRexx("Logfiles");
    private static final Rexx   SUCO=Rexx.toRexx("Suco");
    private static final Rexx   RESTART=Rexx.toRexx("Restart");
    private static final Rexx   EXIT=Rexx.toRexx("Exit");
    private static final Rexx   ONE=new Rexx(1);
    private static final Rexx  AnkerEnde=Rexx.toRexx("</a>");

	/**
	 * Each blank-separated word is both a link label and the page name passed to Top, so words
	 * here must match the names Top recognizes.
	 */
	private static Rexx nav=Rexx.toRexx("Statistic Search Logfiles Suco Restart Exit");
	private static Rexx marker=Rexx.toRexx("<img src=\"/Cache/right.gif\" alt=\"*\">");

  public static void Top(PrintWriter out,Rexx thisPage){
	Rexx title=null;
	Rexx dispFile=null;
	Rexx navFile=null;
	Rexx pageStr=null;
	Rexx dispStr=null;
	title=ADMIN
        .OpCcblank(null,thisPage);

  navFile=Rexx.toRexx("/Admin/Frame/Nav/")
                .OpCc(null,thisPage);

  // Named pages map to fixed display paths; "Suco" also replaces the title and nav path, and any
  // other name falls through to "/Admin/Frame/Disp/" plus the name.
  if(thisPage.OpEq(null,Rexx.toRexx("Statistic"))){
    dispFile=Rexx.toRexx("/Admin/Statistic");}
  else if (thisPage.OpEq(null,SEARCH)){
    dispFile=Rexx.toRexx("/Admin/SearchAdmin");}
  else if (thisPage.OpEq(null,LOGFILES)){
    dispFile=Rexx.toRexx("/Admin/LogVerz");}
  else if (thisPage.OpEq(null,SUCO)){
    title=Rexx.toRexx("SurfCompanion Control Overview");
    navFile=Rexx.toRexx("/suco/Nav/Overview");
    dispFile=Rexx.toRexx("/suco/Overview");}
  else if (thisPage.OpEq(null,RESTART)){
    dispFile=Rexx.toRexx("/Admin/Restart");}
  else if (thisPage.OpEq(null,EXIT)){
    dispFile=Rexx.toRexx("/Admin/Exit");}
  else{
	dispFile=Rexx.toRexx("/Admin/Frame/Disp/")
                   .OpCc(null,thisPage);}    
  
	pageStr=Rexx.toRexx("<frame src=\"").OpCc(null,navFile)
               .OpCc(null,Rexx.toRexx("\" name=\"Nav\" noresize>"));
	dispStr=Rexx.toRexx("<frame src=\"").OpCc(null,dispFile)
               .OpCc(null,Rexx.toRexx("\" name=\"Disp\">"));
        
  HTMLPage web=new HTMLPage(out); 
  web.Start();
  web.Titel(title.toString());
  web.Frameset("cols=\"160,*\" border=0 frameborder=0 framespacing=0");
  web.Line(pageStr.toString());
  web.Line(dispStr.toString());
  web.Line("</FRAMESET>");
  web.Ending();
  
  return;}

  public static void Nav(PrintWriter pw,Rexx thisPage){
	Rexx URL=null;
	Rexx item=null;
	Rexx left=null;
	int howmany=0;
	
  HTMLPage web=new HTMLPage(pw); 
  web.Start();
  web.Body("BACKGROUND=\"/Cache/BGadmin.jpg\" text=#000000 link=#CC6633 vlink=#993300 alink=#6666CC");
  
  URL=Rexx.toRexx("/Admin/Frame/Top/");

  howmany=nav.words().toint();
  
  for (int i=1;i<=howmany;i++) {
	item=nav.word(new Rexx(i));
  left=Rexx.toRexx("<a href=\"").OpCc(null,URL)
                        .OpCc(null,item)
                        .OpCc(null,Rexx.toRexx("\" target=\"_top\">"))
                        .OpCc(null,item)
                        .OpCc(null,AnkerEnde);
	// mark the entry of the current page
	if (item.OpEq(null,thisPage)) {
      // Only the entry equal to thisPage gets the marker image prepended, separated by a blank.
      left=marker.OpCcblank(null,left);
      }
      web.H("3",left.toString());
  }

  // The Home link is always added after the nav words and never marked.
  web.H("3","<a href=\"/\" target=\"_top\">Home</a>" );

  web.Ending();
  return;}

public static void Disp(PrintWriter pw,Rexx text){
	
 HTMLPage web=new HTMLPage(pw); 
 web.Start();
 web.Body("bgcolor=white");
 web.H("1",text.toString());
 web.Ending();
 
 return;}

 private dFrame(){return;}

 }
