/*
 * Holds the fixed tag key that ViewTreeOwners uses to store a SavedStateOwner on a view.
 */
package app.savedstate;

public abstract class ViewIds {

    public static int savedStateOwnerTag = 2131296775;

}
