/*
 * Exposes three attribute ids, each equal to the hex value in its name.
 */
package app.ids;

public abstract class AttrValues {
    public static int attr_7f040032 = 0x7f040032;
    public static int attr_7f040260 = 0x7f040260;
    public static int attr_7f04033f = 0x7f04033f;
}
