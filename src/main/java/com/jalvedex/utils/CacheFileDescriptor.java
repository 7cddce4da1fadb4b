package com.jalvedex.utils;

import java.io.File;

/** A file in the web cache. */
public class CacheFileDescriptor {
  private final File file;

  /**
   * Wraps the file as given; whether it exists is not checked here.
   */
  public CacheFileDescriptor(File file) {
    this.file = file;
  }

  public File getFile() {
    return file;
  }
}
