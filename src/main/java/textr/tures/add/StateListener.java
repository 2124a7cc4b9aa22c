/*
 * Decides, once the billing connection is set up, whether the user already holds an active
 * subscription for this app. It queries subscription purchases, and each purchased one from this
 * package calls senoselo.start; if none is found, senoselo.showPaywall shows the paywall instead.
 */
package textr.tures.add;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

public class StateListener implements BillingClientStateListener {

    BillingClient billingClient;
    Context context;

    senoselo mainActivity;

    public StateListener(BillingClient billingClient,
                         Context context,
                         senoselo mainActivity){
        this.billingClient = billingClient;
        this.context = context;
        this.mainActivity = mainActivity;
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        // On any other setup result neither start nor showPaywall runs, so the activity shows no
        // layout of its own.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // A one-element array is used because the anonymous Consumer can only change an
            // effectively final local through an object it holds.
            boolean[] hasSubscription = {false};


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // On this branch a null purchases list makes requireNonNull throw
                // NullPointerException, whereas the older branch below simply skips it.
                Objects.requireNonNull(billingClient.queryPurchases(BillingClient.SkuType.SUBS).getPurchasesList())
                        .forEach(new Consumer<Purchase>() {
                            @Override
                            public void accept(Purchase purchase) {
                                if (purchase.getPackageName().equals(context.getPackageName())
                                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)  {

                                    // start is called for each matching purchase, so several
                                    // active ones call it more than once.
                                    mainActivity.start();
                                    hasSubscription[0] = true;
                                }
                            }

                        });



            } else {
                List<Purchase> list = billingClient.queryPurchases(BillingClient.SkuType.SUBS).getPurchasesList();
                if (list != null) {
                    for (Purchase purchase : list) {
                        if (purchase.getPackageName().equals(context.getPackageName())
                                && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                            mainActivity.start();
                            hasSubscription[0] = true;

                        }
                    }
                }
            }

            if (!hasSubscription[0]) {

                mainActivity.showPaywall();



            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {

    }
}
