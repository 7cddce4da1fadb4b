/*
 * Static helpers hand work to the main thread through a new Handler on the main Looper for each
 * call, move a view between parents, and load a cached file as a Drawable.
 */
package com.jalvedex.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jalvedex.Papaya;

public class ViewUtils {
  public static void showToast(String text, int duration) {
    runInHandlerThread(() -> Toast.makeText(Papaya.getApplicationContext(), text, duration).show());
  }

  public static void postDelayed(Runnable task, long delay) {
    // The task runs on the main thread after delay milliseconds, whichever thread calls this.
    new Handler(Looper.getMainLooper()).postDelayed(task, delay);
  }

  /** Runs the task on the main thread. */
  public static void runInHandlerThread(Runnable task) {
    new Handler(Looper.getMainLooper()).post(task);
  }

  /** Adds child to parent; with removeFromParent the child first leaves the parent it has. */
  public static void addView(ViewGroup parent, View child, boolean removeFromParent) {
    // Without the removal, adding a view that still has a parent throws IllegalStateException.
    if (removeFromParent && child.getParent() instanceof ViewGroup) {
      ((ViewGroup) child.getParent()).removeView(child);
    }
    parent.addView(child);
  }

  public static Drawable drawableFromFD(CacheFileDescriptor fd) {
    return Drawable.createFromPath(fd.getFile().getPath());
  }
}
