/*
 * Shows one horizontal row per TimedEntry: a dim, smaller label from getLineLabel beside a
 * single-line EditText holding getText. onCreateViewHolder adds the label first and the field
 * second, and FieldRowHolder relies on that child order. On each bind the old RangedTextWatcher is
 * removed, the text is set, and a new watcher carrying the entry's page and row is attached with
 * the shared ChangeListener. Because getItemViewType returns the position, each position has its
 * own view type, so holders are not reused across positions.
 */
package app.ui.adapters;

import app.fb22.AppUtils;
import app.fb22.ReaderDrawables;

import doc.editor.TimedEntry;

import text.watch.ChangeListener;
import text.watch.RangedTextWatcher;

import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that shows one row per entry: a label followed by an editable text field.
 */
public class FieldRowAdapter extends RecyclerView.Adapter {

    public static class FieldRowHolder extends RecyclerView.ViewHolder {

        private final TextView labelView;
        private final EditText editText;
        /**
         * Reassigned on every bind and kept so the next bind can remove it.
         */
        private RangedTextWatcher watcher;

        public FieldRowHolder(ViewGroup parentView) {
            super(parentView);
            // These casts depend on onCreateViewHolder adding the label at index 0 and the edit
            // field at index 1; swapping those addView calls would throw ClassCastException here.
            labelView = (TextView) parentView.getChildAt(0);
            editText = (EditText) parentView.getChildAt(1);
        }

        // Getters

        static TextView getLabelView(FieldRowHolder instance) {
            return instance.labelView;
        }

        static EditText getEditText(FieldRowHolder instance) {
            return instance.editText;
        }
    }

    // Fields

    private final float textSize;
    private final ChangeListener listener;
    /**
     * Starts empty so that setItems can read a size during construction.
     */
    private List items = new ArrayList();

    // Constructor

    public FieldRowAdapter(List items, float textSize, ChangeListener listener) {
        // Runs before textSize and listener are set, while items is still the empty list from the
        // field initializer, so oldSize is 0. A list of 5 entries gives a removal at 0 with count
        // 0 and then the swap; an empty list gives a change at 0 with count 0.
        setItems(items);
        this.textSize = textSize;
        this.listener = listener;
    }

    // Item management

    private void setItems(List newItems) {
        int oldSize = items.size();
        int newSize = newItems.size();
        // With equal sizes the list is replaced before the old range is marked changed. Otherwise it is marked removed
        // while the old list is still held, and the list is replaced afterwards.
        if (newSize == oldSize) {
            items = newItems;
            notifyItemRangeChanged(0, oldSize);
        } else {
            notifyItemRangeRemoved(0, oldSize);
            items = newItems;
        }
    }

    // View creation

    private EditText createEditText(Context context, float textSizeScaled) {
        EditText editText = new EditText(context);

        // Configure the edit view

        editText.setPadding(0, 0, 0, 0);

        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);

        // One line plus horizontal scrolling means long text scrolls sideways inside the field
        // instead of wrapping.
        editText.setMaxLines(1);
        editText.setLines(1);
        editText.setSingleLine(true);

        editText.setFocusableInTouchMode(true);

        editText.setTextSize(textSizeScaled);

        editText.setHorizontalScrollBarEnabled(false);
        editText.setVerticalScrollBarEnabled(false);

        editText.setHorizontallyScrolling(true);

        editText.setScrollContainer(true);

        AppUtils.disableDrawingCache(editText);

        editText.setBackgroundColor(ReaderDrawables.transparentColor);

        // Set layout parameters

        int w = ViewGroup.LayoutParams.MATCH_PARENT;
        // Same height as the label, so both halves of the row line up.
        int h = ReaderDrawables.paddingLarge;

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
        // Weight 1 with a MATCH_PARENT width lets the field take whatever width the label leaves
        // in the horizontal row.
        lp.weight = 1;

        editText.setLayoutParams(lp);

        return editText;
    }

    private TextView createLabelView(Context context, float textSizeScaled) {

        // Create the label text view

        TextView labelView = new TextView(context);

        // The right padding keeps the label text apart from the field.
        labelView.setPadding(0, 0, ReaderDrawables.paddingSmall, 0);

        labelView.setMaxLines(1);
        labelView.setLines(1);
        labelView.setSingleLine(true);

        labelView.setClickable(false);
        labelView.setFocusable(false);
        labelView.setFocusableInTouchMode(false);

        labelView.setTextColor(ReaderDrawables.dimColor);
        labelView.setBackgroundColor(ReaderDrawables.transparentColor);

        // Labels are 4 units smaller than the field; a textSize of 18 gives labels at 14.
        labelView.setTextSize(textSizeScaled - 4);

        labelView.setGravity(Gravity.CENTER);

        // Set layout parameters

        int w = ViewGroup.LayoutParams.WRAP_CONTENT;
        int h = ReaderDrawables.paddingLarge;

        // Plain ViewGroup params carry no weight, so the label keeps its text width.
        labelView.setLayoutParams(new ViewGroup.LayoutParams(w, h));

        return labelView;
    }

    // Item holders

    @SuppressWarnings("unchecked")
    public void bindItem(FieldRowHolder rowItem, int index) {

        TimedEntry entry = (TimedEntry) items.get(index);

        TextView labelView = FieldRowHolder.getLabelView(rowItem);

        labelView.setText(entry.getLineLabel());

        EditText editText = FieldRowHolder.getEditText(rowItem);

        // A rebound holder drops the watcher of its previous binding first.
        editText.removeTextChangedListener(rowItem.watcher);

        // Set while no watcher is attached, so binding is not passed to the listener as an edit.
        editText.setText(entry.getText(), TextView.BufferType.NORMAL);

        // Each bind builds a new watcher from the page and row of the entry now shown, so a
        // recycled field never keeps an older entry's coordinates.
        rowItem.watcher = new RangedTextWatcher(listener, entry.getPage(), entry.getRow());

        editText.addTextChangedListener(rowItem.watcher);
    }

    @Override
    public FieldRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        // Horizontal row: label on the left, edit field on the right
        LinearLayout rowLayout = new LinearLayout(context);

        rowLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        rowLayout.setOrientation(LinearLayout.HORIZONTAL);

        rowLayout.setPadding(0,0,0,0);

        rowLayout.setBackgroundColor(ReaderDrawables.transparentColor);

        TextView labelView = createLabelView(context, textSize);

        EditText editText = createEditText(context, textSize);

        rowLayout.addView(labelView);
        rowLayout.addView(editText);

        return new FieldRowHolder(rowLayout);
    }

    // Adapter interface

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids come from each entry's line number.
        TimedEntry item = (TimedEntry) items.get(position);
        // Entries that share a line number share an id.
        return item.getLineNumber();
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position means RecyclerView recycles a holder only back into the same
        // position, at the cost of creating a holder for every distinct position shown.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((FieldRowHolder) holder, position);
    }
}
