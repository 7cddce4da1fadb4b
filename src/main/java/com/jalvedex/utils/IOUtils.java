package com.jalvedex.utils;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {
  /** Closes quietly; c may be null. */
  public static void close(Closeable c) {
    // A failed close is swallowed, so a caller inside a catch block keeps its first error.
    try {
      if (c != null) {
        c.close();
      }
    } catch (IOException e) {
      // Nothing to do about a failed close.
    }
  }
}
