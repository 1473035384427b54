/*
 * Waits on its own thread until a departure time, checking every five seconds and writing the
 * formatted planned start into the block's Perform entry meanwhile. When the time is reached it
 * runs the block through gm.RunThread, then reads the block's RunPeriod to plan the next start
 * with ZeitStart.abWann, and loops.
 */
package remo;

import java.util.Date;

import netrexx.lang.Rexx;
import netrexx.lang.RexxIO;

import www.ZeitStart;

/* Wartet bis zur Abfahrtszeit, startet dann den Block und plant
   anhand von RunPeriod den naechsten Start. */

public class WaitingThread implements Runnable{
   private GlobsManager gm;
   private Date Abfahrt;
   private long Abfahrzeit;
   private Rexx index;
   private static final Rexx MILLIS=new Rexx(1000);
   private static final Rexx INTERVALL_FACTOR=new Rexx(5);
   private static final Rexx EMPTY=Rexx.toRexx("");
   private static final Rexx CLOSE_PAREN_COLON=Rexx.toRexx("):");
   /**
    * 1000 × 5 = 5000 ms polling step, so a start can happen up to five seconds after Abfahrzeit.
    */
   protected static final int Intervall=(MILLIS.OpMult(null,INTERVALL_FACTOR)).toint() /* in ms */;

   public WaitingThread(Date abfahrt,GlobsManager gmanager,Rexx i)
   {
      Abfahrt=abfahrt;
      Abfahrzeit=abfahrt.getTime();
      gm=gmanager;
      index=i;
   }

   public void run()
   {
      long Jetzt=0;
      ZeitStart Z=new ZeitStart(new Rexx(0));
      String neu=null;
      try{
         while (true){
            Jetzt=System.currentTimeMillis();
            if (Jetzt<Abfahrzeit){
               Thread.sleep(Intervall);
               neu=gm.NextStartDatumsFormat.format(Abfahrt);
               Lager.Block.getnode(index).leaf.getnode(Rexx.toRexx("Perform")).leaf=Rexx.toRexx(neu);
               continue;
            }
            gm.RunThread(index);
            Rexx post=Lager.Block.getnode(index).leaf.getnode(Rexx.toRexx("RunPeriod")).leaf;
            // An empty RunPeriod makes the run one-off and ends the thread.
            if (post.OpEq(null,EMPTY)) return;
            Abfahrt=Z.abWann(post);
            // The loop compares this long, not the Date, so both must be updated together.
            Abfahrzeit=Abfahrt.getTime();
            neu=gm.NextStartDatumsFormat.format(Abfahrt);
            RexxIO.Say(Rexx.toRexx("==>NEXT START (").OpCc(null,index).OpCc(null,CLOSE_PAREN_COLON).OpCcblank(null,Rexx.toRexx(neu)));
         }
      }
      catch (InterruptedException e){
         // An interrupt while sleeping ends the thread without running the block.
         return;
      }
   }

}
