/*
 * A dialog for choosing a directory. It lists a directory's entries on a background task, with
 * folders first and then files, each group sorted by display name. The user can step into a
 * folder, go up to its parent, or jump to the external storage root, and OK passes the current
 * directory's absolute path to the listener. loadTask is non-null while a listing is pending, and
 * item, up and home clicks are ignored until showEntries clears it. currentDir changes only when
 * results are shown, so the path text, buttons and list stay in step.
 */
package app.files;

import app.binding.ListLayoutBinding;
import app.fileinfo.FileInfo;

import android.animation.LayoutTransition;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.resources.LayoutIds;

import app.task.BackgroundTask;

public class FolderPickerDialog extends DialogFragment {
    /**
     * Non-null while a listing is pending; it serves as the gate that keeps a second load from
     * starting.
     */
    private BackgroundTask loadTask;
    private ListView listView;
    private ProgressBar progressBar;

    /**
     * The directory now shown. createDialog sets it from initialDir, and after that only
     * showEntries replaces it, once a load's results arrive.
     */
    private File currentDir;
    private String initialDir;
    private TextView pathView;
    private ImageButton upButton;
    private ImageButton homeButton;
    /**
     * Stays null with the no-argument constructor, so OK then reports nothing.
     */
    private final FolderSelectListener listener;

    public FolderPickerDialog() {
        this.listener = null;
    }

    public FolderPickerDialog(String folder, FolderSelectListener listener) {
        this.initialDir = folder;
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When currentDir is null, createLoadTask returns null and no listing starts.
        loadTask = createLoadTask(currentDir);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        FragmentActivity activity = getActivity();
        AlertDialog.Builder builder;

        // Recreated through the no-argument constructor, initialDir is null and the dialog is bare.
        if (activity != null && initialDir != null) {
            builder = createDialog();
        } else {
            builder = new AlertDialog.Builder(requireContext());
        }

        return builder.create();
    }

    private void onHomeClick(View v) {
        loadStartDirectory();
    }

    private void onOkClick(DialogInterface dialog, int which) {
        if (currentDir != null) {
            // Reports the directory whose contents are shown, not one that is still loading.
            String path = currentDir.getAbsolutePath();

            if (listener != null) {
                listener.onFolderSelected(path);
            }
        }

        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    private static void onCancelClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onItemClick(AdapterView parent, View view, int position, long id) {
        // Taps are ignored during a load; tapping a plain file does nothing.
        if (loadTask == null) {
            File file = (File) listView.getAdapter().getItem(position);

            if (file.isDirectory()) {
                loadTask = createLoadTask(file);
            }
        }
    }

    private void onUpClick(View view) {
        goUp();
    }

    private void goUp() {
        if (currentDir != null && loadTask == null) {
            // At a filesystem root getParentFile is null, so createLoadTask returns null and
            // loadTask stays clear.
            loadTask = createLoadTask(currentDir.getParentFile());
        }
    }

    private void setPathText(File file) {
        if (pathView != null && file != null) {
            pathView.setText(file.getAbsolutePath());
        }
    }

    private AlertDialog.Builder createDialog() {
        final ListLayoutBinding dialogBinding = DataBindingUtil.inflate(LayoutInflater.from(requireContext()), LayoutIds.dialog_folder_select, null, false);

        dialogBinding.setLifecycleOwner(requireActivity());
        currentDir = new File(initialDir);
        pathView = dialogBinding.emptyText;
        pathView.setSelected(true);
        setPathText(currentDir);
        progressBar = dialogBinding.progressBar;
        listView = dialogBinding.listView;
        listView.setSoundEffectsEnabled(true);
        listView.setOnItemClickListener(this::onItemClick);
        upButton = dialogBinding.actionButton;
        upButton.setVisibility(View.VISIBLE);
        upButton.setOnClickListener(this::onUpClick);
        homeButton = dialogBinding.closeButton;
        // Hidden until updateControls finds a directory other than the external root.
        homeButton.setVisibility(View.INVISIBLE);
        homeButton.setOnClickListener(this::onHomeClick);

        ViewGroup containerView = dialogBinding.emptyContainer;
        // Animates changes to the container's children, such as the progress bar and buttons
        // appearing or disappearing.
        LayoutTransition layoutTransition = new LayoutTransition();

        containerView.setLayoutTransition(layoutTransition);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

        builder.setView(dialogBinding.getRoot())
            .setCancelable(true)
            .setPositiveButton(android.R.string.ok, (dialog, which) -> onOkClick(dialog, which))
            .setNegativeButton(android.R.string.cancel, (dialog, which) -> onCancelClick(dialog, which));

        return builder;
    }

    private BackgroundTask createLoadTask(File dir) {
        if (dir == null) {
            // Returning null lets callers assign the result straight to loadTask without blocking
            // later clicks.
            return null;
        }

        ListFilesTask task = new ListFilesTask();

        // The task starts at once; onPreExecute disables the controls before listing begins.
        task.executeOnExecutor(BackgroundTask.EXECUTOR, new File[]{dir});
        return task;
    }

    private void loadStartDirectory() {
        if (loadTask != null) {
            return;
        }

        // Home goes to the external storage root and only loads it if that path exists.
        File rootDir = new File(getExternalRootPath());

        if (rootDir.exists()) {
            loadTask = createLoadTask(rootDir);
        }
    }

    /**
     * Callback used to notify selected directory.
     */
    public interface FolderSelectListener {
        /**
         * Receives the absolute path of currentDir from onOkClick, but only when currentDir is
         * set.
         */
        void onFolderSelected(String folder);
    }

    /**
     * Implementation of background task to load file list.
     */
    private class ListFilesTask extends BackgroundTask {
        /**
         * Records the directory being listed so that showEntries can make it current only once its
         * results are in.
         */
        private File loadingDir;
        private final Comparator<FileInfo> nameComparator = new Comparator<FileInfo>() {
            // A locale-sensitive collator for the default locale, so names sort in the user's
            // language order rather than by raw character codes.
            private final Collator collator = Collator.getInstance();

            @Override
            public int compare(FileInfo lhs, FileInfo rhs) {
                return collator.compare(lhs.getDisplayName(), rhs.getDisplayName());
            }
        };

        /**
         * Updates buttons and current folder path text field.
         */
        private void updateControls() {
            boolean rootDir = false;
            boolean isExternalRoot = false;

            if (currentDir != null) {
                // Only a filesystem root has no parent. For example, "/" hides the up button.
                rootDir = currentDir.getParentFile() == null;
                isExternalRoot = currentDir.getAbsolutePath().equals(getExternalRootPath());
                setPathText(currentDir);
            }

            setViewHidden(upButton, rootDir);
            setViewHidden(homeButton, isExternalRoot);

            // Undoes the disabling done in onPreExecute.
            setControlsEnabled(true);
        }

        /**
         * Checks whether specified directory is valid canonical name.
         *
         * @param file the directory file to test
         * @return true if the path is canonical or cannot be checked, false otherwise
         */
        private boolean isCanonical(File file) {
            if (file != null) {
                try {
                    String absolute = file.getAbsolutePath();
                    String canonical = file.getCanonicalPath();

                    // Canonical paths resolve symbolic links. An entry reached through a link has
                    // a canonical path that differs from its absolute one, so it is skipped.
                    return absolute.equals(canonical);
                } catch (IOException e) {
                    // never mind
                }
            }

            // Null files and paths whose check throws IOException count as canonical, so such
            // entries stay in the list.
            return true;
        }

        /**
         * Enables or disables corresponding controls.
         *
         * @param enabled true to enable, false to disable controls
         */
        private void setControlsEnabled(boolean enabled) {
            setViewEnabled(listView, enabled);
            setViewEnabled(upButton, enabled);
            setViewEnabled(homeButton, enabled);
            // The logic is inverted: the progress bar shows while the controls are disabled and
            // hides when they are enabled.
            setViewHidden(progressBar, enabled);
        }

        /**
         * Helper method to enable or disable view.
         *
         * @param view  the view to enable or disable
         * @param enabled true to enable, false to disable view
         */
        private void setViewEnabled(View view, boolean enabled) {
            if (view != null) {
                view.setEnabled(enabled);
            }
        }

        /**
         * Helper method to hide or show view.
         *
         * @param view   the view to hide or show
         * @param hidden true to hide, false to show view
         */
        private void setViewHidden(View view, boolean hidden) {
            if (view != null) {
                // INVISIBLE keeps the view's space in the layout, so the other controls don't
                // shift.
                view.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
            }
        }

        @Override
        protected Object doInBackground(Object... params) {
            // The File[] built in createLoadTask arrives as params itself, so this cast holds.
            return loadEntries((File[]) params);
        }

        @Override
        protected void onPostExecute(Object data) {
            // data is the list returned by loadEntries.
            showEntries((List<FileInfo>) data);
        }

        @Override
        protected void onPreExecute() {
            setControlsEnabled(false);
        }

        /**
         * Returns sorted list of files of specified directory.
         *
         * @param dirs the directory to list files
         * @return the list of FileInfo
         */
        protected List<FileInfo> loadEntries(File... dirs) {
            File dir = loadingDir = dirs[0];
            List<FileInfo> subfolders = new ArrayList<FileInfo>();
            List<FileInfo> files = new ArrayList<FileInfo>();

            // listFiles returns null when dir is not a readable directory, which yields an empty
            // list.
            File[] entries = dir.listFiles();

            if (entries != null && entries.length > 0) {
                for (File entry : entries) {
                    if (entry != null && isCanonical(entry)) {
                        if (entry.isDirectory()) {
                            subfolders.add(new FileInfo(entry.getAbsolutePath()));
                        } else {
                            files.add(new FileInfo(entry.getAbsolutePath()));
                        }
                    }
                }

                // sorts file names
                Collections.sort(subfolders, nameComparator);
                Collections.sort(files, nameComparator);

                // Files go after the folders in the same list. For example, b.txt, C/, a.txt and
                // A/ come out as A, C, a.txt, b.txt.
                subfolders.addAll(files);
            }

            return subfolders;
        }

        /**
         * Sets the specified list into the list view.
         *
         * @param entries the list to show
         */
        protected void showEntries(List<FileInfo> entries) {
            FragmentActivity activity = FolderPickerDialog.this.getActivity();

            // If the activity is gone, the results are dropped and currentDir is left unchanged.
            if (activity != null) {
                FileListAdapter adapter = new FileListAdapter(activity, entries);

                listView.setAdapter(adapter);
                currentDir = loadingDir;
                updateControls();
            }

            // Cleared in every case so that navigation can start again.
            loadTask = null;
        }
    }

    public static String getExternalRootPath() {
        return getExternalRoot().getAbsolutePath();
    }

    public static File getExternalRoot() {
        // This is the root that the home button loads and that updateControls compares against.
        return Environment.getExternalStorageDirectory();
    }
}
