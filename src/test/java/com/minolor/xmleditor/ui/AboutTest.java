/*
 * Drives EditorActivity under Robolectric through menu selections and checks what the About, rate
 * and more-apps actions produce: the About dialog's title, localized message and website button,
 * and the store intents. Screen starts the activity, selects menu ids and finds the dialog by its
 * fragment tag; each test sets controller so tearDown can finish that activity.
 */
package com.minolor.xmleditor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import res.ContentViewIds;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

  private ActivityController<EditorActivity> controller;

  @After
  public void tearDown() {
    Screen.finish(controller);
  }

  private AlertDialog about() {
    controller = Screen.start(null);
    Screen.select(controller.get(), ContentViewIds.action_about);
    return Screen.alert(controller.get(), "info_dialog_fragment");
  }

  @Test
  public void aboutShowsNameVersionDescriptionAndWebsite() {
    AlertDialog dialog = about();
    assertEquals("XML Editor 1.0 (1)", shadowOf(dialog).getTitle().toString());
    String message = shadowOf(dialog).getMessage().toString();
    assertTrue(message.startsWith("A text editor for XML files and FB2 e-books"));
    // The message ends with a space and the Android release of the SDK Robolectric runs, so the
    // check holds on any configured SDK.
    assertTrue(message.endsWith(" " + Build.VERSION.RELEASE));
    // The neutral button must start a VIEW intent with an https link; only the scheme is checked,
    // not the address.
    dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    Screen.settle();
    Intent site = shadowOf(controller.get()).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, site.getAction());
    assertEquals("https", site.getData().getScheme());
  }

  @Test
  @Config(qualifiers = "ru")
  public void aboutReadsTheDescriptionForTheLanguage() {
    assertTrue(shadowOf(about()).getMessage().toString().startsWith("Текстовый редактор"));
  }

  @Test
  public void rateAndMoreAppsOpenTheStore() {
    controller = Screen.start(null);
    EditorActivity activity = controller.get();
    Screen.select(activity, ContentViewIds.action_rate);
    // Rate opens the store page for this app's own package id through the market scheme.
    assertEquals("market://details?id=com.example.xmleditor",
        shadowOf(activity).getNextStartedActivity().getData().toString());
    Screen.select(activity, ContentViewIds.action_more_apps);
    assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());
    // Each action starts exactly one activity: after both, no third intent is queued.
    assertNull(shadowOf(activity).getNextStartedActivity());
  }
}
