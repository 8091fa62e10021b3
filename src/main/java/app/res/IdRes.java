/*
 * One public static integer that is not final, so any code may reassign it.
 */
package app.res;

public abstract class IdRes {
  public static int idValue = 2131296712;
}
