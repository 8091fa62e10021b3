package app.ui.editor;

import callbacks.EditorCallbacks;

import app.binding.RecyclerListBinding;
import app.dialog.ConfirmActionDialog;
import app.editor.EditorViewModel;

import doc.editor.LocalFile;
import doc.editor.UriFile;
import doc.format.PageManager;
import doc.format.PagesPanel;

import filetree.ScanResult;

import android.animation.LayoutTransition;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.minolor.xmleditor.ui.EditorActivity;

import java.io.File;

import strings.ResStrings;
import tasks.OpenFileTask;

/* The main editor screen with an action bar and viewer pane. */

public class EditorFragment 
extends Fragment 
implements EditorCallbacks
{
/* Member Variables. */

	// The editor manager.
	private PageManager editorController;
	// The pages panel.
	private PagesPanel pagesPanel;
	// The editor view model.
	private EditorViewModel viewModel;

/* Public methods. */

	/* Factory method to create an instance of this fragment. */
	public static EditorFragment newInstance()
	{
		// A plain constructor call; no arguments are stored for recreation.
		return new EditorFragment();
	}

	/* Close the document: release the editor manager. */
	public void closeDocument()
	{
		// Do we have an editor manager?
		if(editorController != null)
		{
			// Reset manager.
			editorController.release();
			// refreshOptionsMenu does nothing when getActivity() returns null, so every public method here
			// can call it without checking.
			refreshOptionsMenu();
		}
	}

	/* Write the page editor's changed text back into the document. */
	public void syncPageEditor()
	{
		// Do we have an editor manager?
		if(editorController != null)
		{
			// Write back the page editor's text.
			editorController.syncEditorIfReady();
			refreshOptionsMenu();
		}
	}

	/* Reload the current page if the editor manager is loaded. */
	public void reloadCurrentPage()
	{
		// Is the editor manager loaded?
		if(PageManager.isLoaded())
		{
			// Load the current page.
			editorController.loadCurrentPage();
		}
	}

	/* Pass a file to the editor manager. */
	public void loadFile(File file)
	{
		// Do we have an editor manager?
		if(editorController != null)
		{
			// Set the file.
			editorController.setFile(file);
		}
	}

	/* Open a new document from the template at the given index. */
	public void newDocument(int template)
	{
		// Do we have an editor manager?
		if(editorController != null)
		{
			// Open the new document in the page editor.
			editorController.newDocument(template);
			refreshOptionsMenu();
		}
	}

	/* Open the current page in the page editor, marking the query. */
	public void openPageEditor(CharSequence query, boolean ignoreCase)
	{
		// Do we have an editor manager?
		if(editorController != null)
		{
			// Pass the query to the editor manager.
			editorController.openPageEditor(query, ignoreCase);
			refreshOptionsMenu();
		}
	}

	/* Toggle the pages panel. */
	public void togglePagesPanel()
	{
		// Do we have a pages panel?
		if(pagesPanel != null)
		{
			// Toggle the pages panel.
			pagesPanel.toggle();
			refreshOptionsMenu();
		}
	}

	/* Show or hide the pages panel. */
	private void setPagesPanelVisible(boolean enabled)
	{
		// Do we have a pages panel?
		if(pagesPanel != null)
		{
			// Set the pages panel visibility.
			pagesPanel.setVisible(enabled);
		}
	}

	/* Close the page editor, writing its text back into the document. */
	public void closePageEditor()
	{
		// Do we have an editor manager?
		if(editorController != null)
		{
			// Write the page back and reload it.
			editorController.syncAndLoad();
			refreshOptionsMenu();
		}
	}

	/* Return true while the page editor is open. */
	public boolean isPageEditorOpen()
	{
		// Returns false until onCreateView has created the view model; isEditingPage and
		// isEditingNewDocument follow the same rule.
		return viewModel != null && viewModel.isNotLinesMode();
	}

	/* Return the current document. */
	public LocalFile getCurrentDocument()
	{
		// Do we have an editor manager?
		if(editorController != null)
		{
			// Return the current document.
			return editorController.getFile();
		}
		else
		{
			// Callers get null until onCreateView has attached the editor manager.
			return null;
		}
	}

	/* Get the current text. */
	public String getCurrentText()
	{
		// Do we have an editor manager?
		if(editorController != null)
		{
			// Return the current text.
			return editorController.getText();
		}
		else
		{
			return null;
		}
	}

	/* Return true while a page of the document is open in the page editor. */
	public boolean isEditingPage()
	{
		return viewModel != null && viewModel.isEditMode();
	}

	/* Return true while a new document is open in the page editor. */
	public boolean isEditingNewDocument()
	{
		return viewModel != null && viewModel.isNewMode();
	}

	/* Open a file in a new editor manager. */
	public void openFile(UriFile file, boolean breakLongLines)
	{
		// Is the file valid?
		if(isValidFile(file))
		{
			// Open the file in a new editor manager.
			openFileAsync(file, "", breakLongLines);
		}
	}

	/* Open a file in the given encoding in the background. */
	public void openFileAsync(UriFile file, String encoding, boolean breakLongLines)
	{
		// Is the file valid?
		if(isValidFile(file))
		{
			// Do we have an editor manager?
			if(editorController != null)
			{
				// Reset the editor manager.
				editorController.reset();
			}

			// Open the file in a new editor manager.
			new OpenFileTask(requireContext(), file, encoding, this, breakLongLines);
			// The old manager was reset above before the task was started, and the menu is
			// refreshed now, before the task's outcome is known.
			refreshOptionsMenu();
		}
	}

	/* Return true if the file is valid. */
	private boolean isValidFile(File file)
	{
		// A null or missing file is ignored silently, with no callback and no message.
		return file != null && file.exists();
	}

	/* Refresh the options menu. */
	private void refreshOptionsMenu()
	{
		// Invalidate the options menu of the activity.
		if(getActivity() != null)
		{
			getActivity().invalidateOptionsMenu();
		}
	}

	/* Pass the file lines to the editor manager. */
	public void applyLines(UriFile file, String[] lines)
	{
		// Do we have a valid file?
		if(file != null)
		{
			// Pass the file lines to the editor manager.
			if(getActivity() != null && editorController != null)
			{
				// Open the lines in the editor manager.
				editorController.open(file, lines);
				// Refresh the folder tree.
				((EditorActivity)getActivity()).refreshFolderTree(file.getParentFile());
				// Reset the file.
				((EditorActivity)getActivity()).clearOpenedFile();
				// Reached only when file, getActivity() and the editor manager are all non-null; otherwise
				// the lines are dropped and the menu is left unchanged.
				refreshOptionsMenu();
			}
		}
	}

/* Private methods. */

	/* Set the progress indicator, disable the fragment controls. */
	private void setProgressVisible(boolean enabled)
	{
		// Is the editor model available?
		if(viewModel != null)
		{
			// Enable the progress bar.
			viewModel.setLoading(enabled);
		}
	}

	/* Create the editor views. */
	@Override
	public View onCreateView(
		LayoutInflater inflater, 
		ViewGroup container,
		Bundle icicle
	)
	{
		// Create a binding to inflate the layout file.
		RecyclerListBinding binding=RecyclerListBinding.inflate(
			inflater,container,false
		);
		// Create a view model to persist changes.
		viewModel=new ViewModelProvider(this).get(
			EditorViewModel.class);
		// Add the view model to the layout binding.
		binding.setViewModel(viewModel);
		// Make the binding lifecycle aware.
		binding.setLifecycleOwner(getViewLifecycleOwner());
		// Add an animation to the container view.
		binding.container.setLayoutTransition(new LayoutTransition());
		// Create the pages panel from the footer and secondary list.
		pagesPanel=new PagesPanel(
			viewModel,binding.footerLayout,binding.secondaryList
		);
		// Create the editor manager.
		editorController=PageManager.attach(
			requireActivity(),viewModel,pagesPanel,binding.primaryList
		);
		// Show or hide the pages panel for each value change.
		viewModel.getPagesPanelVisible().observe(getViewLifecycleOwner(),
			visible->setPagesPanelVisible(visible)
		);
		// Return the layout binding view.
		return binding.getRoot();
	}

	/* Initialise the fragment after inflation. */
	@Override
	public void onViewCreated(View view,Bundle icicle)
	{
		// icicle is null only on a fresh start; after recreation the current page is reloaded
		// instead of reopening a file.
		super.onViewCreated(view,icicle);
		// Is this a fresh instance?
		if(icicle == null)
		{
			// Open up the last file used by the app.
			if(PageManager.canSave()==false)
			{
				((EditorActivity)requireActivity()).reopenFile();
			}
		}
		else
		{
			// Reload the current page.
			reloadCurrentPage();
		}
	}

	/* Loading has started. */
	@Override
	public void onLoadStarted() {setProgressVisible(true);}
	/**
	 * This screen ignores status changes.
	 */
	@Override
	public void onStatusChanged(ScanResult params) {}

	/* The editor manager has finished loading the file. */
	@Override
	public void onFileOpened(UriFile file, String encoding, String[] lines)
	{
		// Find the longest line.
		int length=0;
		// Finds the longest line in chars. For example, lines of 10, 5000 and 20 chars give 5000,
		// which is over 4096, so the dialog opens instead of applying the lines. An empty array
		// gives 0 and opens directly. The progress bar is hidden in both branches, even while the
		// dialog is still showing.
		for(String line:lines) if(line.length()>length)
		{
			length=line.length();
		}
		// Does this file have very long lines?
		if(length > 4096)
		{
			// Ask before opening the file.
			new ConfirmActionDialog(this,file,encoding,lines).show(
				requireActivity().getSupportFragmentManager(),"long_lines_dialog"
			);
		}
		else
		{
			// Pass the file lines to the editor manager.
			applyLines(file,lines);
		}
		// Hide the progress bar.
		setProgressVisible(false);
	}

	/* The editor manager has failed to load the file. */
	@Override
	public void onLoadFailed()
	{
		// The progress bar is hidden first, so it goes away even when getActivity() is null and no message
		// can be shown.
		setProgressVisible(false);
		// Show the unable to load message.
		if(getActivity() != null) ((EditorActivity)getActivity()).showMessage(
			getString(ResStrings.loadFailed),true
		);
	}

	/* Show a status message. */
	@Override
	public void showMessage(CharSequence message)
	{
		// Show a status message.
		if(getActivity() != null) ((EditorActivity)getActivity()).showMessage(
			message,false
		);
	}

}
