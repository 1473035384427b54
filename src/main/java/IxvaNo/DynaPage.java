/*
 * Shows a form page that echoes the last submitted writtenValue and an image-based usage counter.
 * init must run first to set the counter to 0. Each displayPage shows the current count and then
 * advances it, wrapping from 9 back to 0. The count is kept on the servlet instance across
 * requests.
 */
package IxvaNo;

import java.io.PrintWriter;

import netrexx.lang.Rexx;

import www.HTMLPage;



public class DynaPage extends SucoServlet
{




 protected PrintWriter out;
 protected Rexx        FormContent = Rexx.toRexx("");
 protected Rexx        UsageCounter;

 private final static Rexx one = new Rexx (1);
 /**
  * Upper bound of the counter; any value above it resets to 0.
  */
 private final static Rexx many = new Rexx (9);

 public void init () {
      UsageCounter = new Rexx ((byte) 0);
 }



 public void service (PrintWriter out, Rexx Cont) {

  this.out = out; this.FormContent = Cont;

  String TextField = Rexx.toString(FormContent.getnode(Rexx.toRexx("writtenValue")).leaf);
  displayPage (TextField);
}


public void displayPage (String TextField)
{

  String BGC = "teal";

// An empty submission is shown as the text none.
if (TextField.equals("")) TextField = "none";


  HTMLPage out = new HTMLPage (this.out);
  out.Start();
  out.Titel ("This is a dynamic page");
  out.Body ("BGCOLOR="+BGC);
  out.H   ("2","Type a phrase and Submit");

  out.Line ("<FORM method=POST action=/Formservice/"+"DynaPage"+">");

  out.Line ("<table border=1 BGCOLOR=#ddddff>");
  out.Line ("<tr><th>Used:<td bgcolor=black> "+IconText(UsageCounter));
                                           UsageCounter = UsageCounter.OpAdd(null, one);
  // Trace: 9 is shown and becomes 10; since 10 > 9 the next value is 0, so only the images LED0 to
  // LED9 are ever requested.
  if (UsageCounter.OpGt(null,many)) UsageCounter = new Rexx ((byte) 0);
  out.Line ("<tr><th>Former setting:<td><font color=red>"+htmlEscape(TextField)+"</font>");
  out.Line ("<tr><th>New input:<td><input type=\"text\" name=\"writtenValue\" size=40 value=\""+htmlEscape(TextField)+"\">");
  out.Line ("</table>");
  out.HR   ("width=50% align=center");
  out.Submit   ("Press");



  out.Line ("</form>");
  out.Ending();
}

public String IconText (Rexx t) {
   // For t = 3 this builds /Cache/LED3.gif and returns <img src=/Cache/LED3.gif>.
   Rexx Link = (Rexx.toRexx("/Cache/LED").OpCc(null, t)).OpCc(null,(Rexx.toRexx(".gif")));
   return Rexx.toString((Rexx.toRexx("<img src=").OpCc(null,Link)).OpCc(null,new Rexx('>')));
}

// replaces characters with special meaning in HTML by entities
private static String htmlEscape (String s) {
   StringBuffer b = new StringBuffer();
   // Example: a<"b" becomes a&lt;&quot;b&quot;, and every other character passes unchanged.
   for (int k = 0; k < s.length(); k++) {
      char c = s.charAt(k);
      switch (c) {
         case '&': b.append("&amp;"); break;
         case '<': b.append("&lt;"); break;
         case '>': b.append("&gt;"); break;
         case '"': b.append("&quot;"); break;
         default: b.append(c);
      }
   }
   return b.toString();
}

}
