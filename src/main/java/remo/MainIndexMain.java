/*
 * Command-line entry that treats the arguments as a single path. If the path is empty or contains
 * the word "-?", it prints the syntax and exits with status 1. Otherwise it builds MainIndex.html
 * in that directory from MainIndex.db, linking entries to "_DirIndex.html".
 */
package remo;

import netrexx.lang.Rexx;
import netrexx.lang.RexxIO;

/***********************************************************************************************************/
/*                         S U R F   C O M P A N I O N                                                     */
/*	Generates a Index for a SurfCompanion directory                                   */
/*                                                                                                         */
/***********************************************************************************************************/

final class MainIndexMain{

private static final netrexx.lang.Rexx EMPTY = netrexx.lang.Rexx.toRexx("");
private static final netrexx.lang.Rexx ZERO = new netrexx.lang.Rexx(0);


public static void main(String[] args){
  MainIndex INST=new MainIndex();
  Rexx Pathname=new netrexx.lang.Rexx(args);
  boolean help=false;
  if (Pathname.OpEq(null,EMPTY)){
	Hilfe();
	help=true;
	}
  // wordpos returns the index of the "-?" word, or 0 if the word is absent.
  int helpPos=(Pathname.wordpos(netrexx.lang.Rexx.toRexx("-?"))).toint();
  if (helpPos>ZERO.toint()){
	Hilfe();
	help=true;
	Pathname=Pathname.delword(new netrexx.lang.Rexx(helpPos),new netrexx.lang.Rexx(1));
	}
  // Exits before any index is built whenever help was shown.
  if (help)
		System.exit(1);
  INST.GenerateMainIndex(Pathname,netrexx.lang.Rexx.toRexx("_DirIndex.html"));
  }




public static void Hilfe(){
	RexxIO.Say("Syntax:");
	RexxIO.Say("java MainIndexCall [-?] Directory_of_MainIndex.db");
	RexxIO.Say("");
return;}

//keine Parameter
private MainIndexMain(){
  return;
  }


}
