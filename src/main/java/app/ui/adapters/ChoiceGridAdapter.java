/*
 * Shows a row of numbered buttons, one per IndexHolder created up front by populate, and turns a
 * click into a one-shot choice. bindButton paints each button from three pieces of state:
 * selectedIndex picks the accent text colour, highlightedIndex picks the overlay background, and
 * each holder's enabled flag decides whether a click listener is attached. A click stores the
 * highlight, disables every item and only then reports the number. Further clicks do nothing until
 * selectIndex re-enables all items and clears the highlight.
 */
package app.ui.adapters;

import app.fb22.AppUtils;
import app.fb22.ReaderDrawables;

import doc.editor.IndexHolder;

import text.watch.PageListener;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that shows numbered buttons; a click on an enabled button reports its number to the
 * listener.
 */
public class ChoiceGridAdapter extends RecyclerView.Adapter {

    // HOLDER

    public static class ChoiceHolder extends RecyclerView.ViewHolder {

        /**
         * The whole item view is this TextView, with no wrapping layout around it.
         */
        private final TextView button;

        public ChoiceHolder(TextView button) {
            super(button);
            this.button = button;
        }

        static TextView getButton(ChoiceHolder instance) {
            return instance.button;
        }
    }

    // LISTENERS

    /**
     * Highlights the clicked button, disables all buttons and reports the button's number.
     */
    private class ChoiceClickListener implements View.OnClickListener {

        /**
         * The number shown on the button, as returned by IndexHolder.getIndex.
         */
        private final int index;

        public ChoiceClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View view) {
            // With a null listener a click changes nothing, not even the highlight.
            if (listener != null) {
                // The highlight is stored as the number minus one and later compared with adapter
                // positions in bindButton; for a button labelled 3 it becomes 2.
                setHighlightedIndex(ChoiceGridAdapter.this, index - 1);
                // Disabling happens before the report, so the rebind that follows attaches no
                // listener to any button and a second tap cannot report again before selectIndex.
                refreshItems(ChoiceGridAdapter.this, false);
                listener.onPageChanged(index);
            }
        }
    }

    // FIELDS

    private final List items;
    /**
     * Adapter position drawn in the accent colour; -1 matches no position.
     */
    private int selectedIndex;
    /**
     * Adapter position drawn with the overlay background; -1 means none.
     */
    private int highlightedIndex;
    final PageListener listener;
    /**
     * Overwritten in the constructor with twice the border width before any view is created, so
     * createButton always uses that later value.
     */
    private int padding;

    // CONSTRUCTOR

    public ChoiceGridAdapter(int itemNumber, PageListener listener) {
        items = new ArrayList();
        selectedIndex = -1;
        highlightedIndex = -1;
        padding = 4;
        // Each IndexHolder gets its loop counter, so a count of 4 yields holders 0 to 3, and a
        // count of zero or less leaves the list empty.
        populate(itemNumber);
        this.listener = listener;
        padding = (ReaderDrawables.borderWidth * 2);
    }

    // View creation

    private TextView createButton(Context context) {

        TextView button = new TextView(context);

        button.setPadding(padding, padding, padding, padding);

        button.setMaxLines(1);
        button.setSingleLine();

        button.setClickable(true);
        button.setFocusable(true);

        button.setTextSize(20);

        // Buttons are at least placeholderSize wide and exactly that tall, and longer numbers
        // widen them through WRAP_CONTENT.
        button.setMinimumWidth(ReaderDrawables.placeholderSize);

        button.setGravity(Gravity.CENTER);

        int w = ViewGroup.LayoutParams.WRAP_CONTENT;
        int h = ReaderDrawables.placeholderSize;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);

        params.setMargins(
                ReaderDrawables.borderWidth,
                ReaderDrawables.paddingSmall,
                ReaderDrawables.borderWidth,
                0
        );

        button.setLayoutParams(params);

        return button;
    }

    // Internal logic

    private void populate(int count) {
        for (int i = 0; i < count; i++) {
            IndexHolder indexHolder = new IndexHolder(i);
            items.add(indexHolder);
            notifyItemInserted(i);
        }
    }

    private void updateItemsEnabled(boolean enabled) {
        for (IndexHolder holder : (List<IndexHolder>) items) {
            holder.setEnabled(enabled);
        }
        // Every position is marked changed, so onBindViewHolder runs again and re-reads each
        // holder's enabled flag.
        notifyItemRangeChanged(0, items.size());
    }

    // Items holders

    @SuppressWarnings("unchecked")
    public void bindButton(ChoiceHolder holder, int position) {
        IndexHolder indexHolder = (IndexHolder) items.get(position);

        int pageNumber = indexHolder.getIndex();

        // The number is wrapped in bold tags and turned into styled text by AppUtils.fromHtml.
        String pageText = "<b>" + pageNumber + "</b>";

        ChoiceHolder.getButton(holder).setText(AppUtils.fromHtml(pageText));

        if (position == selectedIndex) {
            ChoiceHolder.getButton(holder).setTextColor(ReaderDrawables.accentColor);
        } else {
            ChoiceHolder.getButton(holder).setTextColor(ReaderDrawables.lightGrayColor);
        }

        if (position == highlightedIndex) {
            ChoiceHolder.getButton(holder).setBackgroundColor(ReaderDrawables.overlayColor);
        } else {
            ReaderDrawables.applyPlaceholderBackground(ChoiceHolder.getButton(holder));
        }

        ChoiceHolder.getButton(holder).setEnabled(indexHolder.isEnabled());

        boolean canClick = indexHolder.isEnabled();
        // A disabled item gets a null listener, which also drops any listener left on this
        // recycled view by an earlier bind.
        ChoiceHolder.getButton(holder).setOnClickListener(canClick ? new ChoiceClickListener(pageNumber) : null);
    }

    @Override
    public ChoiceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        TextView button = createButton(context);
        ChoiceHolder holder = new ChoiceHolder(button);

        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    @SuppressWarnings("unchecked")
    public long getItemId(int position) {
        IndexHolder holder = (IndexHolder) items.get(position);
        // The item id is the holder's index, not the adapter position.
        return holder.getIndex();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindButton((ChoiceHolder) holder, position);
    }

    // STATE CHANGES

    // Lets the click listener set the highlighted index.
    static void setHighlightedIndex(ChoiceGridAdapter instance, int index) {
        instance.highlightedIndex = index;
    }

    // Lets the click listener change the enabled state of all items.
    static void refreshItems(ChoiceGridAdapter instance, boolean isEnabled) {
        instance.updateItemsEnabled(isEnabled);
    }

    /**
     * Takes an adapter position, since bindButton compares selectedIndex with the position
     * directly. This is the only shown path that undoes the disabling done by a click.
     */
    public void selectIndex(int index) {
        selectedIndex = index;
        highlightedIndex = -1;
        updateItemsEnabled(true);
    }
}
