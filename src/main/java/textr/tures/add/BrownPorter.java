/*
 * Drives the subscription paywall on top of the Play Billing client kept in senoselo's static
 * field. initialize builds that client with a PurchaseListener, and start connects it with a
 * StateListener, which decides between the app and the paywall. setUpPaywall runs once the paywall
 * layout is showing; it fills the screen and then asks for the subscription's details. Those
 * details arrive in onSkuDetailsResponse, which stores them and rewrites the texts with the price,
 * and launchIfOk reads them when the buy button is pressed. initialize must therefore run before
 * any other call.
 */
package textr.tures.add;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.bumptech.glide.Glide;

import java.util.Arrays;
import java.util.List;

public class BrownPorter implements SkuDetailsResponseListener {
   Context context;
    senoselo mainActivity;
    /**
     * Stays null until onSkuDetailsResponse gets a successful, non-empty reply, and launchIfOk
     * depends on that.
     */
    SkuDetails skuDetails;

    public void initialize(Context context, senoselo mainActivity){
        this.context = context;
        this.mainActivity = mainActivity;

        // At this point senoselo.billingClient is still the previous client or null, which is why
        // the listener's field is overwritten once the new client is built.
        PurchaseListener purchaseListener = new PurchaseListener(context,senoselo.billingClient,mainActivity);
        senoselo.billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases().setListener(purchaseListener).build();
        // The listener needs the client that was just built to acknowledge purchases
        purchaseListener.billingClient = senoselo.billingClient;
    }

    public void start(){
            // The connection is asynchronous: StateListener later calls either senoselo.start or
            // showPaywall, and a lost connection leads to neither.
            senoselo.billingClient.startConnection(new StateListener(senoselo.billingClient,context,mainActivity));
    }

    public void handleSku(){

                // Only this one subscription id is requested, and the reply goes to
                // onSkuDetailsResponse on this object.
                senoselo.billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.SUBS).
                        setSkusList(Arrays.asList("common_better_both")).build(),this);

    }

    public void setUpPaywall(senoselo mainActivity){
        VideoView videoView;
            videoView = mainActivity.findViewById(R.id.v);
        // Plays the raw resource through an android.resource URI built from the package name and
        // the resource id.
        videoView.setVideoURI(Uri.parse("android.resource://" + mainActivity.getPackageName() + "/"+R.raw.ph   ));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                videoView.start();
            }
        });
        // Restarting on completion makes the video loop without end.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                videoView.start();
            }
        });


        ImageView imageGif = mainActivity.findViewById(R.id.fif);
        Glide.with(mainActivity).load(R.drawable.fof).into(imageGif);


        TextView text = mainActivity.findViewById(R.id.sec);
        // Only the part of the existing text that matches the R.string.url string becomes
        // clickable, so the text must contain that string; otherwise indexOf returns -1 and the
        // span bounds are invalid.
        Spannable spannableString = new SpannableString(text.getText().toString());
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                mainActivity.startActivity(
                        new Intent(Intent.ACTION_VIEW,
                                Uri.parse( mainActivity.getString(R.string.url) ) ) );
            }
        };
        // Example: if the url string has 8 characters and first appears at index 20, the span
        // covers 20 to 28.
        spannableString.setSpan( clickableSpan,
                text.getText().toString().indexOf( mainActivity.getString(R.string.url) ),
                text.getText().toString().indexOf( mainActivity.getString(R.string.url) ) + mainActivity.getString(R.string.url).length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE );
        // Without LinkMovementMethod, taps on the TextView would not reach the ClickableSpan.
        text.setMovementMethod(new LinkMovementMethod());
        text.setText(spannableString);


        // The price request goes out only after the layout is filled, so the reply finds the views
        // it rewrites already in place.
        handleSku();



    }


    public void launchIfOk(){
        // An early tap, before the details reply has succeeded, shows the R.string.aaawfa toast
        // instead of the purchase screen.
        if (skuDetails != null) {
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            senoselo.billingClient.launchBillingFlow(mainActivity,flowParams);
        } else {
            Toast.makeText(context,
                    context.getString(R.string.aaawfa),
                    Toast.LENGTH_SHORT).show();
        }

    }

    public SkuDetails getSkuDetails(){
        return skuDetails;
    }




    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, @Nullable List<SkuDetails> list) {
        // An error, a null list or an empty list leaves skuDetails and the texts unchanged; only
        // the first entry is used, because a single id is requested.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && !list.isEmpty()){
            skuDetails = list.get(0);
            TextView head = mainActivity.findViewById(R.id.firs);
            TextView text = mainActivity.findViewById(R.id.sec);
            // Example: with the price "2.99" the header reads the s1 text, a space, 2.99, a space
            // and then the s2 text.
            head.setText(mainActivity.getString(R.string.s1) + " " +skuDetails.getPrice()+ " " + mainActivity.getString(R.string.s2));
            text.setText(mainActivity.getString(R.string.sec1) + " " + skuDetails.getPrice() + " " + mainActivity.getString(R.string.sec2)
                    + " " + skuDetails.getPrice() + " " + mainActivity.getString(R.string.sec3));
            // setText above dropped the earlier span, so the link is rebuilt over the new text,
            // which must still contain the url string.
            Spannable spannableString = new SpannableString(text.getText().toString());
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    mainActivity.startActivity(
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse( mainActivity.getString(R.string.url) ) ) );
                }
            };
            spannableString.setSpan( clickableSpan,
                    text.getText().toString().indexOf( mainActivity.getString(R.string.url) ),
                    text.getText().toString().indexOf( mainActivity.getString(R.string.url) ) + mainActivity.getString(R.string.url).length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE );
            text.setMovementMethod(new LinkMovementMethod());
            text.setText(spannableString);
        }

    }
}
