package com.google.android.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Google Maps library's MyLocationOverlay: it follows the GPS provider. */
public class MyLocationOverlay extends Overlay implements LocationListener {
  private final Context context;
  private final List<Runnable> firstFixTasks = new ArrayList<Runnable>();
  private GeoPoint myLocation;

  public MyLocationOverlay(Context context, MapView mapView) {
    this.context = context;
  }

  /**
   * Requests GPS only and always returns true; the library also uses network location and gives
   * false when no provider is on.
   */
  public boolean enableMyLocation() {
    LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
    return true;
  }

  /** Runs task now if there is a fix, else at the first fix. */
  public boolean runOnFirstFix(Runnable task) {
    if (myLocation != null) {
      task.run();
      return true;
    }
    firstFixTasks.add(task);
    return false;
  }

  public GeoPoint getMyLocation() {
    return myLocation;
  }

  @Override
  public void onLocationChanged(Location location) {
    myLocation = new GeoPoint((int) (location.getLatitude() * 1e6), (int) (location.getLongitude() * 1e6));
    for (Runnable task : firstFixTasks) {
      task.run();
    }
    firstFixTasks.clear();
  }
}
