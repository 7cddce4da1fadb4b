/*
 * Runs ZongWrapper.start against the Zong stubs under Robolectric, with a faked SIM operator, a
 * signed-in user and a fixed price point list served by the PricePointTask singleton. A start
 * without an activity or a controller must launch nothing. A start with both must launch the
 * payment screen with only the price points the SIM's operator can bill, and hide the loading
 * dialog.
 */
package com.jalvedex.payment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.jalvedex.Papaya;
import com.jalvedex.base.Session;
import com.jalvedex.web.WebViewController;
import com.zong.android.engine.activities.ZongPaymentRequest;
import com.zong.android.engine.task.PricePointTask;
import com.zong.android.engine.web.ZongWebView;
import com.zong.android.engine.xml.pojo.lookup.ZongPricePoint;
import com.zong.android.engine.xml.pojo.lookup.ZongPricePointItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ZongWrapperTest {
  /**
   * Providers are copied into a HashMap because the item's constructor takes that type, and Map.of
   * gives an immutable map of another class.
   */
  private static ZongPricePointItem item(String ref, double price, double out, Map<String, String> providers) {
    return new ZongPricePointItem(ref, "https://pay.example/buy?purchaseKey=key%20" + ref, price, out,
        new HashMap<String, String>(providers));
  }

  @Test
  public void paymentScreenOffersThePricePointsOfTheSimOperator() throws Exception {
    // Operator 31026 matches the provider key of "sim" only, so "other" (20801) must be dropped,
    // while "all", which lists no providers, stays.
    shadowOf((TelephonyManager) Papaya.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE))
        .setSimOperator("31026");
    Session.SELF_CARD.set(42, "Ann");
    ZongPricePoint pricePoints = new ZongPricePoint();
    pricePoints.getItems().addAll(Arrays.asList(item("all", 0.99, 0.5, Map.of()),
        item("sim", 4.99, 2.5, Map.of("31026", "T")), item("other", 9.99, 5, Map.of("20801", "O"))));
    // The stub returns this same object for any lookup, so the item added further down is seen by
    // the second start.
    PricePointTask.getInstance().setPricePoints(pricePoints);
    Activity activity = Robolectric.setupActivity(Activity.class);
    WebViewController controller = new WebViewController(activity, new WebView(activity));
    ShadowActivity shadow = shadowOf(activity);

    ZongWrapper.start(null, controller, "Loading", "en", "US", "USD");
    ZongWrapper.start(activity, null, "Loading", "en", "US", "USD");
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(shadow.getNextStartedActivity());

    ZongWrapper.start(activity, controller, "Loading", "en", "US", "USD");
    ShadowActivity.IntentForResult started = null;
    // Polls every 100 ms up to 50 times, about 5 seconds, idling the main looper each time; if
    // nothing starts, started stays null and the asserts below throw.
    for (int i = 0; i < 50 && started == null; i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
      started = shadow.getNextStartedActivityForResult();
    }
    ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
    assertEquals("Loading", shadowOf(loading).getMessage());
    assertFalse(loading.isShowing());
    assertEquals(9, started.requestCode);
    assertEquals(ZongWebView.class.getName(), started.intent.getComponent().getClassName());
    ZongPaymentRequest request = (ZongPaymentRequest) started.intent.getSerializableExtra("com.zong.intent.Request");
    assertEquals(2, request.getPricePoints().size());
    // The expected quantities are 1000 times each item's out payment: 2.5 gives 2500 papayas and
    // 0.5 gives 500.
    assertEquals("$4.99 for 2500 papayas", request.getPricePoints().get(0).label());
    assertEquals("$0.99 for 500 papayas", request.getPricePoints().get(1).label());
    // The reference begins with the user id 42 set on SELF_CARD, then a dash and digits.
    assertTrue(request.getTransactionRef().matches("42-\\d+"));

    // A URL without "?purchaseKey=" fails the start, which still hides the loading.
    pricePoints.getItems().add(new ZongPricePointItem("bad", "https://pay.example/buy", 1, 1, new HashMap<String, String>()));
    ZongWrapper.start(activity, controller, "Loading", "en", "US", "USD");
    // A fixed one-second wait replaces the polling, since a failed start launches nothing to poll
    // for.
    Thread.sleep(1000);
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
  }
}
