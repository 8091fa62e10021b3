/*
 * A File that reads its name, directory flag, hidden flag and modification date once, in the
 * constructor, for display in a folder list. Changes on disk after construction are not reflected
 * in these cached values.
 */
package com.minolor.xmleditor.saveasdialog;

import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.text.DateFormat;
import java.text.Format;
import java.util.Date;

public class FileDir extends File {
	private static final long serialVersionUID = 7600158907464755457L;
	private final String name;
	private final boolean isFolder;
	private final boolean notHidden;
	private String date = "";
	private final int visibleMod;

	public FileDir(String _pathname) {
        super (_pathname);
        name = getName();
        isFolder = isDirectory();
        notHidden = !isHidden();

        long dateModified = lastModified();

        // lastModified() returns 0 when the time is unknown, and then no date text is built.
        // Otherwise the short date gets " -r" when readable and " -w" when writable, so a
        // readable, writable file shows its date followed by " -r -w".
        if (dateModified > 0) {
            Format frm = DateFormat.getDateInstance(DateFormat.SHORT);
            date = frm.format(new Date(dateModified));

            if (canRead() ) {
                date += " -r";
            }
            if (canWrite()) {
                date += " -w";
            }
        }
        // The date row is GONE when the date text is empty and VISIBLE otherwise.
        visibleMod = TextUtils.isEmpty(date) ? View.GONE : View.VISIBLE;
    }

	public String getFileName() {
		return name;
	}

	public boolean isFolder() {
		return isFolder;
	}

	public boolean notHidden() {
		return notHidden;
	}

	public String getDate() {
		return date;
	}

	public int getTimeModifiedVisibility() {
		return visibleMod;
	}
}
