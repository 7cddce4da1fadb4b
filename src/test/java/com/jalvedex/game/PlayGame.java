package com.jalvedex.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvedex.base.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * The host's part, for README's start command: opens the game screen on the script file named by
 * -Dscript, runs it a while and prints what the screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayGame {
  /** The intent the host starts the game screen with. */
  static Intent intent(String script, int attribute) {
    // The script goes as UTF-8 bytes; myid 1 names the first of the two fixed players.
    return new Intent(RuntimeEnvironment.getApplication(), CanvasActivity.class)
        .putExtra("script", script.getBytes(StandardCharsets.UTF_8))
        .putExtra("attribute", attribute)
        .putExtra("playernames", new String[] {"Player", "Bob"})
        .putExtra("playerids", new String[] {"1", "2"})
        .putExtra("roomid", 3)
        .putExtra("myid", 1)
        .putExtra("gameid", 12)
        .putExtra("orientation", 1);
  }

  @Test
  public void play() throws Exception {
    // Matches the first entry of playernames and playerids, and myid, in intent.
    Session.SELF_CARD.set(1, "Player");
    // A run without -Dscript fails here, since Paths.get throws NullPointerException on null.
    String script = new String(Files.readAllBytes(Paths.get(System.getProperty("script"))), StandardCharsets.UTF_8);
    CanvasActivity screen = Robolectric.buildActivity(CanvasActivity.class, intent(script, 0)).setup().get();
    // Runs the main looper's tasks due within 10 simulated seconds; without it, work posted there
    // never runs.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    print(screen.engine, "");
    screen.finish();
    // Lets the messages still queued reach the game server.
    Thread.sleep(1000);
  }

  /**
   * Prints view and then its children, depth first, each level two spaces deeper; a TextView adds
   * its text in quotes.
   */
  private static void print(View view, String indent) {
    String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
    System.out.println(indent + view.getClass().getName() + text);
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i), indent + "  ");
      }
    }
  }
}
