/*
 * Checks, on the JVM under Robolectric, rules the app's code keeps: how AppUtils.splitLines breaks
 * text, how PageManager.buildPattern turns search options into a regex, which files
 * FileScanTask.isSupportedFile accepts, and that Fb2Parser keeps description fields apart and
 * reports broken markup. Each test calls the method directly. Only the file test touches disk,
 * through a TemporaryFolder the rule creates and deletes around each test.
 */
package app.fb22;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.fb2.Fb2Document;
import doc.format.PageManager;
import filescan.FileScanTask;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that opening, finding, browsing and previewing rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void longLinesSplitBeforeTagsThenAtSpacesThenHard() {
    // A trailing newline yields a final empty line, so "a\nb\n" gives three entries.
    assertArrayEquals(new String[] {"a", "b", ""}, AppUtils.splitLines("a\nb\n", true));
    String tags = "<b>x</b>".repeat(600);
    String[] byTags = AppUtils.splitLines(tags, true);
    // The 4800-character line, 600 copies of an 8-character element, comes back as 1200 pieces
    // starting with <b>x, so it breaks before tags rather than at 4096.
    assertEquals(1200, byTags.length);
    assertEquals("<b>x", byTags[0]);
    // 5000 characters of words must break at spaces into non-empty lines of at most 4096.
    String words = "word ".repeat(1000);
    for (String line : AppUtils.splitLines(words, true)) {
      assertTrue(line.length() <= 4096 && line.length() > 0);
    }
    String[] hard = AppUtils.splitLines("x".repeat(9000), true);
    // A line with no space or tag is cut hard: 4096 + 4096 + 808 = 9000.
    assertArrayEquals(new int[] {4096, 4096, 808},
        new int[] {hard[0].length(), hard[1].length(), hard[2].length()});
    assertEquals(1, AppUtils.splitLines("x".repeat(9000), false).length);
  }

  @Test
  public void searchPatternFollowsTheOptions() {
    // With no options the text is used as is; both options wrap it in word boundaries and prefix
    // (?i).
    assertEquals("item", PageManager.buildPattern("item", false, false));
    assertEquals("(?i)\\bitem\\b", PageManager.buildPattern("item", true, true));
    assertTrue("An ITEM".matches(".*" + PageManager.buildPattern("item", true, true) + ".*"));
    // A third argument of true adds word boundaries, so "items" fails to match.
    assertFalse("items".matches(".*" + PageManager.buildPattern("item", false, true) + ".*"));
  }

  @Test
  public void drawerListsTextFilesOnly() throws Exception {
    // The extension check ignores case, so b.FB2 passes.
    assertTrue(FileScanTask.isSupportedFile(folder.newFile("a.xml")));
    assertTrue(FileScanTask.isSupportedFile(folder.newFile("b.FB2")));
    assertTrue(FileScanTask.isSupportedFile(folder.newFile("c.txt")));
    assertFalse(FileScanTask.isSupportedFile(folder.newFile("d.png")));
    // A name ending in a dot, a hidden dot-file and a file that doesn't exist are all refused,
    // even the one with .xml.
    assertFalse(FileScanTask.isSupportedFile(folder.newFile("notes.")));
    assertFalse(FileScanTask.isSupportedFile(folder.newFile(".hidden.xml")));
    assertFalse(FileScanTask.isSupportedFile(new File(folder.getRoot(), "missing.xml")));
  }

  @Test
  public void parserKeepsEachDescriptionValueUnderItsName() {
    // One string holds author, title, annotation and a section, so each getter can be checked
    // against the text of its own element.
    Fb2Document doc = new Fb2Parser().parse("<FictionBook><description><title-info>"
        + "<author><first-name>Anna</first-name></author><book-title>Book</book-title>"
        + "<annotation><p>About it</p></annotation></title-info></description>"
        + "<body><section><title><p>One</p></title><p>Text</p></section></body></FictionBook>");
    assertTrue(doc.getAuthor().contains("Anna"));
    assertTrue(doc.getTitle().contains("Book"));
    assertTrue(doc.getAnnotation().contains("About it"));
    // Catches description values leaking across fields: the author's name must stay out of the
    // annotation.
    assertFalse(doc.getAnnotation().contains("Anna"));
    assertTrue(doc.getSections().get(0).getParagraphs().get(0).getTitle().contains("One"));
    assertTrue(doc.getErrorText().isEmpty());
    // A closing section tag with no opening one makes getErrorText non-empty, while the
    // well-formed document above left it empty.
    assertFalse(new Fb2Parser().parse("<FictionBook><body></section></FictionBook>").getErrorText().isEmpty());
  }
}
