package com.jalvedex.utils;

import com.jalvedex.base.PapayaConfig;

import java.net.MalformedURLException;
import java.net.URL;

public class WebUtils {
  /** The URL of path on the web server. */
  public static URL createURL(String path) {
    try {
      // With WEB_SERVER_URL ending in a slash, "a/x" is added to its path, while "/a/x" replaces
      // it.
      return new URL(new URL(PapayaConfig.WEB_SERVER_URL), path);
    } catch (MalformedURLException e) {
      throw new IllegalArgumentException(path, e);
    }
  }
}
