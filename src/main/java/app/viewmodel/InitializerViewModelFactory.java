package app.viewmodel;

import androidx.lifecycle.K_2;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.internal.Intrinsics;

/**
 * Factory that delegates creation of ViewModel instances to the given {@link InitializerEntry}
 * instances, which are collected by {@link ViewModelFactoryBuilder}.
 *
 * <p>On {@link #create(Class, CreationExtras)} InitializerViewModelFactory looks up the initializer
 * for the given ViewModel class. If no initializer yields a ViewModel for it, an {@link
 * IllegalArgumentException} will be thrown.
 *
 * @see ViewModelFactoryBuilder
 */
public final class InitializerViewModelFactory implements ViewModelProvider.Factory {

    private final InitializerEntry[] initializers;

    public InitializerViewModelFactory(InitializerEntry... initializers) {
        Intrinsics.checkNotNullParameter(initializers, "initializers");
        this.initializers = initializers;
    }

    @Override
    public ViewModel create(Class modelClass) {
        return K_2.a(this, modelClass);
    }

    @Override
    public ViewModel create(Class modelClass, CreationExtras extras) {
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        Intrinsics.checkNotNullParameter(extras, "extras");
        ViewModel viewModel = null;
        // The loop never stops early. Every entry passing the Intrinsics.areEqual check runs its initializer,
        // and a later result overwrites an earlier one, so the last match decides.
        for (InitializerEntry entry : initializers) {
            if (Intrinsics.areEqual(entry.getViewModelClass(), modelClass)) {
                Object vm = entry.getInitializer().invoke(extras);
                // A result that is not a ViewModel becomes null, which ends in the exception
                // unless a later match yields one.
                viewModel = (ViewModel) (vm instanceof ViewModel ? vm : null);
            }
        }
        if (viewModel != null) {
            return viewModel;
        } else {
            throw new IllegalArgumentException(
                    "No initializer set for given class " + modelClass.getName()
            );
        }
    }
}
