package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Google Maps library's ItemizedOverlay: items that a subclass makes. */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
  private final Drawable defaultMarker;
  private final List<Item> items = new ArrayList<Item>();

  public ItemizedOverlay(Drawable defaultMarker) {
    this.defaultMarker = defaultMarker;
  }

  /** Bounds the marker so that its centre stands on the item's point. */
  protected static Drawable boundCenter(Drawable marker) {
    int w = marker.getIntrinsicWidth();
    int h = marker.getIntrinsicHeight();
    marker.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
    return marker;
  }

  /** Takes the items from createItem; those with no marker of their own get the default one. */
  protected final void populate() {
    items.clear();
    for (int i = 0; i < size(); i++) {
      Item item = createItem(i);
      if (item.getMarker(0) == null) {
        item.setMarker(defaultMarker);
      }
      items.add(item);
    }
  }

  protected abstract Item createItem(int i);

  public abstract int size();

  public final Item getItem(int i) {
    return items.get(i);
  }

  protected boolean onTap(int index) {
    return false;
  }

  /** The renderer's tap at point: the first item there gets onTap(index). */
  public boolean onTap(GeoPoint point, MapView mapView) {
    for (int i = 0; i < items.size(); i++) {
      // Matches only the exact point; the library hit-tests against the marker's bounds on screen.
      if (items.get(i).getPoint().equals(point)) {
        return onTap(i);
      }
    }
    return false;
  }
}
