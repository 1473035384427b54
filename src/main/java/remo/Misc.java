/*
 * Two static helpers for the file system: FileCopy streams one file's bytes into another through a
 * 10000-byte buffer, and eigen_mkdirs builds a directory path one segment at a time, calling
 * mkdirs on each growing prefix. Neither returns a status, and FileCopy reports an IOException
 * only as a console line.
 */
package remo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import netrexx.lang.Rexx;
import netrexx.lang.RexxIO;
import netrexx.lang.RexxParse;

/********************************************************************

  Some handy functions:
   FileCopy  copy a file
   eigen_mkdirs  make a directory structure

********************************************************************/
public class Misc
{
    private static final Rexx ZERO = new Rexx(0) ;
    private static final Rexx ARROW = new Rexx("->") ;
    private static final Rexx EMPTY = new Rexx("") ;
    private static final Rexx SLASH = new Rexx('/') ;
    private static final char[]SLASH_TEMPLATE =
         {2,1,'/',
          2,1,'/',
          10,1,
          0,1,
          10,1,
          1,0};  /*  Parsetemplate  */
    private static final char[]NAME_TEMPLATE =
         {2,1,'/',
          10,1,
          0,1,
          10,1,
          1,0};  /*  Parsetemplate  */
    // ===================================================================


  public static void FileCopy(Rexx from, Rexx to){
     FileInputStream in=null;
     FileOutputStream out=null;
     int count;
     byte buff[];
     try {
        in = new FileInputStream(Rexx.toString(from));
        out = new FileOutputStream(Rexx.toString(to));
        buff = new byte[10000];
        // count starts at 1 so the first check passes and the loop reaches the first read; read
        // returns -1 at end of file, which ends the loop before anything is written.
        count=1;
        do_8:
        for(;;) {
           if (count<=0) break do_8;
           count=in.read(buff);
           if (count<=0) break do_8;
           out.write(buff,0,count);
        }
        // On success both streams are closed here; on an IOException the handler prints from -> to
        // and closes them instead.
        if (in!=null) in.close();
        if (out!=null) out.close();
     } catch (IOException e) { RexxIO.Say(Rexx.toRexx("Error copying:").OpCcblank(null,from).OpCcblank(null,Misc.ARROW).OpCcblank(null,to));
        // A second failure while closing is swallowed, so the printed line stays the only report.
        try { if (in!=null) in.close(); if (out!=null) out.close(); } catch (IOException e2) {}  }
     return;
  }// ========================================================

  public static void eigen_mkdirs(Rexx path){
     Rexx Segment, base;
     Rexx[] teile;
     // An existing path returns at once without creating anything.
     if ((new File(Rexx.toString(path))).exists()) return ;
     base=Misc.EMPTY;
     do_13:
     for(;;) {
        // The loop runs until nothing of the path is left; each pass RexxParse puts one segment in
        // teile[0] and the rest in teile[1], which becomes the new path.
        if (path.OpNotEq(null,Misc.EMPTY)) {
           // noch Pfad uebrig
        }
        else break do_13 ; // Ende
        // For a leading slash the segment gets the slash prepended, so the first prefix of an
        // absolute path starts at the root.
        if ((path.left(new Rexx("1"))).OpEq(null,Misc.SLASH)) {
           // absoluter Pfad
           teile=new Rexx[2];
           RexxParse.parse(path,Misc.SLASH_TEMPLATE,teile);
           Segment=Misc.SLASH.OpCc(null,teile[0]);// mit drangehaengtem Slash
           path=teile[1];
        }
        else{
           // relativer Pfad
           teile=new Rexx[2];
           RexxParse.parse(path,Misc.NAME_TEMPLATE,teile);
           Segment=teile[0];
           path=teile[1];
        }
        // base grows by segment plus slash and mkdirs runs on every prefix; for segments usr then
        // local, base becomes usr/ and then usr/local/.
        base=(base.OpCc(null,Segment)).OpCc(null,Misc.SLASH);
        (new File(Rexx.toString(base)) ).mkdirs();
     }/* do_13 */
        return ;
  } /* eigen_mkdirs */
  // =======================================================================
  private Misc(){
      // cannot be instantiated
  }

}
