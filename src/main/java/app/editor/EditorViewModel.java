package app.editor;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.res.strings.ResStrings;

/**
 * The mode is a plain field, so changing it notifies no observers; only the LiveData fields do.
 */
public final class EditorViewModel extends ViewModel {

    private final MutableLiveData<Boolean> editVisible = new MutableLiveData<>(false);

    private final MutableLiveData<Boolean> lineModeVisible = new MutableLiveData<>(true);

    private final MutableLiveData<Boolean> editFlag = new MutableLiveData<>(false);

    /**
     * Starts without a value, unlike the other flags.
     */
    private final MutableLiveData<Boolean> message = new MutableLiveData<>();

    private final int toolbarId = ResStrings.toolbar;

    private EditorMode mode = EditorMode.LINES;

    public LiveData<Boolean> getMessage() {
        return message;
    }

    public int getStatusTextRes() {
        return toolbarId;
    }


    public boolean isEditMode() {
        return mode == EditorMode.EDIT;
    }

    public MutableLiveData<Boolean> getLoading() {
        return editVisible;
    }

    public boolean isNewMode() {
        return mode == EditorMode.NEW;
    }

    public boolean isNotLinesMode() {
        return mode != EditorMode.LINES;
    }

    public MutableLiveData<Boolean> getEmptyState() {
        return lineModeVisible;
    }

    /**
     * A missing value counts as not set.
     */
    public boolean isEditFlagSet() {
        return Boolean.TRUE.equals(editFlag.getValue());
    }

    /**
     * Showing the edit view also hides line mode; hiding it leaves line mode unchanged, so
     * showLineMode must restore it.
     */
    public void setEditVisible(boolean b) {
        editVisible.setValue(b);
        if(b) lineModeVisible.setValue(false);
    }

    public void setEditFlag(boolean b) {
        editFlag.setValue(b);
    }

    public void showLineMode() {
        lineModeVisible.setValue(true);
    }

    public void setMode(EditorMode m) {
        mode = m;
    }

    public void setMessage(boolean b) {
        message.setValue(b);
    }

}
