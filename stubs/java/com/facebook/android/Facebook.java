package com.facebook.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's client (a sign-in service that can't be had here). Its log-in
 * dialog asks "Log in" or "Cancel" and makes a random access token.
 */
public class Facebook {
  public interface DialogListener {
    void onComplete(Bundle values);

    void onFacebookError(FacebookError e);

    void onError(DialogError e);

    void onCancel();
  }

  private static final long TOKEN_LIFETIME = 24 * 3600 * 1000L;

  private final String appId;
  String accessToken;
  long accessExpires;

  public Facebook(String appId) {
    this.appId = appId;
  }

  public String getAppId() {
    return appId;
  }

  public String getAccessToken() {
    return accessToken;
  }

  /**
   * An expiry of 0 makes the session invalid in this stub, whereas the Facebook SDK treats 0 as a
   * token that never expires.
   */
  public boolean isSessionValid() {
    return accessToken != null && System.currentTimeMillis() < accessExpires;
  }

  /**
   * Permissions are ignored here, and no request reaches Facebook.
   */
  public void authorize(Activity activity, String[] permissions, final DialogListener listener) {
    NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
        .getActiveNetworkInfo();
    if (network == null || !network.isConnected()) {
      listener.onError(new DialogError("No network connection"));
      return;
    }
    new AlertDialog.Builder(activity)
        .setTitle("Facebook")
        .setPositiveButton("Log in", (dialog, which) -> {
          accessToken = UUID.randomUUID().toString();
          accessExpires = System.currentTimeMillis() + TOKEN_LIFETIME;
          Bundle values = new Bundle();
          values.putString("access_token", accessToken);
          listener.onComplete(values);
        })
        .setNegativeButton("Cancel", (dialog, which) -> listener.onCancel())
        .show();
  }
}
