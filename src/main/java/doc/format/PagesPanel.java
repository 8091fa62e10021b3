/*
 * Shows a grid of page choices in a RecyclerView and keeps the user's choice to show it in the
 * "menu_pages_panel" preference. The shown and enabled flags are static, so callers can read them
 * without an instance. update builds the grid only for more than two pages, and selectPage
 * highlights and scrolls to a page. A layout listener hides the panel through the view model in
 * line mode when the root's bottom drops below ReaderDrawables.getCoverWidth().
 */
package doc.format;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.editor.EditorViewModel;
import app.fb22.ReaderDrawables;
import app.res.Preferences;
import app.ui.adapters.ChoiceGridAdapter;

import text.watch.PageListener;

public class PagesPanel {

    /**
     * panelShown means a grid adapter is attached; panelEnabled mirrors the preference, defaulting
     * to true.
     */
    private static boolean panelShown = false;
    private static boolean panelEnabled = true;

    private final SharedPreferences prefs;

    private final RecyclerView recyclerView;

    private ChoiceGridAdapter adapter;

    public PagesPanel(EditorViewModel viewModel, ViewGroup root, RecyclerView pagesPanel) {
        prefs = Preferences.getPreferences(root.getContext());
        panelEnabled = loadEnabled();
        recyclerView = pagesPanel;
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> checkKeyboard(viewModel, root));
    }

    /**
     * If there are no preferences, the last static value is kept.
     */
    private boolean loadEnabled() {
        if (prefs != null) panelEnabled = prefs.getBoolean("menu_pages_panel", true);
        return panelEnabled;
    }

    public static boolean isShown() {
        return panelShown;
    }

    public static boolean isEnabled() {
        return panelEnabled;
    }

    private void checkKeyboard(EditorViewModel viewModel, ViewGroup root) {
        if (viewModel.isPageLoading() || viewModel.isNotLinesMode() || recyclerView == null) return;
        int bottom = root.getBottom();
        if (bottom > 0 && bottom < ReaderDrawables.getCoverWidth()) viewModel.setPagesPanelVisible(false);
    }

    private void showAdapter(int pageCount, PageListener listener) {
        if (recyclerView == null) return;
        adapter = new ChoiceGridAdapter(pageCount, listener);
        recyclerView.setAdapter(adapter);
        panelShown = true;
    }

    public void toggle() {
        panelEnabled = !panelEnabled;
        // Unlike setVisible, a toggle writes the new choice to preferences.
        if (prefs != null) prefs.edit().putBoolean("menu_pages_panel", panelEnabled).apply();
        setVisible(panelEnabled);
    }

    public void hide() {
        if (recyclerView != null) {
            adapter = null;
            recyclerView.setAdapter(null);
            panelShown = false;
        }
    }

    public void update(int pageCount, PageListener listener) {
        // Three or more pages show the grid; one or two hide it.
        if (pageCount > 2) {
            showAdapter(pageCount, listener);
        } else {
            hide();
        }
    }

    public void selectPage(int index, int total, PageListener listener) {
        if (recyclerView == null) return;
        // The grid is built lazily; with two pages or fewer it stays absent and nothing is
        // selected.
        if (adapter == null) update(total, listener);
        if (adapter == null) return;
        adapter.selectIndex(index);
        setVisible(true);
        recyclerView.scrollToPosition(index);
    }

    public void setVisible(boolean visible) {
        // Nothing happens without a shown grid. Showing rereads the preference, so a disabled
        // panel stays hidden. Hiding sets panelEnabled false in memory only.
        if (!panelShown || recyclerView == null) return;
        if (visible && !loadEnabled()) return;
        panelEnabled = visible;
        recyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
