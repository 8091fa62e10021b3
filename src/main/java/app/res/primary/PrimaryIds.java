/*
 * Holds one public static int, dialogTheme, which any caller can reassign.
 */
package app.res.primary;

public abstract class PrimaryIds
{
	public static int dialogTheme=0x7f09008c;
	
}
