package com.jalvedex.base;

/** Settings; the host app or a run may change them before Papaya is used. */
public class PapayaConfig {
  /** The application's label, set by Papaya.initialize. */
  public static String APP_LABEL;

  /**
   * Read only when a connection opens, so a change applies from the next one.
   */
  public static String GAME_SERVER_HOST = "localhost";
  public static int GAME_SERVER_PORT = 7777;
  /** Base of the web server's URLs, such as avatars; ends with a slash. */
  public static String WEB_SERVER_URL = "http://localhost:8000/";
}
