/*
 * Holds one public static int, themeStyle, shared and reassignable by callers.
 */
package app.res.secondary;

public abstract class SecondaryIds 
{
	public static int themeStyle=0x7f04018a;
	
}
