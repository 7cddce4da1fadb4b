package com.google.android.maps;

import android.content.Context;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Google Maps library's MapView: it draws no map. */
public class MapView extends ViewGroup {
  private final MapController controller = new MapController();
  private final List<Overlay> overlays = new ArrayList<Overlay>();

  /**
   * The API key is ignored here, and no map is drawn.
   */
  public MapView(Context context, String apiKey) {
    super(context);
  }

  public MapController getController() {
    return controller;
  }

  public List<Overlay> getOverlays() {
    return overlays;
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
  }
}
