package app.widget.emoji;

import android.text.Editable;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.View;

import androidx.emoji2.text.EmojiCompat;

/* A {@link KeyListener} implementation that handles emojis backspace press. */

final class EmojiKeyListener 
implements KeyListener 
{
/* Member Variables. */

	// The delegate for key handling.
	private final KeyProcessor processor;
	// The original key listener from the EditText instance.
	private final KeyListener keyListener;

/* Constructor. */

	/* Instantiates EmojiKeyListener. @param keyListener to be delegated
	/* until emoji handle delete action. This constructor is used by {@link
	/* EmojiInputHelper} only. */
	EmojiKeyListener(KeyListener keyListener) 
	{
		// Each listener gets its own processor.
		this(keyListener, new KeyProcessor());
	}

	/* Instantiates EmojiKeyListener. @param keyListener to be delegated
	/* until emoji handle delete action. @param helper the KeyProcessor
	/* to use. */
	EmojiKeyListener(KeyListener keyListener, KeyProcessor helper) 
	{
		// keyListener must be non-null, because every method dereferences it; EmojiEnabledHelper
		// returns null before it would construct one.
		this.keyListener = keyListener;
		this.processor = helper;
	}

/* Public methods. */

	/* @return the keyListener's inputType */

	@Override
	public int getInputType() 
	{
		// Every method except onKeyDown forwards unchanged to the wrapped listener.
		return keyListener.getInputType();
	}

	/* @see KeyListener#onKeyDown(View, Editable, int, KeyEvent) @return
	/* true if the processor handled the key, else the result of the
	/* wrapped key listener. */

	@Override
	public boolean onKeyDown(
		View view,
		Editable content, 
		int keyCode, 
		KeyEvent event
	) 
	{
		// The processor runs first. When it handles the key, the wrapped listener never sees the
		// key down, but it still gets the matching key up.
		if(processor.handleKey(content, keyCode, event)) {
			// The key was handled by the processor.
			return true;
		} else {
			return keyListener.onKeyDown(view, content, keyCode, event);
		}
	}


	/* @see KeyListener#onKeyUp(View, Editable, int, KeyEvent) */


	@Override
	public boolean onKeyUp(
		View view,
		Editable text, 
		int keyCode, 
		KeyEvent event
	) 
	{
		return keyListener.onKeyUp(view, text, keyCode, event);
	}


	/* @see KeyListener#clearMetaKeyState(View, Editable, int). */

	@Override
	public void clearMetaKeyState(View view, Editable content, int states) 
	{
		keyListener.clearMetaKeyState(view, content, states);
	}


	/* @return result of {@link KeyListener#onKeyOther(View, Editable,
	/* KeyEvent)} of the wrapped key listener. */

	@Override
	public boolean onKeyOther(View view, Editable content, KeyEvent event) 
	{
		return keyListener.onKeyOther(view, content, event);
	}

/* Nested classes. */

	/** Processor to handle when key is pressed. */
	public static class KeyProcessor 
	{

		/* Delegate to {@link EmojiCompat#handleOnKeyDown(Editable,
		/* int, KeyEvent)}. */

		public boolean handleKey(
			Editable content, 
			int keyCode,
			KeyEvent event
		) {
			return EmojiCompat.handleOnKeyDown(content, keyCode, event);
		}
	}

}
