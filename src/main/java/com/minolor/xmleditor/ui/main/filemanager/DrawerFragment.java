/*
 * Runs a navigation drawer that browses folders and hands a chosen file to a
 * FileSelectionListener. onCreate gets the fragment-scoped NavigationViewModel, restores the
 * selected group and starts a FolderLoader for the last folder. onCreateView binds the layout and
 * observes the view model's content, folder, delete, move and path streams. The host must call
 * setupDrawer to wire the DrawerLayout, toolbar toggle and listener. Folder content is rendered by
 * applyState; clicks either open another path through the view model or save the group and folder
 * to preferences before passing the file on.
 */
package com.minolor.xmleditor.ui.main.filemanager;

import storage.StorageHelper;

import android.animation.LayoutTransition;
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
import android.widget.ExpandableListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import java.io.File;

import adapter.NavigationListAdapter;
import adapter.PathAdapter;
import concurrent.ImportOptions;
import databinding.FragmentDrawerBinding;
import delete.DeleteFileDialog;
import files.FileOperations;
import listener.FileSelectionListener;
import loader.FolderLoader;
import model.FolderContent;
import model.MoveRequest;
import prefs.PreferencesProvider;
import rename.RenameFileDialog;
import res.ColorRes;
import res.MenuRes;
import res.StringRes;
import util.UiUtils;
import viewmodel.NavigationViewModel;

public class DrawerFragment extends Fragment {

    /**
     * Set only by setupDrawer; file selection and tree opening skip the callback while it is null.
     */
    private FileSelectionListener fileSelectionListener;
    /**
     * Assigned in onCreateView; applyState checks it for null before building an adapter.
     */
    private ExpandableListView expandableListView;
    /**
     * Created in onCreate and scoped to this fragment. onSaveInstanceState, onCreateView and the
     * click handlers dereference it without a check, so onCreate must have run first.
     */
    private NavigationViewModel navigationModel;
    /**
     * PreferencesProvider may yield null, so every read and write below is guarded and the
     * remembered state is simply not kept in that case.
     */
    private SharedPreferences preferences;

    /**
     * Null until setupDrawer runs; isDrawerOpen and closeDrawer check it first.
     */
    private DrawerLayout drawerLayout;
    private View drawerView;

    /**
     * Created in setupDrawer. onOptionsItemSelected, onConfigurationChanged and syncDrawerState
     * use it unchecked, so setupDrawer must come before them.
     */
    private ActionBarDrawerToggle drawerToggle;

    /**
     * True when onCreate received a saved bundle; it stops setupDrawer from opening the drawer
     * again after a recreation.
     */
    private boolean stateRestored = false;

    /**
     * Mirrors the "navigation_drawer_learned" preference and becomes true the first time the
     * drawer is opened.
     */
    private boolean drawerLearned = false;

    /**
     * Uses requireContext and requireActivity, so it must be called while the fragment is
     * attached. Both drawer callbacks invalidate the options menu, and onCreateOptionsMenu then
     * checks isDrawerOpen to decide whether the drawer menu is shown.
     */
    public void setupDrawer(View nav, DrawerLayout drawer, Toolbar toolbar, FileSelectionListener fileSelectionListener) {
        drawerView = nav;
        drawerLayout = drawer;
        this.fileSelectionListener = fileSelectionListener;
        drawerLayout.setScrimColor(ContextCompat.getColor(requireContext(), ColorRes.drawer_scrim));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        drawerToggle = new ActionBarDrawerToggle(requireActivity(), drawerLayout, toolbar, StringRes.drawer_open, StringRes.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Drawer callbacks can arrive after the fragment is detached, and requireActivity
                // would then throw IllegalStateException.
                if (!isAdded()) {
                    return;
                }
                if (!drawerLearned) {
                    drawerLearned = true;
                    if (preferences != null) {
                        // Written once per in-memory false-to-true change, so the preference is
                        // not rewritten on every open.
                        preferences.edit().putBoolean("navigation_drawer_learned", true).apply();
                    }
                }
                requireActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (!isAdded()) {
                    return;
                }
                requireActivity().invalidateOptionsMenu();
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);

        // Reads drawerLearned and stateRestored, which onCreate sets. If this runs before onCreate, both are
        // still false. The call below is skipped after any restore from saved state, so it does
        // not repeat on rotation.
        if (!drawerLearned && !stateRestored) {
            drawerLayout.openDrawer(drawerView);
        }

        // Posted so that syncState runs after the layout pass, when the drawer's open state is
        // settled and the toggle icon can match it.
        drawerLayout.post(this::syncDrawerState);
    }

    public void openLastFolder() {
        openFolder(getLastFolder());
    }

    public void openFolder(File folder) {
        // A new loader is built for each call and runs on ImportOptions.EXECUTOR with the folder
        // as its only argument; it is handed the view model rather than this fragment.
        FolderLoader importProcessor = new FolderLoader(navigationModel);
        importProcessor.executeOnExecutor(ImportOptions.EXECUTOR, new File[]{folder});
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home item when it acts on the drawer; other items fall through
        // to the default handling.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the same key as saveSelectedGroup, so onCreate can read the group back from either
        // source.
        outState.putInt("navigation_selected_group_position", navigationModel.getSelectedGroup());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without this flag the fragment's onCreateOptionsMenu and onOptionsItemSelected would not
        // be called.
        setHasOptionsMenu(true);
    }

    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the toggle refresh its indicator for the new configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Item id 1 is added for every long-pressed row, group or child; ids 2 and 3 are added
        // only when getChildFile resolves an existing file.
        menu.add(1, 1, 0, StringRes.open);

        // File actions are offered only for children that are existing files
        ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
        if (info != null) {
            if (ExpandableListView.getPackedPositionType(info.packedPosition) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                File file = getChildFile(info);
                if (file != null) {
                    menu.add(1, 2, 1, StringRes.delete);
                    menu.add(1, 3, 2, StringRes.rename);
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Dispatches on the packed position type and the item id. For a child, 1 opens the item, 2
        // shows the delete dialog and 3 the rename dialog; for a group, 1 opens the group's root
        // path. It returns false when nothing matched, so the event is not consumed.
        ExpandableListView.ExpandableListContextMenuInfo menuInfo = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
        if (menuInfo != null) {
            int type = ExpandableListView.getPackedPositionType(menuInfo.packedPosition);
            if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                if (item.getItemId() == 1) {
                    int groupPosition = ExpandableListView.getPackedPositionGroup(menuInfo.packedPosition);
                    int childPosition = ExpandableListView.getPackedPositionChild(menuInfo.packedPosition);

                    return openItem(groupPosition, childPosition);
                }

                if (item.getItemId() == 2) {
                    File file = getChildFile(menuInfo);
                    if (file != null) {
                        // Removal is carried out in onPathDeleted, which reacts to the view
                        // model's delete requests, not here.
                        DeleteFileDialog.newInstance(file.getAbsolutePath()).show(requireActivity(), navigationModel);
                        return true;
                    }
                } else if (item.getItemId() == 3) {
                    File file = getChildFile(menuInfo);
                    if (file != null) {
                        RenameFileDialog.newInstance(file.getAbsolutePath()).show(requireActivity(), navigationModel);
                        return true;
                    }
                }
            } else if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                if (item.getItemId() == 1) {
                    int groupPosition = ExpandableListView.getPackedPositionGroup(menuInfo.packedPosition);
                    if (navigationModel.getContent() != null) {
                        // Group paths are indexed by the same group position the adapter was built
                        // with, so content must not have changed since the menu opened.
                        String root = navigationModel.getContent().getGroupPaths()[groupPosition];
                        navigationModel.setExpandedGroup(groupPosition);
                        navigationModel.openPath(root);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = PreferencesProvider.getPreferences(requireContext());

        // Scoped to this fragment, so the model outlives configuration changes together with the
        // fragment.
        navigationModel = new ViewModelProvider(this).get(NavigationViewModel.class);

        if (preferences != null) {
            drawerLearned = preferences.getBoolean("navigation_drawer_learned", false);
        }

        // A saved bundle takes precedence over preferences; both sources fall back to -1 when the
        // key is missing.
        if (savedInstanceState != null) {
            stateRestored = true;
            navigationModel.restoreSelectedGroup(savedInstanceState.getInt("navigation_selected_group_position", -1));
        } else {
            stateRestored = false;

            int groupPosition = -1;
            if (preferences != null) {
                groupPosition = preferences.getInt("navigation_selected_group_position", -1);
            }
            navigationModel.restoreSelectedGroup(groupPosition);
        }

        // Runs on every onCreate, including recreations, so the folder is reloaded each time.
        openLastFolder();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // While the drawer is closed, nothing is inflated and the title is left as it is.
        if (isDrawerOpen()) {
            inflater.inflate(MenuRes.drawer, menu);
            updateTitle();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        FragmentDrawerBinding binding = FragmentDrawerBinding.inflate(inflater, container, false);
        binding.setLifecycleOwner(getViewLifecycleOwner());
        // Relies on navigationModel having been set in onCreate.
        binding.setViewModel(navigationModel);

        final StorageHelper storageHelper = new StorageHelper();
        // The primary storage location is always registered; the secondary one below only when it
        // exists.
        navigationModel.setPrimaryStorage(storageHelper.getPrimaryStorage());

        // Observers use the view lifecycle, so they detach when the view is destroyed and do not
        // pile up when onCreateView runs again.
        navigationModel.getContentData().observe(getViewLifecycleOwner(), value -> {
            applyState(value);
        });

        navigationModel.getOpenFolderRequests().observe(getViewLifecycleOwner(), value -> {
            openPath(value);
        });

        navigationModel.getDeleteRequests().observe(getViewLifecycleOwner(), value -> {
            onPathDeleted(value);
        });

        navigationModel.getMoveRequests().observe(getViewLifecycleOwner(), value -> {
            onPathMoved(value);
        });

        expandableListView = binding.drawerList;
        UiUtils.setupListView(expandableListView);
        expandableListView.setGroupIndicator(null);
        expandableListView.setOnChildClickListener(this::onChildClick);
        expandableListView.setOnGroupClickListener(this::onGroupClick);
        u1(expandableListView);

        // Each non-empty path published on the path updates stream is appended to this adapter
        // through addItem.
        final PathAdapter saveDialog = new PathAdapter(binding.pathList, navigationModel);
        navigationModel.getPathUpdates().observe(getViewLifecycleOwner(), value -> {
            addItem(saveDialog, value);
        });

        // The tree button gets a listener, and the tree-supported flag is raised, only on devices
        // that support document trees.
        if (UiUtils.supportsDocumentTree()) {
            binding.openTreeButton.setOnClickListener(this::onOpenTreeClicked);
            navigationModel.getTreeSupported().setValue(true);
        }

        binding.primaryStorageButton.setOnClickListener(this::onFirstButtonClicked);
        if (storageHelper.hasSecondaryStorage(requireContext())) {
            navigationModel.setSecondaryStorage(storageHelper.getSecondaryStorage());
            binding.secondaryStorageButton.setOnClickListener(this::onSecondButtonClicked);
        }

        // Animates children of the root layout as they appear, disappear or change.
        binding.rootLayout.setLayoutTransition(new LayoutTransition());

        return binding.getRoot();
    }

    /**
     * This clears only the in-memory flag. "navigation_drawer_learned" stays true in preferences,
     * so the next onCreate reads true again.
     */
    public void resetDrawerLearned() {
        drawerLearned = false;
    }

    private void updateTitle() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            // The string is wrapped in a b tag and parsed as HTML, so the drawer title shows in
            // bold.
            actionBar.setTitle(UiUtils.fromHtml("<b>" + getString(StringRes.open) + "</b>"));
        }
    }

    private void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerView);
        }
    }

    private ActionBar getSupportActionBar() {
        return ((AppCompatActivity) requireActivity()).getSupportActionBar();
    }

    /**
     * Reads the child path from the content's two-dimensional array. An empty or placeholder path
     * returns false, so the click is not consumed. A regular file goes to onFileSelected with the
     * shown folder's path; anything else, including a path that no longer exists, since isFile is
     * then false, is opened as a path.
     */
    private boolean openItem(int groupPosition, int childPosition) {
        if (navigationModel.getContent() == null) return false;
        String path = navigationModel.getContent().getChildPaths()[groupPosition][childPosition];
        if (TextUtils.isEmpty(path) || NavigationListAdapter.isPlaceholder(path)) {
            return false;
        }

        navigationModel.setExpandedGroup(groupPosition);

        File file = new File(path);
        if (file.isFile()) {
            onFileSelected(file, groupPosition, navigationModel.getContent().getFolder().getAbsolutePath());
        } else {
            navigationModel.openPath(path);
        }
        return true;
    }

    /**
     * Does the same lookup as openItem but also requires an existing regular file; directories,
     * placeholders and vanished files yield null, which hides delete and rename.
     */
    private File getChildFile(ExpandableListView.ExpandableListContextMenuInfo menuInfo) {
        int groupPosition = ExpandableListView.getPackedPositionGroup(menuInfo.packedPosition);
        int childPosition = ExpandableListView.getPackedPositionChild(menuInfo.packedPosition);

        if (navigationModel.getContent() == null) return null;
        String path = navigationModel.getContent().getChildPaths()[groupPosition][childPosition];
        if (TextUtils.isEmpty(path) || NavigationListAdapter.isPlaceholder(path)) {
            return null;
        }

        File file = new File(path);
        if (!file.exists() || !file.isFile()) {
            return null;
        }

        return file;
    }

    /**
     * The saved path is used only if it still names a directory; for example, a saved folder
     * deleted since the last run falls back to StorageHelper.getDefaultFolder.
     */
    private File getLastFolder() {
        File file = StorageHelper.getDefaultFolder();
        if (preferences != null) {
            String path = preferences.getString("navigation_last_folder_path", "");
            if (!TextUtils.isEmpty(path)) {
                File f = new File(path);
                if (f.isDirectory() && f.exists()) {
                    file = f;
                }
            }
        }
        return file;
    }

    private void openPath(String path) {
        // Null and empty paths from the open-folder stream are ignored.
        if (TextUtils.isEmpty(path)) return;

        openFolder(new File(path));
    }

    private boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The cast holds because applyState only ever sets a NavigationListAdapter on this list.
        NavigationListAdapter adapter = (NavigationListAdapter) parent.getExpandableListAdapter();
        adapter.highlightChild(v, groupPosition, childPosition);

        return openItem(groupPosition, childPosition);
    }

    private boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        navigationModel.setExpandedGroup(groupPosition);
        // Returning false lets the list perform its usual expand or collapse after the group is
        // remembered.
        return false;
    }

    private static void addItem(PathAdapter saveDialog, String value) {
        if (TextUtils.isEmpty(value)) return;

        saveDialog.add(value);
    }

    private void onOpenTreeClicked(View v) {
        if (preferences == null) return;
        if (fileSelectionListener == null) return;
        if (navigationModel == null) return;
        // Loading stays on until hideLoading is called. The stored tree folder, empty by default,
        // is passed to the listener as it is.
        navigationModel.getLoading().setValue(true);
        final String path = preferences.getString("last_opened_tree_folder", "");
        fileSelectionListener.onOpenTree(path);
    }

    private void onFirstButtonClicked(View v) {
        // The button is disabled on tap, so further taps do nothing until it is enabled again.
        v.setEnabled(false);
        navigationModel.openPrimaryStorage();
    }

    private void onSecondButtonClicked(View v) {
        v.setEnabled(false);
        navigationModel.openSecondaryStorage();
    }

    private void syncDrawerState() {
        drawerToggle.syncState();
    }

    private void applyState(FolderContent value) {
        // The content is stored first because the adapter and the later reads all go through
        // navigationModel.getContent. A fresh adapter is built for every content change, and the
        // remembered group is expanded only when shouldExpandGroup accepts the new group count.
        navigationModel.setContent(value);

        if (expandableListView != null) {
            if (getActivity() != null) {
                NavigationListAdapter listAdapter = new NavigationListAdapter(requireContext(), navigationModel.getContent());
                expandableListView.setAdapter(listAdapter);

                if (navigationModel.shouldExpandGroup(listAdapter.getGroupCount())) {
                    expandableListView.expandGroup(navigationModel.getExpandedGroup());
                }
            }
        }

        if (navigationModel.getContent() != null) {
            File file = navigationModel.getContent().getFolder();
            // getParentFile is null only at a filesystem root such as "/", which turns off going
            // up.
            boolean isRoot = file.getParentFile() == null;
            String currentPath = file.getAbsolutePath();

            navigationModel.getCanGoUp().setValue(!isRoot);
            navigationModel.setCurrentPath(currentPath);
            navigationModel.publishPath(currentPath);
        }
    }

    private void onPathDeleted(String path) {
        if (TextUtils.isEmpty(path)) return;

        FileOperations fileOps = new FileOperations();
        // The parent is reopened only when something was deleted; for example, deleting
        // "/sdcard/a/b.xml" with a count of 1 reopens "/sdcard/a".
        int deletedCount = fileOps.delete(requireActivity(), path);

        if (deletedCount > 0) {
            File deletedFile = new File(path);
            String parentPath = deletedFile.getParent();
            if (parentPath != null) {
                navigationModel.openPath(parentPath);
            }
        }
    }

    private void onPathMoved(MoveRequest value) {
        if (value == null) return;

        FileOperations fileOps = new FileOperations();
        // After a successful move, the list reopens the parent of the source path, not of the
        // target, so the source folder is shown again.
        int movedCount = fileOps.move(requireActivity(), value.getSource(), value.getTarget());

        if (movedCount > 0) {
            File sourceFile = new File(value.getSource());
            String parentPath = sourceFile.getParent();
            if (parentPath != null) {
                navigationModel.openPath(parentPath);
            }
        }
    }

    private void saveLastFolderPath(String path) {
        if (preferences != null) {
            // apply writes asynchronously, so a read right after still sees the new value from the
            // in-memory preferences.
            preferences.edit().putString("navigation_last_folder_path", path).apply();
        }
    }

    private void saveSelectedGroup(int groupPosition) {
        if (preferences != null) {
            preferences.edit().putInt("navigation_selected_group_position", groupPosition).apply();
        }
    }

    /**
     * The group and folder are persisted and the drawer is closed before the listener is told, so
     * state is saved even if the listener moves elsewhere. currentPath is the shown folder, not
     * the file's own path.
     */
    private void onFileSelected(File file, int groupPosition, String currentPath) {
        navigationModel.setSelectedGroup(groupPosition);
        saveSelectedGroup(groupPosition);
        saveLastFolderPath(currentPath);
        closeDrawer();

        if (fileSelectionListener != null) {
            fileSelectionListener.onFileSelected(file);
        }
    }

    public void hideLoading() {
        // Clears the loading flag that onOpenTreeClicked sets; it does nothing before onCreate has
        // created the model.
        if (navigationModel != null) {
            navigationModel.getLoading().setValue(false);
        }
    }
}
