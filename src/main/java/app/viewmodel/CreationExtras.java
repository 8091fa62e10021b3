package app.viewmodel;

import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A key-value map that can be used to create a ViewModel.
 *
 * @see MutableCreationExtras
 */
public abstract class CreationExtras {

    /**
     * Insertion-ordered map. getData hands out this live map, so writes through it change what
     * subclasses read.
     */
    private final Map data = new LinkedHashMap();

    /**
     * A key for a {@link CreationExtras} element.
     */
    public interface ExtrasKey { }

    /**
     * Get an element by {@link ExtrasKey} or {@code null} if there is no such element.
     *
     * @return the {@link Object} or {@code null}.
     */
    public abstract Object getValue(ExtrasKey key);

    /** Extras without any elements. */
    public static final class EmptyCreationExtras extends CreationExtras {

        public static final EmptyCreationExtras INSTANCE = new EmptyCreationExtras();

        private EmptyCreationExtras() { }

        @Override
        public Object getValue(ExtrasKey key) {
            Intrinsics.checkNotNullParameter(key, "key");

            // Returns null for every key, even if entries were put into its map through getData.
            return null;
        }
    }

    public final Map getData() {
        return this.data;
    }
}
