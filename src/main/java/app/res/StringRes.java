/*
 * A single public static integer field, reassignable because it is not final.
 */
package app.res;

public abstract class StringRes {
  public static int stringValue = 2131755184;
}
