/*
 * One Robolectric test drives FacebookWrapper.login through a declined dialog, an accepted one, a
 * session restored by initialize, logout, a cleared internal field and a missing network. Each
 * dialog is read back as the latest AlertDialog.
 */
package com.jalvedex.facebook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.jalvedex.PPYActivityManager;
import com.jalvedex.Papaya;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FacebookWrapperTest {
  private static Activity loginScreen() {
    Activity activity = Robolectric.setupActivity(Activity.class);
    // Registering the activity makes it the screen that a finished login closes.
    PPYActivityManager.onResumed(activity);
    return activity;
  }

  private static AlertDialog login(Activity activity) {
    FacebookWrapper.login(activity);
    return (AlertDialog) ShadowAlertDialog.getLatestDialog();
  }

  @Test
  public void logInLogOutTheSavedSessionAndFailures() {
    Context app = Papaya.getApplicationContext();
    Activity activity = loginScreen();
    login(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    // Idling runs the work the click posted to the main thread before the assertions.
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(activity.isFinishing());
    assertFalse(FacebookWrapper.isSessionValid());
    assertFalse(Papaya.getSession().isLoggedIn());

    AlertDialog dialog = login(activity);
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(activity.isFinishing());
    assertTrue(Papaya.getSession().isLoggedIn());
    assertTrue(FacebookWrapper.isSessionValid());

    FacebookWrapper.initialize(app);
    assertTrue(FacebookWrapper.isSessionValid());
    Activity again = loginScreen();
    // With a saved valid session, no new dialog opens, since the latest is still the earlier one,
    // and the new screen finishes at once.
    assertSame(dialog, login(again));
    assertTrue(again.isFinishing());

    FacebookWrapper.logout();
    FacebookWrapper.initialize(app);
    assertFalse(FacebookWrapper.isSessionValid());

    // Clearing the private static field by reflection checks the null case: no valid session and
    // no token.
    ReflectionHelpers.setStaticField(FacebookWrapper.class, "facebook", null);
    assertFalse(FacebookWrapper.isSessionValid());
    assertNull(FacebookWrapper.getAccessToken());

    FacebookWrapper.initialize(app);
    shadowOf((ConnectivityManager) Papaya.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE))
        .setActiveNetworkInfo(null);
    // With no active network, no new dialog appears and the failure toast is shown instead.
    assertSame(dialog, login(loginScreen()));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Papaya.getString("toast_failed_facebook_connect"), ShadowToast.getTextOfLatestToast());
  }
}
