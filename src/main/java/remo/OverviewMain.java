/*
 * Test entry point: fills a form tree with URL, Depth, AllInOneDir and Debug, gives Lager.Block
 * entries 1 and 2 a URL, and renders the Overview page to standard output.
 */
package remo;

import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import netrexx.lang.Rexx;

class OverviewMain
  {
  public static void main(String args[])    {
     Rexx parm;
     PrintWriter out;
     parm=Rexx.toRexx("");
     parm.getnode(new Rexx("URL")).leaf=(new Rexx("http://www.sdr.de"));
     parm.getnode(new Rexx("Depth")).leaf=(new Rexx(2));
     parm.getnode(new Rexx("AllInOneDir")).leaf=(new Rexx(1));
     parm.getnode(new Rexx("Debug")).leaf=(new Rexx(1));
     // Overview lists rows up to GlobsManager.getnewIndex() minus 1, not by these two keys.
     Lager.Block.getnode(new Rexx(1)).leaf.getnode(new Rexx("URL")).leaf=(Rexx.toRexx("www.sdr.de"));
     Lager.Block.getnode(new Rexx(2)).leaf.getnode(new Rexx("URL")).leaf=(Rexx.toRexx("www.site-two.example"));
     out=new PrintWriter(new OutputStreamWriter(System.out));
     Overview Uebers=new Overview(out,parm);
     Uebers.Ausgabe();  // Uebersichtsseite anzeigen
     }
  private OverviewMain(){
      // cannot be instantiated
  }

}
