/*
 * Builds the search-engine administration form and acts on the submitted values. Ausgabe first
 * writes the page: index age, index size and word count, a schedule field, the partial-index
 * choice, a path list and five submit buttons. Only then does it read the form values, so the page
 * shows the state from before this request's action. The Knopf value picks index and store, index
 * only, or store only. Any other value, including Use and Refresh, triggers nothing here.
 */
package www;

import java.io.File;

import netrexx.lang.Rexx;


public class SearchAdmin
{
  private static final Rexx ONE           = new Rexx(1);
  private static final Rexx BGCOLOR_PREFIX= Rexx.toRexx("BGCOLOR=");
  private static final Rexx BYTES_LABEL   = Rexx.toRexx("bytes (");
  private static final Rexx WORDS_LABEL   = Rexx.toRexx(" words)");
  private static final Rexx QUOTE_CLOSE   = Rexx.toRexx("\">");
  private static final Rexx YES           = Rexx.toRexx("yes");


  protected static final Rexx BildOrt = Rexx.toRexx("/Cache/");
  protected static final Rexx BGC = Rexx.toRexx("#79C5A1");
  protected static final Rexx Index = Rexx.toRexx("Words.idx");

  protected static final String crlf=System.getProperty("line.separator");

  protected  java.io.PrintWriter out;
  /**
   * -1 until the page is written, then the byte count HTMLPage reports.
   */
  protected  Rexx ContentLength=ONE.OpMinus(null);
  protected  Rexx FormWert=Rexx.toRexx("");

  public SearchAdmin(java.io.PrintWriter o,Rexx FW){
    out=o;
    FormWert=FW;
  }


  public void Ausgabe(){
    HTMLPage page;

    long LI=0;

    // size of the index file, 0 if missing
    try {
      // Index is a relative name, so the file is looked up in the process's working directory.
      File indexFile=new File(Rexx.toString(Index));
      if(indexFile.exists())
        LI=indexFile.length();
      else
        LI=0;
    }
    catch(Exception e){
      LI=0;
    }

    Rexx htmlroot=suco.HTMLRoot;
    // The schedule field always shows this fixed text, whatever value was submitted.
    Rexx IndexerTimes=Rexx.toRexx("weekday(1,3,5,7) at(5:05)");

    page=new HTMLPage(out);

    page.Start();
    page.Titel("SearchEngine Administration");
    page.Body(Rexx.toString(BGCOLOR_PREFIX.OpCc(null,BGC)));

    page.Line("<center>");
    page.Line("<FORM method=POST action=/Admin/SearchAdmin>");
    page.Line("<table border=1 width=60%>");

    Rexx caught=Rexx.toRexx("Index from").OpCcblank(null,suco.IndexAlter());
    page.Line(Rexx.toString(Rexx.toRexx("<caption align=top><font size=4>").OpCc(null,caught).OpCc(null,Rexx.toRexx("</font></caption>"))));

    page.Line("<tr><th>Use Search<td><a href=/Formservice/Search>Searchform</a>");
    page.Line(Rexx.toString(Rexx.toRexx("<tr><th>Size:<td>").OpCc(null,new Rexx(LI)).OpCcblank(null,BYTES_LABEL).OpCc(null,new Rexx(Indexer.AnzahlDerSuchworte)).OpCc(null,WORDS_LABEL)));
    page.Line(Rexx.toString(Rexx.toRexx("<tr><th>Auto index:<td><input type=\"text\" name=\"Zeiten\" size=40 value=\"").OpCc(null,IndexerTimes).OpCc(null,QUOTE_CLOSE)));

    page.Line("<tr><th>Additional:");
    page.Line("<td><input type=radio name=PartialIndex value=\"yes\" checked> yes");
    page.Line("<input type=radio name=PartialIndex value=\"no\"> no");

    page.Line("<tr><th>Paths:<br>indexed<br>next run");
    page.Line(Rexx.toString(Rexx.toRexx("<td><textarea name=\"pfade\" rows=4 cols=40 wrap=soft>").OpCc(null,htmlroot).OpCc(null,Rexx.toRexx("</textarea>"))));
    page.Line("</table><p>");


    page.HR("width=50% size=2 noshade align=center");

    page.Submit("Index and Store");
    page.Submit("Index NO Store");
    page.Submit("Store Index");
    page.Submit("Use");
    page.Submit("Refresh");
    page.Line("</form>");
    page.Line("</center>");

    page.Ending();
    ContentLength=new Rexx(page.ContentLength);

   // translate turns every CR, LF and tab into a blank, and space collapses the runs and trims
   // them; "/a\r\n/b" becomes "/a  /b", then "/a /b".
   Rexx indexLists=FormWert.getnode(Rexx.toRexx("pfade")).leaf.translate(new Rexx(' '),Rexx.toRexx("\r\n\t"));
   indexLists=indexLists.space();
   
    // Anything but exactly "yes", including an absent field, clears Zusatz before any indexing
    // below.
    if(FormWert.getnode(Rexx.toRexx("PartialIndex")).leaf.OpEq(null,YES)) 
	Indexer.Zusatz=true;
      else
   {
      Indexer.Zusatz=false;
    }

    if(FormWert.getnode(Rexx.toRexx("Knopf")).leaf.OpEq(null,Rexx.toRexx("Index and Store"))){
        // An IOException while indexing is only printed; storing and copying still run afterwards.
        try{Indexer.machen(indexLists);}catch(java.io.IOException e){netrexx.lang.RexxIO.Say("Index: "+e);}
      	Indexer.IndexSpeichern();
	Indexer.IndexKopieren();
       }
    else if(FormWert.getnode(Rexx.toRexx("Knopf")).leaf.OpEq(null,Rexx.toRexx("Index NO Store"))) {
        try{Indexer.machen(indexLists);}catch(java.io.IOException e){netrexx.lang.RexxIO.Say("Index: "+e);}
    } 
    else if(FormWert.getnode(Rexx.toRexx("Knopf")).leaf.OpEq(null,Rexx.toRexx("Store Index"))) {
	Indexer.IndexSpeichern();
	Indexer.IndexKopieren();
    }
 }

}
