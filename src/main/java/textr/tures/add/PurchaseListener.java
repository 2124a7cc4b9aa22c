/*
 * Receives purchase updates from the billing client and acknowledges each newly purchased item,
 * then moves the activity on to its splash through senoselo.start once an acknowledgment succeeds.
 * The billingClient field is filled after construction, because the client is built with this
 * listener already attached.
 */
package textr.tures.add;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;
import java.util.function.Consumer;

public class PurchaseListener implements PurchasesUpdatedListener {

    Context context;
    BillingClient billingClient;

    senoselo mainActivity;

    public PurchaseListener(Context context,
                            BillingClient billingClient,
                            senoselo mainActivity) {
        this.context = context;
        this.billingClient = billingClient;
        this.mainActivity = mainActivity;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list) {
        // Error codes, including a user cancellation, and a null list are ignored, and the current
        // screen stays as it is.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null){

            // List.forEach needs API level 24; below that, a plain loop does the same work, except
            // that it does not compare the package name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                list.forEach(new Consumer<Purchase>() {
                    @Override
                    public void accept(Purchase purchase) {
                        // Pending purchases have a different state and are skipped, so they are
                        // never acknowledged here.
                        if (purchase.getPackageName().equals(context.getPackageName())
                                && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                                // Acknowledgment is asynchronous: its result arrives in the
                                // listener below, and a failed acknowledgment leaves the user on
                                // the current screen.
                                billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken()).build(), new AcknowledgePurchaseResponseListener() {
                                    @Override
                                    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                                            // Runs once for each acknowledged purchase, so two
                                            // purchases in one update would call start twice.
                                            mainActivity.start();
                                        }
                                    }
                                });


                        }
                    }
                });
            } else {
                for (Purchase purchase : list){
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                        continue;
                    }

                    billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build(), new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                                mainActivity.start();
                            }
                        }
                    });


                }
            }


        }
    }
}
