package com.zong.android.engine.provider;

import android.telephony.TelephonyManager;

/** Stand-in for the Zong library's phone state: the SIM's operator and line number. */
public class PhoneState {
  private final TelephonyManager telephony;

  PhoneState(TelephonyManager telephony) {
    this.telephony = telephony;
  }

  /** The SIM operator's MCC+MNC code. */
  public String getSimOp() {
    return telephony.getSimOperator();
  }

  public String getMsisdn(String country) {
    return telephony.getLine1Number();
  }
}
