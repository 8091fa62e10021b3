/*
 * Holds one public static integer, which any code may reassign.
 */
package app.res;

public abstract class LayoutRes {
  public static int layoutValue = 2131492983;
}
