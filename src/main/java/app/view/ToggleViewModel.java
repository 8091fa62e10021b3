/*
 * Holds two LiveData flags for a toggle: enabled, which starts true, and checked, which starts
 * false. Both are exposed for observing and changed through setValue, so the setters must run on
 * the main thread. isChecked is true only when the stored value equals true.
 */
package app.view;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import kotlin.jvm.internal.Intrinsics;

public final class ToggleViewModel extends ViewModel {
	private final MutableLiveData enabledState;
	private final MutableLiveData checkedState;

	public final boolean isChecked() {
		return Intrinsics.areEqual(this.checkedState.getValue(), true);
	}

	public final MutableLiveData getCheckedState() {
		return this.checkedState;
	}

	public final MutableLiveData getEnabledState() {
		return this.enabledState;
	}

	public final void setEnabledState(boolean enabled) {
		this.enabledState.setValue(enabled);
	}

	public final void setChecked(boolean checked) {
		this.checkedState.setValue(checked);
	}

	public ToggleViewModel() {
		this.enabledState = new MutableLiveData(true);
		this.checkedState = new MutableLiveData(false);
	}
}
