package com.facebook.android;

import android.content.Context;
import android.content.SharedPreferences;

/** Stand-in for the Facebook SDK sample's store of the session in SharedPreferences. */
public class SessionStore {
  private static final String TOKEN = "access_token";
  private static final String EXPIRES = "expires_in";

  public static boolean save(Facebook session, Context context) {
    return prefs(context).edit().putString(TOKEN, session.accessToken).putLong(EXPIRES, session.accessExpires).commit();
  }

  public static boolean restore(Facebook session, Context context) {
    SharedPreferences prefs = prefs(context);
    session.accessToken = prefs.getString(TOKEN, null);
    session.accessExpires = prefs.getLong(EXPIRES, 0);
    return session.isSessionValid();
  }

  public static void clear(Context context) {
    prefs(context).edit().clear().commit();
  }

  private static SharedPreferences prefs(Context context) {
    return context.getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
  }
}
