/*
 * Wraps a SavedStateRegistry for a SavedStateOwner and drives its attach, restore and save steps.
 * attachRecreator must run while the owner's lifecycle is still INITIALIZED; it adds a Recreator
 * observer and attaches the registry to the lifecycle. performRestore attaches first if needed and
 * must run before the owner reaches STARTED. performSave writes the registry's state into the
 * outgoing Bundle.
 */
package app.savedstate;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.savedstate.Recreator;
import androidx.savedstate.SavedStateRegistry;

public final class SavedStateRestarter {
    private final SavedStateOwner owner;
    private final SavedStateRegistry savedStateController;
    private boolean restored;
    /**
     * Instances come from create, which delegates to this shared factory because the constructor
     * is private.
     */
    public static final Factory factory = new Factory();

    private SavedStateRestarter(SavedStateOwner owner) {
        this.owner = owner;
        savedStateController = new SavedStateRegistry();
    }


    public static final class Factory {
        private Factory() {}
        public SavedStateRestarter create(SavedStateOwner owner) {
            return new SavedStateRestarter(owner);
        }
    }
    public SavedStateRegistry getSavedStateRegistryController() {
        return savedStateController;
    }
    public final void attachRecreator() {
        Lifecycle lifecycle = owner.getLifecycle();
        if (lifecycle.getCurrentState() != Lifecycle.State.INITIALIZED) {
            throw new IllegalStateException("Restarter must be created only during owner's initialization stage");
        }
        lifecycle.addObserver(new Recreator(owner));
        savedStateController.performAttach(lifecycle);
        // Marks attachment as done so that performRestore doesn't attach a second time.
        restored = true;
    }

    public final void performRestore(Bundle savedState) {
        if (!restored) {
            attachRecreator();
        }
        Lifecycle lifecycle = owner.getLifecycle();
        if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            throw new IllegalStateException("performRestore cannot be called when owner is " + lifecycle.getCurrentState());
        }
        savedStateController.performRestore(savedState);
    }

    public final void performSave(Bundle outBundle) {
        savedStateController.performSave(outBundle);
    }

    public static final SavedStateRestarter create(SavedStateOwner owner) {
        return factory.create(owner);
    }
}
