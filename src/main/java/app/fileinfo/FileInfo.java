package app.fileinfo;

import android.text.TextUtils;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

public class FileInfo extends File {
    private String info = "";
    private final String name;
    private final boolean directory;
    private final boolean visible;
    private final int flags;

    /**
     * Name, directory and hidden state are read once here and not refreshed later.
     */
    public FileInfo(String path) {
        super(path);
        name = getName();
        directory = isDirectory();
        visible = !isHidden();
        long t = lastModified();
        // lastModified gives 0 for a missing file or on error, so info stays empty and hidden.
        if (t > 0) {
            info = DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(t));
            info += canRead() ? " R/" : " -/";
            info += canWrite() ? "W" : "-";
        }
        // View visibility for the info text: GONE (8) when there is nothing to show, else VISIBLE (0)
        flags = TextUtils.isEmpty(info) ? 8 : 0;
    }

    public String getInfo() {
        return info;
    }

    public String getDisplayName() {
        return name;
    }

    public int getFlags() {
        return flags;
    }
}
