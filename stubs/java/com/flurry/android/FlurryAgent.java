package com.flurry.android;

import android.util.Log;

import java.util.Map;

/** Stand-in for the Flurry analytics library, which can't be had here: it logs each event. */
public class FlurryAgent {
  public static void logEvent(String event, Map<String, String> params) {
    Log.i("FlurryAgent", event + " " + params);
  }
}
