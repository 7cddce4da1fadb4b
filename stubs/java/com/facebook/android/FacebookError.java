package com.facebook.android;

/** Stand-in for the Facebook SDK's error of a Facebook answer. */
public class FacebookError extends RuntimeException {
  public FacebookError(String message) {
    super(message);
  }
}
