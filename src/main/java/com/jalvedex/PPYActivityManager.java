/*
 * A static field follows the activity last created or resumed, and the pause, finish and destroy
 * callbacks clear it through leave; finishLoginActivity then closes whatever screen is current.
 */
package com.jalvedex;

import android.app.Activity;
import android.content.Intent;

/** Tracks the activity in front, so that a finished log-in can close it. */
public class PPYActivityManager {
  private static Activity current;

  public static void onCreated(Activity activity) {
    current = activity;
  }

  public static void onResumed(Activity activity) {
    current = activity;
  }

  public static void onPaused(Activity activity) {
    leave(activity);
  }

  public static void onFinished(Activity activity) {
    leave(activity);
  }

  public static void onDestroyed(Activity activity) {
    leave(activity);
  }

  private static void leave(Activity activity) {
    // The identity check keeps a late pause from an older screen from clearing a newer one that
    // has already resumed.
    if (current == activity) {
      current = null;
    }
  }

  public static void finishLoginActivity() {
    if (current != null) {
      current.finish();
    }
  }

  public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
    activity.startActivityForResult(intent, requestCode);
  }
}
