package remo;

import netrexx.lang.BadArgumentException;
import netrexx.lang.NoOtherwiseException;
import netrexx.lang.Rexx;
import netrexx.lang.RexxIO;

public class Unicode{
// converts hex escape sequences (x followed by 2 hex digits, u followed by 4 hex digits) into characters

 
// run aus commandzeile test lokal
public static void main(String args[]){
  // The Rexx(String[]) constructor joins the arguments with blanks, so an empty result means no
  // arguments were given.
  Rexx R = new Rexx (args) ;
  Rexx Wert;
  if (R.OpNotEq(null,new Rexx(""))){
      Wert = changeTo(R);
      RexxIO.Say("");
  	  RexxIO.Say((new Rexx("UnicodeWert:")).OpCcblank(null,Wert));   
      }
    else
     {
      RexxIO.Say("Eingabe >\0");
      Wert = changeTo(RexxIO.Ask());
      RexxIO.Say("");
  	  RexxIO.Say((new Rexx("UnicodeWert:")).OpCcblank(null,Wert));   
      }


   } // main

public static Rexx changeTo(Rexx s){
         Rexx r;
       	 // Both searches start at the first position.
       	 r =  changeTo(s,new Rexx(1),new Rexx(1));
 		 return r;
          } 

public static Rexx changeTo(Rexx s,Rexx StartX,Rexx StartU){
// changeHexTo 
  Rexx p1,p2,s1,s2,tail;
  p1 = s.pos(new Rexx("\\x"),StartX);
  p2 = s.pos(new Rexx("\\u"),StartU);
  // This is the recursion's end: no escape of either kind is left from the given positions.
  if (p1.OpEq(null,new Rexx(0)) & p2.OpEq(null,new Rexx(0))){
     return s;
     }
  try {
   	  if (p1.OpGt(null,new Rexx(0))){
		  s1 = s.left(p1.OpSub(null,new Rexx(1)));
		  s2 = s.substr(p1.OpAdd(null,new Rexx(2)),new Rexx("2"));
		  tail = s.substr(p1.OpAdd(null,new Rexx(4)));
		  s=s1.OpCc(null,s2.x2c()).OpCc(null,tail);
		  return changeTo(s,p1.OpAdd(null,new Rexx(1)),StartU);
          }else if (p2.OpGt(null,new Rexx(0))){
		  s1 = s.left(p2.OpSub(null,new Rexx(1)));
		  s2 = s.substr(p2.OpAdd(null,new Rexx(2)),new Rexx("4"));
		  tail = s.substr(p2.OpAdd(null,new Rexx(6)));
		  s=s1.OpCc(null,s2.x2c()).OpCc(null,tail);
		  return changeTo(s,StartX,p2.OpAdd(null,new Rexx(1)));
          } else 
                throw new NoOtherwiseException(); 	
       }  
  catch(BadArgumentException e){
		// Digits that are not valid hex make x2c throw. The partly converted string is then
		// returned behind an error marker.
		return (new Rexx("Unicode ERROR!")).OpCcblank(null,s);
           }
 	} // change

private Unicode(){
 	}

 	} // Unicode
