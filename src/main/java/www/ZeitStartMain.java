/*
 * Runs abWann from the command line, taking the arguments as the schedule or falling back to a
 * fixed weekday sample. The schedule is resolved twice, first with trace output (debug level 2)
 * and then silently, and the resulting time is printed each time; a null from the first run ends
 * the program with an error line.
 */
package www;

import java.text.DateFormat;
import java.util.Date;

import netrexx.lang.Rexx;
import netrexx.lang.RexxIO;

class ZeitStartMain {
    private static final Rexx      EMPTY=Rexx.toRexx("");

    public static void main(String[] args) throws InterruptedException {

    Rexx      Argumente=null;

    Argumente=new Rexx(args);

    // suco.init must come first, because the date format below and the one inside ZeitStart use
    // suco.loki as their locale.
    suco.init(Rexx.toRexx(""));

    Rexx when=null;
  
    DateFormat DatumsFormat=DateFormat.getDateTimeInstance(DateFormat.FULL,DateFormat.MEDIUM,suco.loki);

    Rexx TagWann=
             Rexx.toRexx("weekday(1,3,5,7) at(10:10,20:20)");

    if (Argumente.OpEq(null,EMPTY)){when=TagWann;}
      else 
      when=Argumente;

    
    Date Jetz=null;

    RexxIO.Say("");
    RexxIO.Say(Rexx.toRexx("Timing was:")
                .OpCcblank(null,when));

  { ZeitStart zss=new ZeitStart(new Rexx(2));
    Jetz=zss.abWann(when);
    }       
    if (Jetz==null){
      RexxIO.Say("==>Error");
      return;}

    RexxIO.Say("");
    RexxIO.Say(Rexx.toRexx("==>Next Time:")
               .OpCcblank(null,Rexx.toRexx(DatumsFormat.format(Jetz))));

  
  // This second run is quiet, so only the result line appears.
  RexxIO.Say("mit Debug=0");
  { ZeitStart zss=new ZeitStart(new Rexx(0));
    Jetz=zss.abWann(when);}
    RexxIO.Say(Rexx.toRexx("==>Next Time:")
               .OpCcblank(null,Rexx.toRexx(DatumsFormat.format(Jetz))));
    
    return;}

    private ZeitStartMain(){return;}
            }
