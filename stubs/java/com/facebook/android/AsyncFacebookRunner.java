package com.facebook.android;

import android.content.Context;

/** Stand-in for the Facebook SDK's runner of requests off the main thread. */
public class AsyncFacebookRunner {
  private final Facebook facebook;

  public AsyncFacebookRunner(Facebook facebook) {
    this.facebook = facebook;
  }

  /** Ends the session on a thread of its own, then tells the listener. */
  public void logout(Context context, final BaseRequestListener listener) {
    new Thread(() -> {
      // This only clears the session locally; the SDK also expires it on the server.
      facebook.accessToken = null;
      facebook.accessExpires = 0;
      listener.onComplete("true", null);
    }).start();
  }
}
