package app.viewmodel;

import kotlin.jvm.internal.Intrinsics;

/**
 * A [CreationExtras] implementation that supports setting new or overriding values.
 *
 * @see MutableCreationExtras#setValue
 */
public final class MutableCreationExtras extends CreationExtras {

    public MutableCreationExtras() {
        this(CreationExtras.EmptyCreationExtras.INSTANCE);
    }

    /** Initialize this [MutableCreationExtras] with the values from [initialExtras]. */
    public MutableCreationExtras(CreationExtras initialExtras) {
        Intrinsics.checkNotNullParameter(initialExtras, "initialExtras");
        // Copies the entries into this object's own map, so later setValue calls leave
        // initialExtras unchanged.
        getData().putAll(initialExtras.getData());
    }

    /**
     * Set a value for the key [ExtrasKey] to the provided [value]. This will override any value
     * already set or being inherited.
     */
    public final void setValue(ExtrasKey key, Object value) {
        Intrinsics.checkNotNullParameter(key, "key");
        getData().put(key, value);
    }

    @Override
    public Object getValue(ExtrasKey key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // Returns null both for a missing key and for a key set to null.
        return getData().get(key);
    }

}
