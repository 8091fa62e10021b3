/*
 * The three editor modes; EditorViewModel holds one, starting at LINES.
 */
package app.editor;

public enum EditorMode {
    LINES, EDIT, NEW;
}
