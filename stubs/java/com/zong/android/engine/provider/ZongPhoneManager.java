package com.zong.android.engine.provider;

import android.content.Context;
import android.telephony.TelephonyManager;

/** Stand-in for Zong's phone manager: it reads the phone state from TelephonyManager. */
public class ZongPhoneManager {
  private static final ZongPhoneManager instance = new ZongPhoneManager();

  public static ZongPhoneManager getInstance() {
    return instance;
  }

  public PhoneState getPhoneState(Context context) {
    return new PhoneState((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
  }
}
