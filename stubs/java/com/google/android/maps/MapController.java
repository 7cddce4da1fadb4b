package com.google.android.maps;

/** Stand-in for the Google Maps library's MapController: it keeps the map's centre. */
public class MapController {
  private GeoPoint center;

  public void animateTo(GeoPoint point) {
    center = point;
  }

  public GeoPoint getCenter() {
    return center;
  }
}
