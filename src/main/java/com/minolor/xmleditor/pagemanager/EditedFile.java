/*
 * A File that also carries editor state: a line count, whether the file is an FB2 document, and
 * whether it has been edited. The three fields start as 0, false and false, and only their setters
 * change them.
 */
package com.minolor.xmleditor.pagemanager;

import java.io.File;

public class EditedFile extends File {

	private static final long serialVersionUID = -628868980882570565L;
	private boolean isFb2 = false;
	private int lines = 0;
	private boolean isEdited = false;
	
	public EditedFile(File dir, String name) {
		super(dir, name);	
	}

	public EditedFile(String filepath) {
		super(filepath);
	}

	public void setLines(int lines) {
		this.lines = lines;
	}

	public int getLines() {
		return lines;
	}

	public void setEdited(boolean isEdited) {
		this.isEdited = isEdited;
	}

	public boolean isEdited() {
		return isEdited;
	}

	public boolean isFb2() {
		return isFb2;
	}
	
	public void setAsFb2(boolean fb2) {
		isFb2 = fb2;
	}

}
