package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;

/**
 * Test code only: does the Play Store's part that the stand-in never does, holding a purchase and
 * reporting it to the app, as the store would once a user has paid, or taking a product off sale.
 */
public final class TestStore {
    private static final Properties withdrawn = new Properties();

    private TestStore() {
    }

    public static Purchase hold(String packageName, int purchaseState) {
        Purchase purchase = new Purchase(packageName, purchaseState, "token-" + packageName + purchaseState);
        BillingClient.held.computeIfAbsent(BillingClient.SkuType.SUBS, k -> new ArrayList<>()).add(purchase);
        return purchase;
    }

    public static void report(BillingClient client, Purchase purchase) {
        client.listener.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK),
                Collections.singletonList(purchase));
    }

    public static void withdraw(String sku) {
        withdrawn.put(sku, BillingClient.products.remove(sku));
    }

    /** Back to the store as it ships: no purchases, every product on sale. */
    public static void clear() {
        BillingClient.held.clear();
        BillingClient.products.putAll(withdrawn);
        withdrawn.clear();
    }
}
