/*
 * Stores a SavedStateOwner on a view as a keyed tag, with ViewIds.savedStateOwnerTag as the key.
 */
package app.savedstate;

import android.view.View;

public abstract class ViewTreeOwners {

    public static final void setViewTreeSavedStateOwner(View view, SavedStateOwner owner) {
        view.
                setTag(ViewIds.savedStateOwnerTag, owner);
    }
}
