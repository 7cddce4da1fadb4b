/*
 * Builds a Zong mobile payment request from the phone's SIM state and from price points fetched
 * from Zong's lookup endpoint, then opens the Zong payment web screen. start shows a loading
 * indicator and runs initPaymentState on a new background thread. It then posts
 * runZongPaymentActivity through ViewUtils.runInHandlerThread. The static zong_request carries the
 * built request between these two steps, and runZongPaymentActivity returns without doing anything
 * while it is still null.
 */
package com.jalvedex.payment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.jalvedex.PPYActivityManager;
import com.jalvedex.Papaya;
import com.jalvedex.base.PapayaConfig;
import com.jalvedex.base.Session;
import com.jalvedex.utils.LogUtils;
import com.jalvedex.utils.ViewUtils;
import com.jalvedex.web.WebViewController;
import com.zong.android.engine.activities.ZongPaymentRequest;
import com.zong.android.engine.provider.PhoneState;
import com.zong.android.engine.provider.ZongPhoneManager;
import com.zong.android.engine.task.PricePointTask;
import com.zong.android.engine.web.ZongWebView;
import com.zong.android.engine.xml.pojo.lookup.ZongPricePoint;
import com.zong.android.engine.xml.pojo.lookup.ZongPricePointItem;

import java.net.URLDecoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ZongWrapper {

    /**
     * Lookup endpoint passed to PricePointTask when price points are fetched.
     */
    private static final String HTTP_ATOMIC_URL = "https://pay01.zong.com/zongpay/actions/default";

    private static Dialog dia;

    /**
     * initPaymentState reads this flag several times: when it is true, the operator and phone
     * number are set to null and every provider-limited item is kept.
     */
    private static boolean isSimulationMode() {
        return false; // Operator simulation mode
    }

    private static boolean isDebugMode(){
        return false; // log mode
    }

    /**
     * Shared between the background thread that fills it and the handler-thread launch that reads
     * it; each initPaymentState call replaces it.
     */
    public static ZongPaymentRequest zong_request;

    private static void initPaymentState(String lang, String country, String currency) {
        zong_request = null;
        PhoneState phone = ZongPhoneManager.getInstance().getPhoneState(Papaya.getApplicationContext());
        zong_request = new ZongPaymentRequest();
        zong_request.setDebugMode(isDebugMode());
        zong_request.setSimulationMode(isSimulationMode());
        zong_request.setTraceMode(false);
        zong_request.setAppName(PapayaConfig.APP_LABEL + "");
        zong_request.setCustomerKey("YOUR_CUSTOMER_KEY"); // Customer key assigned to you
        zong_request.setCountry(country);
        zong_request.setLang(lang);
        zong_request.setCurrency(currency);

        // The operator code from the SIM is what provider-limited price points are later matched
        // against.
        String mno = isSimulationMode()?null:phone.getSimOp();

        zong_request.setMno(mno);
        if(!isSimulationMode()) {
            // A failed phone number lookup is only logged, so the request is still built and the
            // price points still load.
            try{
                zong_request.setPhoneNumber(phone.getMsisdn(country));
            }catch(Exception ex){
                LogUtils.w(ex, "Failed to setPhoneNumber");
            }

        }else{
            zong_request.setPhoneNumber( null);
        }

        PricePointTask ppTask = PricePointTask.getInstance();
        ZongPricePoint pp = ppTask.getPricePoints(Papaya.getApplicationContext(), true, HTTP_ATOMIC_URL, "YOUR_CUSTOMER_KEY", country, currency);



        // A null lookup result leaves the request with no price points, but start still opens the
        // payment screen.
        if (null != pp) {

            String purchaseKeyPattern = "?purchaseKey=";
            List<Float> ppaysPricePoint = new ArrayList<Float>(Arrays.asList((float) 1, (float)1.99, (float)4.99, (float)9.99));


            // Items are walked from last to first, so price points are added in the reverse of the
            // lookup order.
            for (int i = pp.getItems().size() - 1; i >= 0; i--) {

                boolean supported = true;
                ZongPricePointItem item = pp.getItems().get(i);
                String ref = item.getItemRef();
                boolean processItem = true;
                // An item limited to certain providers is kept only if one of its provider keys
                // equals the request's operator. For example, keys {a, b} with operator b keep it,
                // while a null operator matches no key.
                supported = item.isSupportedAllProviders();
                if(!supported ){
                    processItem = false;
                    HashMap<String, String> operators = item.getProviders();
                    Set<String> keys = operators.keySet();
                    for(String key : keys){
                       if(key.equals(zong_request.getMno()) || isSimulationMode()) {
                         processItem = true;
                           break;
                       }
                    }


                }

                LogUtils.d("add item: %s, supported,%s  processItem = %s", ref, supported, processItem);

                if (!processItem)
                    continue;

                String url = item.getEntrypointUrl();
                // Get the part of the string after "?purchaseKey="
                int indexOfpurchaseKeyPattern = url.indexOf(purchaseKeyPattern);
                String trimmedKey = url.substring(indexOfpurchaseKeyPattern + purchaseKeyPattern.length());
                String purchaseKey = URLDecoder.decode(trimmedKey);
                // Get the part of the string before "?purchaseKey="
                url = url.substring(0, indexOfpurchaseKeyPattern);

                float price = (float) item.getExactPrice();
                // The item count is the out payment times 1000, truncated. An out payment of 1.5
                // gives 1500, labelled as the formatted price followed by "for 1500 papayas".
                Integer numItem =  (int) (1000 * item.getOutPayment());
                String itemRef = "" + numItem + " papayas";
                NumberFormat format = zong_request.getCurrencyFormatter();
                String label = format.format(price) + " for " +   numItem + " papayas";


                // Each kept item overwrites the request URL, so the request ends with the URL of
                // the last item processed, which is the earliest kept item in the lookup list.
                zong_request.setUrl(url);
                // Add individual price point items
                zong_request.addPricePoint(purchaseKey, price, numItem, itemRef, label);
            }
        }

    }


    public static void start(final Activity activity, final WebViewController controller, final String msg, final String lang, final String country, final String currency){

        // Without an activity or controller, nothing is started.
        if(activity == null  || controller == null)
            return;
        LogUtils.e("String country = %s", country);
        Thread t =
                new Thread(
                        new Runnable() {
                            public void run() {
                                if (controller != null) {
                                    try {
                                        controller.showLoading(msg);
                                        // If this throws, the catch hides the loading indicator
                                        // and the payment screen is not opened.
                                        initPaymentState(lang, country, currency);
                                        controller.hideLoading();
                                        // The screen launch is handed to
                                        // ViewUtils.runInHandlerThread instead of being started
                                        // from the worker thread.
                                        ViewUtils.runInHandlerThread(
                                                new Runnable() {
                                                    public void run() { ZongWrapper.runZongPaymentActivity(activity);
                                                    }
                                                });
                                    }  catch (Exception e) {
                                        controller.hideLoading();
                                        LogUtils.w("failed to get price list from Zong. ex:%s", e.toString());
                                    }

                                }
                            }
                        });
        t.start();

    }
    public static void runZongPaymentActivity(Activity activity) {
        try {
            if ((activity == null) || (zong_request == null)) return;
            // The transaction reference joins the user ID and the current milliseconds, for
            // example "42-" followed by the time.
            zong_request.setTransactionRef(Session.SELF_CARD.getUserID() + "-" + System.currentTimeMillis());
            Intent intent = new Intent(Papaya.getApplicationContext(), ZongWebView.class);
            intent.putExtra("com.zong.intent.Request", zong_request);
            // Request code 9 identifies this launch when the result returns to the activity. Any
            // failure here is logged and not rethrown.
            PPYActivityManager.startActivityForResult(activity, intent, 9);
        } catch (Exception e) {
            LogUtils.e(e, "Failed to start Zong Activity");
        }
    }

}
