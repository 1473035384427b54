/*
 * Renders the default form-content page, then prints the submitted email field to the console.
 */
package IxvaNo;

import java.io.PrintWriter;

import netrexx.lang.Rexx;
import netrexx.lang.RexxIO;



public class OneServlet extends SucoServlet {

public void service (PrintWriter out, Rexx Cont)
 {
  super.service (out,Cont);
  RexxIO.Say (Rexx.toRexx("Email input was").OpCcblank(null, Cont.getnode(Rexx.toRexx("email")).leaf));
 }
}
