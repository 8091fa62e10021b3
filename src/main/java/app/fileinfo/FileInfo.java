/*
 * Reads the file's name, directory flag, hidden state and a date-plus-access text once at
 * construction and keeps them in fields, so the getters never query the file system again.
 */
package app.fileinfo;

import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

public class FileInfo extends File {
    private String info = "";
    private final String name;
    private final boolean directory;
    private final boolean visible;
    private final int infoVisibility;

    public FileInfo(String path) {
        super(path);
        name = getName();
        directory = isDirectory();
        visible = !isHidden();
        long modified = lastModified();
        // A zero timestamp, as for a missing file, leaves info empty. Otherwise info is a short
        // date followed by " R/W", " R/-", " -/W" or " -/-".
        if (modified > 0) {
            info = DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(modified));
            info += canRead() ? " R/" : " -/";
            info += canWrite() ? "W" : "-";
        }
        // The info text is gone when there is nothing to show.
        infoVisibility = TextUtils.isEmpty(info) ? View.GONE : View.VISIBLE;
    }

    public String getInfo() {
        return info;
    }

    public String getDisplayName() {
        return name;
    }

    public int getInfoVisibility() {
        return infoVisibility;
    }
}
