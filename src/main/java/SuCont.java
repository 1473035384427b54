/*
 * Runs the controller either as an applet in a browser or, through main, as a standalone
 * application inside a small frame, with the static applic flag telling the two apart. init builds
 * a separate controller frame whose menus are filled from parallel word lists of labels and paths.
 * Each menu item gets a MenuAction that maps its label back to a path and calls showURL. showURL
 * joins the codebase, path and extension, then either shows the document in the browser frame
 * "MASTER" or, in application mode, prints the address.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;

import netrexx.lang.Rexx;
import netrexx.lang.RexxIO;



public  class SuCont extends Applet implements MouseListener {

/**
 * Label and URL lists are parallel: the nth word of a label list belongs to the nth word of its
 * URL list, matched by MenuAction through wordpos.
 */
protected static final Rexx AgentListe = Rexx.toRexx("Overview Globals newEntry Proxy LocalWWW" );
protected static final Rexx AgentURLs = Rexx.toRexx("suco/Overview suco/Globals suco/Block suco/Block/0 LocalWWW" );
/**
 * The "-" word becomes a menu separator in AdminMenu; runs of blanks in AdminURLs count as a
 * single word break, so the two lists still line up.
 */
protected static final Rexx AdminListe = Rexx.toRexx("Statistic Logfiles Search - Restart Exit" );
protected static final Rexx AdminURLs  = Rexx.toRexx("Statistic LogVerz  SearchAdmin - Restart Exit" );
protected static final Rexx SearchListe = Rexx.toRexx("SearchAdmin SearchForm" );
protected static final Rexx SearchURLs = Rexx.toRexx("Admin/SearchAdmin Formservice/Search" );
protected static final Rexx DemoListe = Rexx.toRexx("Header Push DynaPage Upload" );
protected static final Rexx DemoURLs = Rexx.toRexx("Service/Header Formservice/Push Formservice/DynaPage FormUpload.html" );
/**
 * Help labels need no URL list, because each label is its own page name under Help/.
 */
protected static final Rexx HelpListe = Rexx.toRexx("Demo Directives Directory Download Features FTP General_Usage" )
                         .OpCcblank(null,Rexx.toRexx("HTML_Pages local_Cache Index Known_Problems News ProxyOperation"))
                         .OpCcblank(null,Rexx.toRexx("Readme Searching Why_use_it WWW-Server"));

protected static final Color ONCOLOR = Color.green;
protected static final Color   OFFCOLOR = Color.red;

protected static final Rexx SucoBild = Rexx.toRexx("SUCO150.JPG");	//Sucobild
/**
 * The instance every MenuAction is given; set by main and again by init.
 */
protected static SuCont guiobj;
/**
 * 0 when running as an applet, 1 once main has set it; read by init, showURL and destroy.
 */
protected static byte 	applic =  0;		//Difference Applet -Application
protected static Frame Rahmen;                                      // Placeholder for this Applets
protected static Frame Contro;                                      // Main Controller Frame
protected static Image img;                                  	 	//Suco img Data
protected Color col = Color.black;

protected FlowLayout fLayout;      
protected AppletContext apcon;
protected String codebase;                   // the codebase URL of the Applet
protected Window pop;
protected boolean clicked = false;         //Has been clicked 
protected Label status = new Label();

/**
 * Filled from the UserList and UserURLs applet parameters as parallel blank-separated word lists;
 * each stays empty when its parameter is missing.
 */
protected Rexx UserListe = Rexx.toRexx("");
protected Rexx UserURLs  = Rexx.toRexx("");

protected CheckboxMenuItem cbOM;
protected CheckboxMenuItem cbPM;
protected boolean OnlineMode =  true;         //OnlineMode      
protected boolean ProxyMode  =  false;        //ProxyMode      

/**
 * Counts init calls so that schonAktiv can stop a second initialisation.
 */
protected int nureinmal = 0;

private static final Rexx EMPTY = Rexx.toRexx("");
private static final Rexx SEPARATOR = new Rexx('-');


public static void main(String argv[] )	{

	applic = 1;

	guiobj = new  SuCont();
	Rahmen = new Frame("Rahmen");		// Root Frame
   Rahmen.setSize(50,50);


		  Dimension screenDim,  aktDim;
		  int    distance;

	    screenDim =Rahmen. getToolkit().getScreenSize();
		aktDim = Rahmen.getSize();     
		// Integer division centres the frame: a 1024-pixel-wide screen and a 50-pixel frame give
		// 974 divided by 2, which is 487.
		distance =  (screenDim.width - aktDim.width) / 2;
		Rahmen.setLocation(distance, (screenDim.height - aktDim.height) / 2);

	Rahmen.add("Center", guiobj);

	// main calls init itself because no browser does so; applic is already 1 here, so init takes
	// the application path.
	guiobj.init();							// Invoked Applets Init Method
	Rahmen.setVisible(true);				//Show GUI

}//Main

public void init()							// Invoked by Browser
{

// Returns early when schonAktiv reports true, so the controller frame is built at most once.
if (schonAktiv()) return;
		super.init();									// Appletinit()

		guiobj = this;									//Komponenten initialisieren
		resize(150,148);								//einlesen
	
		// Only a browser supplies an applet context, codebase and parameters; the application path
		// uses a fixed relative prefix instead and loads no image.
		if (applic == 0) {

		  apcon = getAppletContext();
		  codebase = getCodeBase().toExternalForm();
		  String userlist = getParameter("UserList");
		  if (userlist == null) UserListe = Rexx.toRexx("");
		  else                  UserListe = new Rexx(userlist);
		  String userlist2 = getParameter("UserURLs");
		  if (userlist2 == null) UserURLs= Rexx.toRexx("");
		  else                   UserURLs= new Rexx(userlist2);

		  img = makeImage(SucoBild.toString());   //Bild laden
		} else {
		  codebase = "von_Main/";
		}
                                                                  
     ControAufbau();	//Controller initiieren
     guiobj.setVisible(true);		
}

 public boolean schonAktiv() {
    Object apa;

    // The counter is raised before anything else, so the second and later calls return true at
    // once.
    if(++nureinmal > 1)  return true;
   // an application has no browser, so there is no applet context to ask
   if (applic == 1) return false;
   apcon = getAppletContext();                                     //mehrere Applets ?
   Enumeration appletlist = apcon.getApplets() ;
   for (;appletlist.hasMoreElements() ; ) {
     apa =  appletlist.nextElement(); 
     if (apa == this) continue;   // the applet itself, whatever name it was given
     // Returns true as soon as any other applet in the context has a name other than "panel2";
     // returns false only if every other applet is named so.
     if (Rexx.toRexx(((java.applet.Applet)(apa)).getName()).OpNotEq(null,Rexx.toRexx("panel2"))) return true;
   }

   return false;
 }//schonAktiv

public void start() {
		super.start();
}

public void stop() {
		super.stop();
}

public void destroy() {
		super.destroy();
	// Ends the JVM only in application mode.
	if (applic == 1) System.exit(0);			//Application beenden
 }


/**
 * <DL>
 * <DT> mouseClicked(MouseEvent e)                   
 * <DD> Must be overwriten to get out of an inheritance
 </DL>
 */
public void mouseClicked(MouseEvent e) {}

public void	mouseEntered(MouseEvent e){}

public void mouseExited(MouseEvent e) {}

public void mousePressed(MouseEvent e) {}

public void mouseReleased(MouseEvent e) {}


/**
 * Calling paint directly skips the default background clearing before each repaint.
 */
public void update(Graphics g) { paint(g); }

/**
 * The image is scaled to 150 by 148, the size set in init.
 */
public void paint(Graphics g) {		g.drawImage(img, 0, 0, 150, 148, this);}

public void showURL(Rexx path_rx) {	showURL(path_rx, Rexx.toRexx("")); }

public void showURL(Rexx path_rx, Rexx extension_rx) {	
    URL url;
    Rexx url_r = null;
   url_r = Rexx.toRexx(codebase).OpCc(null,path_rx);
   // Example: with codebase C, showURL of "Help/Readme" and ".html" forms C followed by
   // "Help/Readme.html".
   url_r = url_r.OpCc(null,extension_rx);
		try { 

		  // In application mode the address is only printed, since there is no browser to show it.
		  if(applic == 1) 	{ 
                      RexxIO.Say(url_r);		
                 } else {
		  apcon.showStatus(url_r.toString());	
		  url = new URL(url_r.toString());		// Konstruktion der Url-Adresse.
		  apcon.showDocument(url,"MASTER");
                 }
		} catch (MalformedURLException jppe){
          apcon.showStatus(Rexx.toRexx("MalFormedURLException").OpCcblank(null,url_r).toString());
        }// Catch
}

public void ControAufbau()		{

Contro = new Frame("Suco Controller");
// Green means online and red offline; MenuAction recolours the frame when the mode changes.
if (OnlineMode) Contro.setBackground(ONCOLOR);
else            Contro.setBackground(OFFCOLOR);

MenuBar mb = new MenuBar();
   AgentMenu(mb);
   AdminMenu(mb);
   SearchMenu(mb);
   DemoMenu(mb);
   HelpMenu(mb);
// The User menu is added only when user labels exist, so no empty menu appears.
if (UserListe.OpNotEq(null, EMPTY)) UserMenu(mb);
Contro.setMenuBar(mb);

Contro.setSize(270,100);

		  Dimension screenDim,  aktDim;
		  int    distance;

	    screenDim =Contro. getToolkit().getScreenSize();
		aktDim = Contro.getSize();     
		distance =  (screenDim.width - aktDim.width) / 2;
		Contro.setLocation(distance, (screenDim.height - aktDim.height) / 2);
Contro.setVisible(true);

} //Controller

public void AdminMenu(MenuBar mb) {
Rexx field_rx = null;
Rexx i = null;
Rexx Anzahl = null;

Menu Menue = new Menu("Admin");
mb.add(Menue);

Anzahl = AdminListe.words();
for (i=Rexx.toRexx("1" ); !i.OpGt(null,Anzahl); i=i.OpAdd(null,Rexx.toRexx("1" )) ) {
   field_rx = AdminListe.word(i);
   if (field_rx.OpEqS(null,SEPARATOR)) Menue.addSeparator();
   else {
   MenuItem mi = new MenuItem(field_rx.toString());
   Menue.add(mi);
   // Each item gets its own MenuAction, and the item label is its default action command, which is
   // what MenuAction looks up.
   mi.addActionListener(new MenuAction(guiobj));
   }
 }//for all entries

}/// AdminMenu


public void AgentMenu(MenuBar mb) {
Rexx field_rx = null;
Rexx i = null;
Rexx Anzahl = null;

Menu Menue = new Menu("Agent");
mb.add(Menue);

Anzahl = AgentListe.words();
for (i=Rexx.toRexx("1" ); !i.OpGt(null,Anzahl); i=i.OpAdd(null,Rexx.toRexx("1" )) ) {
   field_rx = AgentListe.word(i);
   MenuItem mi = new MenuItem(field_rx.toString());
   Menue.add(mi);
   mi.addActionListener(new MenuAction(guiobj));
}


Menue.addSeparator();
// The checkbox items start in the current mode and report changes through itemStateChanged, where
// the item is the label text.
cbOM = new CheckboxMenuItem("OnlineMode", OnlineMode);
Menue.add(cbOM);
cbOM.addItemListener(new MenuAction(guiobj));

Menue.addSeparator();
cbPM = new CheckboxMenuItem("ProxyMode",ProxyMode );
Menue.add(cbPM);
cbPM.addItemListener(new MenuAction(guiobj));

}/// AgentMenu

public void DemoMenu(MenuBar mb) {
Rexx field_rx = null;
Rexx i = null;
Rexx Anzahl = null;

Menu Menue = new Menu("Demo");
mb.add(Menue);

Anzahl = DemoListe.words();
for (i=Rexx.toRexx("1" ); !i.OpGt(null,Anzahl); i=i.OpAdd(null,Rexx.toRexx("1" )) ) {
   field_rx = DemoListe.word(i);
   MenuItem mi = new MenuItem(field_rx.toString());
   Menue.add(mi);
   mi.addActionListener(new MenuAction(guiobj));
 }//for all entries

}/// DemoMenu

public void SearchMenu(MenuBar mb) {
Rexx field_rx = null;
Rexx i = null;
Rexx Anzahl = null ;

Menu Menue = new Menu("Search");
mb.add(Menue);

Anzahl = SearchListe.words();
for (i=Rexx.toRexx("1" ); !i.OpGt(null,Anzahl); i=i.OpAdd(null,Rexx.toRexx("1" )) ) {
   field_rx = SearchListe.word(i);
   MenuItem mi = new MenuItem(field_rx.toString());
   Menue.add(mi);
   mi.addActionListener(new MenuAction(guiobj));
 }//for all entries

}/// SearchMenu

public void HelpMenu(MenuBar mb) {
Rexx field_rx = null;
Rexx i = null ;
Rexx Anzahl = null;

Menu Menue = new Menu("Help");
mb.add(Menue);

Anzahl = HelpListe.words();
for (i=Rexx.toRexx("1" ); !i.OpGt(null,Anzahl); i=i.OpAdd(null,Rexx.toRexx("1" )) ) {
   field_rx = HelpListe.word(i);
   MenuItem mi = new MenuItem(field_rx.toString());
   Menue.add(mi);
   mi.addActionListener(new MenuAction(guiobj));
 }//for all entries

}/// HelpMenu


public void UserMenu(MenuBar mb) {
Rexx field_rx  = null;
Rexx i = null ;
Rexx Anzahl  = null ;

Menu Menue = new Menu("User");
mb.add(Menue);

Anzahl = UserListe.words();
for (i=Rexx.toRexx("1" ); !i.OpGt(null,Anzahl); i=i.OpAdd(null,Rexx.toRexx("1" )) ) {
   field_rx = UserListe.word(i);
   MenuItem mi = new MenuItem(field_rx.toString());
   Menue.add(mi);
   mi.addActionListener(new MenuAction(guiobj));
 }//for all entries

}/// UserMenu

public Image makeImage(java.lang.String imgname) {
java.net.URL url = null;
Image imgg = null;

// The image is looked up as a class resource; getImage returns at once and loads the pixels later,
// so paint passes this applet as observer to be repainted when they arrive. A NullPointerException
// during the lookup leaves the result null.
try { url = getClass().getResource(imgname);
      imgg = Toolkit.getDefaultToolkit().getImage(url);
    } catch (java.lang.NullPointerException jppe){imgg= null;}

return imgg;
}


}
