/*
 * initialize stores the table's fields and evaluates the script's UTF-8 bytes into a Rhino scope.
 * call and callfunc later run script functions in that scope, each inside its own enter and exit
 * pair, and setTimer keeps reposting a script function on the main thread. playSound tracks its
 * players, so pauseSound and resumeSound can stop and restart only those that were playing.
 * cleanup releases the players, drops the timers and clears the scope, after which call and
 * callfunc return null.
 */
package com.jalvedex.game;

import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.widget.AbsoluteLayout;

import com.jalvedex.utils.LogUtils;
import com.jalvedex.utils.ViewUtils;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/** The game's view: runs the game's script in Rhino, with "engine" bound to this view. */
public class GameEngine extends AbsoluteLayout {
  /**
   * These fields are public so the script can read them, as in engine.gameid.
   */
  public int orientation, room, myid, gameid, gameattribute, roomattr;
  public String[] playernames, playerids;

  /** The script's running timers; also the lock of shouldPause. */
  public final Vector<Runnable> timers = new Vector<Runnable>();
  /**
   * Each timer tick reads this under the timers lock; while it is true, ticks skip the script call
   * but still repost.
   */
  public boolean shouldPause;
  public WeakReference<GLSurfaceView> glview;

  private final CanvasActivity activity;
  private final Vector<MediaPlayer> sounds = new Vector<MediaPlayer>();
  /**
   * This holds only the players that pauseSound stopped, so resumeSound restarts those and not
   * ones that had already ended.
   */
  private final Vector<MediaPlayer> pausedSounds = new Vector<MediaPlayer>();
  private GameLBSManager lbsManager;
  private Scriptable scope;

  public GameEngine(CanvasActivity activity) {
    super(activity);
    this.activity = activity;
  }

  public void initialize(int orientation, int room, int myid, String[] playernames, String[] playerids,
      byte[] script, int gameid, int gameattribute, int roomattr) {
    this.orientation = orientation;
    this.room = room;
    this.myid = myid;
    this.playernames = playernames;
    this.playerids = playerids;
    this.gameid = gameid;
    this.gameattribute = gameattribute;
    this.roomattr = roomattr;
    Context cx = enter();
    try {
      scope = cx.initStandardObjects();
      // The binding is made before evaluation, so the script's top-level code can already use
      // engine.
      ScriptableObject.putProperty(scope, "engine", Context.javaToJS(this, scope));
      cx.evaluateString(scope, new String(script, StandardCharsets.UTF_8), "game", 1, null);
    } catch (RhinoException e) {
      LogUtils.e(e, "Failed to run the game script");
    } finally {
      // Rhino ties a context to the current thread, so every enter is paired with an exit even
      // when the script throws.
      Context.exit();
    }
  }

  private static Context enter() {
    Context cx = Context.enter();
    // Interpreted, as on Android, where Rhino can't load the classes it would compile.
    cx.setOptimizationLevel(-1);
    return cx;
  }

  /** Calls the script's global function name, if it has one; args may be null. */
  public Object call(String name, Object[] args) {
    // This is null before initialize and after cleanup; a missing or non-function global also
    // yields null.
    if (scope == null) {
      return null;
    }
    Object func = ScriptableObject.getProperty(scope, name);
    return func instanceof Function ? callfunc(func, args) : null;
  }

  /** Calls a script function value, such as a menu's action; args may be null. */
  public Object callfunc(Object func, Object[] args) {
    if (scope == null) {
      return null;
    }
    Context cx = enter();
    try {
      // The scope also serves as the call's this object.
      return ((Function) func).call(cx, scope, scope, args == null ? new Object[0] : args);
    } catch (RhinoException e) {
      LogUtils.e(e, "Failed in the game script");
      return null;
    } finally {
      Context.exit();
    }
  }

  public void cleanup() {
    timers.clear();
    for (MediaPlayer player : sounds) {
      player.release();
    }
    sounds.clear();
    pausedSounds.clear();
    scope = null;
  }

  public GameLBSManager getLBSManager() {
    // The manager is made on first use and then kept.
    if (lbsManager == null) {
      lbsManager = new GameLBSManager(this, getContext());
    }
    return lbsManager;
  }

  public void showChat(int x, int y, int width, int height) {
    activity.chat.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, x, y));
    ViewUtils.addView(this, activity.chat, true);
  }

  /** Calls func every ms on the main thread until cleanup; calls fall out while shouldPause. */
  public Runnable setTimer(final Object func, final int ms) {
    Runnable timer = new Runnable() {
      @Override
      public void run() {
        // A timer that is no longer in timers, as after cleanup, stops here and is not posted
        // again.
        if (!timers.contains(this)) {
          return;
        }
        boolean paused;
        synchronized (timers) {
          paused = shouldPause;
        }
        if (!paused) {
          callfunc(func, null);
        }
        // The repost happens after the call, so the period is ms plus the script's run time; with
        // ms 100 and a 30 ms call, ticks come about 130 ms apart.
        ViewUtils.postDelayed(this, ms);
      }
    };
    timers.add(timer);
    ViewUtils.postDelayed(timer, ms);
    return timer;
  }

  public void playSound(String path) {
    MediaPlayer player = new MediaPlayer();
    try {
      player.setDataSource(path);
      player.prepare();
      player.start();
      // A player is tracked only once it has started; if setDataSource or prepare fails, it is
      // released at once.
      sounds.add(player);
    } catch (IOException e) {
      LogUtils.w(e, "Failed to play %s", path);
      player.release();
    }
  }

  public void pauseSound() {
    for (MediaPlayer player : sounds) {
      if (player.isPlaying()) {
        player.pause();
        pausedSounds.add(player);
      }
    }
  }

  public void resumeSound() {
    for (MediaPlayer player : pausedSounds) {
      player.start();
    }
    pausedSounds.clear();
  }
}
