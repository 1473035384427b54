/*
 * Serializable holder for a server counter and a table of named Rexx values. The counter starts at
 * a fixed initial value unless one is passed in. inkCounter assigns a new Rexx one greater rather
 * than altering the current object.
 */
package www;

import java.util.Hashtable;

import netrexx.lang.Rexx;

/**
 * Implementiert die Variablen des Servers:<BR>
 * <ul>
 * <li> counter - Rexx
 * <li> Variablen - Hashtable
 * </ul>
 */
class LangZeitSpeicher implements java.io.Serializable {
  private static final Rexx ONE = new Rexx(1);

  /** Zählerstand */
  private Rexx counter = Rexx.toRexx("4711");
  /**
   * Keyed by Rexx names; getVar returns null for a name never stored, and Hashtable rejects null
   * names or values.
   */
  private Hashtable variables = new Hashtable();

  /** Kreiert einen Counter */
  public LangZeitSpeicher() {
  }

  /** Kreiert einen Counter */
  public LangZeitSpeicher(Rexx c) {
    counter = c;
  }

  /** Lieferung des aktuellen Counter-Wertes */
  public Rexx getCounter() {
    return counter;
  }

  /** Erhöht des Counter-Wertes */
  public void inkCounter() {
    counter = counter.OpAdd(null, ONE);
  }

  public void setCounter(Rexx Neu) {
    counter = Neu;
  }

  public Rexx getVar(Rexx Name) {
    return ((Rexx) variables.get(Name));
  }

  public void putVar(Rexx Name, Rexx Feld) {
    variables.put(Name, Feld);
  }
}
