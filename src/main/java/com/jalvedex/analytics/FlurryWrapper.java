/*
 * Forwards a named event and its string parameters to FlurryAgent.logEvent.
 */
package com.jalvedex.analytics;

import com.flurry.android.FlurryAgent;

import java.util.Map;

public class FlurryWrapper {
  public static void onEvent(String event, Map<String, String> params) {
    FlurryAgent.logEvent(event, params);
  }
}
