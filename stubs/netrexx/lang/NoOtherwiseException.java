/*
 * Stand-in for the NetRexx runtime class netrexx.lang.NoOtherwiseException (no registry serves
 * the runtime): a SELECT found no matching WHEN and had no OTHERWISE.
 */
package netrexx.lang;

public class NoOtherwiseException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public NoOtherwiseException() {
    super();
  }

  public NoOtherwiseException(String s) {
    super(s);
  }
}
