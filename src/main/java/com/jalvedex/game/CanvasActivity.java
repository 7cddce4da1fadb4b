/*
 * Hosts a script-driven game: onCreate builds a GameEngine view from the intent's script and
 * player extras and publishes it through the static instance and Papaya.papaya.engine, and finish
 * tears both down again. A chat list and an input box overlay the engine; typed lines are shown
 * locally, sent to the server and passed to the script, while incoming lines reach the script
 * through addMessage and addSystemMessage. Pause and resume go to the script, GL view and sound.
 * The options menu is rebuilt from registered PPYMenu entries. A static task keeps sending request
 * 84 for a room while no game screen exists.
 */
package com.jalvedex.game;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.maps.MapActivity;
import com.jalvedex.PPYActivityManager;
import com.jalvedex.Papaya;
import com.jalvedex.analytics.FlurryWrapper;
import com.jalvedex.utils.CancelableTask;
import com.jalvedex.utils.ViewUtils;

import java.util.HashMap;
import java.util.Vector;
import java.util.WeakHashMap;

public class CanvasActivity extends MapActivity {

  Vector<PPYMenu> menuVector = new Vector<PPYMenu>();
  boolean menuvisible = false;
  WeakHashMap<MenuItem,PPYMenu> menuhash = new WeakHashMap<MenuItem, PPYMenu>();

  GameChatAdapter content;
  
  public GameEngine engine;
  ListView chat;
  EditText chatinput;
  
  /**
   * Set at the end of onCreate and cleared in finish; the check task and the chat tap read it to
   * know whether a game screen is live.
   */
  public static CanvasActivity instance;
  
  final static private int INTERVAL = 2000;
  /**
   * One shared task; stop_check_task drops it, so the next start makes a fresh one.
   */
  private static CheckTableTask check_table_task;
  private static int roomid;
  /**
   * Posts the task to run after INTERVAL ms; each run posts it again, so one call keeps it running
   * every 2000 ms until stopped or until a game screen exists.
   */
  public static void start_check_task(int room) {
    if (check_table_task == null) {
      check_table_task = new CheckTableTask();
    }
    roomid = room;
    ViewUtils.postDelayed(check_table_task, INTERVAL);
  }

  public static void stop_check_task() {
    if (check_table_task != null) {
      // Marking the posted task canceled makes its pending run do nothing, which ends the repost
      // chain.
      check_table_task.canceled = true;
    }
    check_table_task = null;
  }
  
  private static class CheckTableTask extends CancelableTask {
    @Override
    protected void runTask() {
      // Stops rescheduling once canceled or once a CanvasActivity has set instance.
      if ((!canceled) && (null == instance)) {
        Papaya.send(84, roomid);
        start_check_task(roomid);
      }
    }
  }
  
  public boolean canPersistent() {
    // True when bit 0x40 of gameattribute is set or the game is offline (bit 0x80): 0x41 and 0x80
    // both give true, 0x01 gives false, and no engine gives false.
    return engine != null?((engine.gameattribute & 0x40) > 0 || offlineGame()):false;
  }
  
  public boolean offlineGame() {
	  return engine != null?((engine.gameattribute & 0x80) > 0):false;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without an initialized Papaya the activity closes at once; instance is still null then, so
    // finish skips the teardown.
    if (!Papaya.isInitialized()) {
      finish();
      return;
    }
    PPYActivityManager.onCreated(this);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
      WindowManager.LayoutParams.FLAG_FULLSCREEN);

    // A game screen is opening, so the waiting check task is ended.
    stop_check_task();  
    
    engine=new GameEngine(this);
    
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    setContentView(engine,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                                     ViewGroup.LayoutParams.FILL_PARENT));
    
    chat = new ListView(this) {
      // Touch position saved at ACTION_DOWN and compared at ACTION_UP.
      float downx, downy;
      @Override
      public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
          downx = event.getX();
          downy = event.getY();
        }
        else if (action == MotionEvent.ACTION_UP) {
          // A tap (not a scroll) on the chat list opens the input box
          if (Math.abs(event.getX() - downx) + Math.abs(event.getY() - downy) < 20) {
            // The x and y movement added together must stay under 20 pixels, so moving 12 and 9
            // (21) counts as a scroll. On a tap the input box is added over the engine, focused,
            // and the soft keyboard is shown.
            if (CanvasActivity.instance != null) {
              CanvasActivity.this.chatinput.setLayoutParams(new AbsListView.LayoutParams(
                  LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
              ViewUtils.addView(CanvasActivity.this.engine, CanvasActivity.this.chatinput, true);
              CanvasActivity.this.chatinput.requestFocusFromTouch();
              InputMethodManager imm = (InputMethodManager)CanvasActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
              imm.showSoftInput(CanvasActivity.this.chatinput, 0);
            }
          }
        }
        // The event still reaches the ListView, so scrolling keeps working.
        return super.onTouchEvent(event);
      }
    };
    // Transparent background, cache hint, divider and selector let the game show through the chat
    // overlay.
    chat.setBackgroundColor(0);
    chat.setCacheColorHint(0);
    chat.setDivider(new ColorDrawable(Color.TRANSPARENT));
    chat.setDividerHeight(0);
    chat.setChoiceMode(ListView.CHOICE_MODE_NONE);
    chat.setDrawSelectorOnTop(false); 
    chat.setSelector(new ColorDrawable(Color.TRANSPARENT));
    
    chatinput = new EditText(this);
    
    content=new GameChatAdapter(this);
    chat.setAdapter(content);

    chatinput.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter sends a non-blank trimmed line: it is shown locally as the player's own message,
        // sent to the server with the room, and passed to the script as messageOut. The box is
        // removed even for a blank line.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
          String c = chatinput.getText().toString().trim();
          if (c.length() > 0) {
            addMessage(0, Papaya.getSession().getDispname() + ": " + c);
            Papaya.papaya.send(34, engine.room, c);
            chatinput.setText("");
            InputMethodManager imm = (InputMethodManager)CanvasActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(chatinput.getWindowToken(),0);
            engine.call("messageOut", new Object[]{Papaya.getSession().getDispname() + ": " + c});
          }
          engine.removeView(chatinput);
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          engine.removeView(chatinput);
        }
        // Returning false lets the default key handling run as well.
        return false;
      }
    });
    
    Intent i=getIntent();
    
    // Missing player arrays become empty; orientation defaults to 1 and the other numbers to 0.
    byte[] script = i.getByteArrayExtra("script");
    int attribute = i.getIntExtra("attribute", 0);
    String[] pnames = i.getStringArrayExtra("playernames");
    if (pnames == null) pnames = new String[0];
    String[] pids = i.getStringArrayExtra("playerids");
    if (pids == null) pids = new String[0];
    int roomid = i.getIntExtra("roomid", 0);
    int myid = i.getIntExtra("myid", 0);
    int gameid = i.getIntExtra("gameid", 0);
    int orientation = i.getIntExtra("orientation", 1);
    int roomattr = i.getIntExtra("roomattr", 0);
    setRequestedOrientation(orientation);
    engine.initialize(orientation,roomid,myid,pnames,pids,script,gameid,attribute,roomattr);
    // The engine and instance are published only after initialize has run.
    Papaya.papaya.engine=engine;
    instance = this;

    {
      HashMap<String, String> eparam = new HashMap<String, String>();
      eparam.put("gameid", ""+gameid);
      FlurryWrapper.onEvent("play game", eparam);
    }
  }
  
  public void addSystemMessage(String m) {
    // Returns early after finish has nulled content. The adapter is changed on the calling thread,
    // while the list refresh and the messageIn call (0 and the text) run on the UI thread, which
    // checks content again because finish may run in between.
    if (content == null) return;
    content.addSystemMessage(m);
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (content == null) return;
        content.notifyDataSetChanged();
        engine.call("messageIn", new Object[]{0, m});
      }
    });
  }
  
  public void addMessage(int who, String m) {
    if (content == null) return;
    content.addMessage(who, m);
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (content == null) return;
        content.notifyDataSetChanged();
        // Scrolls to the newest line; the script gets 1, the text and the sender.
        chat.setSelection(content.messages.size() - 1);
        engine.call("messageIn", new Object[]{1, m, who});
      }
    });
  }
  
  @Override
  public void finish() {
    PPYActivityManager.onFinished(this);
    super.finish();
    // The instance check makes the teardown run once, and not at all when onCreate ended early.
    if (instance != null){
      engine.cleanup();
      chat=null;
      chatinput=null;
      content=null;
      instance=null;
      cleanMenu();
      Papaya.papaya.engine = null;
    }
  }
  
  @Override
  public void onDestroy() {
    PPYActivityManager.onDestroyed(this);
    super.onDestroy();
    // Tells the web bridge the game is gone whenever Papaya is initialized, even if onCreate
    // closed early.
    if (Papaya.isInitialized()) {
      Papaya.getWebGameBridge().onGameClosed();
    }
  }

  @Override
  public void onPause() {
    if (engine != null) {
      engine.call("onpause", null);
      // shouldPause is written under the engine.timers lock, and the script's onpause runs before
      // the GL view and sound stop.
      synchronized (engine.timers) {
        engine.shouldPause = true;
      }
      if (engine.glview != null) {
        GLSurfaceView v = engine.glview.get();
        if (v != null) v.onPause();
      }
      if (engine != null) {
        engine.pauseSound();
      }
    }
    PPYActivityManager.onPaused(this);
    super.onPause();
  }

  @Override
  public void onResume() {
    PPYActivityManager.onResumed(this);
    super.onResume();
    if (engine != null) {
      // Reverses onPause: unpause first, then resume the GL view, then call the script's onresume.
      synchronized (engine.timers) {
        engine.shouldPause = false;
      }
      if (engine.glview != null) {
        GLSurfaceView v = engine.glview.get();
        if (v != null) v.onResume();
      }
      engine.call("onresume", null);
    }
    if (engine != null) {
      engine.resumeSound();
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back is consumed here, so the key never closes the activity.
    if (keyCode==KeyEvent.KEYCODE_BACK){
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
  
  public void addMenu(PPYMenu m) {
    menuVector.add(m);
  }
  
  public void removeMenu(PPYMenu m) {
    menuVector.remove(m);
    m.clean();
  }
  
  public void cleanMenu() {
    while (menuVector.size()>0) menuVector.remove(0).clean();
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    menuvisible = true;
    if (menuVector!=null && menuVector.size()>0) {
      menuhash.clear();
      menu.clear();
      for (int i = 0; i < menuVector.size(); i++) {
        PPYMenu pm = menuVector.get(i);
        if (pm.isSubMenu()) {
          SubMenu sm=menu.addSubMenu(i, -1, 0, pm.getTitle()).setIcon(pm.getIcon());
          menuhash.put(sm.getItem(), pm);
          for (int j = 0; j < pm.getSubs().size(); j++) {
            MenuItem mi = sm.add(i, j, 0, pm.getSubs().get(j).getTitle());
            menuhash.put(mi, pm.getSubs().get(j));
          }
        } else {
          MenuItem mi = menu.add(i, i, 0, pm.getTitle()).setIcon(pm.getIcon());
          menuhash.put(mi, pm);
        }
      }
      return true;
    }

    return false;
  }

  @Override
  public void onOptionsMenuClosed(Menu menu) {
    menuvisible = false;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    menuvisible = false;
    // Finds the PPYMenu for the clicked item and runs its action in the engine; items with no
    // action do nothing.
    PPYMenu pm = menuhash.get(item);
    if (pm != null && pm.getAction() != null) {
      engine.callfunc(pm.getAction(), new Object[0]);
    }
    return false;
  }

  /**
   * Required by MapActivity; no route is ever shown.
   */
  protected boolean isRouteDisplayed() {
    return false;
  }
}
