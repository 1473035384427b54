/*
 * Stand-in for the NetRexx runtime class netrexx.lang.BadArgumentException (no registry serves
 * the runtime): a string function was given an argument it cannot use.
 */
package netrexx.lang;

public class BadArgumentException extends IllegalArgumentException {
  private static final long serialVersionUID = 1L;

  public BadArgumentException() {
    super();
  }

  public BadArgumentException(String s) {
    super(s);
  }
}
