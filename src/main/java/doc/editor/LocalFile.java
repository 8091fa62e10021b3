package doc.editor;

import android.net.Uri;

import java.io.File;

/**
 * A File that also carries editor state. File equality only compares paths, so two instances for
 * the same path can hold different flags.
 */
public class LocalFile extends File {
  private boolean modified = false;
  private int index = 0;
  private boolean loaded = false;
  /**
   * Neither constructor sets this, so it stays null until setUri is called.
   */
  private Uri uri;

  public LocalFile(File parent, String child) {
    super(parent, child);
  }

  public LocalFile(String pathname) {
    super(pathname);
  }

  public int getIndex() {
    return index;
  }

  public Uri getUri() {
    return uri;
  }

  public boolean isLoaded() {
    return loaded;
  }

  public boolean isModified() {
    return modified;
  }

  public void setModified(boolean modified) {
    this.modified = modified;
  }

  public void setLoaded(boolean loaded) {
    this.loaded = loaded;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  public void setUri(Uri uri) {
    this.uri = uri;
  }
}
