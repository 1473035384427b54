/*
 * Renders an HTML form for viewing and editing the global settings held in Lager.Global, first
 * applying any submitted button. Ausgabe reads the pressed button from the form values: "Change"
 * makes the submitted values the new Lager.Global, and "Store" does the same and then calls
 * GlobsManager.Speichern. It then writes one table row per name in Lager.Glob_vars, pairing
 * Hilfe's help link with the field that Input chooses (Radios or an escaped text box). The
 * constructor must run first, since it sets out and FormWert, and ContentLength holds the page
 * size only after Ausgabe.
 */
package remo;

import java.io.PrintWriter;

import netrexx.lang.Rexx;

import www.HTMLPage;
import www.suco;

/**
 * Web form for viewing and changing the global settings.
 */
public class GlobalEingabe {
                  static private final Rexx  one=(new Rexx(1));
                  static private final Rexx  CHANGE=Rexx.toRexx("Change");
                  static private final Rexx  STORE=Rexx.toRexx("Store");
                  static private final Rexx  TR_TD_OPEN=Rexx.toRexx("<tr><td>");
                  static private final Rexx  DEPTH=Rexx.toRexx("Depth");
                  static private final Rexx  DEBUG=Rexx.toRexx("Debug");
                  static private final Rexx  EMPTY=Rexx.toRexx("");
                  static private final Rexx  QUOTE_GT=Rexx.toRexx("\">");
                  static private final Rexx  GT=(new Rexx('>'));
                  static private final Rexx  A_CLOSE=Rexx.toRexx("</a>");
                  static private final Rexx  ZERO=(new Rexx(0));
                  static private final Rexx  QUOTE=(new Rexx('"'));
                  static private final Rexx  VALUE_EQ=Rexx.toRexx("value=");
                  static private final Rexx  BGCOLOR_EQ=Rexx.toRexx("BGCOLOR=");
protected static final Rexx  BildOrt=Rexx.toRexx("/Cache/");
                  protected static final Rexx  BGC=Rexx.toRexx("#FFA33D");
          protected static final java.lang.String crlf=System.getProperty("line.separator");
protected java.io.PrintWriter out;
protected Rexx DocRoot;
protected long dMin=10000000000000L;
protected long dMax=0;
/**
 * Unary minus gives -1, which ContentLength keeps until Ausgabe records the real page length.
 */
protected Rexx ContentLength=((GlobalEingabe.one).OpMinus(null));
protected Rexx FormWert=(Rexx.toRexx(""));

public GlobalEingabe(java.io.PrintWriter out,Rexx formValues){
  super();
  
  { // form - parameter
    this.out=out;
    FormWert=formValues;
    
    return;
    }
  
  }

public void Ausgabe(){
  Rexx   Knoten=null;
  Rexx   i=null;
  Rexx   m=null;
  HTMLPage Page;
  
  // An empty button value matches neither branch, so the settings stay as they are and the form is
  // only redisplayed.
  Knoten=FormWert.getnode(Rexx.toRexx("Knopf")).leaf;
  // Localhost is no form field: it keeps the value the server set
  FormWert.getnode(Rexx.toRexx("Localhost")).leaf=Lager.Global.getnode(Rexx.toRexx("Localhost")).leaf;
  if (Knoten.OpEq(null,GlobalEingabe.CHANGE)){
    // Lager.Global now refers to the form object itself, so later writes through Lager.Global,
    // such as the ServerDebug default in Input, also land in FormWert.
    Lager.Global=FormWert;
    // Overtake changes
  }
  else if (Knoten.OpEq(null,GlobalEingabe.STORE)){
    Lager.Global=FormWert;
    // Overtake changes and save them
    (new GlobsManager()).Speichern();
  }
  
  Page=new HTMLPage(out);
  
  Page.Start();
  Page.Titel("SurfCompanion Configuration");
  Page.Body(Rexx.toString(getBackground()));
  Page.Line("<FORM method=POST action=/suco/Globals>");
  Page.Line("<table border=0>");
  
  m=(Lager.Glob_vars.words());
  // Counts the blank-separated names, so "URL Depth Debug" gives m=3 and three rows, in that
  // order.
  for (i=GlobalEingabe.one;!(i.OpGt(null,m));i=i.OpAdd(null,GlobalEingabe.one)){
    Knoten=Lager.Glob_vars.word(i);
    Page.Line(Rexx.toString(Hilfe(Knoten)));
    Page.Line(Rexx.toString(Input(Knoten)));
  }
  
  Page.Line("</table>");
  Page.HR();
  Page.Submit("Change");
  Page.Submit("Store");
  Page.Line("</form>");
  
  Page.Ending();
  // Read only after Ending, so the length covers the whole page.
  ContentLength=(new Rexx((Page.ContentLength)));
  
  return;
  }//Ausgabe


/**
 * Returns the label as the start of a table row.
 */
public Rexx Labels(Rexx label){
  
  return (GlobalEingabe.TR_TD_OPEN).OpCc(null,label);
  }//Labels

public Rexx Input(Rexx Knoten){
  Rexx   value=null;
  Rexx   Input=null;
  
  // OpEqS needs an exact match, so Depth gets radios 0..7 and Debug gets radios 0..3.
  if (Knoten.OpEqS(null,GlobalEingabe.DEPTH)){
    Input=Radios(Knoten,GlobalEingabe.ZERO,new Rexx(7));
  }
  else if (Knoten.OpEqS(null,GlobalEingabe.DEBUG)){
    Input=Radios(Knoten,GlobalEingabe.ZERO,new Rexx(3));
  }
  else if (Knoten.OpEqS(null,Rexx.toRexx("ServerDebug"))){
    value=FormWert.getnode(Rexx.toRexx("ServerDebug")).leaf;
    // An empty value means the form did not submit ServerDebug.
    if (value.OpEq(null,GlobalEingabe.EMPTY)){
      // not in the form: take the server's current setting, default 1
      value=(suco.GVar.getnode(Rexx.toRexx("SERVER")).leaf.getnode(Rexx.toRexx("Debug")).leaf);
      if (value.OpEq(null,GlobalEingabe.EMPTY)){
        value=new Rexx(1);
      }
      
      // Radios reads Lager.Global, so the fallback must be stored there for the matching button to
      // be checked.
      Lager.Global.getnode(Knoten).leaf=value;
      
    }
    
    Input=Radios(Knoten,GlobalEingabe.ZERO,new Rexx(2));
    // Runs on every render, so displaying the form also pushes the chosen ServerDebug value into
    // the server settings and suco.debug.
    suco.GVar.getnode(Rexx.toRexx("SERVER")).leaf.getnode(Rexx.toRexx("Debug")).leaf=value;
    suco.debug=value;
  }
  else if (Knoten.OpEqS(null,Rexx.toRexx("AllInOneDir"))){
    Input=Radios(Knoten,GlobalEingabe.one);
  }
  else if (Knoten.OpEqS(null,Rexx.toRexx("OnlyBelowPath"))){
    Input=Radios(Knoten,GlobalEingabe.one);
  }
  else if (Knoten.OpEq(null,Rexx.toRexx("withGraph"))){
    Input=Radios(Knoten,GlobalEingabe.one);
  }
  else if (Knoten.OpEqS(null,Rexx.toRexx("HeaderOnly"))){
    Input=Radios(Knoten,GlobalEingabe.one);
  }
  else if (Knoten.OpEqS(null,Rexx.toRexx("OnlineMode"))){
    Input=Radios(Knoten,GlobalEingabe.one);
  }
  else{
    value=(Lager.Global.getnode(Knoten).leaf);
    // Settings without a special case get a text box, e.g. a value a"b is written as
    // value="a&quot;b".
    Input=(Rexx.toRexx("<td>").OpCc(null,Rexx.toRexx("<input type=\"text\" name=\"")).OpCc(null,Knoten).OpCc(null,Rexx.toRexx("\" size=40 value=\"")).OpCc(null,htmlAttr(value)).OpCc(null,GlobalEingabe.QUOTE_GT));
  }// else END
  
  return Input;
  }//Input

/**
 * Encodes a value for use inside a quoted HTML attribute.
 */
private static Rexx htmlAttr(Rexx value){
  // A null value yields an empty attribute instead of failing in toString.
  if (value==null){
    return Rexx.toRexx("");
  }
  java.lang.String s=Rexx.toString(value);
  java.lang.StringBuilder sb=new java.lang.StringBuilder(s.length());
  // Each of the five markup characters becomes an entity, e.g. <x> becomes &lt;x&gt;, so a value
  // cannot close the attribute or the tag.
  for (int k=0;k<s.length();k++){
    char c=s.charAt(k);
    switch (c){
      case '&': sb.append("&amp;"); break;
      case '<': sb.append("&lt;"); break;
      case '>': sb.append("&gt;"); break;
      case '"': sb.append("&quot;"); break;
      case '\'': sb.append("&#39;"); break;
      default: sb.append(c);
    }
  }
  return Rexx.toRexx(sb.toString());
  }//htmlAttr

/**
 * Produces the table row start with a link to the help for the setting.
 */
public Rexx Hilfe(Rexx name){
  
  // The name is inserted unescaped, e.g. Depth gives a link to #Depth with the text Depth.
  return (((Rexx.toRexx("<tr><td><a href=/Help/Directives.html#").OpCc(null,name).OpCc(null,GlobalEingabe.GT).OpCc(null,name).OpCc(null,GlobalEingabe.A_CLOSE))));
  }//Hilfe

/**
 * Produces yes/no radio buttons for the setting.
 */
public Rexx Radios(Rexx name,Rexx start){
  
  // An empty end selects yes/no mode in the three-argument form.
  return Radios(name,start,(Rexx.toRexx("")));
  }//Radios

/**
 * Produces radio buttons for the values start..end, or yes/no if end is empty.
 */
public Rexx Radios(Rexx name,Rexx start,Rexx end){
  Rexx   aktWert=null;
  Rexx   checked=null;
  Rexx   i=null;
  Rexx   Radios=null;
  
  // The checked button comes from the stored setting, not the form, so it shows the state after
  // any change has been applied.
  aktWert=Lager.Global.getnode(name).leaf;
  if (end.OpEq(null,GlobalEingabe.EMPTY)){
    Radios=(Rexx.toRexx("<td>"));
    // Only the value 1 checks yes; any other value, including empty, checks no.
    if (aktWert.OpEq(null,GlobalEingabe.one)){
      Radios=Radios.OpCcblank(null,Rexx.toRexx("<input type=radio name=\"")).OpCc(null,name).OpCc(null,Rexx.toRexx("\" checked value=1 > yes ")).OpCc(null,Rexx.toRexx("<input type=radio name=\"")).OpCc(null,name).OpCc(null,Rexx.toRexx("\" value=0> no "));
    }
    else{
      Radios=Radios.OpCcblank(null,Rexx.toRexx("<input type=radio name=\"")).OpCc(null,name).OpCc(null,Rexx.toRexx("\" value=1 > yes ")).OpCc(null,Rexx.toRexx("<input type=radio name=\"")).OpCc(null,name).OpCc(null,Rexx.toRexx("\" checked value=0> no "));
    }// else END
  }
  else{
    Radios=(Rexx.toRexx("<td>"));
    // Adding zero turns start into a number, so the loop counts numerically, e.g. 0,1,...,7 for
    // Depth.
    for (i=start.OpAdd(null,GlobalEingabe.ZERO);!(i.OpGt(null,end));i=i.OpAdd(null,GlobalEingabe.one)){ 
      // With aktWert 2, only the button for i=2 gets "checked" and the others get an empty string.
      if (i.OpEq(null,aktWert)){
        checked=Rexx.toRexx("checked");
      }
      else{
        checked=Rexx.toRexx("");
      }// else END
      
      Radios=Radios.OpCcblank(null,Rexx.toRexx("<input type=radio name=\"")).OpCc(null,name).OpCc(null,GlobalEingabe.QUOTE).OpCcblank(null,checked).OpCcblank(null,GlobalEingabe.VALUE_EQ).OpCc(null,i).OpCc(null,GlobalEingabe.GT).OpCc(null,i);
    }
  }// else END
  
  
  return Radios;
  }//Radios

/**
 * produces output : 'BGCOLOR=#FFA33D', 'BGCOLOR=<hex value>' or 'BACKGROUND="/Cache/<image>"'
 */
public Rexx getBackground(){
  Rexx   bGSuco=(suco.GVar.getnode(Rexx.toRexx("SERVER")).leaf.getnode(Rexx.toRexx("BGsuco")).leaf);
  // When BGsuco is unset, the default colour BGC is used.
  if (bGSuco.OpEq(null,GlobalEingabe.EMPTY)){
    return (GlobalEingabe.BGCOLOR_EQ).OpCc(null,GlobalEingabe.BGC);
  }
  else if (bGSuco.datatype((new Rexx('X'))).toboolean()){
    return (GlobalEingabe.BGCOLOR_EQ).OpCc(null,bGSuco);
  }
  else{
    return (Rexx.toRexx("BACKGROUND=\"").OpCc(null,GlobalEingabe.BildOrt).OpCc(null,bGSuco).OpCc(null,GlobalEingabe.QUOTE));
  }// else END
  
  
}//getBackground
}
