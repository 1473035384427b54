/*
 * Drawing applet: pressing the mouse sets a start point, each drag event draws a black line from
 * it to the current position and moves the start point there, and the Clear button paints the
 * whole area in the background colour.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import netrexx.lang.Rexx;
import netrexx.lang.RexxIO;

public class Scribble extends Applet implements MouseListener,MouseMotionListener,ActionListener{
/**
 * Last pressed or drawn-to point, updated after every segment so that consecutive lines join.
 */
protected int last_x;
protected int last_y;

public void init() {
   addMouseListener(this);
   addMouseMotionListener(this);
   Button b = new Button("Clear");
   b.addActionListener(this);
   add(b);
   // Prints a fixed line to standard output when init runs.
   RexxIO.Say(Rexx.toRexx("Otto ist doof"));
}

public void mousePressed(MouseEvent e) {
		last_x = e.getX();
		last_y = e.getY();
}

public void	mouseEntered(MouseEvent e){}

public void mouseExited(MouseEvent e) {}
public void mouseReleased(MouseEvent e) {}

public void mouseClicked(MouseEvent e) {}

public void mouseMoved(MouseEvent e)  {}

public void mouseDragged(MouseEvent e) {
   int 	 x = e.getX(), y = e.getY();

   Graphics g = getGraphics();
   g.setColor(Color.black);
   g.drawLine(last_x, last_y, x, y);
   last_x = x;
   last_y = y;
}


public void actionPerformed(ActionEvent e) {
   Graphics g = getGraphics();
   g.setColor(getBackground());
   // Lines are drawn straight to the screen and not stored, so clearing only has to overpaint the
   // applet's full size.
   g.fillRect(0, 0, getSize().width, getSize().height);
}

}
