package com.zong.android.engine.task;

import android.content.Context;

import com.zong.android.engine.xml.pojo.lookup.ZongPricePoint;

/** Stand-in for Zong's price point lookup: it answers with the price points it was given. */
public class PricePointTask {
  private static final PricePointTask instance = new PricePointTask();

  private ZongPricePoint pricePoints;

  public static PricePointTask getInstance() {
    return instance;
  }

  public void setPricePoints(ZongPricePoint pricePoints) {
    this.pricePoints = pricePoints;
  }

  public ZongPricePoint getPricePoints(Context context, boolean lookup, String url, String customerKey,
      String country, String currency) {
    return pricePoints;
  }
}
