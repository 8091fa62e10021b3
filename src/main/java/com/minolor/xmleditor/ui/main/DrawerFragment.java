/*
 * Shows a scanned folder as an expandable list inside a navigation drawer and lets the user move
 * between folders and pick a file to open. openFolder runs a FileScanTask on
 * BackgroundTask.EXECUTOR with this fragment as its callbacks. onLoadStarted disables the
 * controls, and onStatusChanged installs a fresh FileTreeAdapter over the ScanResult, re-expands
 * the remembered group and re-enables the buttons. Two group positions are kept:
 * pendingGroupPosition follows clicks and goes into the instance bundle, while
 * selectedGroupPosition is set when a file is picked and is written to SharedPreferences together
 * with the scanned folder path. The host must call setupDrawer before the options menu, the
 * hamburger or a configuration change reaches the fragment, and it must implement
 * OnFileOpenListener.
 */
package com.minolor.xmleditor.ui.main;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import java.io.File;

import app.ui.filetree.FileTreeAdapter;
import callbacks.EditorCallbacks;
import app.task.BackgroundTask;
import app.binding.ExpandableListBinding;
import doc.editor.UriFile;
import filescan.FileScanTask;
import filetree.ScanResult;
import res.ResColors;
import res.ResMenus;
import res.ResStrings;
import app.res.Preferences;
import app.fb22.AppUtils;

/**
 * Implements EditorCallbacks so FileScanTask can report progress and results here; onFileOpened
 * and showMessage are left empty because only the load and status callbacks matter to the drawer.
 */
public class DrawerFragment extends Fragment implements EditorCallbacks {

    // context menu item
    private static final int MENU_GROUP = 0;
    /**
     * Item id of the single context-menu entry; onContextItemSelected does not check it and acts
     * on any item that carries list menu info.
     */
    private static final int MENU_OPEN = 1;

    // drawer
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Both drawer fields stay null until setupDrawer runs, so isDrawerOpen returns false before
     * then.
     */
    private DrawerLayout drawerLayout;

    // views
    private ExpandableListView navigationList;
    private Button parentButton;
    private Button rootButton;

    // drawer layout
    private View drawerView;
    /**
     * Latest scan result, null until the first scan reports; openChild, the group context action
     * and the parent button do nothing while it is null.
     */
    private ScanResult fileTree;

    // navigation position
    private int selectedGroupPosition = -1; // persisted selected group
    /**
     * -1 means no group; this value, not selectedGroupPosition, is what onSaveInstanceState
     * writes.
     */
    private int pendingGroupPosition = -1;  // temporary position before click/load

    // saved state
    private boolean restoringState = false;
    /**
     * When this is false and the fragment is not being restored, setupDrawer opens the drawer once
     * so the user sees it.
     */
    private boolean drawerLearned = false;

    // --------------------------
    // Lifecycle
    // --------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = Preferences.getPreferences(requireActivity());
        drawerLearned = prefs.getBoolean(Keys.NAV_DRAWER_LEARNED, false);

        if (savedInstanceState != null) {
            // restore temp + persisted state
            restoringState = true;
            // After recreation the bundle supplies the last clicked group, so
            // selectedGroupPosition may now name a group where no file was picked.
            selectedGroupPosition = savedInstanceState.getInt(Keys.NAV_SELECTED_GROUP_POSITION, -1);
        } else {
            // fresh start → restore persisted state only
            restoringState = false;
            // On a fresh start only the group saved when a file was last opened is used.
            selectedGroupPosition = prefs.getInt(Keys.NAV_SELECTED_GROUP_POSITION, -1);
        }
        // keep temp position in sync
        pendingGroupPosition = selectedGroupPosition;

        // Scanning starts before any view exists; if the result arrives first, onStatusChanged
        // only stores the tree because navigationList is still null.
        loadInitialFolder();
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final ExpandableListBinding binding = ExpandableListBinding.inflate(inflater, container, false);

        // ---- bind to the view lifecycle
        binding.setLifecycleOwner(getViewLifecycleOwner());

        // ---- set views
        navigationList = binding.expandableList;
        AppUtils.disableDrawingCache(navigationList);
        navigationList.setGroupIndicator(null); // DrawerFragment have no indicator/icons
        navigationList.setOnChildClickListener(this::onChildClick);
        navigationList.setOnGroupClickListener(this::onGroupClick);
        // The right button is the parent-folder button and also shows the current path as its
        // label (see setLoading).
        parentButton = binding.rightButton;
        parentButton.setOnClickListener(this::goToParentFolder);
        // The left button jumps to external storage.
        rootButton = binding.leftButton;
        rootButton.setOnClickListener(this::goToRootFolder);

        // ---- register context menu
        super.registerForContextMenu(navigationList);

        return binding.getRoot();
    }

    /**
     * Saves the pending position so a rotation keeps the group the user last touched, even if no
     * file was opened from it.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

        // save temporary position from navigation
        outState.putInt(Keys.NAV_SELECTED_GROUP_POSITION, pendingGroupPosition);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // change drawer title, add menu
        if (isDrawerOpen()) {
            // The drawer's menu and bold title appear only while the drawer is open; the toggle
            // callbacks call invalidateOptionsMenu so this check runs again on every open and
            // close.
            final int menuResId = ResMenus.drawer;
            inflater.inflate(menuResId, menu);
            updateActionBarTitle();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without this call onCreateOptionsMenu and onOptionsItemSelected are never invoked for
        // this fragment.
        setHasOptionsMenu(true);
    }

    /**
     * drawerToggle is null until setupDrawer, so a menu click before that throws.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // toggle drawer on hamburger click
        if (drawerToggle.onOptionsItemSelected(item))
            return true;
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // sync state on configuration change
        drawerToggle.onConfigurationChanged(newConfig);
    }

    // --------------------------
    // External API
    // --------------------------

    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
    }

    /**
     * Clears only the in-memory flag; the stored preference stays true, so a later onCreate reads
     * true again.
     */
    public void resetDrawerLearned() {
        drawerLearned = false;
    }

    public void setupDrawer(int drawerResId, DrawerLayout layout, Toolbar toolbar) {
        // The drawer view is looked up in the activity's layout, so drawerResId must belong to it.
        drawerView = requireActivity().findViewById(drawerResId);
        drawerLayout = layout;

        final int scrimColor = ContextCompat.getColor(requireActivity(), ResColors.drawerScrim);
        drawerLayout.setScrimColor(scrimColor);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        // The toggle drives the hamburger icon on the toolbar and receives every drawer open and
        // close event.
        drawerToggle = new ActionBarDrawerToggle(
                requireActivity(),
                drawerLayout,
                toolbar,
                ResStrings.drawerOpen,
                ResStrings.drawerClose
        ) {
            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                super.onDrawerOpened(drawerView);
                // Guards requireActivity, which throws once the fragment is detached.
                if (!isAdded()) return;
                // The preference is written only on the first open; later opens skip the write.
                if (!isDrawerLearned(DrawerFragment.this)) {
                    setDrawerLearned(DrawerFragment.this, true);
                    Preferences.getPreferences(requireActivity()).edit()
                            .putBoolean(Keys.NAV_DRAWER_LEARNED, true).apply();
                }
                // Rebuilds the options menu so onCreateOptionsMenu sees the drawer as open.
                requireActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                super.onDrawerClosed(drawerView);
                if (!isAdded()) return;
                requireActivity().invalidateOptionsMenu();
            }
        };

        drawerLayout.addDrawerListener(drawerToggle);

        // first open if not learned and not restoring
        if (!drawerLearned && !restoringState)
            drawerLayout.openDrawer(drawerView);

        // Posting defers syncState until after layout, so the icon matches the drawer state,
        // including an open just requested above.
        drawerLayout.post(this::syncDrawerToggle);
    }

    public void loadInitialFolder() {
        openFolder(getInitialFolder());
    }

    @Override
    public void onStatusChanged(ScanResult fileTree) {
        // The tree is kept even without a view so later clicks and navigation can use it.
        this.fileTree = fileTree;

        if (navigationList != null && getActivity() != null) {
            // A new adapter is built for every scan result rather than updating the old one.
            FileTreeAdapter adapter = new FileTreeAdapter(getActivity(), this.fileTree);
            navigationList.setAdapter(adapter);
            // Range check on the remembered group: with selectedGroupPosition 3 and two groups
            // nothing is expanded; -1 never expands.
            if ((-1 < selectedGroupPosition) && (selectedGroupPosition < adapter.getGroupCount())) {
                // expand the remembered group
                navigationList.expandGroup(selectedGroupPosition);
            }
        }
        // Runs even when no list exists, re-enabling the buttons and updating their labels and
        // visibility.
        updateNavigationState();
    }

    @Override
    public void onLoadStarted() {
        // Disables the buttons and list and shows the ellipsis label while the scan runs.
        setLoading(true);
    }

    @Override // EditorCallbacks
    public void onFileOpened(UriFile file, String encoding, String[] lines) {
    }

    /**
     * Re-enables the controls; the parent button then shows the previous tree's path, if any.
     */
    @Override
    public void onLoadFailed() {
        setLoading(false);
    }

    @Override
    public void showMessage(CharSequence message) {
    }

    /**
     * The scan runs on BackgroundTask.EXECUTOR and receives this fragment as its callbacks.
     */
    public void openFolder(File directory) {
        // Each call creates its own task; the scanned directory is passed as the single array
        // element.
        FileScanTask task = new FileScanTask(this);
        task.executeOnExecutor(BackgroundTask.EXECUTOR, new File[]{directory});
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // single item: open the selected entry
        menu.add(MENU_GROUP, MENU_OPEN, 0, ResStrings.drawerTitle);
    }

    /**
     * Long-press on a child opens it like a click; long-press on a group opens that group's
     * folder.
     */
    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item) {
        // handle context menu
        final ExpandableListView.ExpandableListContextMenuInfo menuInfo =
                (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
        if (menuInfo != null) {
            // The packed position encodes whether a group or a child was pressed, plus its
            // indices.
            final int type = ExpandableListView.getPackedPositionType(menuInfo.packedPosition);
            if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                final int group = ExpandableListView.getPackedPositionGroup(menuInfo.packedPosition);
                final int child = ExpandableListView.getPackedPositionChild(menuInfo.packedPosition);
                // Returns true even when openChild declines the entry.
                openChild(group, child);
                return true;
            } else if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                final int group = ExpandableListView.getPackedPositionGroup(menuInfo.packedPosition);
                if (fileTree != null) {
                    final String[] folderPaths = fileTree.getFolderPaths();
                    // Folder paths are indexed by group position, matching the adapter's group
                    // order.
                    final String folderPath = folderPaths[group];
                    pendingGroupPosition = group;
                    navigateToFolder(folderPath);
                    return true;
                }
            }
        }
        return false;
    }

    // helpers

    static boolean isDrawerLearned(DrawerFragment drawerFragment) {
        // Static accessors used by the anonymous drawer toggle to read and write the flag.
        return drawerFragment.drawerLearned;
    }

    static void setDrawerLearned(DrawerFragment drawerFragment, boolean isLearned) {
        drawerFragment.drawerLearned = isLearned;
    }

    private void syncDrawerToggle() {
        drawerToggle.syncState();
    }

    /**
     * Resolves an entry by group and child index and either opens it as a file or scans it as a
     * folder.
     */
    private boolean openChild(int group, int child) {
        if (fileTree == null) {
            return false;
        }

        final String[][] folderFiles = fileTree.getFolderFiles();
        final String filePath = folderFiles[group][child];
        // Null, empty and ellipsis entries, as FileTreeAdapter.isEllipsis flags them, are ignored
        // and the click is reported as not handled.
        if (filePath == null || TextUtils.isEmpty(filePath) || FileTreeAdapter.isEllipsis(filePath)) {
            return false;
        }

        // Set before the file-or-folder check, so both outcomes leave this group as the one saved
        // on rotation.
        pendingGroupPosition = group;

        File selectedFile = new File(filePath);

        if (selectedFile.isFile()) {
            // The path stored for the next launch is the scanned folder, not the file's own
            // parent.
            final String openedFolderPath = fileTree.getDirectory().getAbsolutePath();
            onFileSelected(selectedFile, group, openedFolderPath);
            return true;
        }

        // Navigate into folder
        return navigateToFolder(filePath);
    }

    private boolean onChildClick(
            ExpandableListView expandableListView,
            View view, int groupPosition, int childPosition, long id
    ) {
        // select child
        final FileTreeAdapter adapter = (FileTreeAdapter) expandableListView.getExpandableListAdapter();
        // Highlights the clicked row before acting on it.
        adapter.select(view, groupPosition, childPosition);

        return openChild(groupPosition, childPosition);
    }

    private boolean onGroupClick(
            ExpandableListView expandableListView,
            View view, int groupPosition, long id
    ) {
        // save temporary position from click
        pendingGroupPosition = groupPosition;

        // Returning false lets the list expand or collapse the group as usual.
        return false;
    }

    private void goToParentFolder(View view) {
        if (fileTree != null) {
            // getParentFile is null at the filesystem root, so the button does nothing there.
            File parent = fileTree.getDirectory().getParentFile();
            if (parent != null) {
                // reset selection
                pendingGroupPosition = -1;
                selectedGroupPosition = -1;
                navigateToFolder(parent.getAbsolutePath());
            }
        }
    }

    private void goToRootFolder(View view) {
        // The directory is only checked for null; navigation itself uses the path string.
        File root = AppUtils.getExternalStorageDir();

        if (root != null) {
            // reset selection
            pendingGroupPosition = -1;
            selectedGroupPosition = -1;
            navigateToFolder(AppUtils.getExternalStoragePath());
        }
    }

    /**
     * Returns false without scanning for empty paths and for paths that are not existing
     * directories.
     */
    private boolean navigateToFolder(String folderPath) {
        if (folderPath != null && !TextUtils.isEmpty(folderPath)) {
            File folder = new File(folderPath);
            if (folder.isDirectory() && folder.exists()) {
                openFolder(folder);
                return true;
            }
        }
        return false;
    }

    /**
     * Prefers the last folder a file was opened from, if it still exists as a directory; otherwise
     * external storage.
     */
    private File getInitialFolder() {
        File defaultFolder = AppUtils.getExternalStorageDir();

        // try restore last opened folder
        if (getActivity() != null) {
            SharedPreferences prefs = Preferences.getPreferences(getActivity());
            if (prefs != null) {
                String lastPath = prefs.getString(Keys.NAV_LAST_FOLDER_PATH, "");
                if (!TextUtils.isEmpty(lastPath)) {
                    File lastFolder = new File(lastPath);

                    // validate folder (directory + exists)
                    if (lastFolder.isDirectory() && lastFolder.exists()) {
                        return lastFolder;
                    }
                }
            }
        }

        // fallback default
        return defaultFolder;
    }

    /**
     * apply writes asynchronously, so the value may not yet be on disk when this returns.
     */
    private void saveSelectedGroupPosition(int group) {
        if (getActivity() != null) {
            SharedPreferences prefs = Preferences.getPreferences(getActivity());
            if (prefs != null) {
                prefs.edit()
                        .putInt(Keys.NAV_SELECTED_GROUP_POSITION, group)
                        .apply();
            }
        }
    }

    private void saveLastFolderPath(String path) {
        if (getActivity() != null) {
            SharedPreferences prefs = Preferences.getPreferences(getActivity());
            if (prefs != null) {
                prefs.edit()
                        .putString(Keys.NAV_LAST_FOLDER_PATH, path)
                        .apply();
            }
        }
    }

    /**
     * Order: remember and persist the group, persist the folder, close the drawer, then hand the
     * file to the activity.
     */
    private void onFileSelected(File file, int groupPos, String openedFolderPath) {
        selectedGroupPosition = groupPos;

        // persist
        saveSelectedGroupPosition(groupPos);
        saveLastFolderPath(openedFolderPath);

        // close drawer
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerView);
        }

        // notify the host activity
        if (getActivity() != null) {
            ((DrawerFragment.OnFileOpenListener) getActivity()).openFile(file);
        }
    }

    // drawer header path

    private void updateNavigationState() {
        // Called first so the controls are re-enabled even when the tree has no directory.
        setLoading(false);

        if (fileTree == null || fileTree.getDirectory() == null) {
            return;
        }

        File currentDir = fileTree.getDirectory();

        // hide only button (hidden = true), not all
        setViewHidden(
                parentButton,
                currentDir.getParentFile() == null
        );

        // Exact string comparison of absolute paths: the root button hides only when the current
        // folder's path equals the external storage path.
        boolean isRoot = currentDir.getAbsolutePath()
                .equals(AppUtils.getExternalStoragePath());

        setViewHidden(rootButton, isRoot);
    }

    private void setLoading(boolean isLoading) {
        // top navigation bar
        if (parentButton != null) {
            // During a scan the parent button shows the ellipsis label. Afterwards it shows the
            // current path, or keeps its old text if no tree with a directory has arrived yet.
            if (isLoading)
                parentButton.setText(FileTreeAdapter.formatBoldEllipsis());
            else if (fileTree != null && fileTree.getDirectory() != null)
                parentButton.setText(fileTree.getDirectory().getPath());

            // Clicks on both buttons are blocked while loading so no second scan starts from them.
            parentButton.setEnabled(!isLoading);
        }

        // root button
        if (rootButton != null) {
            rootButton.setEnabled(!isLoading);
        }

        // disable list during loading
        if (navigationList != null) {
            navigationList.setEnabled(!isLoading);
        }
    }

    private void setViewHidden(View view, boolean hidden) {
        if (view != null) {
            // GONE, not INVISIBLE, so a hidden button gives up its space in the layout.
            view.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    private void updateActionBarTitle() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            // The title string is wrapped in bold tags and converted to styled text.
            final String htmlString =
                    "<b>" + getResources().getText(ResStrings.drawerTitle) + "</b>";
            final CharSequence title = AppUtils.fromHtml(htmlString);
            actionBar.setTitle(title);
        }
    }

    private ActionBar getSupportActionBar() {
        // The cast requires an AppCompatActivity host; the result is null when it has no support
        // action bar.
        return ((AppCompatActivity) requireActivity()).getSupportActionBar();
    }

    // drawer events

    public interface OnFileOpenListener {
        /**
         * Called with the file picked in the drawer after the drawer is closed.
         */
        void openFile(File file);
    }

    /**
     * NAV_SELECTED_GROUP_POSITION serves both as the bundle key and the preferences key;
     * NAV_LAST_FOLDER_PATH is written only when a file is opened.
     */
    private static class Keys {
        // restore internal navigation position (temporary)
        static final String NAV_SELECTED_GROUP_POSITION = "navigation_selected_group_position";
        // save on click listener
        static final String NAV_LAST_FOLDER_PATH = "navigation_last_folder_path";
        // store drawer tap (detect "drawer has learned")
        private static final String NAV_DRAWER_LEARNED = "navigation_drawer_learned";
    }
}
