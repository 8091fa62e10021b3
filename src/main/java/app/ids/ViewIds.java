/*
 * Exposes forty-six view ids as public static int fields, each holding the hexadecimal value
 * spelled in its name. They form two unbroken runs: 0x7f090010 through 0x7f090030, and 0x7f0901ca
 * through 0x7f0901d6. Nothing in the class computes or checks these values. It is abstract, so it
 * cannot be instantiated, and its fields are reached statically.
 */
package app.ids;

public abstract class ViewIds {
    /**
     * The fields are not final, so reads are not folded into callers at compile time and any code
     * can reassign a value. Such a field also cannot serve as a switch case label.
     */
    public static int id_7f090010 = 0x7f090010;
    public static int id_7f090011 = 0x7f090011;
    public static int id_7f090012 = 0x7f090012;
    public static int id_7f090013 = 0x7f090013;
    public static int id_7f090014 = 0x7f090014;
    public static int id_7f090015 = 0x7f090015;
    public static int id_7f090016 = 0x7f090016;
    public static int id_7f090017 = 0x7f090017;
    public static int id_7f090018 = 0x7f090018;
    public static int id_7f090019 = 0x7f090019;
    public static int id_7f09001a = 0x7f09001a;
    public static int id_7f09001b = 0x7f09001b;
    public static int id_7f09001c = 0x7f09001c;
    public static int id_7f09001d = 0x7f09001d;
    public static int id_7f09001e = 0x7f09001e;
    public static int id_7f09001f = 0x7f09001f;
    public static int id_7f090020 = 0x7f090020;
    public static int id_7f090021 = 0x7f090021;
    public static int id_7f090022 = 0x7f090022;
    public static int id_7f090023 = 0x7f090023;
    public static int id_7f090024 = 0x7f090024;
    public static int id_7f090025 = 0x7f090025;
    public static int id_7f090026 = 0x7f090026;
    public static int id_7f090027 = 0x7f090027;
    public static int id_7f090028 = 0x7f090028;
    public static int id_7f090029 = 0x7f090029;
    public static int id_7f09002a = 0x7f09002a;
    public static int id_7f09002b = 0x7f09002b;
    public static int id_7f09002c = 0x7f09002c;
    public static int id_7f09002d = 0x7f09002d;
    public static int id_7f09002e = 0x7f09002e;
    public static int id_7f09002f = 0x7f09002f;
    public static int id_7f090030 = 0x7f090030;
    /**
     * The run jumps here from 0x7f090030 to 0x7f0901ca, so code that steps through these ids by
     * adding one must stop at the end of each run.
     */
    public static int id_7f0901ca = 0x7f0901ca;
    public static int id_7f0901cb = 0x7f0901cb;
    public static int id_7f0901cc = 0x7f0901cc;
    public static int id_7f0901cd = 0x7f0901cd;
    public static int id_7f0901ce = 0x7f0901ce;
    public static int id_7f0901cf = 0x7f0901cf;
    public static int id_7f0901d0 = 0x7f0901d0;
    public static int id_7f0901d1 = 0x7f0901d1;
    public static int id_7f0901d2 = 0x7f0901d2;
    public static int id_7f0901d3 = 0x7f0901d3;
    public static int id_7f0901d4 = 0x7f0901d4;
    public static int id_7f0901d5 = 0x7f0901d5;
    public static int id_7f0901d6 = 0x7f0901d6;
}
