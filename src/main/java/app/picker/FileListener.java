package app.picker;

import java.io.File;

/**
 * Save, copy and message callbacks; a chosen file carries whether to open it, a message whether
 * to show it long.
 */
public interface FileListener {

    void onFileChosen(File file, boolean open);

    void showMessage(CharSequence text, boolean isLong);

    void onCancel();

    void onSave(String path, String encoding);

    void onExit();
}
