/*
 * Binds a list of EditorSession objects to multi-line EditText fields, one per session, each
 * filled from getText. The list is kept by reference, not copied. Every bind detaches the field's
 * previous StringChangeWatcher, sets the text, then attaches a fresh watcher built on the shared
 * ChangeListener, so user edits flow to that listener.
 */
package app.ui.adapters;

import app.fb22.AppUtils;
import app.fb22.ReaderDrawables;

import doc.editor.EditorSession;

import text.watch.ChangeListener;
import text.watch.StringChangeWatcher;

import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class EditTextAdapter extends RecyclerView.Adapter {

    public static class EditTextHolder extends RecyclerView.ViewHolder {

        private final EditText editText;
        /**
         * Replaced on every bind and kept so the next bind can detach it.
         */
        private StringChangeWatcher watcher;

        public EditTextHolder(EditText editText) {
            super(editText);
            this.editText = editText;
        }

        // Getter
        static EditText getEditText(EditTextHolder holder) {
            return holder.editText;
        }
    }

    // FIELDS

    private final List items;
    /**
     * Passed to setTextSize, which reads a plain float as scaled pixels.
     */
    private final float textSize;
    private final ChangeListener listener;

    // CONSTRUCTOR

    public EditTextAdapter(List items, float textSize, ChangeListener listener) {
        // The caller's list is stored as is, so changes the caller makes to it show up only after
        // the adapter is notified.
        this.items = items;
        this.textSize = textSize;
        this.listener = listener;
    }

    // Internal logic

    private EditText createEditText(Context context, float textSizeScaled) {
        EditText editText = new EditText(context);

        // Configure the edit view

        editText.setPadding(0, 0, 0, 0);

        // The multi-line flag with the long-message variation lets the keyboard insert line
        // breaks; suggestions are turned off.
        editText.setInputType(
                InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE
                        | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                        | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        // No enter action keeps the Enter key producing newlines instead of an IME action button,
        // and no fullscreen stops the keyboard editor from covering the screen.
        editText.setImeOptions(
                EditorInfo.IME_FLAG_NO_ENTER_ACTION
                        | EditorInfo.IME_FLAG_NO_FULLSCREEN);

        editText.setSingleLine(false);

        editText.setTextSize(textSizeScaled);

        editText.setHorizontalScrollBarEnabled(false);
        editText.setVerticalScrollBarEnabled(false);

        // With horizontal scrolling off, long lines wrap to the view width, and the WRAP_CONTENT
        // height lets the field grow with its line count.
        editText.setHorizontallyScrolling(false);

        editText.setScrollContainer(true);

        AppUtils.disableDrawingCache(editText);

        editText.setBackgroundColor(ReaderDrawables.transparentColor);

        editText.setGravity(Gravity.TOP);

        editText.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        editText.setTextColor(ReaderDrawables.blackColor);

        editText.setFocusableInTouchMode(true);

        return editText;
    }

    // Adapter interface

    @Override
    public EditTextHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        EditText editText = createEditText(parent.getContext(), textSize);
        EditTextHolder holder = new EditTextHolder(editText);
        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        EditorSession session = (EditorSession) items.get(position);
        // The session's page serves as the item id, so two sessions with the same page share an
        // id.
        return session.getPage();
    }

    @Override
    public int getItemViewType(int position) {
        EditorSession session = (EditorSession) items.get(position);
        // View types follow the session's template, but onCreateViewHolder ignores viewType, so
        // every type gets the same kind of field.
        return session.getTemplate();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((EditTextHolder) holder, position);
    }

    @SuppressWarnings("unchecked")
    public void bindItem(EditTextHolder holder, int position) {
        EditorSession session = (EditorSession) items.get(position);
        EditText editText = EditTextHolder.getEditText(holder);
        // A rebound holder drops the watcher of its previous binding first.
        editText.removeTextChangedListener(holder.watcher);
        // The text is set while no watcher is attached, so loading a session's text is not passed
        // to the listener as an edit.
        editText.setText(session.getText(), TextView.BufferType.NORMAL);
        // Puts the cursor at the start of the newly loaded text.
        editText.setSelection(0);
        holder.watcher = new StringChangeWatcher(listener);
        // Attached last, so only edits made after binding reach the listener.
        editText.addTextChangedListener(holder.watcher);
    }
}
