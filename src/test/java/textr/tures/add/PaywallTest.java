/*
 * Tests what a launch without a subscription shows, and how a purchase moves the app on. With no
 * held purchase, the launcher activity stays on the paywall: a video, a GIF loaded by Glide, texts
 * built around the subscription price, a terms link, and policy and terms buttons. A purchased
 * subscription for this package leads instead to the splash screen, whether it is held before
 * launch or reported to the listener later. onPaywall tells the two screens apart by which views
 * exist.
 */
package textr.tures.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.TestStore;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PaywallTest {
    /**
     * The app's own package: held purchases count only under this name.
     */
    private static final String PACKAGE = "textr.tures.add";

    @After
    public void resetStore() {
        TestStore.clear();
    }

    /**
     * Picks the first view in the window whose text contains the resource string, ignoring case,
     * so buttons are found by their label; it throws IndexOutOfBoundsException when none matches.
     */
    private static View button(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text),
                View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Only the paywall has sec, and only the splash has seekbar_main.
     */
    private static boolean onPaywall(Activity activity) {
        return activity.findViewById(R.id.sec) != null && activity.findViewById(R.id.seekbar_main) == null;
    }

    /**
     * Locates the URL inside the spanned text and requires exactly one ClickableSpan over it,
     * starting and ending exactly at the URL's bounds. If the URL is absent, indexOf gives -1 and
     * these asserts fail.
     */
    private static ClickableSpan link(TextView text, String url) {
        Spanned spanned = (Spanned) text.getText();
        int start = spanned.toString().indexOf(url);
        ClickableSpan[] spans = spanned.getSpans(start, start + url.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        assertEquals(start, spanned.getSpanStart(spans[0]));
        assertEquals(start + url.length(), spanned.getSpanEnd(spans[0]));
        return spans[0];
    }

    @Test
    public void unpaidLaunchShowsPaywall() throws Exception {
        Activity activity = Launcher.launch();
        assertTrue(onPaywall(activity));
        VideoView video = activity.findViewById(R.id.v);
        assertEquals("android.resource://" + PACKAGE + "/" + R.raw.ph, shadowOf(video).getVideoURIString());
        ImageView gif = activity.findViewById(R.id.fif);
        // Glide decodes the GIF off the main thread, so this polls up to 100 times at 50 ms each,
        // idling the looper each time so the result is delivered.
        for (int i = 0; i < 100 && gif.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(gif.getDrawable() instanceof GifDrawable);
        link(activity.findViewById(R.id.sec), activity.getString(R.string.url));
    }

    @Test
    public void priceFromStoreFillsTitleAndText() throws Exception {
        Activity activity = Launcher.launch();
        TextView firs = activity.findViewById(R.id.firs);
        TextView sec = activity.findViewById(R.id.sec);
        // The price comes from products.properties through the sku details response. For example,
        // $2.99 sits once between s1 and s2 in firs and twice in sec.
        assertEquals(activity.getString(R.string.s1) + " $2.99 " + activity.getString(R.string.s2),
                firs.getText().toString());
        assertEquals(activity.getString(R.string.sec1) + " $2.99 " + activity.getString(R.string.sec2)
                + " $2.99 " + activity.getString(R.string.sec3), sec.getText().toString());
        link(sec, activity.getString(R.string.url));
    }

    @Test
    public void linkInTextOpensTermsPage() throws Exception {
        Activity activity = Launcher.launch();
        TextView sec = activity.findViewById(R.id.sec);
        link(sec, activity.getString(R.string.url)).onClick(sec);
        Intent intent = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(R.string.url), intent.getDataString());
    }

    @Test
    public void subscribeLaunchesFlowThatTakesNoPayment() throws Exception {
        Activity activity = Launcher.launch();
        // launchBillingFlow here posts BILLING_UNAVAILABLE with a null list. After idling, the
        // paywall must show no toast, start nothing and stay where it is.
        button(activity, R.string.subscribe).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
        assertTrue(onPaywall(activity));
        assertNull(nextStarted(activity));
    }

    @Test
    public void subscribeWithoutProductShowsToast() throws Exception {
        // Withdrawing common_better_both leaves the sku details response empty, so firs keeps
        // app_name and the subscribe click shows the aaawfa toast.
        TestStore.withdraw("common_better_both");
        Activity activity = Launcher.launch();
        assertEquals(activity.getString(R.string.app_name),
                ((TextView) activity.findViewById(R.id.firs)).getText().toString());
        button(activity, R.string.subscribe).performClick();
        assertEquals(activity.getString(R.string.aaawfa), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void policyAndTermsButtonsOpenTheirPages() throws Exception {
        Activity activity = Launcher.launch();
        activity.findViewById(R.id.police).performClick();
        Intent policy = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        // Trimming lets the resource URLs carry surrounding whitespace.
        assertEquals("https://docs.example/privacy-policy", policy.getDataString().trim());
        button(activity, R.string.terms).performClick();
        assertEquals("https://docs.example/terms-of-use", nextStarted(activity).getDataString().trim());
    }

    @Test
    public void subscribedLaunchGoesToSplash() throws Exception {
        // A purchased subscription for this package moves the launch to the splash, and the
        // catalogue thread is then waited for.
        TestStore.hold(PACKAGE, Purchase.PurchaseState.PURCHASED);
        Activity activity = Launcher.launch();
        assertNotNull(activity.findViewById(R.id.seekbar_main));
        Launcher.awaitCatalogue(activity);
    }

    @Test
    public void otherPackageOrPendingPurchaseKeepsPaywall() throws Exception {
        // Neither a purchase for another package nor a pending one for this package counts, so the
        // paywall stays.
        TestStore.hold("some.other.app", Purchase.PurchaseState.PURCHASED);
        TestStore.hold(PACKAGE, Purchase.PurchaseState.PENDING);
        assertTrue(onPaywall(Launcher.launch()));
    }

    @Test
    public void reportedPurchaseIsAcknowledgedAndOpensSplash() throws Exception {
        Activity activity = Launcher.launch();
        // report calls the app's listener directly on senoselo.billingClient. A pending purchase
        // leaves the paywall in place.
        TestStore.report(senoselo.billingClient, TestStore.hold(PACKAGE, Purchase.PurchaseState.PENDING));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(onPaywall(activity));

        // The purchased one has a different token, because hold builds the token from the state,
        // and it is held before it is reported. acknowledgePurchase therefore finds it and answers
        // OK, and the splash follows.
        TestStore.report(senoselo.billingClient, TestStore.hold(PACKAGE, Purchase.PurchaseState.PURCHASED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.findViewById(R.id.seekbar_main));
        Launcher.awaitCatalogue(activity);
    }
}
