/*
 * Hosts a document editor in which an editor fragment shows and edits the open document while a
 * drawer fragment browses folders. Menu items, the back key and dialog callbacks all route into
 * those two fragments and into the static PageManager state. Files arrive from the launching
 * intent, from onNewIntent, from the system document picker through UriSender, or from the drawer.
 * openedFile keeps the last file taken from an intent so that reopenFile and onCancel can load it
 * again. The save-as, find/replace, choice and font-size dialogs report back through the listener
 * interfaces implemented here, and onCreate sets up both fragments before any of these callbacks
 * use them.
 */
package com.minolor.xmleditor.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.binding.ActivityMainBinding;
import app.callback.FileSaveListener;

import com.minolor.xmleditor.ui.main.DrawerFragment;
import com.minolor.xmleditor.ui.preview.PreviewActivity;

import androidx.activity.result.contract.ActivityResultContracts;

import app.dialog.AboutDialog;
import app.dialog.ChoiceDialog;
import app.dialog.EditorConfirmDialog;
import app.dialog.SeekBarDialog;

import doc.editor.DocumentHolder;
import doc.editor.UriFile;

import app.ui.editor.EditorFragment;

import doc.format.PageManager;
import doc.format.PagesPanel;

import app.picker.FileListener;

import app.res.Preferences;

import res.ContentViewIds;
import res.MenuIds;
import res.ResStrings;

import app.files.SaveFileDialog;

import search.FindChangeDialog;

import task.ShareDialog;
import task.UriSender;

import app.fb22.AppUtils;
import app.fb22.ReaderDrawables;
import app.fb22.UriPaths;

import java.io.File;

public class EditorActivity extends AppCompatActivity implements DrawerFragment.OnFileOpenListener,
    FileListener, ChoiceDialog.SelectionListener, FileSaveListener, SeekBarDialog.ProgressListener,
    ActivityCompat.OnRequestPermissionsResultCallback {

  private DrawerLayout drawerLayout;

  private EditorFragment editorFragment;

  private DrawerFragment drawerFragment;

  /**
   * Set by openIntentFile and cleared by openFile, closeEditorFile and a failed intent open;
   * reopenFile does nothing while it is null.
   */
  private UriFile openedFile;

  /**
   * Kept so onNewIntent can dismiss a save-as dialog that is still showing before it handles the
   * new file.
   */
  private SaveFileDialog saveAsDialog;

  /**
   * Dismissed by each search callback and by onNewIntent.
   */
  private FindChangeDialog findChangeDialog;

  @Override
  public void onFileChosen(File file, boolean open) {
    // With open false the file is not loaded; only the folder tree and the action bar are
    // refreshed.
    if(open && editorFragment != null) {
      editorFragment.loadFile(file);
    }
    refreshFolderTree(file.getParentFile());
    // The title comes from PageManager, so it is set again after every choice.
    setupActionBar();
  }

  @Override
  public void onFind(int page, String query, boolean ignoreCase) {
    if( findChangeDialog != null ) {
      findChangeDialog.dismiss();
    }
    if( editorFragment != null ) {
      // PageManager's current page is set to the match page before openPageEditor is called with
      // the query.
      PageManager.setCurrentPageIndex(page);
      editorFragment.openPageEditor(query, ignoreCase);
    }
  }

  @Override
  public void showMessage(CharSequence text, boolean isLong) {
    AppUtils.showSnackbar(drawerLayout, text, isLong);
  }

  @Override
  public void onDismissed() {
    if( editorFragment != null ) {
      // While the page editor is open, closing it runs instead of a reload. The back key and
      // several menu actions follow the same rule.
      if( editorFragment.isPageEditorOpen()) {
        editorFragment.closePageEditor();
      } else {
        editorFragment.reloadCurrentPage();
      }
    }
  }

  @Override
  public void onReplaceAll(String query, String replacement,
      boolean ignoreCase, boolean wholeWord) {
    if( findChangeDialog != null ) {
      findChangeDialog.dismiss();
    }
    if( editorFragment != null ) {
      // The replacement runs through PageManager over the document, and only the current page is
      // reloaded afterwards to show the result.
      PageManager.replaceAll(drawerLayout, query, replacement, ignoreCase, wholeWord);
      editorFragment.reloadCurrentPage();
    }
  }

  @Override
  public void onCancel() {
    // Cancelling reloads the file last opened from an intent, if there is one.
    reopenFile();
  }

  @Override
  public void onReplace(int page, String query, String replacement,
      boolean ignoreCase, boolean wholeWord) {
    if( findChangeDialog != null ) {
      findChangeDialog.dismiss();
    }
    if( editorFragment != null ) {
      PageManager.setCurrentPageIndex(page);
      // A pattern is built from the query and the two flags, then collectPages receives the page,
      // the pattern and the replacement; the page editor is opened with the replacement text as
      // its query.
      String regEx = PageManager.buildPattern(query, ignoreCase, wholeWord);
      PageManager.collectPages(page, true, regEx, replacement);
      editorFragment.openPageEditor(replacement, ignoreCase);
    }
  }

  @Override
  public void onSave(String path, String encoding) {
    if( editorFragment != null )
      new ShareDialog(this, path, encoding, editorFragment.getCurrentText());
  }

  public void clearOpenedFile() {
    openedFile = null;
  }

  @Override
  public void openFile(File file) {
    if( file != null && editorFragment != null ) {
      // openedFile is cleared so that a later cancel does not reload an earlier intent file
      // instead of this one; the UriFile is built from the path with a null uri.
      openedFile = null;
      editorFragment.openFile(new UriFile(file.getAbsolutePath(),null), false);
    }
  }

  public Uri getCurrentFileUri() {
    // Null when no file is current; the preview intent then carries no data.
    if( PageManager.getCurrentFile() != null ) {
      return Uri.fromFile(PageManager.getCurrentFile());
    }
    return null;
  }

  @Override
  public void onSelected(int template) {
    openNewDocument(template);
  }

  @Override
  public void onExit() {
    this.finish();
  }

  public boolean isDrawerClosed() {
    return !drawerFragment.isDrawerOpen();
  }

  public void refreshFolderTree(File file) {
    if( drawerFragment != null ) {
      drawerFragment.openFolder(file);
    }
  }

  public void reopenFile() {
    if( editorFragment != null && openedFile != null ) {
      // An unreadable file only triggers a warning, and the open is still attempted.
      if( !openedFile.canRead()) {
        AppUtils.showSnackbar(drawerLayout, getText(ResStrings.file_not_readable), true);
      }
      editorFragment.openFile(openedFile, false);
    }
  }

  public void pickFile() {
    // ACTION_OPEN_DOCUMENT needs KitKat or later; on older versions nothing happens, and
    // onPrepareOptionsMenu hides the menu item there.
    if( AppUtils.isKitKatOrLater()) {
      Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
      intent.addCategory(Intent.CATEGORY_OPENABLE);
      intent.setType("*/*");
      try {
        // Any exception from launching the picker is ignored, so a failed launch simply opens
        // nothing.
        filePickerLauncher.launch(intent);
      } catch(Exception e ) {
        //NOP
      }
    }
  }

  /**
   * Created as a field initializer so that registration happens before the activity is started, as
   * registerForActivityResult requires.
   */
  final ActivityResultLauncher<Intent> filePickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
      r -> onFilePicked(r));

  private void onFilePicked(ActivityResult result) {
    // A cancelled pick, or a result with no intent, opens nothing.
    if( result.getResultCode() == RESULT_OK ) {
      final Intent intent = result.getData();
      if( intent != null ) {
        openDocumentUri(intent.getData());
      }
    }
  }

  private void openNewDocument(int template) {
    if( editorFragment != null ) {
      // The page editor is synced before the current document is replaced by the new one.
      editorFragment.syncPageEditor();
      editorFragment.newDocument(template);
    }
  }

  private void openDocumentUri(Uri uri) {
    if( uri != null ) {
      // A null uri is ignored; otherwise the uri is handed to UriSender through execute.
      new UriSender(this).execute(uri);
    }
  }

  private CharSequence getAppTitle() {
    return PageManager.getTitle(this);
  }

  private void setupActionBar() {
    final ActionBar actionBar = getSupportActionBar();
    if( actionBar != null ) {
      actionBar.setDisplayShowTitleEnabled(true);
      actionBar.setTitle(getAppTitle());
      actionBar.setBackgroundDrawable(ReaderDrawables.getBackgroundDrawable());
    }
  }

  private void showSaveAsDialog(boolean closeAfter) {
    // Without writable external storage a snackbar is shown instead of the dialog; with no current
    // document nothing happens. closeAfter goes to the dialog, and the back key passes true.
    if (AppUtils.isExternalStorageWritable()) {
      if (editorFragment != null && editorFragment.getCurrentDocument() != null) {
        saveAsDialog = new SaveFileDialog(editorFragment.getCurrentDocument(), closeAfter);
        saveAsDialog.show(getSupportFragmentManager(), "save_as_dialog");
      }
    } else {
      AppUtils.showSnackbar(drawerLayout, getText(ResStrings.storage_unavailable), true);
    }
  }

  private void closeEditorFile() {
    // openedFile is cleared first so that a later cancel does not reload the closed file.
    openedFile = null;
    if (editorFragment != null) {
      editorFragment.closeDocument();
    }
  }

  private Uri getIntentUri(Intent intent) {
    return intent != null ? intent.getData() : null;
  }

  /**
   * Returns true only when the intent carries a uri whose path resolves to an existing file. When
   * PageManager reports something to save, the save-as dialog is shown. Otherwise, if
   * cancelOnException is true (as from onNewIntent), the file is opened through reopenFile. For
   * example, onCreate with an intent that has no data gets false and resets the drawer's learned
   * state.
   */
  private boolean openIntentFile(Intent intent, boolean cancelOnException) {
    Uri uri = getIntentUri(intent);
    openedFile = null;
    if(uri != null) {
      String path = UriPaths.getPath(this, uri);
      if(!TextUtils.isEmpty(path)) {
        openedFile = new UriFile(path, uri);
        if( openedFile.exists()) {
          if( PageManager.canSave()) {
            showSaveAsDialog(false);
          } else if( cancelOnException ) {
            reopenFile();
          }
        } else {
          // A missing file is reported with its path on a second line, and openedFile returns to
          // null so that the method yields false.
          openedFile = null;
          AppUtils.showSnackbar(drawerLayout,
              getString(ResStrings.file_not_found) + "\n" + path, true);
        }
      }
    }
    return openedFile != null;
  }

  private void openStoreListing(boolean developerPage) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    // developerPage selects the publisher search page; otherwise the app's own store page is
    // opened.
    String uriString = developerPage ? "market://search?q=pub:Example Publisher"
        : "market://details?id=com.example.xmleditor";
    intent.setData(Uri.parse(uriString));
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      // If no activity can handle the store uri, the exception is ignored.
      startActivity(intent);
    } catch (Exception ignore) {
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final ActivityMainBinding binding = ActivityMainBinding.inflate(getLayoutInflater());

    binding.setLifecycleOwner(this);
    setContentView(binding.getRoot());

    drawerLayout = binding.drawerLayout;
    Toolbar toolbar = binding.toolbar;

    setSupportActionBar(toolbar);

    // The outcome of this request is handled in onRequestPermissionsResult.
    AppUtils.requestStoragePermission(this);

    // After recreation, the editor fragment stored by onSaveInstanceState is restored under the
    // same key; a new one is created only when none was restored.
    if( savedInstanceState != null ) {
      editorFragment = (EditorFragment) getSupportFragmentManager().
          getFragment(savedInstanceState, "text_editor_fragment");
    }
    if( editorFragment == null ) {
      editorFragment = EditorFragment.newInstance();
    }
    // replace puts the fragment into the container whether it was restored or newly created.
    getSupportFragmentManager().beginTransaction().replace(ContentViewIds.editor_container, editorFragment).commit();

    // The drawer fragment is looked up by id in the inflated layout rather than created here.
    drawerFragment = (DrawerFragment)getSupportFragmentManager().
        findFragmentById(ContentViewIds.navigation_drawer);

    if( !openIntentFile(getIntent(), false)) {
      drawerFragment.resetDrawerLearned();
    }

    drawerFragment.setupDrawer(ContentViewIds.navigation_drawer, drawerLayout, toolbar);

    setTitle(AppUtils.getVersionHtml(this));

    SharedPreferences prefs = Preferences.getPreferences(this);
    // The start counter is read, raised by one and stored. For example, on the first start the
    // count becomes 1 and, on Android 11 or later, a confirm dialog is shown; on the tenth start
    // the about dialog is shown.
    int startCount = AppUtils.getAppStartCount(prefs)+1;
    if( prefs != null ) {
      prefs.edit().putInt("starting_app_counter", startCount).apply();
      if (startCount == 1 && AppUtils.isAndroid11OrLater()) {
        EditorConfirmDialog dialog = new EditorConfirmDialog();
        dialog.show(getSupportFragmentManager(), "os_version_dialog");
      }
      if( startCount == 10 ) {
        new AboutDialog().show(getSupportFragmentManager(), "info_dialog_fragment");
      }
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The editor menu is inflated only while the drawer is closed; with the drawer open the
    // default menu is used and the action bar is left unchanged.
    if (isDrawerClosed()) {
      getMenuInflater().inflate(MenuIds.editor_menu, menu);
      setupActionBar();
      return true;
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if( keyCode == KeyEvent.KEYCODE_BACK ) {
      // Back is consumed while the page editor is open or while a save is possible. In the save case
      // the save-as dialog closes the file afterwards. Otherwise default back handling runs.
      if (editorFragment != null && editorFragment.isPageEditorOpen()) {
        editorFragment.closePageEditor();
      } else {
        // When nothing can be saved, back falls through to the default handling.
        if( PageManager.canSave()) {
          showSaveAsDialog(true);
        } else {
          return super.onKeyDown(keyCode, event);
        }
      }
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Dialogs tied to the previous file are dismissed first; passing true lets a file with nothing
    // to save open at once through reopenFile.
    if( saveAsDialog != null ) saveAsDialog.dismiss();
    if( findChangeDialog != null ) findChangeDialog.dismiss();
    openIntentFile(intent, true);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // Each handled item returns true. This item opens the page editor with an empty query unless a
    // page is already being edited.
    if( id == ContentViewIds.action_undo ) {
      if (editorFragment != null && !editorFragment.isEditingPage()) {
        editorFragment.openPageEditor("", false);
      }
      return true;
    } else if( id == ContentViewIds.action_redo ) {
      if (editorFragment != null && !editorFragment.isEditingNewDocument()) {
        // With empty shared content, the template choice dialog is shown and its onSelected opens
        // the chosen template; otherwise template 0 opens directly.
        if (TextUtils.isEmpty(DocumentHolder.getShared().getContent())) {
          new ChoiceDialog(this).show(getSupportFragmentManager(), "new_document_dialog");
        } else {
          openNewDocument(0);
        }
      }
      return true;
    } else if( id == ContentViewIds.action_save_as ) {
      if (editorFragment != null && editorFragment.getCurrentDocument() != null) {
        // An open page editor is closed before the save-as dialog is shown.
        if (editorFragment.isEditingPage()) {
          editorFragment.closePageEditor();
        }
        showSaveAsDialog(false);
      }
      return true;
    } else if( id == ContentViewIds.action_stop ) {
      if( editorFragment != null ) {
        editorFragment.togglePagesPanel();
      }
      return true;
    } else if( id == ContentViewIds.action_preview ) {
      // Preview runs only for documents that PageManager reports as FictionBook, and the current
      // file's uri is passed to PreviewActivity as the intent data.
      if (editorFragment != null && PageManager.isFictionBook()) {
        if (editorFragment.isPageEditorOpen()) {
          editorFragment.closePageEditor();
        }
        Intent intent = new Intent(this, PreviewActivity.class);
        intent.setData(getCurrentFileUri());
        startActivity(intent);
      }
      return true;
    } else if( id == ContentViewIds.action_replace ) {
      if (editorFragment != null) {
        if (editorFragment.isPageEditorOpen()) {
          editorFragment.closePageEditor();
        }
        findChangeDialog = new FindChangeDialog();
        findChangeDialog.show(getSupportFragmentManager(), "find_change_dialog");
      }
      return true;
    } else if( id == ContentViewIds.action_close ) {
      closeEditorFile();
      return true;
    } else if( id == ContentViewIds.action_share ) {
      AppUtils.shareFile(this, PageManager.getCurrentFile());
      return true;
    } else if( id == ContentViewIds.action_encoding ) {
      // A submenu item whose intent action names an encoding reloads the file with that encoding;
      // the parent item has no intent, and selecting it fills the menu with charsets.
      final Intent intent = item.getIntent();
      if( intent != null ) {
        if (editorFragment != null) {
          final String encoding = intent.getAction();
          editorFragment.openFileAsync(PageManager.getFileInfo(), encoding, false);
        }
      } else {
        AppUtils.populateCharsetMenu(item);
      }
      return true;
    } else if( id == ContentViewIds.action_font_size ) {
      // The chosen size comes back through the SeekBarDialog.ProgressListener callbacks.
      new SeekBarDialog(this).show(getSupportFragmentManager(), "font_size_dialog");
      return true;
    } else if( id == ContentViewIds.action_open_file ) {
      pickFile();
      return true;
    } else if( id == ContentViewIds.action_rate ) {
      openStoreListing(false);
      return true;
    } else if( id == ContentViewIds.action_more_apps ) {
      openStoreListing(true);
      return true;
    } else if( id == ContentViewIds.action_about ) {
      new AboutDialog().show(getSupportFragmentManager(), "info_dialog_fragment");
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // The document is closed only when the activity is finishing, not on an ordinary pause.
    if( isFinishing()) {
      closeEditorFile();
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    MenuItem openFileItem = menu.findItem(ContentViewIds.action_open_file);
    if( openFileItem != null ) {
      // Hidden before KitKat to match pickFile, which does nothing there.
      openFileItem.setVisible(AppUtils.isKitKatOrLater());
    }
    // Items are adjusted only while the drawer is closed, the same state in which
    // onCreateOptionsMenu inflated them; each is null-checked before use.
    if (isDrawerClosed()) {
      MenuItem encodeItem = menu.findItem(ContentViewIds.action_encoding);
      if (encodeItem != null) {
        encodeItem.setVisible(PageManager.hasFile());
      }
      MenuItem undoItem = menu.findItem(ContentViewIds.action_undo);
      if (undoItem != null) {
        undoItem.setVisible(PageManager.isLoaded());
        undoItem.setEnabled(!editorFragment.isEditingPage());
      }
      MenuItem redoItem = menu.findItem(ContentViewIds.action_redo);
      if (redoItem != null) {
        redoItem.setEnabled(!editorFragment.isEditingNewDocument());
      }
      MenuItem saveAsItem = menu.findItem(ContentViewIds.action_save_as);
      if (saveAsItem != null) {
        saveAsItem.setEnabled(PageManager.isLoaded() || editorFragment.isPageEditorOpen());
      }
      MenuItem replaceItem = menu.findItem(ContentViewIds.action_replace);
      if (replaceItem != null) {
        replaceItem.setEnabled(PageManager.isLoaded());
      }
      MenuItem stopItem = menu.findItem(ContentViewIds.action_stop);
      if (stopItem != null) {
        stopItem.setVisible(PagesPanel.isShown());
        // The title shows toggle_off while the panel is enabled and toggle_on otherwise.
        if( PagesPanel.isShown()) {
          stopItem.setTitle(getText(PagesPanel.isEnabled() ? ResStrings.toggle_off : ResStrings.toggle_on));
        }
      }
      MenuItem previewItem = menu.findItem(ContentViewIds.action_preview);
      if (previewItem != null) {
        previewItem.setEnabled(PageManager.isFictionBook());
      }
      MenuItem closeItem = menu.findItem(ContentViewIds.action_close);
      if (closeItem != null) {
        closeItem.setVisible(PageManager.isLoaded());
      }
      MenuItem shareItem = menu.findItem(ContentViewIds.action_share);
      if( shareItem != null ) {
        shareItem.setVisible(PageManager.hasFile());
      }
      return true;
    }
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
      String [] permissions, int [] grantResults) {
    // Only request code 77 is handled here. A grant loads the drawer's initial folder, while a
    // denial resets the start counter to 0, so the next start counts as the first again and can
    // show the Android 11 dialog.
    if( requestCode == 77 ) {
      if( AppUtils.checkPermissionGranted(this,grantResults)) {
        if( drawerFragment != null ) {
          drawerFragment.loadInitialFolder();
        }
      } else {
        Preferences.getPreferences(this).edit().putInt("starting_app_counter", 0).apply();
      }
    } else {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Stored under the key that onCreate reads back after recreation.
    getSupportFragmentManager().putFragment(outState, "text_editor_fragment", editorFragment);
  }

}
