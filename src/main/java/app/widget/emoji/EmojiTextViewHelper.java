/*
 * Decides how emoji support is applied to a TextView by picking one strategy object at
 * construction and forwarding every public call to it. Below API 19 the pass-through base helper
 * is used; otherwise EnabledHelper edits the TextView directly, or InitAwareHelper wraps one and
 * forwards to it only once EmojiCompat is configured. EnabledHelper keeps two things in step with
 * its enabled flag: the presence of its EmojiInputFilter in the TextView's filter array, and the
 * wrapping of the TextView's TransformationMethod in an EmojiTransformationMethod.
 */
package app.widget.emoji;

import android.os.Build;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Preconditions;
import androidx.emoji2.text.EmojiCompat;

/**
 * Defines logic for where the Emoji's are expected to be added for the TextView widgets.
 */
public final class EmojiTextViewHelper {
    /**
     * Fixed for the helper's lifetime; the SDK level and expectInitializedEmoji are read only in
     * the constructor.
     */
    private final NoopHelper delegate;

    public EmojiTextViewHelper(@NonNull final TextView textView, final boolean expectInitializedEmoji) {
        Preconditions.checkNotNull(textView, "textView cannot be null");

        if (Build.VERSION.SDK_INT < 19) {
            delegate = new NoopHelper();
        } else {
            // With expectInitializedEmoji false, EmojiCompat may not be configured yet, so the
            // init-aware variant checks on every call instead of assuming it.
            if (!expectInitializedEmoji) {
                delegate = new InitAwareHelper(textView);
            } else {
                delegate = new EnabledHelper(textView);
            }
        }
    }

    /**
     * Takes the filters the caller is about to set and returns the array to set instead, which can
     * be the same instance when nothing changes.
     */
    public InputFilter[] getFilters(@NonNull final InputFilter[] filters) {
        return delegate.getFilters(filters);
    }

    public boolean isEnabled() {
        return delegate.isEnabled();
    }

    public void setAllCaps(final boolean allCaps) {
        delegate.setAllCaps(allCaps);
    }

    public void setEnabled(final boolean enabled) {
        delegate.setEnabled(enabled);
    }

    public TransformationMethod getTransformationMethod(TransformationMethod transformationMethod) {
        return delegate.getTransformationMethod(transformationMethod);
    }

    /**
     * Base strategy that returns inputs unchanged and reports disabled; the two subclasses
     * override each method.
     */
    static class NoopHelper {
        /**
         * returns the filters that will be set on the TextView, default behavior is return filters
         * as-is
         *
         * @param filters input set of filters provided in
         *                {@link TextView#setFilters(InputFilter[])}
         *
         * @return default behavior is same as input
         */
        @NonNull
        InputFilter[] getFilters(@NonNull final InputFilter[] filters) {
            return filters;
        }

        /**
         * returns enabled state of this helper, default is un-initialized, {@code false},
         * see {@link #setEnabled(boolean)}
         *
         * @return {@code true} if TextView is configured to add Emojis
         */
        public boolean isEnabled() {
            return false;
        }

        /**
         * called when all caps is set on TextView
         *
         * @param allCaps {@code true} if all caps is being set on the TextView, {@code false} for
         *                otherwise
         */
        void setAllCaps(boolean allCaps) {
            // do nothing
        }

        /**
         * called when enabling/disabling the emoji support on the TextView
         *
         * @param enabled {@code true} if emoji is enabled on TextView
         */
        void setEnabled(final boolean enabled) {
            //do nothing
        }

        @NonNull
        TransformationMethod getTransformationMethod(
                @Nullable final TransformationMethod transformationMethod
        ) {
            return transformationMethod;
        }
    }


    private static class InitAwareHelper extends NoopHelper {
        private final EnabledHelper enabledHelper;

        InitAwareHelper(@NonNull final TextView textView) {
            enabledHelper = new EnabledHelper(textView);
        }
        /**
         * Evaluated on each call rather than cached, so calls made after EmojiCompat gets
         * configured reach enabledHelper.
         */
        private boolean isNotInitialized() {
            return !EmojiCompat.isConfigured();
        }

        @NonNull
        @Override
        InputFilter[] getFilters(@NonNull InputFilter[] filters) {
            if (isNotInitialized()) {
                return filters;
            }
            return enabledHelper.getFilters(filters);
        }

        @Override
        public boolean isEnabled() {
            return enabledHelper.isEnabled();
        }

        @Override
        void setAllCaps(boolean allCaps) {
            if (isNotInitialized()) {

                return;
            }
            enabledHelper.setAllCaps(allCaps);
        }

        @Override
        void setEnabled(boolean enabled) {
            // Before configuration only the flag is recorded and the TextView is left untouched;
            // later getFilters and getTransformationMethod calls then honor it.
            if (isNotInitialized()) {
                enabledHelper.setEnabledFlag(enabled);
            } else {
                enabledHelper.setEnabled(enabled);
            }
        }

        @NonNull
        @Override
        TransformationMethod getTransformationMethod(@Nullable TransformationMethod transformationMethod) {
            if (isNotInitialized()) {
                return transformationMethod;
            }

            return enabledHelper.getTransformationMethod(transformationMethod);
        }
    }

    private static class EnabledHelper extends NoopHelper {
        private final TextView textView;
        /**
         * One filter instance per helper; addEmojiFilter detects it by identity, so repeated calls
         * do not stack copies.
         */
        private final EmojiInputFilter emojiFilter;
        private boolean enabled;

        EnabledHelper(@NonNull final TextView textView) {
            this.textView = textView;
            enabled = true;
            emojiFilter = new EmojiInputFilter(textView);
        }

        /**
         * Appends emojiFilter to a new array one longer, e.g. [A, B] becomes [A, B, emojiFilter];
         * if that exact instance is already present, the input array is returned as is.
         */
        @NonNull
        private InputFilter[] addEmojiFilter(@NonNull final InputFilter[] inputFilters) {
            final int length = inputFilters.length;
            for (int i = 0; i < length; i++) {
                if (inputFilters[i] == emojiFilter) {
                    // no need to continue
                    return inputFilters;
                }
            }

            final InputFilter[] newFilters = new InputFilter[inputFilters.length + 1];
            System.arraycopy(inputFilters, 0, newFilters, 0, length);
            newFilters[length] = emojiFilter;

            return newFilters;
        }

        /**
         * Maps each position holding any EmojiInputFilter, not just this helper's, to that filter,
         * so removal can skip those positions.
         */
        @NonNull
        private SparseArray<InputFilter> collectEmojiFilters(
                @NonNull final InputFilter[] inputFilters
        ) {
            final SparseArray<InputFilter> sparseArray = new SparseArray<>(1);
            for (int i = 0; i < inputFilters.length; i++) {
                final InputFilter filter = inputFilters[i];
                if (filter instanceof EmojiInputFilter) {
                    sparseArray.put(i, filter);
                }
            }

            return sparseArray;
        }

        /**
         * Example: [A, E1, B, E2] collects positions 1 and 3, so the result has length 4 - 2 = 2
         * and holds [A, B]; with no emoji filters the input array is returned unchanged.
         */
        @NonNull
        private InputFilter[] removeEmojiFilters(@NonNull final InputFilter[] inputFilters) {
            final SparseArray<InputFilter> sparseArray = collectEmojiFilters(inputFilters);
            if (sparseArray.size() == 0) {
                return inputFilters;
            }

            final int length = inputFilters.length;
            final InputFilter[] result = new InputFilter[inputFilters.length - sparseArray.size()];
            int newArrIndex = 0;
            for (int i = 0; i < length; i++) {
                // if the filter was collected before, skip it
                if (sparseArray.indexOfKey(i) >= 0) {
                    continue;
                }
                result[newArrIndex++] = inputFilters[i];
            }

            return result;
        }

        /**
         * Returns the method an EmojiTransformationMethod wraps, which may be null; any other
         * method passes through.
         */
        @NonNull
        private TransformationMethod unwrapTransformation(
                @Nullable final TransformationMethod transformationMethod) {
            if (transformationMethod instanceof EmojiTransformationMethod) {
                return ((EmojiTransformationMethod) transformationMethod).getOriginal();
            } else {
                return transformationMethod;
            }
        }

        /**
         * Reads the TextView's current filters back so the emoji filter is added or removed to
         * match the enabled flag.
         */
        private void updateFilters() {
            final InputFilter[] filters = textView.getFilters();
            textView.setFilters(getFilters(filters));
        }

        /**
         * An already wrapped method is not wrapped twice, and a PasswordTransformationMethod is
         * returned unwrapped, so masked text gets no emoji processing.
         */
        @NonNull
        private TransformationMethod wrapTransformation(
                @Nullable final TransformationMethod transformationMethod) {

            if (transformationMethod instanceof EmojiTransformationMethod) {
                return transformationMethod;
            }

            if (transformationMethod instanceof PasswordTransformationMethod) {

                return transformationMethod;
            } else {
                // A null method is wrapped too; EmojiTransformationMethod then skips the inner
                // call and only processes emoji.
                return new EmojiTransformationMethod(transformationMethod);
            }
        }

        @NonNull
        @Override
        InputFilter[] getFilters(@NonNull InputFilter[] filters) {
            return !enabled ? removeEmojiFilters(filters) : addEmojiFilter(filters);
        }

        @Override
        public boolean isEnabled() {
            return enabled;
        }

        @Override
        void setAllCaps(boolean allCaps) {
            // Only turning all caps on re-applies the transformation; turning it off changes
            // nothing here.
            if (allCaps) {
                updateTransformation();
            }
        }

        @Override
        void setEnabled(boolean enabled) {
            // The flag must be set first, because updateTransformation and updateFilters both read
            // it through the getters.
            this.enabled = enabled;
            updateTransformation();
            updateFilters();
        }

        @NonNull
        @Override
        TransformationMethod getTransformationMethod(@Nullable TransformationMethod transformationMethod) {
            if (enabled) {
                return wrapTransformation(transformationMethod);
            } else {
                return unwrapTransformation(transformationMethod);
            }
        }

        /**
         * Stores the flag without touching the TextView; InitAwareHelper uses this while
         * EmojiCompat is not configured.
         */
        void setEnabledFlag(boolean enabled) {
            this.enabled = enabled;
        }

        /**
         * Takes the TextView's current method and sets it back wrapped or unwrapped according to
         * the enabled flag.
         */
        void updateTransformation() {
            final TransformationMethod transformationMethod = getTransformationMethod(
                    textView.getTransformationMethod());

            textView.setTransformationMethod(transformationMethod);
        }
    }
}
