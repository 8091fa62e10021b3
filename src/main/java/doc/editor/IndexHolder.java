/*
 * Stores the given index shifted up by one, so 0 becomes 1, with an enabled flag that starts true.
 */
package doc.editor;

public class IndexHolder {
  private final int index;
  private boolean enabled = true;

  public IndexHolder(int index) {
    this.index = index + 1;
  }

  public int getIndex() {
    return index;
  }

  public boolean isEnabled() {
    return this.enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
}
