/*
 * Two parallel vectors hold each line's text and its sender id, and addMessage appends to both.
 * The list view reads both by position and builds one white or yellow TextView per row.
 */
package com.jalvedex.game;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Vector;

/** The game screen's chat lines; system lines stand out in their own colour. */
public class GameChatAdapter extends BaseAdapter {
  private static final int SYSTEM = -1;

  private final Context context;
  final Vector<String> messages = new Vector<String>();
  private final Vector<Integer> senders = new Vector<Integer>();

  public GameChatAdapter(Context context) {
    this.context = context;
  }

  public void addMessage(int who, String m) {
    // senders grows before messages, and getCount reads messages, so every counted row already has
    // its sender stored.
    senders.add(who);
    messages.add(m);
  }

  public void addSystemMessage(String m) {
    addMessage(SYSTEM, m);
  }

  @Override
  public int getCount() {
    return messages.size();
  }

  @Override
  public Object getItem(int position) {
    return messages.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A recycled row is reused when it is a TextView; otherwise a new one is built.
    TextView line = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
    line.setText(messages.get(position));
    line.setTextColor(senders.get(position) == SYSTEM ? Color.YELLOW : Color.WHITE);
    return line;
  }
}
