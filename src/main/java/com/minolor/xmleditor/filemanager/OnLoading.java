/*
 * Callbacks for a folder load: start, a built tree, a loaded file with its menu values, or an
 * empty result.
 */
package com.minolor.xmleditor.filemanager;

import java.io.File;

public interface OnLoading {
    void onPreExecute();

    void onLoadingFolderSuccess(FolderTree result);

    void onLoadingSuccess(File folder, String filePath, String[] menuParams);

    void onEmptyLoading();
}
