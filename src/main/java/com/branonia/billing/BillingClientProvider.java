package com.branonia.billing;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PurchasesUpdatedListener;

public class BillingClientProvider {
    private static BillingClient cachedClient;

    public static BillingClient getClient(Context context, PurchasesUpdatedListener purchasesUpdatedListener) {
        if (cachedClient == null) {
            cachedClient = buildClient(context, purchasesUpdatedListener);
        }
        return cachedClient;
    }

    private static BillingClient buildClient(Context context, PurchasesUpdatedListener purchasesUpdatedListener) {
        BillingClient client = BillingClient.newBuilder(context)
                .a()
                .setListener(purchasesUpdatedListener)
                .b();
        return client;
    }
}
