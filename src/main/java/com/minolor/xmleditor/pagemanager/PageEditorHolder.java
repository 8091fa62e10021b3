/*
 * Holds one shared instance with the original text, the edited text and a page and view index
 * pair; getInstance creates it on first use. clearData resets the fields and drops the instance,
 * so the next getInstance call builds a fresh one.
 */
package com.minolor.xmleditor.pagemanager;

/**
 * Class For EditText editing.
 * 
 * */
public class PageEditorHolder {
    private static PageEditorHolder instance = null;
    private String mText;
    private String newText;
    private int [] pageIndexes;

    private PageEditorHolder() {
        init();
    }

    private void init() {
        mText = "";
        newText = "";
        // Both slots hold -1 until setPageIndexes stores a caller's array, which is kept as given.
        pageIndexes = new int[]{-1, -1};
    }

    public static PageEditorHolder getInstance() {
		if (instance == null) {
            instance = new PageEditorHolder();
        }
        return instance;
    }

    public void setPageIndexes(int[] indexes) {
        this.pageIndexes = indexes; // pageIndex : view index
    }

    public int[] getPagesIndexes() {
        return pageIndexes;
    }

	public void setText(String text) {
        this.mText = text;
    }

	public String getText() {
        return mText;
    }

    public void setNewText(String newText) {
		this.newText = newText;
    }

	public String getNewText() {
		return newText;
	}

    public void clearData() {
        init();
		instance = null;
    }

}
