/*
 * Keeps one process-wide Facebook client and its async runner in static fields, so initialize must
 * run before the other methods do anything useful. Login either reuses a restored valid session or
 * opens the authorize dialog, and both paths end by closing the login activity and starting the
 * app session. Logout ends the session remotely and then clears the stored one. The getters return
 * false or null, instead of throwing, when the client is missing or fails.
 */
package com.jalvedex.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.BaseRequestListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.SessionStore;
import com.jalvedex.PPYActivityManager;
import com.jalvedex.Papaya;
import com.jalvedex.utils.LogUtils;
import com.jalvedex.utils.ViewUtils;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;

public class FacebookWrapper {
  private static Facebook facebook;
  private static AsyncFacebookRunner runner;
  
  private FacebookWrapper() { }

  public static void initialize(@NonNull Context context) {
    facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
    // Restores any saved token into the new client before the runner wraps it, so isSessionValid
    // can already be true right after startup.
    SessionStore.restore(facebook, context);
    runner = new AsyncFacebookRunner(facebook);
  }

  /**
   * Does nothing for a null activity or before initialize; any exception is logged, not thrown.
   */
  public static void login(@CheckForNull Activity activity) {
    try {
      if (activity != null) {
        if (facebook == null) return;
        if (facebook.isSessionValid()) {
          LogUtils.e("Facebook had logined already");
          PPYActivityManager.finishLoginActivity();
          Papaya.getSession().login();
        } else {
          // Asks for no extra permissions; the listener runs once the dialog returns.
          facebook.authorize(activity, new String[0], new Facebook.DialogListener() {
            @Override
            public void onComplete(Bundle values) {
              // The new token is saved first, so the next initialize restores it and login can
              // skip the dialog.
              SessionStore.save(facebook, Papaya.getApplicationContext());
              PPYActivityManager.finishLoginActivity();
              Papaya.getSession().login();
            }

            @Override
            public void onFacebookError(FacebookError e) {
              onError("" + e);
            }

            @Override
            public void onError(DialogError e) {
              onError("" + e);
            }

            @Override
            public void onCancel() {
            }
            
            private void onError(String message) {
              ViewUtils.showToast(Papaya.getString("toast_failed_facebook_connect"), Toast.LENGTH_SHORT);
              LogUtils.w("Failed to connect fb: " + message);
            }
          });
        }
      }
    } catch (Exception e) {
      LogUtils.e(e, "Failed in FacebookWrapper.login");
    }
  }

  public static void logout() {
    // The remote logout and the local clear sit in separate try blocks, so a failure in the first
    // still clears the stored token.
    try {
      if (facebook.isSessionValid())
        runner.logout(Papaya.getApplicationContext(), new BaseRequestListener() {
          @Override
          public void onComplete(String response, Object state) {
          }
        });
    } catch (Exception e) {
      LogUtils.e(e, "Failed in fb logout");
    }
    
    try {
      SessionStore.clear(Papaya.getApplicationContext());
    } catch (Exception e) {
      LogUtils.e(e, "Failed to clear sessionstore");
    }
  }

  public static boolean isSessionValid() {
    boolean result = false;
    try {
      result = (facebook == null) ? false : facebook.isSessionValid();
    } catch (Exception e) {
      LogUtils.e(e, "Failed in isSessionValid");
    }
    return result;
  }

  @CheckForNull
  public static String getAccessToken() {
    String result = null;
    try {
      result = (facebook == null) ? null : facebook.getAccessToken();
    } catch (Exception e) {
      LogUtils.e(e, "Failed in getAccessToken");
    }
    return result;
  }

  @CheckForNull
  public static String getAppId() {
    String result = null;
    try {
      result = (facebook == null) ? null : facebook.getAppId();
    } catch (Exception e) {
      LogUtils.e(e, "Failed in getAppId");
    }
    return result;
  }

}
