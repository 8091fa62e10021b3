/*
 * Change callbacks: onChanged carries page and row with the text, onTextUpdated only the text.
 */
package text.watch;

public interface ChangeListener {
  void onChanged(int page, int row, String text);
  void onTextUpdated(String text);
}
