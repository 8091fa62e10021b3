/*
 * A File that also carries a FictionBook flag, a line count, a changed flag and a Uri, each a
 * plain field set only through its setter. They start as false, 0, false and null, and File's own
 * methods never read them.
 */
package doc.editor;

import android.net.Uri;

import java.io.File;

public class LocalFile extends File {
  private boolean fictionBook = false;
  private int lineCount = 0;
  private boolean changed = false;
  /**
   * Stays null until setUri is called; no constructor takes a Uri.
   */
  private Uri uri;

  public LocalFile(File parent, String child) {
    super(parent, child);
  }

  public LocalFile(String pathname) {
    super(pathname);
  }

  public int getLineCount() {
    return lineCount;
  }

  public Uri getUri() {
    return uri;
  }

  public boolean isChanged() {
    return changed;
  }

  public boolean isFictionBook() {
    return fictionBook;
  }

  public void setFictionBook(boolean fictionBook) {
    this.fictionBook = fictionBook;
  }

  public void setChanged(boolean changed) {
    this.changed = changed;
  }

  public void setLineCount(int lineCount) {
    this.lineCount = lineCount;
  }

  public void setUri(Uri uri) {
    this.uri = uri;
  }
}
