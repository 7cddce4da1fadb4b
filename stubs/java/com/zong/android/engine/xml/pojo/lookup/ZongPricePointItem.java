package com.zong.android.engine.xml.pojo.lookup;

import java.util.HashMap;

/** Stand-in for Zong's price point item; one that lists no providers is offered by all. */
public class ZongPricePointItem {
  private final String itemRef;
  private final String entrypointUrl;
  private final double exactPrice;
  private final double outPayment;
  private final HashMap<String, String> providers;

  public ZongPricePointItem(String itemRef, String entrypointUrl, double exactPrice, double outPayment,
      HashMap<String, String> providers) {
    this.itemRef = itemRef;
    this.entrypointUrl = entrypointUrl;
    this.exactPrice = exactPrice;
    this.outPayment = outPayment;
    this.providers = providers;
  }

  public String getItemRef() { return itemRef; }
  public String getEntrypointUrl() { return entrypointUrl; }
  public double getExactPrice() { return exactPrice; }
  public double getOutPayment() { return outPayment; }
  public HashMap<String, String> getProviders() { return providers; }
  public boolean isSupportedAllProviders() { return providers.isEmpty(); }
}
