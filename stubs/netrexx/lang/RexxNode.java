/*
 * Stand-in for the NetRexx runtime class netrexx.lang.RexxNode (no registry serves the runtime):
 * one entry of an indexed string (stem), holding its value in leaf.
 */
package netrexx.lang;

public class RexxNode implements java.io.Serializable {
  private static final long serialVersionUID = 1L;

  public Rexx leaf;

  public RexxNode(Rexx leaf) {
    this.leaf = leaf;
  }
}
