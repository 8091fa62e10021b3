package app.callback;

/**
 * Interface for callbacks
 */
public interface FileSaveListener {
	/**
	 * Each callback carries an encoding name, or a list position for encoding selection, next to
	 * the path or file id.
	 */
	void onFileOpened(int fileId, String path, String encoding, boolean autoEncoding, boolean qopendialog);
	void onEncodingSelected(int position, String encoding, boolean qopendialog);
	void onFileSaved(String path, String encoding, boolean bModeUrl, boolean qopendialog);
}
