package com.jalvedex.base;

import com.jalvedex.Papaya;
import com.jalvedex.facebook.FacebookWrapper;

/** The player's session with the game server. */
public class Session {
  /** Game server command that logs the player in: {CMD_LOGIN, userID, access token}. */
  public static final int CMD_LOGIN = 1;

  /** The player's own card; the host app sets who the player is. */
  public static final Card SELF_CARD = new Card();

  /**
   * Set before the login message is queued, not on an answer from the server.
   */
  private boolean loggedIn;

  public String getDispname() {
    // Null until SELF_CARD.set is called.
    return SELF_CARD.name;
  }

  public boolean isLoggedIn() {
    return loggedIn;
  }

  public void login() {
    loggedIn = true;
    Papaya.send(CMD_LOGIN, SELF_CARD.getUserID(), FacebookWrapper.getAccessToken());
  }

  /**
   * userID stays 0 and name null until set is called.
   */
  public static class Card {
    private int userID;
    private String name;

    public void set(int userID, String name) {
      this.userID = userID;
      this.name = name;
    }

    public int getUserID() {
      return userID;
    }
  }
}
