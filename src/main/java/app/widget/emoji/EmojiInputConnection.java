package app.widget.emoji;

import android.text.Editable;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

/* Emoji aware InputConnection implementation.  Handles emojis backspace
/* press. */

final class EmojiInputConnection 
extends InputConnectionWrapper 
{
/* Member Variables. */

	// The delegate for delete handling.
	private final EmojiDeleteHelper helper;
	// The TextView for which InputConnection is being created.
	private final TextView textView;

/* Constructor. */

	/* InputConnectionWrapper constructor to wrap inputConnection.
	/* @param textView the TextView for which InputConnection
	/* is being created @param inputConnection InputConnection instance for
	/* default functionality @param editorInfo EditorInfo instance for current
	/* TextView */
	EmojiInputConnection(
		final TextView textView,
		final InputConnection inputConnection, 
		final EditorInfo editorInfo
	)
	{
		// Each connection gets its own delete helper.
		this(
			textView,
			inputConnection,
			editorInfo, 
			new EmojiDeleteHelper()
		);
	}

	/* InputConnectionWrapper constructor to wrap inputConnection.
	/* @param textView the TextView for which InputConnection
	/* is being created @param inputConnection InputConnection instance for
	/* default functionality @param editorInfo EditorInfo instance for current
	/* TextView @param helper EmojiDeleteHelper instance for handling glyph
	/* specific delete functionality */
	EmojiInputConnection(
		final TextView textView, 
		final InputConnection inputConnection,
		final EditorInfo editorInfo, 
		final EmojiDeleteHelper helper
	) {
		// Calls go directly to inputConnection; only the delete calls are
		// overridden.
		super(inputConnection, false);
		this.textView=textView;
		this.helper=helper;
		// Runs once at construction, and changes editorInfo only when EmojiCompat is configured.
		helper.attachEditorInfo(editorInfo);
	}

	/* Handle deleteSurroundingText through the helper first, then fall back
	/* to the wrapped connection.
	/* @param beforeLength the 'length' characters before cursor position to
	/* be deleted @param afterLength the 'length' characters after cursor
	/* position to be deleted @return True if delete was handled, false
	/* otherwise. */

	@Override
	public boolean deleteSurroundingText(int beforeLength, int afterLength) 
	{
		// When the helper handles the delete, the wrapped connection is not called at all.
		if(helper.handleDelete(
			this,
			getEditable(),
			beforeLength,
			afterLength,
			false
		))
		{
			return true;
		}
		return super.deleteSurroundingText(beforeLength,afterLength);
	}

	/* Handle deleteSurroundingTextInCodePoints through the helper first,
	/* then fall back to the wrapped connection.
	/* @return True if delete was handled, false otherwise. */

	@Override
	public boolean deleteSurroundingTextInCodePoints(
		int beforeLength, 
		int afterLength
	) {
		// Same as deleteSurroundingText, but the lengths are counted in code points instead of
		// chars.
		if(helper.handleDelete(
			this,
			getEditable(),
			beforeLength,
			afterLength,
			true
		))
		{
			return true;
		}
		return super.deleteSurroundingTextInCodePoints(
			beforeLength,
			afterLength
		);
	}

	/* The ability to fetch the editable content of the text view. @return the
	/* Editable Content of the TextView */

	private Editable getEditable() {
		// Read on each delete, so the text view's current buffer is used, not one captured at
		// construction.
		return textView.getEditableText();
	}

	/* Helper class for backspace press. Note: Used by {@link
	/* EmojiInputConnection} only */

	public static class EmojiDeleteHelper 
	{

		/* Handle the delete event for this InputConnection. */

		public boolean handleDelete(
			final InputConnection inputConnection, 
			final Editable editable, 
			final int beforeLength, 
			final int afterLength, 
			final boolean inCodepoints
		) {
			return EmojiCompat.handleDeleteSurroundingText(
				inputConnection,
				editable,
				beforeLength,
				afterLength,
				inCodepoints
			);
		}

		public void attachEditorInfo(EditorInfo editorInfo) 
		{
			// EmojiCompat.get() throws before configuration, so without it editorInfo is left
			// untouched.
			if(EmojiCompat.isConfigured()) {
				EmojiCompat.get().updateEditorInfo(editorInfo);
			}
		}
	}

}
