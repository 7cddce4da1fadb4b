/*
 * run reads the whole response body into data and writes it to the save file when one is set. It
 * then posts connectionFinished; an IOException at any step posts connectionFailed instead.
 */
package com.jalvedex.web;

import com.jalvedex.utils.LogUtils;
import com.jalvedex.utils.ViewUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.file.Files;

/** Fetches a request's URL on its own thread; the delegate hears on the main thread. */
public class UrlConnection implements Runnable {
  public interface Delegate {
    /** errortype is the HTTP status, or -1 when no answer came. */
    void connectionFailed(UrlConnection conn, int errortype);

    void connectionFinished(UrlConnection conn);
  }

  private final UrlRequest request;
  private byte[] data;

  public UrlConnection(UrlRequest request) {
    this.request = request;
  }

  public UrlRequest getRequest() {
    return request;
  }

  public byte[] getData() {
    return data;
  }

  @Override
  public void run() {
    // status stays -1 when the failure comes before a response, as with a refused connection. An
    // HTTP error such as 404 fails at getInputStream after the status is read, so the delegate
    // gets 404. A failed save also reports the status that was read, such as 200.
    int status = -1;
    try {
      HttpURLConnection conn = (HttpURLConnection) request.getUrl().openConnection();
      status = conn.getResponseCode();
      try (InputStream in = conn.getInputStream()) {
        data = in.readAllBytes();
      }
      if (request.getSaveFile() != null) {
        Files.write(request.getSaveFile().toPath(), data);
      }
      ViewUtils.runInHandlerThread(() -> request.getDelegate().connectionFinished(this));
    } catch (IOException e) {
      LogUtils.w(e, "Failed to fetch %s", request.getUrl());
      int errortype = status;
      ViewUtils.runInHandlerThread(() -> request.getDelegate().connectionFailed(this, errortype));
    }
  }
}
