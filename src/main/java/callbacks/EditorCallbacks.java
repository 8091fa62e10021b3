package callbacks;

import doc.editor.UriFile;

import filetree.ScanResult;

/* The file editor contract. */

public interface EditorCallbacks
{
	/* Editor document loaded. */
	public void onFileOpened(
		UriFile file,
		String encoding, 
		String[] lines
	);

	/* Editor document load failed. */
	public void onLoadFailed();

	/* Editor document loading. */
	public void onLoadStarted();

	/* Editor status changed. */
	public void onStatusChanged(ScanResult params);

	/* Show a status message. */
	public void showMessage(CharSequence message);

}
