/*
 * Writes an HTML page listing the given form values to the supplied writer; service builds the
 * page and returns 200 as its status.
 */
package www;

import netrexx.lang.Rexx;

public class Mirror {


  protected java.io.PrintWriter out;
  protected Rexx Werte=Rexx.toRexx("");


  public Mirror(java.io.PrintWriter o,Rexx FW){
    out=o;

    Werte=FW;

  }


  public Rexx service(){
    machLayout();

    return new Rexx(200);
  }


  private void machLayout(){
    HTMLPage page=new HTMLPage(out);

    page.Start();
    page.Titel("Mirror");
    page.Body("BGCOLOR=yellow");
    page.H("2","das sind die Parameter");

    page.List(Werte);


    page.HR();

    page.Ending();



  }

}
