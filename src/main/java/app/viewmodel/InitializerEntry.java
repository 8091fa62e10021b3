/*
 * Immutable pair of a ViewModel class and the function that builds an instance from
 * CreationExtras. The constructor null-checks both parts, and InitializerViewModelFactory picks
 * entries by comparing getViewModelClass with the requested class.
 */
package app.viewmodel;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

/**
 * Pairs a ViewModel class with the initializer that creates instances of it.
 */
public final class InitializerEntry {

    private final Class viewModelClass;

    private final Function1 initializer;

    public InitializerEntry(Class viewModelClass, Function1 initializer) {
        Intrinsics.checkNotNullParameter(viewModelClass, "clazz");
        Intrinsics.checkNotNullParameter(initializer, "initializer");

        this.viewModelClass = viewModelClass;
        this.initializer = initializer;
    }

    public final Class getViewModelClass() {
        return this.viewModelClass;
    }

    public final Function1 getInitializer() {
        return this.initializer;
    }
}
