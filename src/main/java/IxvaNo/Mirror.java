/*
 * Inherits service from SucoServlet, so each request gets its form-content listing page.
 */
package IxvaNo;

import java.io.PrintWriter;

import netrexx.lang.Rexx;


public class Mirror extends SucoServlet
{
 protected PrintWriter out;
 protected Rexx        FormContent = Rexx.toRexx("");
 protected Rexx        UsageCounter;


 public void init () {
 }




}
