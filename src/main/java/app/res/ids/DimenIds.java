/*
 * Fixed integer resource ids for three dimension sizes, read statically.
 */
package app.res.ids;

public abstract class DimenIds {

    public static int sizeSmall = 2131165330;

    public static int sizeMedium = 2131165331;

    public static int sizeLarge = 2131165332;

}
