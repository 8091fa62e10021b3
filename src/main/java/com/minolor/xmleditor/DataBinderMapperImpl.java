/*
 * Turns a layout resource id and an inflated root view into the matching binding object. A static
 * table maps each of nine layout ids to a case number from 1 to 9. The single-view getDataBinder
 * looks up that case and requires the root view's tag to equal that layout's fixed tag string
 * before it builds the binding. An unknown layout id gives null, a missing tag throws
 * RuntimeException and a wrong tag throws IllegalArgumentException. collectDependencies returns
 * the base adapters mapper as its one dependency.
 */
package com.minolor.xmleditor;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.binding.ActivityMainBindingImpl;
import app.binding.ExpandableListBindingImpl;
import app.binding.FormBindingImpl;
import app.binding.FragmentSettingsBindingImpl;
import app.binding.FrameTextBindingImpl;
import app.binding.ItemBindingImpl;
import app.binding.ListLayoutBindingImpl;
import app.binding.RecyclerListBindingImpl;
import app.binding.ViewPagerTabsBindingImpl;

import java.util.ArrayList;
import java.util.List;

import res.LayoutIds;

public class DataBinderMapperImpl extends DataBinderMapper {

  // Maps each layout resource id to the case index used by getDataBinder.
  private static final SparseIntArray layoutIds = new SparseIntArray(9);

  static {
    // Case numbers start at 1 because SparseIntArray.get yields 0 for a missing key, and
    // getDataBinder reads 0 as an unknown layout.
    layoutIds.put(LayoutIds.activity_main, 1);
    layoutIds.put(LayoutIds.activity_view_collection, 2);
    layoutIds.put(LayoutIds.drawer_layout, 3);
    layoutIds.put(LayoutIds.editor_fragment, 4);
    layoutIds.put(LayoutIds.folders_item, 5);
    layoutIds.put(LayoutIds.folders_tree_list, 6);
    layoutIds.put(LayoutIds.fragment_slide_page, 7);
    layoutIds.put(LayoutIds.save_as_spinner_layout, 8);
    layoutIds.put(LayoutIds.search_reg_change_layout, 9);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Only the library's base adapters mapper is returned, so the list always has exactly one
    // entry.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // For example, the id of folders_item gives 5, while a layout id not in the table gives 0 and
    // the method falls through to return null.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is checked before any case is tried, so every known layout with a missing tag
      // fails the same way.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          // Comparing the literal with equals means that any other tag value, including a tag that
          // is not a String, fails here and throws below instead of returning a binding.
          if("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        // Layout names and binding classes do not share names; activity_view_collection is bound
        // by ViewPagerTabsBindingImpl, and each later case pairs its layout with the class in its
        // return.
        case  2: {
          if("layout/activity_view_collection_0".equals(tag)) {
            return new ViewPagerTabsBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_view_collection is invalid. Received: " + tag);
        }
        case  3: {
          if("layout/drawer_layout_0".equals(tag)) {
            return new ExpandableListBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for drawer_layout is invalid. Received: " + tag);
        }
        case  4: {
          if("layout/editor_fragment_0".equals(tag)) {
            return new RecyclerListBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for editor_fragment is invalid. Received: " + tag);
        }
        case  5: {
          if("layout/folders_item_0".equals(tag)) {
            return new ItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for folders_item is invalid. Received: " + tag);
        }
        case  6: {
          if("layout/folders_tree_list_0".equals(tag)) {
            return new ListLayoutBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for folders_tree_list is invalid. Received: " + tag);
        }
        case  7: {
          if("layout/fragment_slide_page_0".equals(tag)) {
            return new FrameTextBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_slide_page is invalid. Received: " + tag);
        }
        case  8: {
          if("layout/save_as_spinner_layout_0".equals(tag)) {
            return new FormBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for save_as_spinner_layout is invalid. Received: " + tag);
        }
        case  9: {
          if("layout/search_reg_change_layout_0".equals(tag)) {
            return new FragmentSettingsBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for search_reg_change_layout is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids missing from the table, since every matched case either returns
    // or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

}
