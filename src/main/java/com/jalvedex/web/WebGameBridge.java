package com.jalvedex.web;

/** Tells the web lobby page what the game screen does. */
public class WebGameBridge {
  private WebViewController controller;

  /**
   * Each new WebViewController calls this, so the latest one wins.
   */
  void setController(WebViewController controller) {
    this.controller = controller;
  }

  public void onGameClosed() {
    // Does nothing until some lobby page has a controller.
    if (controller != null) {
      controller.getWebView().evaluateJavascript("onGameClosed()", null);
    }
  }
}
