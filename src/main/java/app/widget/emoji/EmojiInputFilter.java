package app.widget.emoji;

import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/* Input filter which marks up emojis in the text of a TextView. */

final class EmojiInputFilter 
implements InputFilter 
{
/* Member Variables. */

	// The text view to attach the filters to.
	private final TextView textView;
	// The callback that processes the text of the view.
	private EmojiCompat.InitCallback processor;

/* Constructor. */

	/* @param textView the EditText instance to filter */

	EmojiInputFilter(final TextView textView) {
		this.textView=textView;
	}

/* Public methods. */

	/* Return the processor, creating it on first use. */

	private EmojiCompat.InitCallback getProcessor() {
		// Created lazily and kept, so repeated filter calls hand over the same callback object.
		if(processor == null) {
			processor=new TextViewProcessor(textView, this);
		}
		return processor;
	}

	/* Filter incoming CharSequence and markup all emojis, or hand the
	/* processor to EmojiCompat depending on its state.
	/* @param source CharSequence to modify @param start source start
	/* index @param end source end index @param dest modified result of the
	/* replace operation @param dstart dest start index @param dend dest end
	/* index @return modified CharSequence */

	@Override
	public CharSequence filter(
		CharSequence source, 
		int start, 
		int end,
		Spanned dest, 
		int dstart, 
		int dend
	)
	{

		// Ignore edit in preview mode.
		if(textView.isInEditMode()) {
			// In layout preview the input is returned unchanged.
			return source;
		}

		// Only a finished load processes text now. While loading or before a load, getProcessor()
		// is registered as the init callback and the text is left unchanged; a failed load also
		// returns it unchanged.
		switch(EmojiCompat.get().getLoadState()) {
		case EmojiCompat.LOAD_STATE_SUCCEEDED:
			// Process the replaced text right away.
			return processDefault(
				dend,
				dstart,
				dest,
				source,
				start,
				end
			);
		case EmojiCompat.LOAD_STATE_LOADING:
		case EmojiCompat.LOAD_STATE_DEFAULT:
			// Hand the processor to EmojiCompat.
			EmojiCompat.get().registerInitCallback(getProcessor());
			return source;
		default:
			return source;
		}
	}

	/* Helper method to process the char sequence in default behavior.
	/* @param dend the end index of destination char sequence @param dstart
	/* the start index of the destination char sequence @param dest the
	/* destination char sequence @param source char sequence @param start the
	/* start index of the source char sequence @param end the end index of
	/* the source char sequence @return new char sequence. */

	private CharSequence processDefault(
		int dend,
		int dstart, 
		Spanned dest,
		CharSequence source, 
		int start, 
		int end
	) {
		// Returns source unchanged when it is null, or when it is the view's own text being set
		// into an empty destination at 0..0.
		if(((dend == 0) && (dstart == 0) && (dest.length() == 0) 
				&& source == textView.getText()) || source == null) 
		{
			return source;
		}
		// Only the replaced slice is processed. For example, start 2 and end 5 on "abcdef" give
		// "cde", which is processed over 0..3.
		if(!(start == 0 && end == source.length())) {
			source = source.subSequence(start, end);
		}
		return EmojiCompat.get().process(
			source, 
			0 /*start*/, 
			source.length() /*end*/
		);
	}

	/* Set only the valid selection indexes. */

	static void restoreSelection(
		final Spannable content,
		final int selectionStart, 
		final int selectionEnd
	) 
	{
		// A negative index means no selection. When only one end is valid, a caret is placed
		// there.
		if(selectionStart >= 0 && selectionEnd >= 0) {
			Selection.setSelection(content, selectionStart, selectionEnd);
		} 
		else if(selectionStart >= 0) {
			Selection.setSelection(content, selectionStart);
		} 
		else if(selectionEnd >= 0) {
			Selection.setSelection(content, selectionEnd);
		}
	}

/* Private classes. */

	/* {@link TextView} specific processor implementation for {@link
	/* InputFilter}. */
	private static class TextViewProcessor 
	extends EmojiCompat.InitCallback 
	{
	/* Member Variables. */

		// The text field that owns this processor.
		private final Reference viewRef;
		// The input filter for the text field.
		private final Reference filterRef;

	/* Constructor. */

		TextViewProcessor(final TextView textView, final EmojiInputFilter filter) 
		{
			// Weak references let the view and the filter be collected while this callback is
			// still pending.
			viewRef = new WeakReference<>(textView);
			filterRef = new WeakReference<>(filter);
		}

	/* Public methods. */

		/* Replace the text of the view with its processed text. */

		@Override
		public void onInitialized() {
			super.onInitialized();
			final TextView textView = (TextView) viewRef.get();
			final InputFilter filter = (InputFilter) filterRef.get();
			// Also returns when either reference was cleared, because containsFilter treats null
			// as absent.
			if(!containsFilter(textView, filter)) {
				// this filter is not set on the text, avoid resetting the
				// text with CharSequence without any spans added.
				return;
			}

			if(!textView.isAttachedToWindow()) {
				// Only update an attached view.
				return;
			}

			final CharSequence text = textView.getText();
			final CharSequence processedText = EmojiCompat.get().process(text);

			// Compared by identity, so an equal but new sequence is still set.
			if(text == processedText) {
				// Nothing was changed.
				return;
			}

			// cursor position may be lost due to setText method call
			final int selectionStart = Selection.getSelectionStart(processedText);
			final int selectionEnd = Selection.getSelectionEnd(processedText);
			// set the text directly to avoid any input filter applied again.
			textView.setText(processedText);

			// A non-spannable result has no selection to restore.
			if(processedText instanceof Spannable) {
				restoreSelection(
					(Spannable) processedText, 
					selectionStart, 
					selectionEnd
				);
			}
		}


		/* Check to see if the text view has this input filter. */

		private boolean containsFilter(
			final TextView textView, 
			final InputFilter filter
		) 
		{
			if(filter==null) return false;
			if(textView==null) return false;

			final InputFilter[] filters = textView.getFilters();
			if (filters == null) return false;

			for(int index=0; index < filters.length; index++) {
				// Matched by identity, not equals.
				if(filters[index] == filter) {
					return true;
				}
			}
			return false;
		}
	}

}
