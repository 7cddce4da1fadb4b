package com.zong.android.engine.web;

import android.app.Activity;
import android.os.Bundle;

/** Stand-in for the Zong carrier-billing payment screen: it never charges and answers unpaid. */
public class ZongWebView extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setResult(RESULT_CANCELED);
    finish();
  }
}
