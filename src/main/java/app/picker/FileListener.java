package app.picker;

import java.io.File;

/**
 * Picker callbacks; chosen files and typed text both carry the longClick flag.
 */
public interface FileListener {

    void onFileChosen(File file, boolean longClick);

    void onTextEntered(CharSequence text, boolean longClick);

    void onCancel();

    void onPairChanged(String column, String text);

    void onReset();
}
