package app.widget.emoji;

import android.text.Editable;

import androidx.emoji2.text.SpannableBuilder;

/* A {@link Editable.Factory} implementation that uses {@link
/* SpannableBuilder#create(Class, CharSequence)} to create a
/* new Editable with watchers. */

final class EmojiEditableFactory 
extends Editable.Factory 
{
/* Member Variables. */

	/* The change watcher. */
	private static Class watcherClass;
	/**
	 * volatile, so the double-checked creation in getInstance publishes a fully built instance.
	 */
	private static volatile Editable.Factory instance;
	/* The single instance lock. */
	private static final Object lock=new Object();

/* Constructor. */

	private EmojiEditableFactory() 
	{
		// Initialise the change watcher.
		try {
			// The class is looked up by name without being initialised. Any failure leaves
			// watcherClass null, and newEditable then falls back to the default Editable.
			watcherClass=Class.forName(
				"android.text.DynamicLayout$ChangeWatcher",
				false,
				EmojiEditableFactory.class.getClassLoader()
			);
		}catch(Throwable t) {
		}
	}

/* Public methods. */

	/* @return single instance of {@link EmojiEditableFactory} */

	public static Editable.Factory getInstance() 
	{
		// Has the factory been created?
		if(instance == null)
		{
			// Create a single EmojiEditableFactory instance.
			synchronized(lock) {
				if(instance==null) {
					instance=new EmojiEditableFactory();
				}
			}
		}
		return instance;
	}

	/* A new Editable using SpannableBuilder when the change watcher is
	/* available. @param source as CharSequence to be used initialize the
	/* text. */

	@Override
	public Editable newEditable(CharSequence source) 
	{
		// Is the change watcher class available?
		if(watcherClass == null) {
			// Return the default editable.
			return super.newEditable(source);
		}
		else
		{
			// Return a new editable.
			return SpannableBuilder.create(
				(Class)this.watcherClass,
				source
			);
		}
	}

}
