package textr.tures.add;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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

    /** Waits for the catalogue thread that start() runs: its last step marks the first start done. */
    static void awaitCatalogue(Context context) throws InterruptedException {
        SharedPreferences preferences = context.getSharedPreferences("firststart", Context.MODE_PRIVATE);
        for (int i = 0; i < 200 && preferences.getBoolean("firststart", true); i++) {
            Thread.sleep(50);
        }
    }
}
