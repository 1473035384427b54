/*
 * Starts the program: it checks that the NetRexx runtime loads, passes the arguments to suco.init,
 * calls Einlesen on a new GlobsManager, then constructs NRWWW.
 */
package www;

import netrexx.lang.Rexx;

import remo.GlobsManager;


public class sucowww {

 public static void main (String[] args) throws InterruptedException  {

  Rexx      Argumente=null;

  {try{
   // This is the first use of a Rexx class, so a missing runtime shows up here as an Error; it is
   // reported and the program exits with status 0.
   Argumente=new Rexx(args);
   }
   catch(Error e){
        System.out.println("No Rexx classes found, "+		
                                  "check used Classpath to include \"NetRexxR.zip\"");
        System.out.println(e.toString());
        System.exit(0);
        }
	}

  suco.init(Argumente);
  GlobsManager gmana=new GlobsManager();

  gmana.Einlesen();	  


  
  NRWWW www= new NRWWW();

  
  return;}
    
    private sucowww(){return;}
            }
