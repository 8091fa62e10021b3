package app.callback;

/**
 * Interface for callbacks
 */
public interface FileSaveListener {
	/**
	 * Find and replace callbacks: each carries the find text and its options, and a single-page
	 * callback the page picked from the results.
	 */
	void onReplace(int page, String query, String replacement, boolean ignoreCase, boolean wholeWord);
	void onFind(int page, String query, boolean ignoreCase);
	void onReplaceAll(String query, String replacement, boolean ignoreCase, boolean wholeWord);
}
