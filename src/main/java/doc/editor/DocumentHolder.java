/*
 * Keeps one lazily created, process-wide holder of a page text, a content string and a two-element
 * index array. getShared goes through Companion.getInstance, which builds a holder only while the
 * static field is null; EditorSession writes opened page text or new-document content into it.
 * clear blanks the fields and nulls the static field, so the next getShared builds a fresh holder.
 */
package doc.editor;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DocumentHolder {
  public static final Companion companion = new Companion(null);
  private static DocumentHolder instance;
  private String pageText = "";
  private String content = "";
  /**
   * {-1, -1} is both the starting and the reset value; resetState assigns a new array each time
   * rather than reusing one.
   */
  private int[] indexes = new int[]{-1, -1};

  private DocumentHolder() {
    resetState();
  }

  public DocumentHolder(DefaultConstructorMarker marker) {
    this();
  }

  public static final DocumentHolder getInstance() {
    return instance;
  }

  public static final void setInstance(DocumentHolder documentHolder) {
    instance = documentHolder;
  }

  public static final DocumentHolder getShared() {
    return companion.getInstance();
  }

  private final void resetState() {
    this.pageText = "";
    this.content = "";
    this.indexes = new int[]{-1, -1};
  }

  public final void clear() {
    resetState();
    // A caller still holding the old reference keeps the blanked object, while a later getShared
    // returns a different one.
    instance = null;
  }

  public final String getContent() {
    return this.content;
  }

  public final int[] getIndexes() {
    return this.indexes;
  }

  public final String getPageText() {
    return this.pageText;
  }

  public final void setContent(String str) {
    Intrinsics.checkNotNullParameter(str, "<set-?>");
    this.content = str;
  }

  public final void setIndexes(int[] indexes) {
    Intrinsics.checkNotNullParameter(indexes, "indexes");
    // The array is stored by reference, and getIndexes hands back that same array.
    this.indexes = indexes;
  }

  public final void setPageText(String str) {
    Intrinsics.checkNotNullParameter(str, "<set-?>");
    this.pageText = str;
  }

  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    public final DocumentHolder getInstance() {
      if (DocumentHolder.getInstance() == null) {
        DocumentHolder.setInstance(new DocumentHolder(null));
      }
      DocumentHolder instance = DocumentHolder.getInstance();
      Intrinsics.checkNotNull(instance);
      return instance;
    }
  }
}
