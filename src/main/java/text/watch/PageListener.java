/*
 * Declares one callback that carries the picked page's number as an int.
 */
package text.watch;

/**
 * Receives the page that the user picks in the pages panel.
 */
public interface PageListener {
    void onPageChanged(int page);
}
