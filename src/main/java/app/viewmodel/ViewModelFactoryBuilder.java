package app.viewmodel;

import a1.l_2;

import androidx.lifecycle.ViewModelProvider;

import b1.k_2;

import f1.b_2;

import Z0.a_2;

import java.util.ArrayList;
import java.util.List;

/** Collects initializers and builds an {@link InitializerViewModelFactory} from them. */
public final class ViewModelFactoryBuilder {

    private final List initializers = new ArrayList();

    public final void addInitializer(b_2 clazz, l_2 initializer) {
        k_2.e(clazz, "clazz");
        k_2.e(initializer, "initializer");
        initializers.add(new InitializerEntry(a_2.a(clazz), initializer));
    }

    public final ViewModelProvider.Factory build() {
        // The factory gets a new array, so initializers added after build do not reach it. Array
        // order is add order, which decides the last match.
        return new InitializerViewModelFactory(
                (InitializerEntry[]) initializers.toArray(new InitializerEntry[0])
        );
    }
}
