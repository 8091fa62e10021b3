/*
 * Collects InitializerEntry objects in call order, turning each Kotlin class into its Java class.
 * build copies them into a new array for InitializerViewModelFactory, and since that factory keeps
 * the last matching entry, a later addInitializer for the same class wins.
 */
package app.viewmodel;

import kotlin.jvm.functions.Function1;

import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.internal.Intrinsics;

import kotlin.reflect.KClass;

import kotlin.jvm.JvmClassMappingKt;

import java.util.ArrayList;
import java.util.List;

/** Collects initializers and builds an {@link InitializerViewModelFactory} from them. */
public final class ViewModelFactoryBuilder {

    private final List initializers = new ArrayList();

    public final void addInitializer(KClass clazz, Function1 initializer) {
        Intrinsics.checkNotNullParameter(clazz, "clazz");
        Intrinsics.checkNotNullParameter(initializer, "initializer");
        initializers.add(new InitializerEntry(JvmClassMappingKt.getJavaClass(clazz), initializer));
    }

    /**
     * Each call makes a fresh array, so initializers added afterwards do not reach factories
     * already built.
     */
    public final ViewModelProvider.Factory build() {
        return new InitializerViewModelFactory(
                (InitializerEntry[]) initializers.toArray(new InitializerEntry[0])
        );
    }
}
