/*
 * Keeps one Play Billing client alive at a time. Each request closes the client from the previous
 * request and builds a fresh one bound to the caller's purchase listener, so only the most recent
 * listener receives purchase updates.
 */
package com.branonia.billing;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PurchasesUpdatedListener;

public class BillingClientProvider {
    /**
     * This is the last client handed out. It is null until the first call, and endConnection
     * closes it when it is replaced.
     */
    private static BillingClient cachedClient;

    /**
     * Each caller gets a client reporting to its own listener (a relaunched MainActivity must get
     * its purchase results); the previous client is closed.
     */
    public static BillingClient getClient(Context context, PurchasesUpdatedListener purchasesUpdatedListener) {
        if (cachedClient != null) {
            cachedClient.endConnection();
        }
        cachedClient = buildClient(context, purchasesUpdatedListener);
        return cachedClient;
    }

    private static BillingClient buildClient(Context context, PurchasesUpdatedListener purchasesUpdatedListener) {
        BillingClient client = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(purchasesUpdatedListener)
                .build();
        return client;
    }
}
