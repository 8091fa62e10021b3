/*
 * Decorates a TransformationMethod: the wrapped method, if any, runs first, then EmojiCompat adds
 * emoji spans once loading has succeeded, and focus changes are forwarded. EnabledHelper creates
 * these wrappers and unwraps them through getOriginal.
 */
package app.widget.emoji;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.emoji2.text.EmojiCompat;

/**
 * By default, calls the original method and processes the passed String input and adds Emoji spans
 * if {@link EmojiCompat} has loaded successfully.
 */
class EmojiTransformationMethod implements TransformationMethod {
    private final TransformationMethod original;

    EmojiTransformationMethod(@Nullable final TransformationMethod original) {
        this.original = original;
    }

    public TransformationMethod getOriginal() {
        return original;
    }

    @Override
    public CharSequence getTransformation(CharSequence charSequence, View view) {
        // In the layout editor, text is returned untouched, skipping both the wrapped method and
        // EmojiCompat.
        if (view.isInEditMode()) {
            return charSequence;
        }

        if (original != null) {
            charSequence = original.getTransformation(charSequence, view);
        }

        // A null result from the wrapped method is returned as null; until loading succeeds, text
        // passes through unprocessed.
        if (charSequence != null) {
            if (EmojiCompat.get().getLoadState() == EmojiCompat.LOAD_STATE_SUCCEEDED) {
                charSequence = EmojiCompat.get().process(charSequence);
            }
        }

        return charSequence;
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction,
                               Rect previouslyFocusedRect) {

        if (original != null) {
            original.onFocusChanged(view, sourceText, focused, direction, previouslyFocusedRect);
        }
    }
}
