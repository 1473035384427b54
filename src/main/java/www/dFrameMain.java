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

    Rexx      rxArgs1=null;
  
    rxArgs1=new Rexx(args);

    Rexx wo=null;
  
    // With no arguments the page name is "1", which matches no named page and so falls through to
    // the generic display path in Top.
    if (rxArgs1.OpEq(null,EMPTY))
      wo=new Rexx(1);
    else wo=rxArgs1;
  
  
  { PrintWriter pw=new PrintWriter(new OutputStreamWriter(System.out));

    dFrame.Top(pw,   wo);
    dFrame.Nav(pw,   wo);
    
    }

    return;}
    
    private dFrameMain(){return;}
            }
