/*
 * Holds editor screen state for observers: LiveData flags for progress, line-mode visibility, page
 * loading and the pages panel, plus a plain EditorMode field. Calling setLoading(true) also clears
 * line-mode visibility, and it stays false until showLineMode runs, so callers pair the two. The
 * mode field is not observable; readers query it through isEditMode, isNewMode and isNotLinesMode.
 */
package app.editor;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.res.strings.ResStrings;

public final class EditorViewModel extends ViewModel {

    private final MutableLiveData<Boolean> loading = new MutableLiveData<>(false);

    private final MutableLiveData<Boolean> lineModeVisible = new MutableLiveData<>(true);

    private final MutableLiveData<Boolean> pageLoading = new MutableLiveData<>(false);

    /**
     * Created without a value, so getValue() returns null until setPagesPanelVisible is first
     * called.
     */
    private final MutableLiveData<Boolean> pagesPanelVisible = new MutableLiveData<>();

    private final int statusTextRes = ResStrings.toolbar;

    private EditorMode mode = EditorMode.LINES;

    public LiveData<Boolean> getPagesPanelVisible() {
        return pagesPanelVisible;
    }

    public int getStatusTextRes() {
        return statusTextRes;
    }


    public boolean isEditMode() {
        return mode == EditorMode.EDIT;
    }

    public MutableLiveData<Boolean> getLoading() {
        return loading;
    }

    public boolean isNewMode() {
        return mode == EditorMode.NEW;
    }

    public boolean isNotLinesMode() {
        return mode != EditorMode.LINES;
    }

    /**
     * Exposes the line-mode visibility flag, which starts true and is cleared by setLoading(true).
     */
    public MutableLiveData<Boolean> getEmptyState() {
        return lineModeVisible;
    }

    public boolean isPageLoading() {
        return Boolean.TRUE.equals(pageLoading.getValue());
    }

    /**
     * Showing the progress also hides line mode; hiding it leaves line mode unchanged, so
     * showLineMode must restore it.
     */
    public void setLoading(boolean b) {
        loading.setValue(b);
        if(b) lineModeVisible.setValue(false);
    }

    public void setPageLoading(boolean b) {
        pageLoading.setValue(b);
    }

    public void showLineMode() {
        lineModeVisible.setValue(true);
    }

    public void setMode(EditorMode m) {
        mode = m;
    }

    public void setPagesPanelVisible(boolean b) {
        pagesPanelVisible.setValue(b);
    }

}
