/*
 * Binds the settings views to a ToggleViewModel. The model's checked LiveData drives the input
 * field and save button, and its enabled LiveData drives the reset button and item list. Each
 * change source sets a bit in dirtyFlags under the instance lock: 1 for checked, 2 for enabled, 4
 * for a new model and 8 for a full refresh. executeBindings takes and clears those bits and
 * updates only the views whose mask matches. The LiveData registrations it makes send later value
 * changes back through onFieldChange.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LiveData;

import app.res.ContentViewIds;
import app.view.ToggleViewModel;
import app.view.ViewUtils;
import app.ui.adapters.ViewExtensions;

public class FragmentSettingsBindingImpl extends FragmentSettingsBinding {

	/**
	 * Maps the ids of views that have no binding expression to slots 5 to 10 of the bindings
	 * array. Slots 0 to 4 hold the bound views.
	 */
	private static final SparseIntArray sViewsWithIds = new SparseIntArray();

	/**
	 * Starts with every bit set, so a binding is pending even before the constructor's refreshAll
	 * narrows the flags to 8.
	 */
	private long dirtyFlags = -1;

	static {
		sViewsWithIds.put(ContentViewIds.container_second, 5);
		sViewsWithIds.put(ContentViewIds.checkbox_first, 6);
		sViewsWithIds.put(ContentViewIds.checkbox_third, 7);
		sViewsWithIds.put(ContentViewIds.input_second, 8);
		sViewsWithIds.put(ContentViewIds.checkbox_second, 9);
		sViewsWithIds.put(ContentViewIds.root_layout, 10);
	}

	public FragmentSettingsBindingImpl(DataBindingComponent bindingComponent, View root) {
		this(bindingComponent, root, mapBindings(bindingComponent, root, 11, null, sViewsWithIds));
	}

	private FragmentSettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		super(bindingComponent, root, 2, (LinearLayout) bindings[10],
				(AppCompatCheckBox) bindings[6], (AppCompatCheckBox) bindings[9],
				(AppCompatEditText) bindings[1], (LinearLayout) bindings[0],
				(LinearLayout) bindings[5], (AppCompatEditText) bindings[8],
				(AppCompatButton) bindings[3], (AppCompatButton) bindings[2],
				(ListView) bindings[4], (AppCompatCheckBox) bindings[7]);

		// Clears the tags of the bound views once mapBindings has located them.
		this.inputField.setTag(null);
		this.containerFirst.setTag(null);
		this.saveButton.setTag(null);
		this.resetButton.setTag(null);
		this.itemList.setTag(null);

		setRootTag(root);
		refreshAll();
	}

	/**
	 * Local field 0 is the checked LiveData and 1 is the enabled LiveData, matching the ids passed
	 * to updateLiveDataRegistration. Only fieldId 0 marks anything dirty; other ids return false.
	 */
	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		switch (localFieldId) {
			case 0:
				return onFirstChanged((LiveData) object, fieldId);
			case 1:
				return onSecondChanged((LiveData) object, fieldId);
		}
		return false;
	}

	private boolean onFirstChanged(LiveData observable, int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				dirtyFlags |= 1L;
			}
			return true;
		}
		return false;
	}

	private boolean onSecondChanged(LiveData observable, int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				dirtyFlags |= 2L;
			}
			return true;
		}
		return false;
	}

	@Override
	public void setViewModel(ToggleViewModel viewModel) {
		this.viewModel = viewModel;
		synchronized (this) {
			dirtyFlags |= 4L;
		}
		notifyPropertyChanged(3);
		super.requestRebind();
	}

	public void refreshAll() {
		synchronized (this) {
			dirtyFlags = 8L;
		}
		requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			if (dirtyFlags != 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void executeBindings() {
		long dirty;
		synchronized (this) {
			// The flags are read and cleared in one locked step, so a change that arrives during
			// binding sets fresh bits for the next pass.
			dirty = dirtyFlags;
			dirtyFlags = 0;
		}

		boolean checked = false;
		boolean enabled = false;
		ToggleViewModel model = viewModel;

		// Mask 13 is 1|4|8 and mask 14 is 2|4|8. Each LiveData is therefore re-read when it
		// changed itself, when the model was replaced, or on a full refresh. With a null model or
		// a null value, safeUnbox yields false, so false is passed to all four view helpers.
		if ((dirty & 15L) != 0) {

			if ((dirty & 13L) != 0) {
				LiveData<Boolean> liveData = model != null ? model.getCheckedState() : null;
				updateLiveDataRegistration(0, liveData);
				checked = safeUnbox(liveData != null ? liveData.getValue() : null);
			}
			if ((dirty & 14L) != 0) {
				LiveData<Boolean> liveData = model != null ? model.getEnabledState() : null;
				updateLiveDataRegistration(1, liveData);
				enabled = safeUnbox(liveData != null ? liveData.getValue() : null);
			}
		}

		if ((dirty & 13L) != 0) {
			ViewExtensions.setViewVisible(inputField, checked);
			ViewExtensions.setViewVisible(saveButton, checked);
		}
		if ((dirty & 14L) != 0) {
			ViewUtils.setViewEnabled(resetButton, enabled);
			ViewUtils.setViewEnabled(itemList, enabled);
		}
	}
}
