/*
 * Holds six public static int arrays and one int as shared state; none are final, so callers can
 * replace them.
 */
package app.res.secondary;

public abstract class StyleableIds 
{
	public static int[] listItemAttrs={16843173,16843551,16844359,2130968626,2130969184};
	public static int iconAttrs[]={2130968981};
	public static int switchAttrs[]={
		2130969084,2130969085,2130969086,2130969087,
		2130969088,2130969089,2130969090};
	public static int[] toolbarAttrs={
		16844082,16844083,
		16844095,16844143,
		16844144,2130969082,2130969091,
		2130969092,2130969093,2130969768};
	public static int textAppearanceAttrs[]={16843165,16843166,
		16843169,16843170,16843171,
		16843172,16843265,16843275,
		16844048,16844049,16844050,
		16844051};
	/**
	 * Its first value also opens listItemAttrs.
	 */
	public static int dividerAttrs[]={16843173,16844052};
	/**
	 * Never assigned here, so it starts at 0.
	 */
	public static int lastIndex;
	
}
