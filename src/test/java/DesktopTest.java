/*
 * Drives the Suco controller and three applets with AWT events and checks what they print or ask
 * their host to show. The helpers menu, item and choose find an entry by label and call its first
 * action listener directly, and printed captures System.out around such a call. Applets run inside
 * an AppletHost, whose shown list records each page request as URL and target. The scribble test
 * reads screen pixels with a Robot, so it needs a display.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import applethost.AppletHost;

import java.awt.Button;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;

import org.junit.jupiter.api.Test;

/** The controller and the applets under Xvfb (.ci/run starts it), driven by AWT events. */
class DesktopTest {

  /**
   * Fails with an AssertionError instead of returning null, so a missing menu is reported at the
   * lookup.
   */
  static Menu menu(MenuBar mb, String name) {
    for (int i = 0; i < mb.getMenuCount(); i++) {
      if (mb.getMenu(i).getLabel().equals(name)) {
        return mb.getMenu(i);
      }
    }
    throw new AssertionError("no menu " + name);
  }

  static MenuItem item(Menu m, String label) {
    for (int i = 0; i < m.getItemCount(); i++) {
      if (label.equals(m.getItem(i).getLabel())) {
        return m.getItem(i);
      }
    }
    throw new AssertionError("no item " + label);
  }

  /**
   * Only the first registered listener is called, with the item label as the command.
   */
  static void choose(MenuItem mi) {
    mi.getActionListeners()[0].actionPerformed(new ActionEvent(mi, ActionEvent.ACTION_PERFORMED, mi.getLabel()));
  }

  /**
   * The old stream is restored in finally, so output after a failing r still reaches the console.
   */
  static String printed(Runnable r) {
    PrintStream old = System.out;
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    System.setOut(new PrintStream(b, true));
    try {
      r.run();
    } finally {
      System.setOut(old);
    }
    return b.toString();
  }

  @Test
  void controllerAsApplication() throws Exception {
    SuCont.main(new String[0]);
    MenuBar mb = SuCont.Contro.getMenuBar();
    assertEquals("Suco Controller", SuCont.Contro.getTitle());
    for (String m : new String[] {"Agent", "Admin", "Search", "Demo", "Help"}) {
      menu(mb, m);
    }
    assertTrue(printed(() -> choose(item(menu(mb, "Agent"), "Globals"))).contains("von_Main/suco/Globals"));
    assertTrue(printed(() -> choose(item(menu(mb, "Admin"), "Logfiles"))).contains("von_Main/Admin/LogVerz"));
    assertTrue(printed(() -> choose(item(menu(mb, "Help"), "Readme"))).contains("von_Main/Help/Readme.html"));
    CheckboxMenuItem online = (CheckboxMenuItem) item(menu(mb, "Agent"), "OnlineMode");
    // Invoking the listener does not toggle the checkbox, so its state is cleared by hand first.
    online.setState(false);
    String out = printed(() -> online.getItemListeners()[0].itemStateChanged(
        new ItemEvent(online, ItemEvent.ITEM_STATE_CHANGED, "OnlineMode", ItemEvent.DESELECTED)));
    assertTrue(out.contains("von_Main/Admin/setModes/OnlineMode/0"), out);
    assertEquals(Color.red, SuCont.Contro.getBackground());
    SuCont.Contro.dispose();
    SuCont.Rahmen.dispose();
  }

  @Test
  void controllerAsApplet() throws Exception {
    // With applic at 0 the controller is hosted as an applet, and each chosen entry lands in
    // host.shown as an absolute URL plus the target MASTER.
    SuCont.applic = 0;
    // UserList=Mine adds a User menu whose Mine entry opens the UserURLs page against the document
    // base.
    AppletHost host = new AppletHost("SuCont", new URL("http://localhost:8080/"),
        "UserList=Mine", "UserURLs=mine.html");
    MenuBar mb = SuCont.Contro.getMenuBar();
    choose(item(menu(mb, "Agent"), "Overview"));
    choose(item(menu(mb, "Demo"), "Upload"));
    choose(item(menu(mb, "User"), "Mine"));
    assertEquals("http://localhost:8080/suco/Overview MASTER", host.shown.get(0));
    assertEquals("http://localhost:8080/FormUpload.html MASTER", host.shown.get(1));
    assertEquals("http://localhost:8080/mine.html MASTER", host.shown.get(2));
    SuCont.Contro.dispose();
    host.frame.dispose();
  }

  @Test
  void navAppletButtonsAskForHelpPages() throws Exception {
    AppletHost host = new AppletHost("NavApplet", new URL("http://localhost:8080/"));
    Button readme = (Button) find(host.applet, "Readme");
    // invokeAndWait returns only after the event thread has handled the click, so host.shown is
    // filled when it is read.
    EventQueue.invokeAndWait(() -> readme.dispatchEvent(new ActionEvent(readme, ActionEvent.ACTION_PERFORMED, "Readme")));
    assertEquals("http://nt.example/Help/Readme.html neues_Fenster", host.shown.get(0));
    host.frame.dispose();
  }

  /**
   * Searches depth-first through nested containers and returns null when no Button has that label.
   */
  static Component find(Container c, String label) {
    for (Component k : c.getComponents()) {
      if (k instanceof Button && ((Button) k).getLabel().equals(label)) {
        return k;
      }
      if (k instanceof Container) {
        Component f = find((Container) k, label);
        if (f != null) {
          return f;
        }
      }
    }
    return null;
  }

  @Test
  void scribbleDrawsAndClears() throws Exception {
    AppletHost host = new AppletHost("Scribble", new URL("http://localhost:8080/"));
    Component a = host.applet;
    Robot robot = new Robot();
    robot.waitForIdle();
    Thread.sleep(500);
    EventQueue.invokeAndWait(() -> {
      // A press at (20,120) and a drag to (200,120) draw a line along y=120 from x=20 to x=200, so
      // the pixel sampled at x=100 lies on it.
      a.dispatchEvent(new MouseEvent(a, MouseEvent.MOUSE_PRESSED, 0, 0, 20, 120, 1, false));
      a.dispatchEvent(new MouseEvent(a, MouseEvent.MOUSE_DRAGGED, 0, 0, 200, 120, 1, false));
    });
    // sync flushes pending drawing before the Robot samples the screen.
    Toolkit().sync();
    Point p = a.getLocationOnScreen();
    assertEquals(Color.black, robot.getPixelColor(p.x + 100, p.y + 120));
    Button clear = (Button) find(host.applet, "Clear");
    EventQueue.invokeAndWait(() -> clear.dispatchEvent(new ActionEvent(clear, ActionEvent.ACTION_PERFORMED, "Clear")));
    Toolkit().sync();
    assertEquals(a.getBackground(), robot.getPixelColor(p.x + 100, p.y + 120));
    host.frame.dispose();
  }

  static java.awt.Toolkit Toolkit() {
    return java.awt.Toolkit.getDefaultToolkit();
  }
}
