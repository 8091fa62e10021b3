/*
 * Holds one fixed integer resource id for a layout.
 */
package app.res.ids;

public abstract class LayoutIds {

    public static int layout = 2130969484;

}
