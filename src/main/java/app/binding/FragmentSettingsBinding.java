/*
 * Holds final references to the buttons, list, checkboxes, text inputs and containers of one
 * settings layout, plus the ToggleViewModel they are bound to. The concrete subclass looks up the
 * views and passes them through the constructor. It also implements setViewModel, which stores the
 * model and schedules a rebind.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.databinding.ViewDataBinding;

import app.view.ToggleViewModel;

public abstract class FragmentSettingsBinding extends ViewDataBinding {

	public final LinearLayout rootLayout;
	public final AppCompatButton saveButton;
	public final AppCompatButton resetButton;
	public final ListView itemList;
	public final LinearLayout containerFirst;
	public final AppCompatCheckBox checkboxFirst;
	public final AppCompatEditText inputField;
	public final LinearLayout containerSecond;
	public final AppCompatCheckBox checkboxSecond;
	public final AppCompatEditText inputSecond;
	public final AppCompatCheckBox checkboxThird;

	/**
	 * Written by the subclass's setViewModel and read when its bindings run.
	 */
	protected ToggleViewModel viewModel;

	/**
	 * The parameter order differs from the field order: the checkboxes and the first input come
	 * before the containers and buttons. A caller must therefore match the views by position, not
	 * by declaration order.
	 */
	protected FragmentSettingsBinding(Object bindingComponent, View root, int localFieldCount,
			LinearLayout rootLayout, AppCompatCheckBox checkboxFirst, AppCompatCheckBox checkboxSecond,
			AppCompatEditText inputField, LinearLayout containerFirst, LinearLayout containerSecond,
			AppCompatEditText inputSecond, AppCompatButton saveButton, AppCompatButton resetButton,
			ListView itemList, AppCompatCheckBox checkboxThird) {
		super(bindingComponent, root, localFieldCount);
		this.rootLayout = rootLayout;
		this.checkboxFirst = checkboxFirst;
		this.checkboxSecond = checkboxSecond;
		this.inputField = inputField;
		this.containerFirst = containerFirst;
		this.containerSecond = containerSecond;
		this.inputSecond = inputSecond;
		this.saveButton = saveButton;
		this.resetButton = resetButton;
		this.itemList = itemList;
		this.checkboxThird = checkboxThird;
	}

	public abstract void setViewModel(ToggleViewModel viewModel);
}
