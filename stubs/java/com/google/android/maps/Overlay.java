package com.google.android.maps;

import android.graphics.Canvas;

/** Stand-in for the Google Maps library's Overlay: a layer of the map. */
public abstract class Overlay {
  public void draw(Canvas canvas, MapView mapView, boolean shadow) {
  }
}
