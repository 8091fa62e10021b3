/*
 * Ten public static integer fields that are not final, so any code may reassign them; their values
 * reappear, in order, inside StyleableIds.styleableB0.
 */
package app.res;

public abstract class AttrIds {
  public static int attrA = 2130968741;
  public static int attrB = 2130968941;
  public static int attrC = 2130968974;
  public static int attrD = 2130968979;
  public static int attrE = 2130969458;
  public static int attrF = 2130969465;
  public static int attrG = 2130969466;
  public static int attrH = 2130969505;
  public static int attrI = 2130969604;
  public static int attrJ = 2130969605;
}
