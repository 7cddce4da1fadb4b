package com.jalvedex;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.jalvedex.base.PapayaConfig;
import com.jalvedex.base.Session;
import com.jalvedex.facebook.FacebookWrapper;
import com.jalvedex.game.GameEngine;
import com.jalvedex.utils.IOUtils;
import com.jalvedex.utils.LogUtils;
import com.jalvedex.web.WebGameBridge;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The app's core: its context, the session, the lobby bridge and the game server link. */
public class Papaya {
  public static Papaya papaya;

  public GameEngine engine;

  private Context context;
  private Session session;
  private WebGameBridge webGameBridge;

  // Messages go out one at a time on this thread, over a socket opened on first use.
  private final ExecutorService sender = Executors.newSingleThreadExecutor();
  private Socket socket;
  private ObjectOutputStream out;

  public static void initialize(Context context) {
    Papaya p = new Papaya();
    // The application context, so that the app-wide core holds on to no activity.
    p.context = context.getApplicationContext();
    p.session = new Session();
    p.webGameBridge = new WebGameBridge();
    PapayaConfig.APP_LABEL = p.context.getApplicationInfo().loadLabel(p.context.getPackageManager()).toString();
    papaya = p;
    // Runs after papaya is set, so any call it makes to Papaya's static getters finds the new
    // instance.
    FacebookWrapper.initialize(p.context);
  }

  public static boolean isInitialized() {
    return papaya != null;
  }

  public static Context getApplicationContext() {
    return papaya.context;
  }

  public static Session getSession() {
    return papaya.session;
  }

  public static WebGameBridge getWebGameBridge() {
    return papaya.webGameBridge;
  }

  public static String getString(String name) {
    return getApplicationContext().getString(resourceId(name, "string"));
  }

  public static Drawable getDrawable(String name) {
    return getApplicationContext().getDrawable(resourceId(name, "drawable"));
  }

  /**
   * getIdentifier gives 0 when there is no such resource, and getString or getDrawable then throws
   * Resources.NotFoundException.
   */
  private static int resourceId(String name, String type) {
    Context c = getApplicationContext();
    return c.getResources().getIdentifier(name, type, c.getPackageName());
  }

  /**
   * Queues the message {cmd, args...} for the game server; one that fails to go out is logged and
   * dropped.
   */
  public static void send(int cmd, Object... args) {
    // The command goes first, then the arguments: send(84, 5) queues {84, 5}, and send(99) queues
    // {99}.
    Object[] message = new Object[args.length + 1];
    message[0] = cmd;
    System.arraycopy(args, 0, message, 1, args.length);
    // Read once, so the task writes through the instance current at queue time.
    Papaya p = papaya;
    p.sender.execute(() -> p.write(message));
  }

  /**
   * Runs only on the sender thread, so socket and out need no lock.
   */
  private void write(Object[] message) {
    try {
      // out is null before the first message and after a failure; both open a fresh socket.
      if (out == null) {
        // The host and port are read here, so a change to them takes effect on the next
        // connection.
        socket = new Socket(PapayaConfig.GAME_SERVER_HOST, PapayaConfig.GAME_SERVER_PORT);
        out = new ObjectOutputStream(socket.getOutputStream());
      }
      out.writeObject(message);
      // Flushed per message so the server gets it now, not when the stream's buffer fills.
      out.flush();
    } catch (IOException e) {
      LogUtils.w(e, "Failed to send message %s", message[0]);
      // The next message opens a new connection.
      IOUtils.close(socket);
      out = null;
    }
  }
}
