package com.jalvedex.web;

import java.io.File;
import java.net.URL;

/** A download: where from, where to save it and whom to tell. */
public class UrlRequest {
  /**
   * delegate must be set before the request starts, since the connection calls it unchecked; a
   * null saveFile keeps the data in memory only.
   */
  private UrlConnection.Delegate delegate;
  private URL url;
  private File saveFile;

  public UrlConnection.Delegate getDelegate() {
    return delegate;
  }

  public void setDelegate(UrlConnection.Delegate delegate) {
    this.delegate = delegate;
  }

  public URL getUrl() {
    return url;
  }

  public void setUrl(URL url) {
    this.url = url;
  }

  public File getSaveFile() {
    return saveFile;
  }

  public void setSaveFile(File saveFile) {
    this.saveFile = saveFile;
  }
}
