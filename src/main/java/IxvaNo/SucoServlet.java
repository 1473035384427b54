/*
 * Base servlet: init and service(ServerThread) do nothing, while service(PrintWriter, Rexx)
 * renders a page listing the submitted form content, which subclasses override or reuse.
 */
package IxvaNo;

import java.io.PrintWriter;

import netrexx.lang.Rexx;

import www.HTMLPage;
import www.ServerThread;

public class SucoServlet
{


 public void init () {}

 public void service (ServerThread thread)
 {
 }

public void service (PrintWriter writer, Rexx FormContent) {

HTMLPage out = new HTMLPage (writer, 0);
out.Start();
out.Titel ("Input Form Infos");
out.Body ("BGCOLOR=lime");
out.H   ("2","Your Servlet Infos");
out.List    (FormContent);
out.HR();
out.Ending();

  return;
}

}
