package com.jalvedex.game;

import android.graphics.drawable.Drawable;

import java.util.Vector;

/** An options menu item made by the game script; one with sub-items opens a sub-menu. */
public class PPYMenu {
  private String title;
  private Drawable icon;
  private Object action;
  private final Vector<PPYMenu> subs = new Vector<PPYMenu>();

  /** icon may be null; action is a script function, or null. */
  public PPYMenu(String title, Drawable icon, Object action) {
    this.title = title;
    this.icon = icon;
    this.action = action;
  }

  public void addSub(PPYMenu sub) {
    subs.add(sub);
  }

  public boolean isSubMenu() {
    // An item counts as a sub-menu only once it has a sub-item.
    return !subs.isEmpty();
  }

  public String getTitle() {
    return title;
  }

  public Drawable getIcon() {
    return icon;
  }

  public Vector<PPYMenu> getSubs() {
    // The live list, not a copy: changes to it change this menu.
    return subs;
  }

  public Object getAction() {
    return action;
  }

  /**
   * Depth first; dropping icon and action means a closed game's script functions are no longer
   * held here.
   */
  public void clean() {
    for (PPYMenu sub : subs) {
      sub.clean();
    }
    subs.clear();
    icon = null;
    action = null;
  }
}
