/*
 * Holds an input field, a category spinner, an error text and a submit button of a form layout,
 * with no inflate helper of its own. The constructor stores each view it is given after passing
 * the component, root and local field count to the base class. Instances come from the subclass
 * constructor, which is given an already inflated root.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

public abstract class FormBinding extends ViewDataBinding {
    public final AppCompatEditText inputField;
    public final Spinner categorySpinner;
    public final AppCompatTextView errorText;
    public final Button submitButton;

    protected FormBinding(
            Object bindingComponent,
            View root,
            int localFieldCount,
            AppCompatEditText inputField,
            Button submitButton,
            Spinner categorySpinner,
            AppCompatTextView errorText) {
        super(bindingComponent, root, localFieldCount);
        this.inputField = inputField;
        this.submitButton = submitButton;
        this.categorySpinner = categorySpinner;
        this.errorText = errorText;
    }
}
