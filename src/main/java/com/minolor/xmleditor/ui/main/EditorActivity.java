/*
 * Hosts the XML editor screen. It places an EditorFragment in the layout, sets up the drawer
 * fragment that lists files, and routes menu items, dialog callbacks, back presses and incoming
 * intents to the editor. Documents arrive by several routes: a launch or new intent is resolved to
 * a file path and held in pendingDocument until it is opened; a system document picker result goes
 * to an ImportTask; a picked folder is persisted and handed to OpenTreeActivity, whose result is
 * loaded like an intent; files chosen in the drawer come through LiveData events on the shared
 * EditorViewModel. The fragment and drawer fields are assigned in onCreate, and most handlers
 * null-check them before use.
 */
package com.minolor.xmleditor.ui.main;

import preferences.PreferencesDialog;

import fileactions.FileActionListener;

import editing.EditorCallbacks;

import dialogs.DialogCallbacks;

import search.SearchDialog;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.google.android.material.appbar.MaterialToolbar;
import com.minolor.xmleditor.R;
import com.minolor.xmleditor.ui.main.filemanager.DrawerFragment;
import com.minolor.xmleditor.ui.opentree.OpenTreeActivity;
import com.minolor.xmleditor.ui.preview.PreviewActivity;

import editor.EditorFragment;

import common.AppUtils;
import common.FeatureFlags;

import files.DocumentFile;

import viewmodel.EditorViewModel;

import events.ResultEvent;

import tasks.ImportOptions;
import tasks.ImportTask;
import tasks.RenameTask;
import tasks.SaveAsTask;

import databinding.ActivityEditorBinding;

import rating.RatingDialog;

import whatsnew.WhatsNewDialog;

import about.AboutDialog;

import utils.UiUtils;
import utils.UriUtils;

import java.io.File;

/**
 * Implements the editor, file-action, dialog and permission-result callback interfaces so those
 * components can report back to this activity, which then drives the editor fragment and the
 * drawer.
 */
public class EditorActivity extends AppCompatActivity implements EditorCallbacks, FileActionListener, DialogCallbacks, ActivityCompat.OnRequestPermissionsResultCallback {

    private DrawerLayout drawerLayout;
    private EditorFragment editorFragment;
    private DrawerFragment drawerFragment;
    /**
     * Document resolved from an intent but not yet opened. loadIntent sets it, openPendingDocument
     * opens it, and openFile, closeDocument and clearPendingDocument reset it to null.
     */
    private DocumentFile pendingDocument;
    /**
     * Holds the last search dialog shown so that onNewIntent can dismiss it before loading a new
     * document.
     */
    private SearchDialog searchDialog;
    /**
     * Holds the last preferences dialog so that find, replace, file creation and a new intent can
     * dismiss it first.
     */
    private PreferencesDialog preferencesDialog;

    /**
     * The launchers are created in field initializers, so they are registered before the activity
     * starts, as registerForActivityResult requires; each forwards its ActivityResult to a private
     * handler below.
     */
    final ActivityResultLauncher<Intent> openDocumentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> onOpenDocumentResult(result));
    final ActivityResultLauncher<Intent> treePickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> onTreePicked(result));
    final ActivityResultLauncher<Intent> openTreeLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> onOpenTreeResult(result));

    /**
     * Cancelled results and results without data are ignored; otherwise the returned uri is
     * imported, and importUri also ignores a null uri.
     */
    private void onOpenDocumentResult(ActivityResult result) {
        if (result.getResultCode() != RESULT_OK) return;
        Intent data = result.getData();
        if (data == null) return;
        importUri(data.getData());
    }

    /**
     * The picked tree uri is persisted through UiUtils before OpenTreeActivity is asked to open
     * it. hideLoading runs on every outcome, cancel included, so the drawer's file list is always
     * refreshed.
     */
    private void onTreePicked(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                Uri treeUri = data.getData();
                if (treeUri != null) {
                    UiUtils.persistUri(this, treeUri.toString());
                    openTreeActivity(treeUri.toString());
                }
            }
        }
        hideLoading();
    }

    /**
     * On success the drawer is closed so the editor is visible, and the returned intent is loaded
     * with searchFile true, so its document opens directly when AppUtils.canAccessFiles() is
     * false.
     */
    private void onOpenTreeResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            if (drawerLayout != null && drawerLayout.isOpen()) {
                drawerLayout.close();
            }
            loadIntent(result.getData(), true);
        }
        hideLoading();
    }

    /**
     * The event value is cast to File; a value of another type would throw ClassCastException
     * here.
     */
    private void onFileSelected(ResultEvent event) {
        openFile((File) event.getValue());
    }

    private void onPathSelected(ResultEvent event) {
        handlePath((String) event.getValue());
    }

    /**
     * pendingDocument is cleared so that a later openPendingDocument cannot replace this drawer
     * choice with a document from an earlier intent.
     */
    private void openFile(File file) {
        if (file == null || editorFragment == null) return;
        pendingDocument = null;
        editorFragment.openDocument(new DocumentFile(file.getAbsolutePath()), false);
    }

    /**
     * Does nothing where tree picking is unsupported. If launching fails, the snackbar shows the
     * exception's message followed by the folder_picker_failed string.
     */
    private void launchTreePicker() {
        if (UiUtils.isDocumentTreeSupported()) {
            Intent treeIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            treeIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            try {
                treePickerLauncher.launch(treeIntent);
            } catch (Exception e) {
                String message = e.getLocalizedMessage() + ",\n" + getString(R.string.folder_picker_failed);
                UiUtils.showSnackbar(drawerLayout, message, true);
            }
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            refreshEditor();
        }
    }

    /**
     * Save As starts from the editor's current folder; initialName is passed through as given, and
     * the menu passes null.
     */
    private void startSaveAs(DocumentFile document, String initialName) {
        if (editorFragment != null) {
            new SaveAsTask(this, document, initialName, editorFragment.getFolder());
        }
    }

    /**
     * Only refreshes the drawer's file list; both tree-picker result handlers call it after they
     * finish.
     */
    private void hideLoading() {
        if (drawerFragment != null) {
            drawerFragment.refreshFiles();
        }
    }

    private void refreshEditor() {
        if (editorFragment != null) {
            editorFragment.updateToolbar();
        }
    }

    /**
     * When UiUtils.canSearch() is false, a "text too long" snackbar appears instead. Otherwise the
     * dialog opens only when the editor holds a document, and the shown dialog is stored in
     * searchDialog. rewind is passed to the dialog unchanged.
     */
    private void showSearch(boolean rewind) {
        if (UiUtils.canSearch()) {
            if (editorFragment != null && editorFragment.getDocument() != null) {
                searchDialog = new SearchDialog(editorFragment.getDocument(), rewind).show(getSupportFragmentManager());
            }
        } else {
            UiUtils.showSnackbar(drawerLayout, getText(R.string.text_to_long), true);
        }
    }

    /**
     * null is ignored. Any other value either opens the tree picker or goes straight to
     * OpenTreeActivity.
     */
    private void handlePath(String path) {
        if (path == null) return;
        // An empty path asks the user to pick a folder first
        if (TextUtils.isEmpty(path)) {
            launchTreePicker();
        } else {
            openTreeActivity(path);
        }
    }

    /**
     * The path is parsed into a Uri and set as the intent data; the result comes back through
     * onOpenTreeResult.
     */
    private void openTreeActivity(String path) {
        if (UiUtils.isDocumentTreeSupported() && !TextUtils.isEmpty(path)) {
            Intent intent = new Intent(getApplicationContext(), OpenTreeActivity.class);
            intent.setData(Uri.parse(path));
            openTreeLauncher.launch(intent);
        }
    }

    /**
     * Back presses are handled in priority order: close an open drawer, else end the editor's
     * action mode, else show the search dialog with rewind true when AppUtils.canAccessFiles(),
     * else finish. Passing the activity to addCallback ties the callback to its lifecycle.
     */
    private void registerBackHandler() {
        final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (drawerLayout != null && drawerLayout.isOpen()) {
                    drawerLayout.close();
                } else if (editorFragment != null && editorFragment.isActionModeActive()) {
                    editorFragment.finishActionMode();
                } else {
                    if (AppUtils.canAccessFiles()) {
                        showSearch(true);
                    } else {
                        finish();
                    }
                }
            }
        };
        getOnBackPressedDispatcher().addCallback(this, backCallback);
    }

    /**
     * Returns true only when the intent's uri maps to a non-empty path that exists. Example: a uri
     * resolving to "/sdcard/a.xml" that exists, with canAccessFiles false and searchFile true,
     * opens it and returns true. If that path does not exist, a snackbar shows open_failed with
     * the path and the method returns false. An empty path returns false silently.
     */
    private boolean loadIntent(Intent intent, boolean searchFile) {
        Uri uri = getIntentData(intent);
        // Reset first so that an intent without a usable uri cannot leave the previous intent's
        // document pending.
        pendingDocument = null;

        if (uri != null) {
            String filePath = UriUtils.getFilePath(this, uri);
            if (!TextUtils.isEmpty(filePath)) {
                pendingDocument = new DocumentFile(filePath, uri);
                if (!pendingDocument.exists()) {
                    pendingDocument = null;
                    UiUtils.showSnackbar(drawerLayout, getString(R.string.open_failed) + "\n" + filePath, true);
                } else {
                    if (AppUtils.canAccessFiles()) {
                        showSearch(false);
                    } else if (searchFile) {
                        openPendingDocument();
                    }
                }
            }
        }

        return pendingDocument != null;
    }

    /**
     * Drops any pending document and tells the editor to close what it shows. onPause calls this
     * when the activity is finishing.
     */
    private void closeDocument() {
        pendingDocument = null;
        if (editorFragment != null) {
            editorFragment.closeDocument();
        }
    }

    private void importUri(Uri documentUri) {
        if (documentUri != null) {
            new ImportTask(this).execute(ImportOptions.DEFAULT, documentUri);
        }
    }

    /**
     * Gives a file uri for AppUtils' current file, or null when there is none; the preview intent
     * then carries null data.
     */
    private Uri getTempUri() {
        return AppUtils.getCurrentFile() != null ? Uri.fromFile(AppUtils.getCurrentFile()) : null;
    }

    private Uri getIntentData(Intent intent) {
        return intent != null ? intent.getData() : null;
    }

    /**
     * True only when the drawer fragment exists and is not showing files, so it is false when
     * drawerFragment is null. The menu methods use it to decide whether the editor menu applies.
     */
    private boolean isDrawerClosed() {
        return drawerFragment != null && !drawerFragment.isShowingFiles();
    }

    /**
     * Builds a VIEW intent with a market-scheme uri: a developer search when isDeveloper is true,
     * otherwise the app's details page. FLAG_ACTIVITY_NEW_TASK is set, and a failure to start,
     * such as no app handling the scheme, is silently ignored.
     */
    public void openMarket(boolean isDeveloper) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (isDeveloper) {
            intent.setData(Uri.parse("market://search?q=pub:Example Developer"));
        } else {
            intent.setData(Uri.parse("market://details?id=com.example.xmleditor"));
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * A document without a content uri must be readable as a plain file, otherwise a
     * missing_permission snackbar is shown and nothing opens. Documents that carry a uri skip this
     * check.
     */
    public void openPendingDocument() {
        if (editorFragment != null && pendingDocument != null) {
            if (pendingDocument.getUri() == null && !pendingDocument.canRead()) {
                UiUtils.showSnackbar(drawerLayout, getText(R.string.missing_permission), true);
                return;
            }
            editorFragment.openDocument(pendingDocument, false);
        }
    }

    public void clearPendingDocument() {
        pendingDocument = null;
    }

    /**
     * Asks for any MIME type but only openable documents; launch failures are ignored, and the
     * choice arrives in onOpenDocumentResult.
     */
    public void openDocumentPicker() {
        if (UiUtils.isOpenDocumentSupported()) {
            Intent openIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            openIntent.addCategory(Intent.CATEGORY_OPENABLE);
            openIntent.setType("*/*");
            try {
                openDocumentLauncher.launch(openIntent);
            } catch (Exception ignored) {
            }
        }
    }

    public void openDrawerFolder(File directory) {
        if (drawerFragment != null) {
            drawerFragment.openFolder(directory);
        }
    }

    /**
     * On delete, the editor drops the file first. The drawer then moves to the file's parent
     * folder and the toolbar is refreshed. A null file still reaches removeFile when delete is
     * true, but it does not move the drawer.
     */
    @Override
    public void onFileAction(File file, boolean delete) {
        if (delete && editorFragment != null) {
            editorFragment.removeFile(file);
        }
        if (file != null) {
            openDrawerFolder(file.getParentFile());
        }
        setupActionBar();
    }

    @Override
    public void showMessage(CharSequence message, boolean error) {
        UiUtils.showSnackbar(drawerLayout, message, error);
    }

    /**
     * Ends the action mode if one is active; otherwise reloads the editor with false.
     */
    @Override
    public void onCancel() {
        if (editorFragment != null) {
            if (editorFragment.isActionModeActive()) {
                editorFragment.finishActionMode();
            } else {
                editorFragment.reload(false);
            }
        }
    }

    /**
     * The preferences dialog is dismissed first. The file is created only while the editor
     * fragment exists, and the editor then reloads with true.
     */
    @Override
    public void onCreateFile(String dirPath, String fileName, boolean append, boolean flag) {
        if (preferencesDialog != null) {
            preferencesDialog.dismiss();
        }
        if (editorFragment != null) {
            AppUtils.createFile(drawerLayout, dirPath, fileName, append, flag);
            editorFragment.reload(true);
        }
    }

    @Override
    public void onOpen() {
        openPendingDocument();
    }

    /**
     * The cursor is set to pos, while updateText gets pos - 1 together with a pattern built from
     * text and both flags; for pos 10 the cursor is 10 and the update index is 9. The replacement
     * is highlighted afterwards.
     */
    @Override
    public void onReplace(int pos, String text, String replacement, boolean caseSensitive, boolean wholeWords) {
        if (preferencesDialog != null) {
            preferencesDialog.dismiss();
        }
        if (editorFragment != null) {
            AppUtils.setCursorPosition(pos);
            AppUtils.updateText(pos - 1, null, true, AppUtils.buildPattern(text, caseSensitive, wholeWords), replacement);
            editorFragment.highlightText(replacement, caseSensitive, wholeWords);
        }
    }

    @Override
    public void onRename(String oldName, String newName) {
        if (editorFragment != null) {
            new RenameTask(this, oldName, newName, editorFragment.getFolder());
        }
    }

    /**
     * Order matters: the toolbar becomes the action bar before the theme is applied, and the
     * editor fragment is restored or created before the drawer fragment is looked up.
     * drawerFragment.setUp runs only after loadIntent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityEditorBinding binding = ActivityEditorBinding.inflate(getLayoutInflater());
        binding.setLifecycleOwner(this);
        setContentView(binding.getRoot());
        EditorViewModel viewModel = new ViewModelProvider(this).get(EditorViewModel.class);

        MaterialToolbar toolbar = binding.toolbar;
        setSupportActionBar(toolbar);
        UiUtils.applyTheme(this);

        // Restores the fragment saved under the same key that onSaveInstanceState writes, so a
        // recreated activity reuses it instead of making a new one.
        if (savedInstanceState != null) {
            editorFragment = (EditorFragment) getSupportFragmentManager().getFragment(savedInstanceState, "Text_Editor_Fragment");
        }
        if (editorFragment == null) {
            editorFragment = EditorFragment.newInstance();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.text_editor_fragment, editorFragment).commit();
        drawerFragment = (DrawerFragment) getSupportFragmentManager().findFragmentById(R.id.drawer_fragment);
        // Assigned before loadIntent, which may show a snackbar on it.
        drawerLayout = binding.drawerLayout;

        // When the launch intent yields no existing document, the drawer shows its default folder
        // instead.
        if (!loadIntent(getIntent(), false)) {
            drawerFragment.showDefaultFolder();
        }

        drawerFragment.setUp(binding.drawerView, drawerLayout, toolbar, viewModel);

        // The start counter is read through UiUtils, incremented and stored. The rating dialog can
        // appear only on start 1, and the what's-new dialog only on start 10; for example, a
        // stored 9 becomes 10. A denied permission resets the counter to 0, so the next start
        // counts as 1 again.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int startCount = UiUtils.getStartCount(prefs) + 1;
        if (prefs != null) {
            prefs.edit().putInt("starting_app_counter", startCount).apply();
            if (startCount == 1 && UiUtils.shouldShowRating()) {
                new RatingDialog().show(this);
            }
            if (startCount == 10) {
                new WhatsNewDialog().show(this);
            }
        }

        // Both observers are bound to this activity's lifecycle; path events are observed only
        // where document trees are supported.
        viewModel.getFileEvents().observe(this, event -> onFileSelected((ResultEvent) event));
        if (UiUtils.isDocumentTreeSupported()) {
            viewModel.getPathEvents().observe(this, event -> onPathSelected((ResultEvent) event));
        }

        registerBackHandler();
    }

    /**
     * The editor menu is inflated only while the drawer is not showing files; otherwise the
     * default menu handling applies.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isDrawerClosed()) {
            getMenuInflater().inflate(R.menu.menu_editor, menu);
            setupActionBar();
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Open dialogs are dismissed so they do not keep acting on the previous document; the new
     * intent is then loaded with searchFile true.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (searchDialog != null) {
            searchDialog.dismiss();
        }
        if (preferencesDialog != null) {
            preferencesDialog.dismiss();
        }
        loadIntent(intent, true);
    }

    /**
     * Every item handled here returns true even when its guard skips the action; unknown ids go to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.new_doc) {
            if (editorFragment != null && !editorFragment.isEditing()) {
                // Highlights an empty string, and only while the editor is not editing.
                editorFragment.highlightText("", false, false);
            }
            return true;
        }
        if (id == R.id.text_lock) {
            if (editorFragment != null && !editorFragment.isLocked()) {
                editorFragment.setLocked(true);
            }
            return true;
        }
        if (id == R.id.search) {
            if (editorFragment != null && editorFragment.getDocument() != null) {
                if (editorFragment.isEditing()) {
                    editorFragment.finishActionMode();
                }
                showSearch(false);
            }
            return true;
        }
        if (id == R.id.save_as) {
            if (editorFragment != null && editorFragment.getDocument() != null) {
                if (editorFragment.isEditing()) {
                    editorFragment.finishActionMode();
                }
                startSaveAs(editorFragment.getDocument(), null);
            }
            return true;
        }
        if (id == R.id.settings) {
            if (editorFragment != null) {
                editorFragment.toggleFormat();
            }
            return true;
        }
        if (id == R.id.preview) {
            if (editorFragment != null && AppUtils.canPreview()) {
                if (editorFragment.isActionModeActive()) {
                    editorFragment.finishActionMode();
                }
                Intent intent = new Intent(this, PreviewActivity.class);
                // Passes the current file's uri, which is null when AppUtils has no current file.
                intent.setData(getTempUri());
                startActivity(intent);
            }
            return true;
        }
        if (id == R.id.safe) {
            if (editorFragment != null) {
                if (editorFragment.isActionModeActive()) {
                    editorFragment.finishActionMode();
                }
                preferencesDialog = new PreferencesDialog()
                        .show(getSupportFragmentManager());
            }
            return true;
        }
        if (id == R.id.close) {
            closeDocument();
            return true;
        }
        if (id == R.id.share) {
            UiUtils.shareFile(this, AppUtils.getCurrentFile());
            return true;
        }
        // The item's intent action is used as the title when opening AppUtils' content; an item
        // without an intent is handed to UiUtils.handleMissingIntent.
        if (id == R.id.open_as) {
            if (item.getIntent() != null) {
                if (editorFragment != null) {
                    String title = item.getIntent().getAction();
                    editorFragment.openAs(AppUtils.getContent(), title, false);
                }
            } else {
                UiUtils.handleMissingIntent(item);
            }
            return true;
        }
        if (id == R.id.about_item) {
            new AboutDialog(this).show(this);
            return true;
        }
        if (id == R.id.open_document) {
            openDocumentPicker();
            return true;
        }
        if (id == R.id.check_updates) {
            openMarket(false);
            return true;
        }
        if (id == R.id.other_apps) {
            openMarket(true);
            return true;
        }
        if (id == R.id.whats_new) {
            new WhatsNewDialog().show(this);
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Closes the document only when the activity is finishing, not on an ordinary pause such as
     * switching apps.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
            closeDocument();
        }
    }

    /**
     * Open Document visibility is set whether or not the drawer shows files; all other items are
     * adjusted only while isDrawerClosed() holds.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem openDocumentItem = menu.findItem(R.id.open_document);
        if (openDocumentItem != null) {
            openDocumentItem.setVisible(UiUtils.isOpenDocumentSupported());
        }

        if (isDrawerClosed()) {
            MenuItem openAsItem = menu.findItem(R.id.open_as);
            if (openAsItem != null) {
                openAsItem.setVisible(AppUtils.hasFile());
            }
            MenuItem newDocItem = menu.findItem(R.id.new_doc);
            if (newDocItem != null) {
                newDocItem.setVisible(AppUtils.hasDocument());
                newDocItem.setEnabled(!editorFragment.isEditing());
            }
            MenuItem lockItem = menu.findItem(R.id.text_lock);
            if (lockItem != null) {
                lockItem.setEnabled(!editorFragment.isLocked());
            }
            MenuItem searchItem = menu.findItem(R.id.search);
            if (searchItem != null) {
                searchItem.setEnabled(AppUtils.hasDocument() || editorFragment.isActionModeActive());
            }
            MenuItem saveAsItem = menu.findItem(R.id.save_as);
            if (saveAsItem != null) {
                saveAsItem.setEnabled(AppUtils.canSaveAs());
            }
            MenuItem safeItem = menu.findItem(R.id.safe);
            if (safeItem != null) {
                safeItem.setEnabled(AppUtils.hasDocument());
            }
            // The settings item is visible only when the feature flag is on. Its title is
            // text_format while the flag is active and show_preferences otherwise, and it is
            // disabled during action mode.
            MenuItem settingsItem = menu.findItem(R.id.settings);
            if (settingsItem != null) {
                settingsItem.setVisible(FeatureFlags.isEnabled());
                if (FeatureFlags.isEnabled()) {
                    settingsItem.setTitle(getText(FeatureFlags.isActive() ? R.string.text_format : R.string.show_preferences));
                }
                settingsItem.setEnabled(!editorFragment.isActionModeActive());
            }
            MenuItem previewItem = menu.findItem(R.id.preview);
            if (previewItem != null) {
                previewItem.setEnabled(AppUtils.canPreview());
            }
            MenuItem closeItem = menu.findItem(R.id.close);
            if (closeItem != null) {
                closeItem.setVisible(AppUtils.hasDocument());
            }
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setVisible(AppUtils.hasFile());
            }
            return true;
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only request code 77 is handled here. If granted, the drawer is told; if denied, the start
     * counter is reset to 0. Other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 77) {
            if (UiUtils.isPermissionGranted(this, grantResults)) {
                if (drawerFragment != null) {
                    drawerFragment.onPermissionGranted();
                }
            } else {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                prefs.edit().putInt("starting_app_counter", 0).apply();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Saves editorFragment under the key that onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getSupportFragmentManager().putFragment(outState, "Text_Editor_Fragment", editorFragment);
    }

    /**
     * Moves the cursor to pos and then highlights text with the same flags; unlike onReplace, the
     * content is left unchanged.
     */
    @Override
    public void onFind(int pos, String text, boolean caseSensitive, boolean wholeWords) {
        if (preferencesDialog != null) {
            preferencesDialog.dismiss();
        }
        if (editorFragment != null) {
            AppUtils.setCursorPosition(pos);
            editorFragment.highlightText(text, caseSensitive, wholeWords);
        }
    }

    /**
     * The dialog's close action ends the activity, so onPause then closes the document.
     */
    @Override
    public void onClose() {
        finish();
    }

}
