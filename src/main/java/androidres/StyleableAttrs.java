/*
 * Holds integer attribute identifiers in public static arrays, alongside int index fields; there
 * is no logic here, only data. None of the fields is final, so any code can reassign them or
 * change array elements.
 */
package androidres;

public abstract class StyleableAttrs {
    public static int[] compoundAttrs = {16842755, 16842960, 16842961};
    public static int[] simpleAttrs = {16842755, 16842961};

    public static int[] viewAttrs = {16843173, 16843551, 16844359, 2130968626, 2130969184};

    public static int[] emojiAttrs = {2130969084, 2130969085, 2130969086, 2130969087, 2130969088, 2130969089,
            2130969090};

    public static int[] pairAttrs = {16843173, 16844052};

    public static int[] textAttrs = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969082, 2130969091,
            2130969092, 2130969093, 2130969768};

    public static int[] textAppearanceAttrs = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172,
            16843265, 16843275, 16844048, 16844049, 16844050, 16844051};

    /**
     * Without an initializer, this field and simpleNameIndex both start at 0.
     */
    public static int compoundNameIndex;
    public static int compoundIdIndex = 1;
    public static int compoundTagIndex = 2;
    public static int simpleNameIndex;
    public static int simpleTagIndex = 1;
}
