package app.viewmodel;

import a1.l_2;

import b1.k_2;

/**
 * Pairs a ViewModel class with the initializer that creates instances of it.
 */
public final class InitializerEntry {

    private final Class viewModelClass;

    private final l_2 initializer;

    /**
     * Both fields are final, so an entry always keeps the same class and initializer. The factory
     * calls that one initializer on every matching create.
     */
    public InitializerEntry(Class viewModelClass, l_2 initializer) {
        k_2.e(viewModelClass, "clazz");
        k_2.e(initializer, "initializer");

        this.viewModelClass = viewModelClass;
        this.initializer = initializer;
    }

    public final Class getViewModelClass() {
        return this.viewModelClass;
    }

    public final l_2 getInitializer() {
        return this.initializer;
    }
}
