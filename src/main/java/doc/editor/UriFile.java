/*
 * A File built from a path that also keeps a Uri fixed at construction.
 */
package doc.editor;

import android.net.Uri;

import java.io.File;

public class UriFile extends File {
  private final Uri uri;

  public UriFile(String path, Uri uri) {
    super(path);
    this.uri = uri;
  }

  public Uri getUri() {
    return uri;
  }
}
