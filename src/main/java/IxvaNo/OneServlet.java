package IxvaNo;

import java.io.PrintWriter;

import netrexx.lang.Rexx;
import netrexx.lang.RexxIO;



public class OneServlet extends SucoServlet {

public void service (PrintWriter out, Rexx Cont)
 {
  super.service (out,Cont);
  Rexx r = Cont;
  RexxIO.Say (Rexx.toRexx("Email input was").OpCcblank(null, r.getnode(Rexx.toRexx("email")).leaf));
 }
}
