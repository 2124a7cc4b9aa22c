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

import com.bumptech.glide.load.resource.gif.GifDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PaywallTest {
    private static final String PACKAGE = "textr.tures.add";


    private static View button(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text),
                View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static boolean onPaywall(Activity activity) {
        return activity.findViewById(R.id.sec) != null && activity.findViewById(R.id.seekbar_main) == null;
    }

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
        for (int i = 0; i < 100 && gif.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(gif.getDrawable() instanceof GifDrawable);
        link(activity.findViewById(R.id.sec), activity.getString(R.string.url));
    }
}
