/*
 * Applet showing a one-column stack of buttons whose labels open help pages in a separate browser
 * window. A click passes the button label to showURL. showURL wraps the label in a fixed help base
 * address and ".html" and asks the applet context to show the page, after which the applet area is
 * filled with the background colour. Mouse handlers record the last pressed point, draw lines from
 * it while dragging and report events in the status bar.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Button;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.MalformedURLException;
import java.net.URL;

import netrexx.lang.Rexx;


public class NavApplet extends Applet implements MouseListener, MouseMotionListener, ActionListener {

/**
 * <DL>
 * <DT>HORIZONTAL                            
 * <DD>Ein <TT>java.awt.FlowLayout</TT> mit Direktionskonstante
 * </DL>
 */
public static final int 	HORIZONTAL = 0;

public static final int VERTICAL = 1;

/**
 * <DL>
 * <DT> gap                      
 * <DD> Zwischenraume zwischen Komponenten</DL>
 */
public static final int gap = 5;

/**
 * Last point pressed or drawn to, the start of the next line segment in mouseDragged.
 */
public int last_x, last_y;

/**
 * <DL>
 * <DT> fLayout                      
 * <DD> Verwaltet das Objekt vom Typ  java.awt.FlowLayout
 * </DL>
 */
protected FlowLayout fLayout;

/**
 * <DL>
 * <DT> gPanel                      
 * <DD> Objekt vom Typ java.awt.Panel mit GridLayout.
 * </DL>
 */
protected Panel gPanel;

/**
 * <DL>
 * <DT> apcon                      
 * <DD> Java Applet Context Being used .
 * </DL>
 */
protected AppletContext apcon;


public	NavApplet( )	{
		super();
		// FlowLayout takes HORIZONTAL as its alignment, and 0 is the value of FlowLayout.LEFT;
		// init replaces this layout with a new one.
		fLayout = new FlowLayout(HORIZONTAL,0,0);
		gPanel = new Panel();
 }         ///Constructor





public void init() {

   addMouseListener(this);
   addMouseMotionListener(this);   // mouseDragged draws
   // Kept for the showStatus and showDocument calls in the handlers.
   apcon = getAppletContext() ;  
   fLayout = new FlowLayout(HORIZONTAL,0,0);
   setLayout(fLayout);
   add(gPanel);
   // Zero rows and one column make the grid grow one row per button, with gap pixels between rows.
   gPanel.setLayout( new GridLayout(0,1,0,gap)) ;
   
   //Infos
   Button but;
   but = new Button("Directives");
   gPanel.add(but);
   // The action command defaults to the button label, which showURL turns into the page name.
   but.addActionListener(this);

   but = new Button("Download");
   gPanel.add(but);
   but.addActionListener(this);
  
   but = new Button("Readme");
   gPanel.add(but);
   but.addActionListener(this);

	// The gaps are set after the components are added and take effect on the next layout.
	fLayout.setHgap(1);
	fLayout.setVgap(5);
} //Init


public void mousePressed(MouseEvent e) {
		last_x = e.getX();
		last_y = e.getY();
}

/**
 * <DL>
 * <DT> mouseEntered(MouseEvent e)                   
 * <DD> Must be overwriten to get out of inheritance
 </DL>
 */
public void	mouseEntered(MouseEvent e) {
/**
 * <DL>
 * <DT> n                      
 * <DD> Name of the Component below the cursor.
   </DL>
 */
java.lang.String n = e.getComponent().getName();

   apcon.showStatus(e.toString());
}

/**
 * <DL>
 * <DT> mouseExite(MouseEvent e)                   
 * <DD> Resets the Status message
 </DL>
 */
public void	mouseExite(MouseEvent e) {
   apcon.showStatus("");  
}

public void mouseExited(MouseEvent e) { mouseExite(e); }
public void mouseMoved(MouseEvent e) {}
public void mouseReleased(MouseEvent e) {}

public void mouseClicked(MouseEvent e) {}


public void mouseDragged(MouseEvent e) {
   int 	 x = e.getX(), y = e.getY();

   Graphics g = getGraphics();
   g.setColor(Color.black);
   g.drawLine(last_x, last_y, x, y);
   last_x = x;
   last_y = y;
}


public void actionPerformed(ActionEvent e) {
Rexx cmd = Rexx.toRexx(e.getActionCommand());
   showURL(cmd );
   Graphics g = getGraphics();
   g.setColor(getBackground());
   g.fillRect(0, 0, getSize().width, getSize().height);
}

public void showURL(Rexx url_rx) {	
    URL url;
Rexx url_r = null;
   // Example: the command "Readme" becomes the help base followed by "Readme.html".
   url_r = Rexx.toRexx("http://nt.example/Help/").OpCc(null,url_rx);
   url_r = url_r.OpCc(null,Rexx.toRexx(".html"));
		try { url = new URL(url_r.toString());

		   // Naming the target makes the browser reuse one window for every page.
		   apcon.showDocument(url,"neues_Fenster");
		} catch (MalformedURLException jppe){
          // A malformed address is reported in the status bar together with the string that was
          // built.
          apcon.showStatus(Rexx.toRexx("MalFormedURLException").OpCcblank(null,url_r).toString());
        }// Catch
}

} //Applet
