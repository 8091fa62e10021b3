package doc.editor;

import drawables.ResDrawables;
import app.editor.EditorMode;
import doc.format.PageManager;
import app.fb22.AppUtils;
import app.fb22.ReaderDrawables;
import app.fb22.SpanHighlighter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Builds the initial editor text. A positive page uses collected pages; otherwise it uses the
 * shared content or a new template.
 */
public class EditorSession {
  private final int page;
  private final int template;
  private final EditorMode mode;
  private Editable text;

  public EditorSession(Context context, int page, int template, CharSequence query, boolean
    ignoreCase) {
    this.page = page;
    this.template = template;
    // If page is zero or negative, a new document is started in NEW mode.
    if (page > 0) {
      StringBuilder sb = PageManager.collectPages(page, false, "", "");
      text = SpanHighlighter.highlightXmlText(sb.toString(), false);
      // The query highlighting is applied on top of the XML highlighting, and it is skipped when
      // the query is null or empty.
      if (!TextUtils.isEmpty(query)) {
        text = SpanHighlighter.highlightAll(text, query.toString(), ReaderDrawables
          .accentColor, true, ignoreCase);
      }
      mode = EditorMode.EDIT;
      DocumentHolder.getShared().setPageText(sb.toString());
    } else {
      String shared = DocumentHolder.getShared().getContent();
      // Empty shared content falls back to a template. Template 0 gets only an XML declaration and
      // a comment.
      if (TextUtils.isEmpty(shared)) {
        if (template == 0) {
          shared = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- " + AppUtils
            .getVersionText(context) + " -->";
        } else {
          // fill the document template with the app text and an embedded base64 cover image
          shared = AppUtils.readAsset(context, "new_fb2_doc.txt").replace("XML Editor", AppUtils
            .getVersionText(context)).replace("[ Base64 data ]", encodeResource(context,
              ResDrawables.defaultCoverImageId));
        }
      }
      // This writes the chosen text back to the holder, so a later session starts from it instead
      // of rebuilding the template.
      text = Editable.Factory.getInstance().newEditable(shared);
      mode = EditorMode.NEW;
      DocumentHolder.getShared().setContent(shared);
    }

  }

  /**
   * Returns null for a null bitmap; otherwise it encodes JPEG at quality 75. If an Exception is
   * thrown, the stream is closed and null is returned. Any other Throwable is rethrown after the
   * stream is closed.
   */
  public static byte[] compressBitmap(Bitmap bitmap) {
    ByteArrayOutputStream byteArrayOutputStream = null;
    byte[] bytes = null;
    if (bitmap == null) {
      return null;
    }
    try {
      byteArrayOutputStream = new ByteArrayOutputStream();
      bitmap.compress(Bitmap.CompressFormat.JPEG, 75, byteArrayOutputStream);
      bytes = byteArrayOutputStream.toByteArray();
    } catch (Exception e) {
      if (byteArrayOutputStream == null) {
        return bytes;
      }
    } catch (Throwable t) {
      if (byteArrayOutputStream != null) {
        try {
          byteArrayOutputStream.close();
        } catch (IOException closeError) {
        }
      }
      throw t;
    }
    try {
      byteArrayOutputStream.close();
    } catch (IOException e) {
    }
    return bytes;
  }

  public static String encodeResource(Context context, int resId) {
    // If decoding or compression fails, this yields an empty string, so the template placeholder
    // is replaced with nothing.
    return toBase64(compressBitmap(BitmapFactory.decodeResource(context.getResources(), resId)));
  }

  public static String toBase64(byte[] bytes) {
    // DEFAULT inserts line breaks into long output.
    return bytes != null ? Base64.encodeToString(bytes, Base64.DEFAULT) : "";
  }

  public CharSequence getText() {
    return text;
  }

  public EditorMode getMode() {
    return mode;
  }

  public int getPage() {
    return page;
  }

  public int getTemplate() {
    return template;
  }
}
