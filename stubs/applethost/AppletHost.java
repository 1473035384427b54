/*
 * Stand-in for a browser's applet viewer, which JDK 17 no longer has: it runs one applet in a
 * frame and does the host's part only, handing the applet its code base, its parameters, the
 * applet list and showDocument, which prints the address and the target frame.
 *
 * Start: java -cp run/classes applethost.AppletHost <AppletClass> <code base URL> [name=value ...]
 * A NAME parameter names the applet, as the NAME attribute of an APPLET tag does.
 */
package applethost;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppletHost implements AppletStub, AppletContext {
  public final Applet applet;
  public final Frame frame;
  /** Each showDocument as "address target", in order. */
  public final List<String> shown = new CopyOnWriteArrayList<>();
  private final URL codeBase;
  private final Map<String, String> params = new HashMap<>();

  public AppletHost(String appletClass, URL codeBase, String... nameValues) throws Exception {
    this.codeBase = codeBase;
    for (String nv : nameValues) {
      int eq = nv.indexOf('=');
      params.put(nv.substring(0, eq).toLowerCase(), nv.substring(eq + 1));
    }
    applet = (Applet) Class.forName(appletClass).getDeclaredConstructor().newInstance();
    if (params.containsKey("name")) {
      applet.setName(params.get("name"));
    }
    applet.setStub(this);
    frame = new Frame(appletClass);
    frame.add("Center", applet);
    frame.setSize(300, 250);
    frame.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        applet.stop();
        applet.destroy();
        frame.dispose();
      }
    });
    applet.init();
    frame.setVisible(true);
    applet.start();
  }

  public static void main(String[] args) throws Exception {
    String[] rest = new String[Math.max(0, args.length - 2)];
    System.arraycopy(args, Math.min(2, args.length), rest, 0, rest.length);
    new AppletHost(args[0], new URL(args[1]), rest);
  }

  // AppletStub

  @Override
  public boolean isActive() {
    return true;
  }

  @Override
  public URL getDocumentBase() {
    return codeBase;
  }

  @Override
  public URL getCodeBase() {
    return codeBase;
  }

  @Override
  public String getParameter(String name) {
    return params.get(name.toLowerCase());
  }

  @Override
  public AppletContext getAppletContext() {
    return this;
  }

  @Override
  public void appletResize(int width, int height) {
    applet.setSize(width, height);
  }

  // AppletContext

  @Override
  public AudioClip getAudioClip(URL url) {
    return null;
  }

  @Override
  public Image getImage(URL url) {
    return Toolkit.getDefaultToolkit().getImage(url);
  }

  @Override
  public Applet getApplet(String name) {
    return name.equals(applet.getName()) ? applet : null;
  }

  @Override
  public Enumeration<Applet> getApplets() {
    return Collections.enumeration(List.of(applet));
  }

  @Override
  public void showDocument(URL url) {
    showDocument(url, "_self");
  }

  @Override
  public void showDocument(URL url, String target) {
    shown.add(url + " " + target);
    System.out.println("showDocument " + url + " " + target);
  }

  @Override
  public void showStatus(String status) {
    frame.setTitle(status);
  }

  @Override
  public void setStream(String key, InputStream stream) {
  }

  @Override
  public InputStream getStream(String key) {
    return null;
  }

  @Override
  public Iterator<String> getStreamKeys() {
    return Collections.emptyIterator();
  }
}
