/*
 * The constructor registers this controller with Papaya's WebGameBridge, so Papaya must already be
 * initialized. showLoading and hideLoading share the loading field only on the main thread, which
 * keeps at most one progress dialog open.
 */
package com.jalvedex.web;

import android.app.Activity;
import android.app.ProgressDialog;
import android.webkit.WebView;

import com.jalvedex.Papaya;
import com.jalvedex.utils.ViewUtils;

/** A web page's controller; the latest made is WebGameBridge's lobby. Any thread may call it. */
public class WebViewController {
  private final Activity activity;
  private final WebView webView;
  private ProgressDialog loading;

  public WebViewController(Activity activity, WebView webView) {
    this.activity = activity;
    this.webView = webView;
    Papaya.getWebGameBridge().setController(this);
  }

  public WebView getWebView() {
    return webView;
  }

  public void showLoading(String msg) {
    ViewUtils.runInHandlerThread(() -> {
      // A second showLoading while a dialog is up keeps the first dialog and its message.
      if (loading == null) {
        loading = ProgressDialog.show(activity, null, msg);
      }
    });
  }

  public void hideLoading() {
    ViewUtils.runInHandlerThread(() -> {
      if (loading != null) {
        loading.dismiss();
        loading = null;
      }
    });
  }
}
