/*
 * Connects to Play Billing for one in-app product and turns billing results into app state and
 * listener callbacks. The constructor calls connect, which gets a client from
 * BillingClientProvider and starts the connection. When setup finishes, it queries the product
 * details that launchPurchaseFlow needs and, if setup succeeded, re-reads the purchases already
 * owned. Both that restore path and live purchase updates go through handlePurchases, which stores
 * the pro-version flag for the premium product and consumes any other product.
 */
package com.branonia.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.branonia.util.AppUtils;
import com.branonia.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class PurchaseManager {

    /**
     * onPurchased fires only for live purchase updates, never for purchases restored at connection
     * time, and onCancelled fires only when the user cancels.
     */
    public interface PurchaseListener {
        void onPurchased();
        void onCancelled();
    }

    private Context context;
    private final String logTag = "MyPurchaseManagerNew---";
    private PurchaseListener purchaseListener;
    private BillingClient billingClient;
    /**
     * querySkuDetails fills this on an OK response. It stays null until then, so a purchase
     * launched earlier only logs.
     */
    private List<SkuDetails> skuDetails;
    private ConsumeResponseListener acknowledgeListener;

    public PurchaseManager(Context context, PurchaseListener purchaseListener) {
        this.context = context;
        this.purchaseListener = purchaseListener;
        connect();
    }

    // The premium product unlocks the pro version; any other purchase is consumed.
    private void handlePurchases(List<Purchase> purchases, boolean acknowledged) {
        // acknowledged is true for purchases from onPurchasesUpdated and false for those re-read
        // in onBillingSetupFinished, and only the first kind notifies the listener. Only the first
        // product id of each purchase is checked.
        for(Purchase purchase: purchases) {
            String productId = purchase.getSkus().get(0);

            if (productId.equals("super_assistive_touch_upgrade_premium")) {
                AppUtils.featureEnabled = false;
                // Restored purchases set this stored flag silently, so the pro state is rebuilt on
                // every connection without raising a callback.
                PreferenceHelper.putBoolean(AppUtils.getPreferences(context), "key_assistive_touch_pro_version", true);
                if (acknowledged) {
                    purchaseListener.onPurchased();
                }
            } else {
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                // Consuming lets the same product be bought again. The result arrives later at
                // acknowledgeListener.
                billingClient.consumeAsync(consumeParams, acknowledgeListener);
            }
        }
    }

    /**
     * Calling connect again replaces both listeners and, through BillingClientProvider, closes the
     * previous client before starting a new connection.
     */
    public void connect() {
        acknowledgeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                billingResult.getResponseCode();
            }
        };

        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                Log.d(logTag, "onPurchasesUpdated: billingResult.getResponseCode() : " + billingResult.getResponseCode());
                // OK with a null list is ignored, and response codes other than OK and
                // USER_CANCELED raise no callback.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                    handlePurchases(list, true);
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    Log.d(logTag, "onPurchasesUpdated: USER_CANCELED");
                    purchaseListener.onCancelled();
                }
            }
        };

        billingClient = BillingClientProvider.getClient(context, purchasesUpdatedListener);

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                Log.d(logTag, "onBillingSetupFinished: " + billingResult.getResponseCode());
                // Details are requested before the OK check, but querySkuDetails does nothing
                // unless the client reports ready.
                querySkuDetails();

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Re-reads in-app purchases already owned. Passing false stores the flag but
                    // raises no onPurchased.
                    List<Purchase> purchases =
                            billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
                    handlePurchases(purchases, false);
                } else {
                    Log.d(logTag, "onBillingSetupFinished: " + billingResult.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Nothing reconnects here; calling connect again is the only way to restore the
                // link.
                Log.d(logTag, "onBillingServiceDisconnected");
            }
        });
    }

    /**
     * Asks for details of the single premium product. The answer arrives on the listener and
     * overwrites skuDetails.
     */
    public void querySkuDetails() {

        Log.d(logTag, "initSkuList: initSkuList -----------------------");

        if (billingClient.isReady()) {
            List<String> skuList = new ArrayList<>();
            skuList.add("super_assistive_touch_upgrade_premium");

            SkuDetailsParams params = SkuDetailsParams
                    .newBuilder()
                    .setSkusList(skuList)
                    .setType(BillingClient.SkuType.INAPP)
                    .build();

            billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        skuDetails = list;
                        Log.d(logTag, "initSkuList: onSkuDetailsResponse list.size():  " + list.size());
                    } else {
                        Log.d(logTag, "initSkuList: onSkuDetailsResponse billingResult.getResponseCode() not OK : " + billingResult.getResponseCode());
                    }
                }
            });
        }
    }

    /**
     * Uses the first queried product. The context is cast to Activity, so this needs a
     * PurchaseManager built with an Activity.
     */
    public void launchPurchaseFlow() {

        SkuDetails skuDetail = null;
        if (skuDetails != null && skuDetails.size() >= 1) {
            skuDetail = skuDetails.get(0);
        }

        if (skuDetail != null) {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetail)
                    .build();

            // This result only says whether the flow could start; the purchase outcome arrives
            // later through onPurchasesUpdated.
            BillingResult responseCode = billingClient.launchBillingFlow((Activity) context, billingFlowParams);


            switch (responseCode.getResponseCode()) {
                case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                    break;
                case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                    break;
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    break;
            }
        } else {
            Log.d(logTag, "doRemoveAds Can't get skuDetails");
        }
    }
}
