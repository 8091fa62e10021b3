/*
 * Shows a folder browser that lists a directory's subfolders and files. The user can move into a
 * folder, to its parent or to the external storage root, and pressing OK reports the folder on
 * display to an OnFolderSelectListener. Each listing runs in a GetFolders background task, and
 * while one runs the task field is non-null and every navigation action does nothing. The
 * displayed folder changes only when a listing finishes, in onPostExecute, which also updates the
 * path text and button visibility and clears task.
 */
package com.minolor.xmleditor.saveasdialog;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.minolor.xmleditor.R;
import com.minolor.xmleditor.async.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectFolderDialog extends DialogFragment {
	private static final String TAG = "Select_Folder_Dialog";
	private static final boolean DEBUG = false;
	
	private ListView listView;
	private TextView path;
	private ProgressBar prgBar;
	/**
	 * The folder whose contents are on screen; it changes only after its listing completes.
	 */
	private File folder;
	private String folderPath;
	private ImageButton backButton;
	private ImageButton sdButton;
	
	/**
	 * Null when the dialog is recreated through the no-argument constructor, and OK then reports
	 * nothing.
	 */
	private final OnFolderSelectListener listener; 
	/**
	 * The running listing, or null when idle; clicks and buttons check it to avoid starting a
	 * second one.
	 */
	private AsyncTask<File, Integer, List<FileDir>> task;
		
	public SelectFolderDialog(String mFolder, OnFolderSelectListener _listener) {
		folderPath = mFolder;
		listener = _listener;
	}

	public SelectFolderDialog() {
		listener = null;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		FragmentActivity activity = getActivity();
		// Recreated through the no-argument constructor, folderPath is null and the dialog is bare.
		if (activity != null && folderPath != null) {
			return getBuilder(activity).create();
		}
		return new AlertDialog.Builder(requireContext()).create();
	}

	private AlertDialog.Builder getBuilder(Activity activity) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.folders_tree_list, null);

        // onCreateView, which runs after onCreateDialog, starts the first listing of this folder.
        folder = new File(folderPath);

		path = view.findViewById(R.id.textViewSelectedPath);
		path.setSelected(true);
		setPath(folder);

		prgBar = view.findViewById(R.id.progressLoadFolders);

		listView = view.findViewById(R.id.folderSelectListView);
		listView.setSoundEffectsEnabled(true);
		listView.setOnItemClickListener((parent, view1, position, id) -> {
			// Clicks are ignored while a listing runs, and clicks on files are ignored as well.
			if (task == null) {
				File fDir = (File) listView.getAdapter().getItem(position);
				if (fDir.isDirectory()) {
					task = execute(fDir);
				}
			}
		});

		backButton = view.findViewById(R.id.treeBackImageButton);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(v -> onReturnBack());

		sdButton = view.findViewById(R.id.defaultPathButton);
		// Starts hidden; checkButtons sets its visibility after each listing.
		sdButton.setVisibility(View.INVISIBLE);
		sdButton.setOnClickListener(v -> onSetDefault());
		ViewGroup relativeLayout = view.findViewById(R.id.selectFolderRelativeLayout);
		relativeLayout.setLayoutTransition(new LayoutTransition());

		return new AlertDialog.Builder(activity)
				.setView(view)
				.setCancelable(true)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> {
					// Reports the folder last listed, not one still loading, and then stops any
					// listing in progress.
					if (folder != null) {
						String folderPath = folder.getAbsolutePath();
						if (listener != null) {
							listener.onFolderSelect(folderPath);
						}
					}
					if (task != null) {
						task.cancel(true);
					}
				}).setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no folder, as in the bare recreated dialog, execute returns null and no listing
		// starts.
		task = execute(folder);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	public static String getDefaultPath() {
		return getExternalStorageDir().getAbsolutePath();
	}

	public static File getExternalStorageDir() {
		return Environment.getExternalStorageDirectory();
	}

	private void setPath(File f) {
		if (path == null || f == null) {
			return;
		}
		path.setText(f.getAbsolutePath());
	}

	/** return back on parent folder */
	private void onReturnBack() {
		if (folder != null && task == null) {
			// At the root getParentFile() is null, so execute returns null and nothing happens.
			task = execute(folder.getParentFile());
		}
	}

	private void onSetDefault() {
		if (task != null) {
			return;
		}
		File defaultFile = new File(getDefaultPath());
		// Nothing happens if the external storage directory does not exist.
		if (defaultFile.exists()) {
			task = execute(defaultFile);
		}
	}

	private AsyncTask<File, Integer, List<FileDir>> execute(File folder) {
		if (folder == null) {
			return null;
		}
		File[] files = new File[]{folder};
		return new GetFolders().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, files);
	}

	private class GetFolders extends AsyncTask<File, Integer, List<FileDir>> {

		private File mFolder;
		/**
		 * Orders names with the default locale's Collator rather than by raw character codes.
		 */
		private final Comparator<FileDir> ALPHA_COMPARATOR = new Comparator<FileDir>() {
			private final Collator mCollator = Collator.getInstance();
			@Override
			public int compare(FileDir lhs, FileDir rhs) {
				return mCollator.compare(lhs.getFileName(), rhs.getFileName());
			}
		};

        private GetFolders () {}

		/**
		 * Compares absolute and canonical paths: an entry counts as a link when they differ, and
		 * it is kept when the canonical path cannot be resolved.
		 */
		private boolean noSymbolicLink(File folder) {
            if (folder != null) {
                try {
                    String canonicalPath = folder.getCanonicalPath();
                    String absolutePath = folder.getAbsolutePath();
                    return absolutePath.equals(canonicalPath);
                } catch (IOException ignored) {
				}
            }
            return true;
        }

		@Override
		protected void onPreExecute() {
			// Disables the list and buttons and shows the progress bar while listing.
			setEnabled(false);
		}

		@Override
		protected List<FileDir> doInBackground(File... params) {
			List<FileDir> folders = new ArrayList<>();
			List<FileDir> files = new ArrayList<>();
			mFolder = params[0];
			// listFiles() returns null for an unreadable path or a non-directory, and that yields
			// an empty list.
			File[] file_folders = mFolder.listFiles();

			if (file_folders != null && file_folders.length > 0) {
				for (File f : file_folders) {
				    if (f == null || !noSymbolicLink(f)) {
				        continue;
                    }
					if (f.isDirectory()) {
						folders.add(new FileDir(f.getAbsolutePath()));
					} else {
						files.add(new FileDir(f.getAbsolutePath()));
					}
				}
				Collections.sort(folders, ALPHA_COMPARATOR);
				Collections.sort(files, ALPHA_COMPARATOR);
				// The result is all folders in name order, followed by all files in name order.
				folders.addAll(files);
			}
			return folders;
		}
		
        @Override
        protected void onPostExecute(final List<FileDir> result) {
			FragmentActivity activity = getActivity();
			// If the activity is gone the result is dropped, but task is still cleared.
			if (activity != null) {
				listView.setAdapter(new FoldersAdapter(activity, result));
				// Only at this point does folder move to the listed directory.
				folder = mFolder;
				checkButtons();
			}
			task = null;
		}

		private void setEnabled(boolean enabled) {
			setViewEnabled(listView, enabled);
			setViewEnabled(backButton, enabled);
			setViewEnabled(sdButton, enabled);
			setViewVisibility(prgBar, enabled);
		}

		private void setViewEnabled(View view, boolean enabled) {
			if (view != null) {
				view.setEnabled(enabled);
			}
		}

		/**
		 * The sense is inverted: true makes the view INVISIBLE and false makes it VISIBLE, so the
		 * progress bar shows while the other views are disabled.
		 */
		private void setViewVisibility(View view, boolean enabled) {
			if (view != null) {
				view.setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);
			}
		}

		private void checkButtons() {
			boolean isRoot = false;
			boolean isSdcard = false;
			if (folder != null) {
				// The back button hides at the filesystem root, for example "/", whose parent is
				// null. The storage button hides when the external storage path is on display.
				isRoot = folder.getParentFile() == null;
				isSdcard = folder.getAbsolutePath().equals(getDefaultPath());
				setPath(folder);
			}
			setViewVisibility(backButton, isRoot);
			setViewVisibility(sdButton, isSdcard);
			setEnabled(true);
		}
	}
	
	public interface OnFolderSelectListener {
		public void onFolderSelect(String dir);
	}
}
