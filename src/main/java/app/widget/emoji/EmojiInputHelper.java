package app.widget.emoji;

import android.os.Build;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import androidx.core.util.Preconditions;

/* Helper class to aid in the implementation of an EditText that supports
emoji. */

public final class EmojiInputHelper 
{
/* Member Variables. */

	// The delegate for SDK specific behavior.
	private final DisabledHelper delegate;

	// Length bounds, not read by this class.
	private int maxLength=Integer.MAX_VALUE;
	private int minLength=0;

/* Constructor. */

	/* Instantiates EmojiInputHelper. @param editText The EditText instance to
	/* attach. @param expectInitializedEmoji Whether emoji should be enabled on
	/* this EditText instance by default. Can be changed later by calling
	/* #setEnabled(boolean). */
	public EmojiInputHelper(EditText editText,boolean expectInitializedEmoji) 
	{
		// Fails fast on null, before any delegate is chosen.
		Preconditions.checkNotNull(editText,"editText cannot be null");

		// On SDK levels < KITKAT no-op implementation will be provided.
		if(Build.VERSION.SDK_INT < 19) 
		{
			// Below API 19, the base class passes everything through unchanged.
			this.delegate=new DisabledHelper();
		} 
		else 
		{
			// Construction registers a text watcher and an editable factory on editText.
			this.delegate=new EmojiEnabledHelper(editText,expectInitializedEmoji);
		}
	}

/* Public methods. */

	/* Wrap the KeyListener for the TextView in the EmojiKeyListener.
	/* @param keyListener to be wrapped by EmojiKeyListener
	/* @return the wrapped keyListener @see #wrapInputConnection */
	public KeyListener wrapKeyListener(KeyListener keyListener) {
		return delegate.wrapKeyListener(keyListener);
	}

	/* Wraps the InputConnection with EmojiInputConnection.
	/* @param inputConnection the return value of
	/* TextView#onCreateInputConnection @param editorInfo the EditorInfo of
	/* TextView#onCreateInputConnection @return wrapped inputConnection, or
	/* null if inputConnection is null. @see #wrapKeyListener */
	public InputConnection wrapInputConnection(
		InputConnection inputConnection,
		EditorInfo editorInfo
	) {
		// Null returns here, so delegates never receive a null connection.
		if(inputConnection == null) {
			return null;
		}
		return delegate.wrapInputConnection(inputConnection,editorInfo);
	}

	/* @param enabled the boolean value to be set to EditText enabled state. */
	public void setEnabled(boolean enabled) 
	{
		delegate.setEnabled(enabled);
	}

/* Private classes. */

	/** Base stub for the API < 19 default functionality. */
	static class DisabledHelper 
	{

		/* Return the passed parameter unchanged. */

		KeyListener wrapKeyListener(KeyListener keyListener) 
		{
			return keyListener;
		}

		/* Return the passed parameter unchanged. */

		InputConnection wrapInputConnection(
			InputConnection inputConnection,
			EditorInfo editorInfo
		) {
			return inputConnection;
		}

		/* Does nothing. */

		void setEnabled(boolean enabled) {
		}
	}

	/* Definition of {@link EmojiInputHelper#delegate}, for API level >=
	/* KITKAT (19). */
	private static class EmojiEnabledHelper 
	extends DisabledHelper 
	{
	/* Member Variables. */

		// The text view to be enabled with emoji.
		private final EditText editText;
		// The watcher that makes sure the emoji are actually shown.
		private final EmojiEditTextWatcher watcher;

	/* Constructor. */

		EmojiEnabledHelper(
			final EditText editText,
			final boolean expectInitializedEmoji
		) {
			this.editText=editText;
			this.watcher=new EmojiEditTextWatcher(
				editText, expectInitializedEmoji
			);
			// Building a second helper for the same EditText adds a second watcher, because
			// addTextChangedListener appends.
			editText.addTextChangedListener(watcher);
			editText.setEditableFactory(EmojiEditableFactory.getInstance());
		}

	/* Public methods. */

		/* Wrap the key listener in an EmojiKeyListener. Null, number and
		/* already wrapped listeners are returned unchanged. */

		@Override
		KeyListener wrapKeyListener(KeyListener keyListener) 
		{
			// An already wrapped listener is returned as is, so wrapping twice does not nest.
			if(keyListener instanceof EmojiKeyListener) 
			{
				return keyListener;
			} 
			else if(keyListener == null) 
			{
				return null;
			} 
			else if(keyListener instanceof NumberKeyListener) 
			{
				// Number-only listeners are left unwrapped.
				return keyListener;
			}
			return new EmojiKeyListener(keyListener);
		}

		/* Wrap the input connection in an EmojiInputConnection.
		/* @param inputConnection the original InputConnection from the
		/* EditText instance @param editorInfo Information about the text
		/* editor the input is being created for. @return {@link
		/* InputConnection} instance. */

		@Override
		InputConnection wrapInputConnection(
			InputConnection inputConnection, 
			EditorInfo editorInfo
		) 
		{
			// An already wrapped connection is returned as is, so wrapping twice does not nest.
			if(inputConnection instanceof EmojiInputConnection) 
			{
				return inputConnection;
			} 
			else 
			{
				return new EmojiInputConnection(
					this.editText,
					inputConnection,
					editorInfo
				);
			}
		}

		/* @param enabled the boolean value to be set to EditText enabled
		/* state. */

		@Override
		void setEnabled(boolean enabled) 
		{
			// Only the watcher is toggled; the key listener and connection wrappers stay in place.
			this.watcher.setEnabled(enabled);
		}

	}

}
