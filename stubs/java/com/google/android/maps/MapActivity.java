package com.google.android.maps;

import android.app.Activity;

/**
 * Stand-in for the Google Maps library's MapActivity (a map renderer that can't be had here): a
 * plain Activity.
 */
public abstract class MapActivity extends Activity {
  protected abstract boolean isRouteDisplayed();
}
