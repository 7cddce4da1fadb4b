package com.zong.android.engine.xml.pojo.lookup;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Zong library's price point lookup answer: its items. */
public class ZongPricePoint {
  private final List<ZongPricePointItem> items = new ArrayList<ZongPricePointItem>();

  public List<ZongPricePointItem> getItems() {
    return items;
  }
}
