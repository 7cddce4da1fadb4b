package com.jalvedex.utils;

/** A task that does nothing once canceled. */
public abstract class CancelableTask implements Runnable {
  /**
   * Volatile, so a cancel made on another thread is seen by run.
   */
  public volatile boolean canceled;

  @Override
  public void run() {
    if (!canceled) {
      runTask();
    }
  }

  protected abstract void runTask();
}
