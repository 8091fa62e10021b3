/*
 * Stand-in for the data-binding runtime's DataBindingUtil, which no registry here serves:
 * inflates a layout and hands its root to the app's mapper for the layout's binding.
 */
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {

  private static final DataBinderMapper mapper = new DataBinderMapperImpl();

  private DataBindingUtil() {
  }

  public static DataBindingComponent getDefaultComponent() {
    return null;
  }

  @SuppressWarnings("unchecked")
  public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
      ViewGroup parent, boolean attachToParent) {
    View view = inflater.inflate(layoutId, parent, attachToParent);
    if (attachToParent) {
      // The library binds all the children a merge layout adds; this binds only the last one.
      view = parent.getChildAt(parent.getChildCount() - 1);
    }
    return (T) mapper.getDataBinder(null, view, layoutId);
  }
}
