/*
 * Command-line round trip of the persistent store. main builds a LangZeitSpeicher from a counter
 * taken from the arguments, calls inkCounter and adds two named variables. It serializes the store
 * to lager.dat under the base directory, the same file NRWWW uses. It then reads a fresh copy back
 * and prints its counter and both variables.
 */
package www;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import netrexx.lang.Rexx;
import netrexx.lang.RexxIO;

public class Persistent{
  private static final Rexx EMPTY     = Rexx.toRexx("");
  private static final Rexx ARROW     = Rexx.toRexx("==>");


  protected static final Rexx LagerName = suco.basedir.OpCc(null,Rexx.toRexx("lager.dat"));

    /**
     * Only the static main is used, so no instances are created.
     */
    private Persistent() {
	super();
    }

    public static void main(String[] arg)throws java.io.IOException,
    java.io.FileNotFoundException,
    java.io.StreamCorruptedException,
    java.io.OptionalDataException,
    ClassNotFoundException{
      FileInputStream fii=null;
      FileOutputStream fofi=null;
      ObjectInputStream is=null;
      ObjectOutputStream os=null;
      LangZeitSpeicher lzspeich=null;

      Rexx Zaehler=new Rexx(arg);

      // With no arguments the value compares equal to the empty string and is replaced by 0 before
      // inkCounter runs.
      if (Zaehler.OpEq(null,EMPTY)) Zaehler=new Rexx(0);

      lzspeich=new LangZeitSpeicher();
      lzspeich.setCounter(Zaehler);
      lzspeich.inkCounter();

      lzspeich.putVar(Rexx.toRexx("anna"),Rexx.toRexx("Mustermann"));
      lzspeich.putVar(Rexx.toRexx("ben"),Rexx.toRexx("Beispiel"));

      fofi= new FileOutputStream(Rexx.toString(LagerName));
      os=new ObjectOutputStream(fofi);
      os.writeObject(lzspeich);
      os.flush();
      os.close();

      RexxIO.Say("Reading...");
      lzspeich=new LangZeitSpeicher();
      fii=new FileInputStream(Rexx.toString(LagerName));
      is=new ObjectInputStream(fii);
      // The printed values come from the deserialized object, so they show what the file actually
      // holds.
      lzspeich=(LangZeitSpeicher) is.readObject();

      RexxIO.Say(lzspeich.getCounter());
      Rexx k=lzspeich.getVar(Rexx.toRexx("anna"));
      Rexx b=lzspeich.getVar(Rexx.toRexx("ben"));
      RexxIO.Say(ARROW.OpCcblank(null,k).OpCcblank(null,b));

      is.close();

    }

}
