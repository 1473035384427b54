/*
 * Handles the configuration form for one numbered block held in Lager.Block, where block 0 carries
 * the proxy settings. Ausgabe first acts on the submitted form according to its Knopf button
 * (Change, Store or Run), updating Lager and calling GlobsManager. It then writes a fresh form for
 * the same block back to the writer. The fields shown are the proxy list for block 0, otherwise
 * the list for the block's protocol. Input, Radios and alterWert build each field from the block's
 * current value, falling back to Lager.Global, and they rely on Knopf and index being set by
 * Ausgabe and the constructor.
 */
package remo;

import java.io.PrintWriter;

import netrexx.lang.Rexx;

import www.HTMLPage;
import www.suco;

public class BlockEingabe{

protected PrintWriter out;
/**
 * Holds -1 until Ausgabe has written a page, then the length HTMLPage reports for that page.
 */
protected Rexx ContentLength=(ONE.OpMinus(null));
protected Rexx FormWert=Rexx.toRexx("");
/**
 * Button name from the last form; it is null until Ausgabe runs, so alterWert and everything that
 * calls it need Ausgabe first.
 */
protected Rexx Knopf;
/**
 * Block number within Lager.Block; it is also the last segment of the form's action URL, so a
 * submit comes back to the same block.
 */
protected Rexx index;
private static final Rexx ONE = new Rexx(1);

   private final static Rexx CHANGE = Rexx.toRexx("Change");
   private final static Rexx ZERO = new Rexx(0);
   private final static Rexx STORE = Rexx.toRexx("Store");
   private final static Rexx RUN = Rexx.toRexx("Run");
   private final static Rexx GT = new Rexx('>');
   private final static Rexx CHAR_ZERO = new Rexx('0');
   private final static Rexx HTTP = Rexx.toRexx("http");
   private final static Rexx FTP = Rexx.toRexx("ftp");
   private final static Rexx NEWS = Rexx.toRexx("news");
   private final static Rexx DEPTH = Rexx.toRexx("Depth");
   private final static Rexx DEBUG = Rexx.toRexx("Debug");
   private final static Rexx QUOTE_GT = Rexx.toRexx("\">");
   private final static Rexx ANCHOR_END = Rexx.toRexx("</a>");
   private final static Rexx EMPTY = Rexx.toRexx("");
   private final static Rexx QUOTE = new Rexx('"');
   private final static Rexx VALUE_ATTR = Rexx.toRexx("value=");
   private final static Rexx BGCOLOR_ATTR = Rexx.toRexx("BGCOLOR=");
   protected final static Rexx BGC = Rexx.toRexx("#FFA33D");
  /**
  * Stores writer, form values and block index
  */
 public BlockEingabe(PrintWriter out_,Rexx Wert,Rexx index_)
  {
 	out = out_;
    FormWert = Wert;
    index = index_;
  return;
}

 public void Ausgabe(){
  Rexx i=null,Name=null,Liste=null;
  Rexx prot=null;
  GlobsManager Global = new GlobsManager();
  Rexx n=null;
   /*Bei dieser Routine handelt es sich um die zentrale Eingabe der Proxy-Parameter.
    Die Formulardaten werden je nach gedruecktem Knopf unterschiedlich behandelt
   */
  Knopf = FormWert.getnode(Rexx.toRexx("Knopf")).leaf ;
  if( Knopf.OpEq(null,CHANGE)){
  	   // The form is checked before it replaces the stored block, so the block holds what
  	   // checkFormSyntax returns.
  	   FormWert = Global.checkFormSyntax(FormWert);
  	   Lager.Block.getnode(index).leaf = FormWert;
  	   // Block 0 also copies its ProxyMode into Lager.ProxyMode before prepareProxyBlock; other
  	   // blocks go through prepareBlockVars and DiffAusgabe with their index.
  	   if( index.OpEq(null,ZERO)){
		   Lager.ProxyMode = FormWert.getnode(Rexx.toRexx("ProxyMode")).leaf;
		   Global.prepareProxyBlock();
	   }else{
		   Global.prepareBlockVars(index);
		   Global.DiffAusgabe(index);
	   }
  }else if ( Knopf.OpEq(null,STORE)) {
	   Lager.Block.getnode(index).leaf = FormWert;
	   // Fortschritt is cleared on Store and Run before anything else reads the block.
	   Lager.Block.getnode(index).leaf.getnode(Rexx.toRexx("Fortschritt")).leaf = Rexx.toRexx("");
  	   // Block 0 gets fixed log and mail file names each time before Speichern, whichever block is
  	   // being stored.
  	   Lager.Block.getnode(ZERO).leaf.getnode(Rexx.toRexx("LogFile")).leaf = Rexx.toRexx("proxy.log");
  	   Lager.Block.getnode(ZERO).leaf.getnode(Rexx.toRexx("MailDatei")).leaf = Rexx.toRexx("proxy.mail");
  	   Global.Speichern();
   }else if ( Knopf.OpEq(null,RUN)) {
  	   Lager.Block.getnode(index).leaf = FormWert;
  	   Lager.Block.getnode(index).leaf.getnode(Rexx.toRexx("Fortschritt")).leaf = Rexx.toRexx("");
   	   Global.prepareBlockVars(index);
       Global.RunSelection(index);
   }else{
   	// Any other button, such as new_Entry or none, changes no block data; it only writes
   	// Lager.ProxyMode back into block 0.
   	Lager.Block.getnode(ZERO).leaf.getnode(Rexx.toRexx("ProxyMode")).leaf = Lager.ProxyMode;
   }
   HTMLPage p1 = new HTMLPage(out);
   p1.Start();
   p1.Titel("SurfCompanion Configuration");
   p1.Body(getBackground().toString());
   p1.Line(Rexx.toRexx("<FORM method=POST action=/suco/Block/").OpCc(null,index).OpCc(null,GT).toString());
   p1.Line("<table border=0>");

   prot = Global.getProtocol(index);
   // Rexx = compares numerically, so the character '0' matches index 0. A block with an unknown
   // protocol gets an empty list, so the loop below writes no fields and only the buttons remain.
   if(  index.OpEq(null,CHAR_ZERO))     Liste = Lager.Proxy_vars;
   else if(prot.OpEq(null,HTTP))    Liste = Lager.Block_vars ;
   else if(prot.OpEq(null,FTP))     Liste = Lager.Ftp_vars   ;
   else if(prot.OpEq(null,NEWS))    Liste = Lager.News_vars  ;
   else Liste = EMPTY;

	// Each name in the list becomes one table row: a help-link cell from Hilfe, then the input
	// cell from Input.
	for(i= ONE,n=Liste.words();!i.OpGt(null,n); i = i.OpAdd(null,ONE)){
	  Name = Liste.word(i);
   	  p1.Line(Hilfe(Name).toString());
  	  p1.Line(Input(Name).toString());
  	}
	p1.Line("</table>");
	p1.HR();
	p1.Submit("Change");
	p1.Submit("Store");
	// Run is offered only for blocks other than 0, matching the RunSelection call in the Run
	// branch.
	if( index.OpNotEq(null,ZERO)) p1.Submit("Run");
	p1.Line("</form>");
	p1.Ending();
	ContentLength = new Rexx(p1.ContentLength);

};

 public Rexx Input( Rexx item){
 	 Rexx b=null;
 	// Named fields become radio groups: ProxyMode 0-1, Depth 0-7, Debug 0-3, and yes/no pairs for
 	// the flags. All other fields get a 40-character text box.
 	if(          item.OpEqS(null,Rexx.toRexx("ProxyMode")))      b = Radios(item,ZERO,ONE);
 	else if   (  item.OpEqS(null,DEPTH)) b = Radios(item,ZERO,new Rexx(7));
	else if   (  item.OpEqS(null,DEBUG))    b = Radios(item,ZERO,new Rexx(3));
	else if   (  item.OpEqS(null,Rexx.toRexx("AllInOneDir"))) b = Radios(item,ONE);
	else if   (  item.OpEqS(null,Rexx.toRexx("OnlyBelowPath"))) b = Radios(item,ONE);
    else if    (item.OpEq(null,Rexx.toRexx("withGraph"))) b=Radios(item,ONE);
	else if   (  item.OpEqS(null,Rexx.toRexx("HeaderOnly"))) b = Radios(item,ONE);
	else {
	 	// The value is escaped for the double-quoted value attribute, so a stored a"b is written
	 	// as a&quot;b.
	 	Rexx Wert = escapeAttr(alterWert(item));
  		b = Rexx.toRexx("<td><input type=\"text\" name=\"").OpCc(null,item).OpCc(null,Rexx.toRexx("\" size=40 value=\"")).OpCc(null,Wert).OpCc(null,QUOTE_GT);

	}
	return b;
};


 /**
  * Returns null unchanged; otherwise it replaces the five HTML-special characters with entities,
  * one character at a time.
  */
 private static Rexx escapeAttr(Rexx v){
   if (v == null) return v;
   String s = v.toString();
   StringBuilder sb = new StringBuilder(s.length());
   for (int k = 0; k < s.length(); k++){
     char c = s.charAt(k);
     switch (c){
       case '&':  sb.append("&amp;");  break;
       case '<':  sb.append("&lt;");   break;
       case '>':  sb.append("&gt;");   break;
       case '"':  sb.append("&quot;"); break;
       case '\'': sb.append("&#39;");  break;
       default:   sb.append(c);
     }
   }
   return Rexx.toRexx(sb.toString());
 }

 public Rexx Hilfe(Rexx Wort){
  /*Liefert Anfang der table-Zeile mit Hyperlink zur Hilfe fuer Direktive
     In HTML-Format
   */
   return Rexx.toRexx("<tr><td><a href=/Help/Directives.html#").OpCc(null,Wort).OpCc(null,GT).OpCc(null,Wort).OpCc(null,ANCHOR_END);

}

 public Rexx alterWert(Rexx Name){

   Rexx b = null;
   /*Wenn Knopf = new_Entry zeige Global; sonst Wert des Blocks,
     bei leerem Wert den globalen Wert
   */
   if(Knopf.OpEq(null,Rexx.toRexx("new_Entry"))) b = Lager.Global.getnode(Name).leaf ;
   else {
       b = Lager.Block.getnode(index).leaf.getnode(Name).leaf ;
   	if (b.OpEq(null,EMPTY)) b = Lager.Global.getnode(Name).leaf ;
   }
   return b;
}

 public Rexx Radios(Rexx Name,Rexx unten){
  // An empty upper bound selects the yes/no form in the three-argument version.
  return Radios(Name,unten,Rexx.toRexx(""));

}

 public Rexx Radios(Rexx Name,Rexx unten,Rexx hoch){
   Rexx b=null,checked=null;
   Rexx a = alterWert(Name);
   // Yes/no pair: yes is checked only when the value is 1, so an empty or any other value shows no
   // as checked.
   if (hoch.OpEq(null,EMPTY)){
   	b = Rexx.toRexx("<td>");
   	if (a.OpEq(null,ONE)){
  		b = b.OpCcblank(null,Rexx.toRexx("<input type=radio name=\"")).OpCc(null,Name).OpCc(null,Rexx.toRexx("\" checked value=1 > yes "));
  		b = b.OpCc(null,Rexx.toRexx("<input type=radio name=\"")).OpCc(null,Name).OpCc(null,Rexx.toRexx("\" value=0> no "));
  	}else{
   		b = b.OpCcblank(null,Rexx.toRexx("<input type=radio name=\"")).OpCc(null,Name).OpCc(null,Rexx.toRexx("\" value=1 > yes "));
        b = b.OpCc(null,Rexx.toRexx("<input type=radio name=\"")).OpCc(null,Name).OpCc(null,Rexx.toRexx("\" checked value=0> no "));
   	}
   }else{
   	b=Rexx.toRexx("<td>");
   	// Writes one button per value from unten to hoch inclusive; for example, Depth with stored
   	// value 3 writes buttons 0 to 7 and checks the fourth. Adding zero starts the loop from the
   	// numeric form of the lower bound.
   	for(unten = unten.OpAdd(null,ZERO); !unten.OpGt(null,hoch); unten = unten.OpAdd(null,ONE)){
   			if  (unten.OpEq(null,a)) checked = Rexx.toRexx("checked") ;
    		else                         checked = Rexx.toRexx("")  ;
    		b = b.OpCcblank(null,Rexx.toRexx("<input type=radio name=\"")).OpCc(null,Name).OpCc(null,QUOTE).OpCcblank(null,checked).OpCcblank(null,VALUE_ATTR).OpCc(null,unten).OpCc(null,GT).OpCc(null,unten);
    }
   }
   return b;
}

  /*
  * Background selector
  */
 public  Rexx getBackground(){
  Rexx Blank;
  // Uses the same selection as Admin.getBackground, but reads SERVER.BGsuco and falls back to this
  // class's own default colour BGC.
  Blank = suco.GVar.getnode(Rexx.toRexx("SERVER")).leaf.getnode(Rexx.toRexx("BGsuco")).leaf;

  if(     Blank.OpEq(null,EMPTY)) return (BGCOLOR_ATTR.OpCc(null,BGC));
  else if(Blank.datatype(new Rexx('X')).toboolean()) return BGCOLOR_ATTR.OpCc(null,Blank);
  else                                 return Rexx.toRexx("BACKGROUND=\"/Cache/").OpCc(null,Blank).OpCc(null,QUOTE);

}
}
