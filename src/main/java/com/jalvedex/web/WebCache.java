package com.jalvedex.web;

import com.jalvedex.Papaya;
import com.jalvedex.utils.CacheFileDescriptor;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Files fetched from the web server, kept in the app's cache folder under their URL. */
public class WebCache {
  /** Sets the request's URL; returns the cached file, or null when it isn't cached yet. */
  public CacheFileDescriptor fdFromPapayaUri(String uri, URL base, UrlRequest request) {
    try {
      // uri is resolved against base, so a relative one takes base's host and path.
      request.setUrl(new URL(base, uri));
    } catch (MalformedURLException e) {
      throw new IllegalArgumentException(uri, e);
    }
    // The key is the whole resolved URL, so the same path under two bases gives two files.
    File file = cachedFile(request.getUrl().toString(), true);
    return file == null ? null : new CacheFileDescriptor(file);
  }

  /** The cache file of url; with mustExist, null when the file is not there. */
  public File cachedFile(String url, boolean mustExist) {
    File dir = new File(Papaya.getApplicationContext().getCacheDir(), "web");
    // Does nothing when the folder already exists.
    dir.mkdirs();
    // URL-encoded so the whole URL makes one file name: "a/b?c" becomes "a%2Fb%3Fc".
    File file = new File(dir, URLEncoder.encode(url, StandardCharsets.UTF_8));
    return mustExist && !file.exists() ? null : file;
  }

  /** Starts the download; the request's delegate hears when it is done. */
  public void appendRequest(UrlRequest request) {
    // A new thread for each request; none are pooled or limited.
    new Thread(new UrlConnection(request)).start();
  }
}
