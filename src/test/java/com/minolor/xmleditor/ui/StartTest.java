package com.minolor.xmleditor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

  @Test
  public void startShowsMainScreen() {
    ActivityController<EditorActivity> controller = Robolectric.buildActivity(EditorActivity.class).setup();
    EditorActivity activity = controller.get();
    assertNotNull(activity.getSupportActionBar());
    DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("os_version_dialog");
    assertNotNull(dialog);
  }
}
