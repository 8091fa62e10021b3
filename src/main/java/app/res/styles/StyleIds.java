/*
 * Holds one fixed integer resource id for a theme style.
 */
package app.res.styles;

public abstract class StyleIds {
    public static int theme = 2131755037;
}
