package app.widget.emoji;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.emoji2.text.EmojiCompat;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Emoji aware {@link TextWatcher} that can be attached to EditText.
 */
final class EmojiEditTextWatcher implements TextWatcher {

    private final EditText editText;
    private final boolean skipIfNotLoaded;
    private boolean enabled;
    private EmojiCompat.InitCallback initCallback;

    /**
     * Maximum number of emojis to process per {@link #onTextChanged(CharSequence, int, int, int)} call.
     */
    private int maxEmojiCount = Integer.MAX_VALUE;

    /**
     * Passed to EmojiCompat as the count of emojis already present; no code in this class changes
     * it, so it stays 0.
     */
    private int emojiCount = 0;

    /**
     * Construct an EmojiTextWatcher
     *
     * @param editText the EditText to watch
     * @param skipIfNotLoaded {@code true} for skipping adding the Emojis if EmojiCompat is not
     *                       loaded yet
     */
    EmojiEditTextWatcher(@NonNull final EditText editText, boolean skipIfNotLoaded) {

        this.editText = editText;
        this.skipIfNotLoaded = skipIfNotLoaded;
        this.enabled = true;
    }

    /**
     * Lazy {@link EmojiCompat.InitCallback} instance getter, initializes the {@code initCallback}
     * variable if null.
     *
     * @return initialized {@link EmojiCompat.InitCallback} instance
     */
    @NonNull
    private EmojiCompat.InitCallback getInitCallback() {
        // Created once and then reused, so later registering and unregistering refer to the same
        // instance.
        if (initCallback == null) {
            initCallback = new EditTextInitCallback(editText);
        }
        return initCallback;
    }

    /**
     * Processes the EditText with EmojiCompat when the passed state is
     * {@link EmojiCompat#LOAD_STATE_SUCCEEDED} and the EditText is attached to a window;
     * otherwise returns immediately. The selection is restored afterwards.
     *
     * @param editText editText to install the spans
     * @param emojiCompatLoadingState current state of the EmojiCompat, instead of querying
     *                               {@link EmojiCompat#getLoadState()} use
     *                               the passed {@code emojiCompatLoadingState}
     */
    static void processEditText(@Nullable final EditText editText,
                                final int emojiCompatLoadingState) {
        // Returns unless loading succeeded and the view is non-null and attached.
        if (emojiCompatLoadingState != EmojiCompat.LOAD_STATE_SUCCEEDED || editText == null
                || !editText.isAttachedToWindow()) {
            return;
        }

        final Editable editable = editText.getEditableText();
        // The selection is saved before processing and put back after it, so the cursor keeps its
        // place.
        int selectionStart = Selection.getSelectionStart(editable);
        int selectionEnd = Selection.getSelectionEnd(editable);

        EmojiCompat.get().process(editable);

        EmojiInputFilter.restoreSelection(editable, selectionStart, selectionEnd);

    }

    private boolean shouldSkip() {
        if (!enabled) {
            return true;
        }

        return !skipIfNotLoaded && !EmojiCompat.isConfigured();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * EmojiSpans are added in {@link #onTextChanged(CharSequence, int, int, int)}.
     */
    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Enables/disables emojifying of the bound EditText.
     *
     * @param enabled {@code true} if the emoji processing is enabled
     */
    public void setEnabled(boolean enabled) {
        // Does nothing when the state is unchanged. Any pending init callback is unregistered on
        // each change, but the field keeps the instance.
        if (this.enabled != enabled) {
            if (initCallback != null) {

                EmojiCompat.get().unregisterInitCallback(initCallback);
            }
            this.enabled = enabled;
            // Enabling processes the whole text using the current load state. If loading is still
            // under way, nothing happens here; a later text change registers the callback.
            if (enabled) {
                processEditText(
                        editText,
                        EmojiCompat.get().getLoadState()
                );
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Also skips changes where fewer characters were inserted than removed. Example: replacing
        // 3 characters with 1 returns here.
        if (editText.isInEditMode() || shouldSkip() || before > count) {
            return;
        }
        if (s instanceof Spannable) {
            final int loadState = EmojiCompat.get().getLoadState();
            switch (loadState) {
                case EmojiCompat.LOAD_STATE_SUCCEEDED:
                    final Spannable spannable = (Spannable) s;
                    // Only the inserted range, start to start + count, is processed, up to
                    // maxEmojiCount emojis.
                    EmojiCompat.get().process(
                            spannable, start, start + count, maxEmojiCount, emojiCount
                    );
                    break;
                case EmojiCompat.LOAD_STATE_DEFAULT:
                case EmojiCompat.LOAD_STATE_LOADING:
                    // Once loading finishes, the callback processes the whole EditText. The same
                    // instance is registered each time.
                    EmojiCompat.get().registerInitCallback(getInitCallback());
                    break;
                // After a failed load the text is left unprocessed.
                case EmojiCompat.LOAD_STATE_FAILED:
                default:
                    // nothing to do
            }
        }
    }

    /**
     * {@link EmojiCompat.InitCallback} class to process the EditText after initialization.
     */
    private static class EditTextInitCallback extends EmojiCompat.InitCallback {

        /**
         * Reference to the EditTextView instance.
         */
        private final Reference<EditText> textViewRef;

        EditTextInitCallback(@NonNull EditText editText) {

            // A weak reference, so a callback held by EmojiCompat does not keep the EditText
            // alive. If the EditText has been collected, processEditText gets null and returns.
            this.textViewRef = new WeakReference<>(editText);
        }

        @Override
        public void onInitialized() {
            super.onInitialized();
            processEditText(textViewRef.get(), EmojiCompat.LOAD_STATE_SUCCEEDED);
        }
    }
}
