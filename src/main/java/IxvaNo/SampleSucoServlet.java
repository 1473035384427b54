/*
 * Renders the same form-content listing as the default service in SucoServlet and adds a line with
 * the server's current date and time.
 */
package IxvaNo;

import java.io.PrintWriter;
import java.util.Date;

import netrexx.lang.Rexx;

import www.HTMLPage;



public class SampleSucoServlet extends SucoServlet
{
public void service (PrintWriter writer, Rexx Cont) {

  HTMLPage out = new HTMLPage (writer, 0);
  out.Start();
  out.Titel ("Input Form Infos");
  out.Body ("BGCOLOR=lime");
  out.H   ("2","Your Servlet Infos");
  out.List    (Cont);

  out.HR();
  out.Line ("Dynamic date is " + new Date().toString());
  out.Ending();
}

}
