package com.facebook.android;

/** Stand-in for the Facebook SDK's error of its log-in dialog. */
public class DialogError extends Throwable {
  public DialogError(String message) {
    super(message);
  }
}
