package app.savedstate;

import androidx.lifecycle.LifecycleOwner;
import androidx.savedstate.SavedStateRegistry;

/**
 * A LifecycleOwner that also hands out its own SavedStateRegistry.
 */
public interface SavedStateOwner extends LifecycleOwner {
    /**
     * Returns the SavedStateRegistry of this SavedStateOwner.
     *
     * @return SavedStateRegistry of this SavedStateOwner.
     */
    SavedStateRegistry getSavedStateRegistry();

}
