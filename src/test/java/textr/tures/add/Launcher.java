package textr.tures.add;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.TestStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Starts the app as its user does: the activity that the manifest names as launcher. */
final class Launcher {
    private Launcher() {
    }

    static Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(app, info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A subscriber's launch, through the splash, to the main screen. */
    static vinograd openCatalogue() throws Exception {
        TestStore.hold(RuntimeEnvironment.getApplication().getPackageName(), Purchase.PurchaseState.PURCHASED);
        Activity splash = launch();
        awaitCatalogue(splash);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return Robolectric.buildActivity(vinograd.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    /** A list's row, with the list laid out tall enough to hold every row. */
    static RecyclerView.ViewHolder row(RecyclerView list, int index) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(index);
    }

    /** Waits for the catalogue thread that start() runs: its last step marks the first start done. */
    static void awaitCatalogue(Context context) throws InterruptedException {
        SharedPreferences preferences = context.getSharedPreferences("firststart", Context.MODE_PRIVATE);
        for (int i = 0; i < 200 && preferences.getBoolean("firststart", true); i++) {
            Thread.sleep(50);
        }
    }
}
