package com.facebook.android;

/** Stand-in for the Facebook SDK's listener of an AsyncFacebookRunner request. */
public abstract class BaseRequestListener {
  public abstract void onComplete(String response, Object state);
}
