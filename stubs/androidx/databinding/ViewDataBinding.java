/*
 * Stand-in for the data-binding runtime (androidx.databinding:databinding-runtime), which no
 * registry here serves. Only the members that the app's binding classes call: it collects the
 * views of an inflated layout, keeps the binding on its root view, observes the LiveData that a
 * binding registers under its lifecycle owner and runs executeBindings when one changes.
 */
package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

public abstract class ViewDataBinding {

  private final View root;

  private final LiveData<?>[] liveData;

  private final Observer<Object>[] observers;

  private LifecycleOwner lifecycleOwner;

  private boolean rebindPending;

  private static final Handler mainHandler = new Handler(Looper.getMainLooper());

  @SuppressWarnings("unchecked")
  protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
    this.root = root;
    this.liveData = new LiveData<?>[localFieldCount];
    this.observers = new Observer[localFieldCount];
  }

  public View getRoot() {
    return root;
  }

  protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

  public abstract boolean hasPendingBindings();

  protected abstract void executeBindings();

  public void executePendingBindings() {
    if (hasPendingBindings()) {
      executeBindings();
    }
  }

  /** Runs the bindings on the main thread's next turn, once the owner (if any) is started. */
  protected void requestRebind() {
    if (rebindPending) {
      return;
    }
    if (lifecycleOwner != null
        && !lifecycleOwner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
      return;
    }
    rebindPending = true;
    // The library waits for the next frame through a Choreographer callback; this posts a plain
    // message, which the main looper's next idle runs.
    mainHandler.post(() -> {
      rebindPending = false;
      executePendingBindings();
    });
  }

  /** No property callbacks can be registered here, so there is nobody to notify. */
  protected void notifyPropertyChanged(int fieldId) {
  }

  protected void setRootTag(View view) {
    view.setTag(this);
  }

  /** Observes the LiveData of the binding's views under the owner, from now on. */
  public void setLifecycleOwner(LifecycleOwner owner) {
    // Unlike the library, which ignores the same owner set twice, removes its listener from the
    // previous owner and accepts null, this adds another start listener on every call and throws
    // on null.
    lifecycleOwner = owner;
    owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
      if (event == Lifecycle.Event.ON_START) {
        requestRebind();
      }
    });
    for (int i = 0; i < liveData.length; i++) {
      if (liveData[i] != null) {
        observe(i);
      }
    }
    requestRebind();
  }

  protected boolean updateLiveDataRegistration(int localFieldId, LiveData<?> observable) {
    if (liveData[localFieldId] == observable) {
      return false;
    }
    if (liveData[localFieldId] != null && observers[localFieldId] != null) {
      liveData[localFieldId].removeObserver(observers[localFieldId]);
    }
    liveData[localFieldId] = observable;
    observers[localFieldId] = null;
    if (observable != null && lifecycleOwner != null) {
      observe(localFieldId);
    }
    return true;
  }

  @SuppressWarnings("unchecked")
  private void observe(int localFieldId) {
    final LiveData<Object> data = (LiveData<Object>) liveData[localFieldId];
    if (observers[localFieldId] != null) {
      data.removeObserver(observers[localFieldId]);
    }
    observers[localFieldId] = value -> {
      if (onFieldChange(localFieldId, data, 0)) {
        requestRebind();
      }
    };
    data.observe(lifecycleOwner, observers[localFieldId]);
  }

  protected static boolean safeUnbox(Boolean value) {
    return value != null && value;
  }

  protected static ViewDataBinding inflateInternal(LayoutInflater inflater, int layoutId,
      ViewGroup parent, boolean attachToParent, Object bindingComponent) {
    // bindingComponent is ignored here, whereas the library passes it on to
    // DataBindingUtil.inflate.
    return DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent);
  }

  /**
   * Collects the views of a layout into slots: the root by its tag "layout/<name>_0", a view
   * tagged "binding_N" into slot N, and a view whose id is in viewsWithIds into the slot it maps.
   */
  protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root,
      int numBindings, Object includes, SparseIntArray viewsWithIds) {
    Object[] bindings = new Object[numBindings];
    // includes is ignored, whereas the library uses it to bind included layouts into their own
    // binding objects.
    mapBindings(root, bindings, viewsWithIds, true);
    return bindings;
  }

  private static void mapBindings(View view, Object[] bindings, SparseIntArray viewsWithIds,
      boolean isRoot) {
    Object tag = view.getTag();
    int index = -1;
    if (isRoot && tag instanceof String && ((String) tag).startsWith("layout")) {
      String name = (String) tag;
      index = Integer.parseInt(name.substring(name.lastIndexOf('_') + 1));
    } else if (tag instanceof String && ((String) tag).startsWith("binding_")) {
      index = Integer.parseInt(((String) tag).substring("binding_".length()));
    } else if (viewsWithIds != null && view.getId() != View.NO_ID) {
      index = viewsWithIds.get(view.getId(), -1);
    }
    if (index >= 0 && bindings[index] == null) {
      bindings[index] = view;
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        mapBindings(group.getChildAt(i), bindings, viewsWithIds, false);
      }
    }
  }
}
