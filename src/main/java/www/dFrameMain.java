/*
 * Writes the Top frameset and then the Nav page for the page named in the arguments to standard
 * output.
 */
package www;

import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import netrexx.lang.Rexx;

class dFrameMain {
    private static final Rexx      EMPTY=Rexx.toRexx("");


 public static void main (String[] args){

    Rexx      Argumente=null;
  
    Argumente=new Rexx(args);

    Rexx wo=null;
  
    // With no arguments the page name is "1", which matches no named page and so falls through to
    // the generic display path in Top.
    if (Argumente.OpEq(null,EMPTY))
      wo=new Rexx(1);
    else wo=Argumente;
  
  
  { PrintWriter pw=new PrintWriter(new OutputStreamWriter(System.out));

    dFrame.Top(pw,   wo);
    dFrame.Nav(pw,   wo);
    
    }

    return;}
    
    private dFrameMain(){return;}
            }
