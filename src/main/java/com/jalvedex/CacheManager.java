/*
 * Holds the one WebCache the app shares, made at class load.
 */
package com.jalvedex;

import com.jalvedex.web.WebCache;

public class CacheManager {
  private static final WebCache webCache = new WebCache();

  public static WebCache getWebCache() {
    return webCache;
  }
}
