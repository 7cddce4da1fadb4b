package com.jalvedex.utils;

import android.util.Log;

public class LogUtils {
  /**
   * Every message goes out under this one tag, so a single logcat filter shows them all.
   */
  public static final String TAG = "Papaya";

  public static void d(String format, Object... args) {
    Log.d(TAG, format(format, args));
  }

  public static void w(String format, Object... args) {
    Log.w(TAG, format(format, args));
  }

  /**
   * The throwable's stack trace is logged along with the message.
   */
  public static void w(Throwable t, String format, Object... args) {
    Log.w(TAG, format(format, args), t);
  }

  public static void e(String format, Object... args) {
    Log.e(TAG, format(format, args));
  }

  public static void e(Throwable t, String format, Object... args) {
    Log.e(TAG, format(format, args), t);
  }

  // A message without arguments is taken as it is, so a '%' in it is no format error.
  private static String format(String format, Object[] args) {
    return args.length == 0 ? format : String.format(format, args);
  }
}
