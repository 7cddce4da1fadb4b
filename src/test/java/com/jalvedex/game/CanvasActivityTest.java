/*
 * Each test points PapayaConfig's game port at a loopback ServerSocket, so Papaya's sends can be
 * read back as Object arrays. The tests open CanvasActivity with a script and a game attribute.
 * They check the script run, chat in and out, script menus, pausing timers, table polling,
 * attribute flags, cleanup on finish and the friends map. idle advances the main looper's clock so
 * that posted and delayed work runs.
 */
package com.jalvedex.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.jalvedex.CacheManager;
import com.jalvedex.Papaya;
import com.jalvedex.base.PapayaConfig;
import com.jalvedex.base.Session;
import com.jalvedex.utils.WebUtils;
import com.jalvedex.web.WebViewController;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class CanvasActivityTest {
  // Every script reads its globals back through get(name).
  private static final String GET = "function get(name) { return String(this[name]); }\n";

  private ServerSocket gameServer;
  /**
   * This stream is opened on the first receive and reused, because Papaya keeps one connection for
   * all its messages.
   */
  private ObjectInputStream received;
  private ActivityController<CanvasActivity> controller;

  @Before
  public void setUp() throws Exception {
    // Port 0 picks a free port, and the 5 s timeout makes accept fail rather than hang when
    // nothing connects.
    gameServer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
    gameServer.setSoTimeout(5000);
    // The port must be set before any send, because Papaya reads it only when it opens its socket.
    PapayaConfig.GAME_SERVER_PORT = gameServer.getLocalPort();
  }

  @After
  public void tearDown() throws Exception {
    // Finishing any open screen and stopping polling keeps static state from leaking into the next
    // test.
    if (CanvasActivity.instance != null) {
      CanvasActivity.instance.finish();
    }
    CanvasActivity.stop_check_task();
    gameServer.close();
  }

  private CanvasActivity start(String script, int attribute) {
    // setup takes the activity through create, start and resume; GET is prepended so every script
    // has get.
    controller = Robolectric.buildActivity(CanvasActivity.class, PlayGame.intent(GET + script, attribute)).setup();
    return controller.get();
  }

  private Object[] receive() throws Exception {
    if (received == null) {
      Socket client = gameServer.accept();
      client.setSoTimeout(5000);
      received = new ObjectInputStream(client.getInputStream());
    }
    return (Object[]) received.readObject();
  }

  /** Sends a marker and checks that it comes next, so that nothing was sent before it. */
  private void assertNothingSent() throws Exception {
    // Papaya sends from a single thread, so anything queued before this marker would be read
    // first.
    Papaya.send(99);
    assertArrayEquals(new Object[] {99}, receive());
  }

  private static Object get(CanvasActivity screen, String name) {
    // get returns the global as a string, or null once cleanup has dropped the scope.
    return screen.engine.call("get", new Object[] {name});
  }

  private static void idle(int seconds) {
    // This advances the main looper's clock by the given seconds and runs tasks that fall due; 0
    // runs only what is already due.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
  }

  @Test
  public void opensRunsTheScriptAndLogsThePlay() {
    CanvasActivity screen = start("var started = engine.gameid + '/' + engine.room;", 0);
    // The script saw gameid 12 and room 3 through engine.
    assertEquals("12/3", get(screen, "started"));
    assertSame(screen, CanvasActivity.instance);
    assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(l -> l.msg.equals("play game {gameid=12}")));

    screen.finish();
    // With Papaya cleared, a new screen finishes itself in create and never becomes instance.
    Papaya.papaya = null;
    assertTrue(Robolectric.buildActivity(CanvasActivity.class, PlayGame.intent("", 0)).create().get().isFinishing());
    assertNull(CanvasActivity.instance);
  }

  /** Taps the chat list, which opens the input box, then types text and Enter. */
  private static void type(CanvasActivity screen, String text) {
    // A down and an up 50 ms later and 2 px apart make a tap.
    screen.chat.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    screen.chat.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 12, 10, 0));
    assertSame(screen.engine, screen.chatinput.getParent());
    screen.chatinput.setText(text);
    screen.chatinput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
  }

  @Test
  public void chatSendsTypedLinesAndNotBlankOnes() throws Exception {
    // The player's name prefixes the player's own lines.
    Session.SELF_CARD.set(7, "Ann");
    CanvasActivity screen = start("engine.showChat(0, 0, 200, 100); function messageOut(l) { out = l; }", 0);
    assertSame(screen.engine, screen.chat.getParent());
    type(screen, " hi ");
    assertEquals(Arrays.asList("Ann: hi"), screen.content.messages);
    // The server gets command 34 with room 3 and the trimmed text, without the name.
    assertArrayEquals(new Object[] {34, 3, "hi"}, receive());
    assertEquals("Ann: hi", get(screen, "out"));
    assertNull(screen.chatinput.getParent());

    // A blank line closes the input box but is neither listed nor sent.
    type(screen, "  ");
    assertNull(screen.chatinput.getParent());
    assertEquals(1, screen.content.getCount());
    assertNothingSent();
  }

  @Test
  public void incomingMessagesReachTheListAndTheScript() throws Exception {
    CanvasActivity screen = start("var got = []; function messageIn(k, m, who) { got.push(k + ' ' + m + ' ' + who); }", 0);
    screen.addMessage(2, "Bob: yo");
    screen.addSystemMessage("Bob left");
    assertEquals(Arrays.asList("Bob: yo", "Bob left"), screen.content.messages);
    // messageIn gets kind 1 and sender 2 for a player line, and kind 0 with no sender for a system
    // line.
    assertEquals("1 Bob: yo 2,0 Bob left undefined", get(screen, "got"));

    // A message posted before finish, and one after it, are dropped.
    Thread late = new Thread(() -> screen.addMessage(2, "Bob: bye"));
    late.start();
    // Joining the thread puts its post in the main queue before finish runs.
    late.join();
    screen.finish();
    // This runs the late post after finish; the test passes if nothing throws.
    idle(0);
    screen.addSystemMessage("Bob is back");
  }

  @Test
  public void scriptMenusShowAndRunTheirActions() {
    // Packages exposes Java classes to the script, and engine.getContext() is this screen, so
    // addMenu reaches it.
    CanvasActivity screen = start("var P = Packages.com.jalvedex.game.PPYMenu, picked = '';\n"
        + "var more = new P('More', null, null);\n"
        + "more.addSub(new P('Rules', null, function() { picked = 'rules'; }));\n"
        + "engine.getContext().addMenu(new P('Help', null, function() { picked = 'help'; }));\n"
        + "engine.getContext().addMenu(more);", 0);
    Menu menu = new RoboMenu(screen);
    // The menu is rebuilt from menuVector, and the method returns true while any menu remains and
    // false once none is left.
    assertTrue(screen.onPrepareOptionsMenu(menu));
    assertEquals("Help", menu.getItem(0).getTitle());
    screen.onOptionsItemSelected(menu.getItem(0));
    assertEquals("help", get(screen, "picked"));
    Menu sub = menu.getItem(1).getSubMenu();
    assertEquals("Rules", sub.getItem(0).getTitle());
    screen.onOptionsItemSelected(sub.getItem(0));
    assertEquals("rules", get(screen, "picked"));

    screen.removeMenu(screen.menuVector.get(0));
    assertTrue(screen.onPrepareOptionsMenu(menu));
    assertEquals(1, menu.size());
    screen.cleanMenu();
    assertFalse(screen.onPrepareOptionsMenu(menu));
  }

  @Test
  public void pauseStopsTheScriptTimersAndResumeGoesOn() {
    CanvasActivity screen = start("var ticks = 0, pauses = 0, resumes = 0;\n"
        + "engine.setTimer(function() { ticks++; }, 100);\n"
        + "function onpause() { pauses++; } function onresume() { resumes++; }", 0);
    // With a 100 ms timer, one second gives about ten ticks before the pause.
    idle(1);
    controller.pause();
    Object ticks = get(screen, "ticks");
    idle(1);
    // No ticks are counted while the screen is paused.
    assertEquals(ticks, get(screen, "ticks"));
    assertEquals("1", get(screen, "pauses"));
    controller.resume();
    idle(1);
    assertFalse(ticks.equals(get(screen, "ticks")));
    // The count is 2 because onresume ran for setup's resume and for this one.
    assertEquals("2", get(screen, "resumes"));
  }

  @Test
  public void tablePollingRunsUntilStoppedOrAScreenIsOpen() throws Exception {
    CanvasActivity.start_check_task(5);
    idle(2);
    // Each poll sends command 84 with the task's argument 5, and one arrives within each 2 s idle.
    assertArrayEquals(new Object[] {84, 5}, receive());
    idle(2);
    assertArrayEquals(new Object[] {84, 5}, receive());
    CanvasActivity.stop_check_task();
    idle(4);
    start("", 0);
    CanvasActivity.start_check_task(6);
    idle(4);
    // The marker comes first, so neither the stopped task nor the one started while a screen is
    // open sent anything.
    assertNothingSent();
  }

  @Test
  public void gameFlagsComeFromTheAttributeBits() {
    // 0x40 sets bit 6, enough for canPersistent. 0x80 sets bit 7, which makes both flags true.
    // 0x3f sets only the low six bits and makes neither true.
    CanvasActivity screen = start("", 0x40);
    assertTrue(screen.canPersistent());
    assertFalse(screen.offlineGame());
    screen.engine.gameattribute = 0x80;
    assertTrue(screen.canPersistent());
    assertTrue(screen.offlineGame());
    screen.engine.gameattribute = 0x3f;
    assertFalse(screen.canPersistent());
    assertFalse(screen.offlineGame());
  }

  @Test
  public void finishCleansUpAndTheLobbyHearsOfTheClose() {
    // The controller made last becomes the bridge's lobby; its activity can be null here because
    // only the web view is used.
    WebView lobby = new WebView(Robolectric.setupActivity(android.app.Activity.class));
    new WebViewController(null, lobby);
    CanvasActivity screen = start("engine.setTimer(function() {}, 100);"
        + "engine.getContext().addMenu(new Packages.com.jalvedex.game.PPYMenu('Help', null, null));", 0);
    controller.pause().stop();
    screen.finish();
    assertNull(CanvasActivity.instance);
    // After finish, Papaya's engine is cleared, timers and menus are emptied, and the scope is
    // gone, so get returns null.
    assertNull(Papaya.papaya.engine);
    assertTrue(screen.engine.timers.isEmpty());
    assertTrue(screen.menuVector.isEmpty());
    assertNull(get(screen, "ticks"));
    controller.destroy();
    // Destroy reaches the lobby through WebGameBridge as the last JavaScript the WebView
    // evaluated.
    assertEquals("onGameClosed()", shadowOf(lobby).getLastEvaluatedJavascript());
  }

  private static Vector<Object> friend(int uid, String name, int latitude, int longitude) {
    // The record holds uid, name bytes, latitude and longitude, in the microdegrees GeoPoint uses.
    return new Vector<Object>(Arrays.asList(uid, name.getBytes(), latitude, longitude));
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void mapShowsFriendsAndTheirTaps() throws Exception {
    byte[] avatar = Files.readAllBytes(Paths.get("src/main/res/drawable/ppy_avatar_default.png"));
    HttpServer web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    // The server returns the same PNG for every avatar request.
    web.createContext("/a/getavatarhead", exchange -> {
      exchange.sendResponseHeaders(200, avatar.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(avatar);
      }
    });
    web.start();
    try {
      PapayaConfig.WEB_SERVER_URL = "http://127.0.0.1:" + web.getAddress().getPort() + "/";
      // Ann's avatar is cached ahead of time, so her marker loads from disk while Bob's goes over
      // HTTP.
      String cached = WebUtils.createURL("/a/getavatarhead?uid=1").toString();
      Files.write(CacheManager.getWebCache().cachedFile(cached, false).toPath(), avatar);
      CanvasActivity screen = start("var map = engine.getLBSManager().getMap(), clicked = 0;\n"
          + "function onFriendClick(uid) { clicked = uid; }", 0);
      GameLBSManager lbs = screen.engine.getLBSManager();
      MapView map = lbs.getMap();

      Location fix = new Location(LocationManager.GPS_PROVIDER);
      fix.setLatitude(1.5);
      fix.setLongitude(2.5);
      shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
      idle(0);
      // The fix at 1.5 and 2.5 degrees becomes GeoPoint 1500000, 2500000, and the map centres
      // there.
      assertEquals(new GeoPoint(1500000, 2500000), map.getController().getCenter());

      lbs.showFriendsAvatar(new Vector<Object>(Arrays.asList(
          friend(1, "Ann", 1000000, 2000000), friend(2, "Bob", 3000000, 4000000))));
      ItemizedOverlay<?> friends = (ItemizedOverlay<?>) map.getOverlays().get(1);
      assertEquals(4, friends.size());
      Object defaultAvatar = friends.getItem(1).getMarker(0);
      // Ann's cached avatar is used at once, so her marker already differs from the default one on
      // item 1.
      assertNotSame(defaultAvatar, friends.getItem(0).getMarker(0));
      // This polls up to 50 times at 100 ms, about 5 s, until Bob's downloaded avatar is posted to
      // the main thread.
      for (int i = 0; i < 50 && friends.getItem(1).getMarker(0) == defaultAvatar; i++) {
        Thread.sleep(100);
        idle(0);
      }
      assertNotSame(defaultAvatar, friends.getItem(1).getMarker(0));
      assertNotNull(friends.getItem(3).getMarker(0));

      // A tap on Bob's point opens a dialog with his name and passes uid 2 to onFriendClick.
      assertTrue(friends.onTap(new GeoPoint(3000000, 4000000), map));
      AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
      assertEquals("Bob", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
      assertEquals("2", get(screen, "clicked"));

      // Ann's cached file is no image; Cy's download ends after a new call.
      Files.write(CacheManager.getWebCache().cachedFile(cached, false).toPath(), new byte[1]);
      lbs.showFriendsAvatar(new Vector<Object>(Arrays.asList(friend(1, "Ann", 1, 2), friend(3, "Cy", 3, 4))));
      // This second call comes right away, before Cy's download ends.
      lbs.showFriendsAvatar(new Vector<Object>());
      Thread.sleep(1000);
      // The pause lets the late download finish and post; the test passes if nothing throws.
      idle(0);

      Bitmap text = lbs.text2bitmap("Ann", 20);
      // A label that differs from a blank bitmap of the same size shows that text was drawn.
      assertFalse(text.sameAs(Bitmap.createBitmap(text.getWidth(), text.getHeight(), text.getConfig())));
    } finally {
      web.stop(0);
    }
  }
}
