/*
 * Shows a folder tree in an expandable list inside a navigation drawer and lets the user browse
 * it. The user can go up a level, jump to the external storage root, open subfolders or pick a
 * file, which is handed to the host activity through NavigationDrawerCallbacks. Folder loading
 * runs in GetFilesArray on a serial executor and reports back through the OnLoading callbacks:
 * onPreExecute locks the controls, and onLoadingFolderSuccess or onEmptyLoading unlock them. The
 * learned-drawer flag, the selected group and the last folder path are kept in default
 * SharedPreferences. The activity must call setUp before any configuration change or options-menu
 * event, because those handlers use mDrawerToggle without a null check.
 */
package com.minolor.xmleditor;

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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.minolor.xmleditor.async.AsyncTask;
import com.minolor.xmleditor.filemanager.FolderTree;
import com.minolor.xmleditor.filemanager.FoldersExpAdapter;
import com.minolor.xmleditor.filemanager.GetFilesArray;
import com.minolor.xmleditor.filemanager.OnLoading;

import java.io.File;

public class DrawerFragment extends Fragment implements OnLoading {

	/**
	 * Result of the most recent successful load; it stays null until the first load completes, so
	 * every handler that reads it checks for null first.
	 */
	private FolderTree folderTree;

	private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
	private static final String PREF_SELECTED_GROUP_POSITION = "navigation_selected_group_position";
	private static final String PREF_LAST_FOLDER = "navigation_last_folder_path";

	private ActionBarDrawerToggle mDrawerToggle;

	private DrawerLayout mDrawerLayout;
	private ExpandableListView expFoldersList;
	private View mFragmentContainerView;

	/**
	 * Group of the last file the user opened; it is saved to preferences and expanded again after
	 * each load.
	 */
	private int mCurrentGroupPosition = -1;

	/**
	 * Last group the user touched; only this value goes into the instance-state bundle.
	 */
	private int mSelectedGroupPosition = -1;
	private boolean mFromSavedInstanceState;
	private boolean mUserLearnedDrawer;

	private Button upButton;
	private Button internalStorageButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(requireActivity());
		mUserLearnedDrawer = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);

		// When restoring, the bundle value wins over the stored preference, and
		// mFromSavedInstanceState stops setUp from auto-opening the drawer again.
		if (savedInstanceState != null) {
			mFromSavedInstanceState = true;
			mCurrentGroupPosition = savedInstanceState.getInt(
					PREF_SELECTED_GROUP_POSITION, -1);
			mSelectedGroupPosition = mCurrentGroupPosition;
		} else {
			mFromSavedInstanceState = false;
			mCurrentGroupPosition = sp.getInt(PREF_SELECTED_GROUP_POSITION, -1);
			mSelectedGroupPosition = mCurrentGroupPosition;
		}
		// Loading starts here, before any view exists, so the loading callbacks must tolerate null
		// views.
		showLastFolder();
	}

	public void setOpenPreSetup() {
		mUserLearnedDrawer = false;
	}

	public void showLastFolder() {
		startFilesManagement(getLastFolder());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View layout = inflater.inflate(R.layout.drawer_layout, container, false);

		expFoldersList = (ExpandableListView) layout
				.findViewById(R.id.expFoldersListView);
		expFoldersList.setDrawingCacheEnabled(false);

		expFoldersList.setGroupIndicator(null);

		// Returning true marks the click as consumed; labels and empty entries return false and
		// fall through to default handling.
		expFoldersList.setOnChildClickListener((
				ExpandableListView parent,
				View v,
				int groupPosition,
				int childPosition,
				long id) -> {

					FoldersExpAdapter adapter = (FoldersExpAdapter) parent.getExpandableListAdapter();

					adapter.setSelectedChildView(v, groupPosition, childPosition);
					return getChildAction(groupPosition, childPosition);
				});

		expFoldersList.setOnGroupClickListener((
				ExpandableListView parent,
				View view,
				int groupPosition,
				long id) -> {

					mSelectedGroupPosition = groupPosition;
					// Returning false lets the list still expand or collapse the group.
					return false;
				});

		upButton = (Button) layout.findViewById(R.id.buttonActionUp);
		upButton.setOnClickListener((View v) -> {
			if (null != folderTree) {
				File parent = folderTree.getFolder().getParentFile();
				if (null != parent) {
					// Resets both positions to -1 so that no group is auto-expanded in the new
					// parent folder.
					mSelectedGroupPosition = mCurrentGroupPosition = AdapterView.INVALID_POSITION;
					openFolder(parent.getAbsolutePath());
				}
			}
		});

		internalStorageButton = (Button) layout.findViewById(R.id.buttonActionInternalStorage);
		internalStorageButton.setOnClickListener((View v) -> {
			// The storage directory can be null, in which case the click does nothing.
			if (AppUtils.getExternalStorageDir() != null) {
				mSelectedGroupPosition = mCurrentGroupPosition = AdapterView.INVALID_POSITION;
				openFolder(AppUtils.getExtStorageAbsPath());
			}
		});

		registerForContextMenu(expFoldersList);

		return layout;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(PREF_SELECTED_GROUP_POSITION, mSelectedGroupPosition);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Keeps the toggle icon in step with the new configuration; setUp must already have
		// created mDrawerToggle.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Locks or unlocks every control while a load runs. The up button also acts as the path label:
	 * it shows the progress label while busy and the current folder path afterwards.
	 */
	private void setIsProcess(boolean isProcess) {

		if (null != upButton) {
			if (isProcess) {
				upButton.setText(FoldersExpAdapter.getProgressLabel());
			} else {
				if (null != folderTree) {
					upButton.setText(folderTree.getFolder().getPath());
				}
			}
			upButton.setEnabled(!isProcess);
		}

		if (null != internalStorageButton) {
			internalStorageButton.setEnabled(!isProcess);
		}

		if (null != expFoldersList) {
			expFoldersList.setEnabled(!isProcess);
		}
	}

	// Open child file or folder
	private boolean getChildAction(int groupPosition, int childPosition) {

		if (null == folderTree) {
			return false;
		}

		// The child table is indexed as [group][child], so the positions must come from the
		// adapter built on this same tree.
		String path = folderTree.getChildren()[groupPosition][childPosition];

		if (path == null || TextUtils.isEmpty(path) || FoldersExpAdapter.isLabel(path)) {
			return false;
		}

		mSelectedGroupPosition = groupPosition;

		File child = new File(path);

		// Is file
		if (child.isFile()) {
			selectItem(child, groupPosition, folderTree.getFolder().getAbsolutePath());
			return true;
		}

		// Anything that is not a regular file is treated as a folder; the result is true only if a
		// load was started.
		return openFolder(path);
	}

	/**
	 * Returns true as soon as a background load is queued, not when it finishes; a path that is
	 * missing or not a directory returns false.
	 */
	private boolean openFolder(String path) {

		if (path == null || TextUtils.isEmpty(path)) {
			return false;
		}

		File file = new File(path);

		// Is folder
		if (file.isDirectory()) {
			if (file.exists()) {
				startFilesManagement(file);
				return true;
			}
		}

		return false;
	}

	public void startFilesManagement(File file) {
		// Each call queues a new GetFilesArray; the serial executor runs them one at a time in
		// order, so the last folder requested is also the last one delivered.
		new GetFilesArray(this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, file);
	}

	public boolean isDrawerOpen() {
		return mDrawerLayout != null
				&& mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
		mFragmentContainerView = requireActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;
		// A transparent scrim leaves the content behind the open drawer undimmed.
		mDrawerLayout.setScrimColor(ContextCompat.getColor(requireActivity(), R.color.transparentColor));
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		mDrawerToggle = new ActionBarDrawerToggle(
				requireActivity(),
				mDrawerLayout,
				toolbar,
				R.string.navigation_drawer_open,
				R.string.navigation_drawer_close) {

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				// After the fragment is detached, requireActivity would throw, so these callbacks
				// return early.
				if (!isAdded()) {
					return;
				}
				requireActivity().invalidateOptionsMenu();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				if (!isAdded()) {
					return;
				}
				// The flag is written only on the first open; later opens skip the preference
				// write.
				if (!mUserLearnedDrawer) {
					mUserLearnedDrawer = true;
					SharedPreferences sp = PreferenceManager
							.getDefaultSharedPreferences(requireActivity());
					sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
				}
				requireActivity().invalidateOptionsMenu();
			}
		};

		mDrawerLayout.addDrawerListener(mDrawerToggle);

		// The drawer opens automatically only on a fresh start for a user who has never opened it,
		// or after setOpenPreSetup clears the flag.
		if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
			mDrawerLayout.openDrawer(mFragmentContainerView);
		}
		// Posting the sync lets the toggle icon reflect the drawer state after the layout has
		// settled.
		mDrawerLayout.post(mDrawerToggle::syncState);
	}

	/**
	 * Persists the group and folder so the next launch reopens the same folder with that group
	 * expanded, then closes the drawer and passes the file to the activity. The cast requires the
	 * host activity to implement NavigationDrawerCallbacks.
	 */
	private void selectItem(File file, int groupPosition, String path) {

		mCurrentGroupPosition = groupPosition;

		saveGroupIndex(mCurrentGroupPosition);
		saveFolderPath(path);

		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		}
		if (getActivity() != null) {
			((NavigationDrawerCallbacks) getActivity()).onFileItemSelected(file);
		}
	}

	private void showGlobalContextActionBar() {
		ActionBar actionBar = getActionBar();
		if (null != actionBar) {
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setTitle(AppUtils.fromHtml("<b>" + getResources()
					.getText(R.string.open) + "</b>"));
		}
	}

	private ActionBar getActionBar() {
		return ((AppCompatActivity) requireActivity()).getSupportActionBar();
	}

	public interface NavigationDrawerCallbacks {
		void onFileItemSelected(File file);
	}

	private void saveGroupIndex(int groupPosition) {

		if (getActivity() != null) {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(getActivity());

			if (sp != null) {
				sp.edit().putInt(PREF_SELECTED_GROUP_POSITION, groupPosition)
						.apply();
			}
		}
	}

	private void saveFolderPath(String path) {

		if (getActivity() != null) {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(getActivity());

			if (sp != null) {
				sp.edit().putString(PREF_LAST_FOLDER, path).apply();
			}
		}
	}

	/**
	 * Falls back to the external storage directory when no path is stored or the stored path is no
	 * longer a directory. For example, a saved folder that has been deleted yields the storage
	 * root, which may itself be null.
	 */
	private File getLastFolder() {
		File extStorage = AppUtils.getExternalStorageDir();

		if (getActivity() != null) {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(getActivity());

			if (sp != null) {
				String path = sp.getString(PREF_LAST_FOLDER, "");
				if (!TextUtils.isEmpty(path)) {
					File folder = new File(path);
					if (folder.isDirectory() && folder.exists()) {
						extStorage = folder;
					}
				}
			}
		}
		return extStorage;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// invalidateOptionsMenu in the drawer callbacks re-runs this method, so the global menu
		// and title appear only while the drawer is open.
		if (isDrawerOpen()) {
			inflater.inflate(R.menu.global, menu);
			showGlobalContextActionBar();
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// On drawer layout touch
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(0, 1, 0, R.string.open);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The packed position encodes both the row type and its indices; group rows open the
		// folder itself, child rows behave like a tap.
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
		int type = ExpandableListView.getPackedPositionType(info.packedPosition);

		if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			int groupPosition = ExpandableListView.getPackedPositionGroup(info.packedPosition);
			int childPosition = ExpandableListView.getPackedPositionChild(info.packedPosition);

			getChildAction(groupPosition, childPosition);
			return true;
		} else if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
			int groupPosition = ExpandableListView.getPackedPositionGroup(info.packedPosition);

			if (null != folderTree) {
				String selectedFolder = folderTree.getFolders()[groupPosition];
				mSelectedGroupPosition = groupPosition;
				openFolder(selectedFolder);
				return true;
			}
		}
		// Reached for other row types, or for a group row before any tree has loaded.
		return false;
	}

	@Override
	public void onPreExecute() {
		setIsProcess(true);
	}

	/**
	 * Builds a fresh adapter on each load. A remembered group is expanded only if it is in range:
	 * with mCurrentGroupPosition 3 and 2 groups, nothing expands, and -1 never does.
	 */
	@Override
	public void onLoadingFolderSuccess(FolderTree tree) {
		this.folderTree = tree;

		// If the list view does not exist yet, the tree is stored but no adapter is attached.
		if (null != expFoldersList && getActivity() != null) {
			FoldersExpAdapter adapter = new FoldersExpAdapter(getActivity(), folderTree);
			expFoldersList.setAdapter(adapter);
			if (-1 < mCurrentGroupPosition && mCurrentGroupPosition < adapter.getGroupCount()) {
				expFoldersList.expandGroup(mCurrentGroupPosition);
			}
		}
		setButtonState();
	}

	@Override
	public void onLoadingSuccess(File folder, String fileType, String[] fileNames) {
		//NOP
	}

	private void setViewVisibility(View view, boolean hidden) {
		if (null != view) {
			view.setVisibility(hidden ? View.GONE : View.VISIBLE);
		}
	}

	//Set state for internal storage folder and up buttons
	private void setButtonState() {
		setIsProcess(false);

		if (null != folderTree && null != folderTree.getFolder()) {
			// getParentFile is null only at a filesystem root, where going up is impossible, so
			// the up button is hidden.
			boolean hiddenUp = folderTree.getFolder().getParentFile() == null;
			setViewVisibility(upButton, hiddenUp);

			// The storage button is hidden while the current folder already is the storage root,
			// since pressing it would reload the same folder.
			boolean showInternalStorageButton = folderTree.getFolder()
					.getAbsolutePath()
					.equals(AppUtils.getExtStorageAbsPath());

			setViewVisibility(internalStorageButton, showInternalStorageButton);

		}
	}

	@Override
	public void onEmptyLoading() {
		// No tree is delivered here, so the controls are unlocked and the previous tree and labels
		// stay as they were.
		setIsProcess(false);
	}
}
