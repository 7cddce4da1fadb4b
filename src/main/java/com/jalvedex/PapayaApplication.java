package com.jalvedex;

import android.app.Application;

/** The application class named in the manifest: it brings Papaya up before any screen starts. */
public class PapayaApplication extends Application {
  @Override
  public void onCreate() {
    super.onCreate();
    // Runs before any activity is created, so screens find Papaya ready.
    Papaya.initialize(this);
  }
}
