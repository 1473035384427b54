package remo;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import netrexx.lang.Rexx;
import netrexx.lang.RexxIO;

public class CheckDate{

  /**parsed date
  */
  public Date Datum = null;
  /**flag for correct conversion
  */
  public boolean ok = true;
  /**Error message if conversion failed
  */
  public Rexx ErrorText = Rexx.toRexx("");
  /** debug output flag
  */
  public boolean debug = false;

private final static Rexx DEBUG_LEVEL = new Rexx(2);
private final static Rexx EMPTY = Rexx.toRexx("");
private final static Rexx POS_PREFIX = Rexx.toRexx("' Pos=");
private final static Rexx QUOTE_END = Rexx.toRexx("' \0");

  /** Constructor taking debug level
  */
 public CheckDate(Rexx Lev){
 if(Lev.OpGt(null,DEBUG_LEVEL)) this.debug = true;
 else                   this.debug=false;

}

  /** Parses a date string with the given format
  */
 public void inDatumWandeln(SimpleDateFormat sdf,Rexx nurDas){
  inDatumWandeln(sdf,nurDas,0);
}

  /** Parses a date string with the given format, starting at the given position
  */
 public void inDatumWandeln(SimpleDateFormat sdf, Rexx nurDas_,int start){
  Rexx nurDas = null;
  /** pattern of the format
  */
  String Datumsvorlage;
  ParsePosition pp;
  Datumsvorlage = sdf.toPattern();
  nurDas = nurDas_.space().strip();
  if(nurDas.OpEq(null,EMPTY)){
  		 return;
  }
  if(this.debug) RexxIO.Say(Rexx.toRexx("CheckDate() with '").OpCc(null,Rexx.toRexx(Datumsvorlage)).OpCc(null,POS_PREFIX).OpCc(null,new Rexx(start)).OpCcblank(null,Rexx.toRexx("String='")).OpCc(null,nurDas).OpCc(null,QUOTE_END));
  pp = new ParsePosition(start);
  try{
     Datum = sdf.parse(Rexx.toString(nurDas),pp);
  }
  catch(Exception c){
      this.ok = false;
      this.ErrorText = nurDas.OpCcblank(null,Rexx.toRexx("Illegal Time for")).OpCcblank(null,Rexx.toRexx(Datumsvorlage));
  }

  if(Datum==null){
      this.ok = false;
      this.ErrorText = nurDas.OpCcblank(null,Rexx.toRexx("Illegal Time for")).OpCcblank(null,Rexx.toRexx(Datumsvorlage));
      if(this.debug) RexxIO.Say("failed");
  }else{
  	if(this.debug)RexxIO.Say("parsed ok!");
  }
}
}
