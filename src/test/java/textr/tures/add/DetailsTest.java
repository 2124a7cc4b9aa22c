/*
 * Tests the details screen, sort, reached as a subscriber reaches it: open the catalogue, tap Home
 * row 5's image, and build sort from the intent that the click started. The tests cover the texts
 * and image shown, the storage permission request with code 55, and the two-second download that
 * copies the pack from the assets into external files. They also cover the install button, which
 * hands the pack through a content URI to the game or, when the game is absent, opens its store
 * page. Because openDetails holds a purchase in TestStore, resetStore clears it after each test.
 */
package textr.tures.add;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.TestStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import textr.tures.add.database.Dbhelp;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {
    /**
     * assertArrayEquals compares in order, so the screen must request write before read, exactly
     * as listed here.
     */
    private static final String[] STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Package name of the game that takes the pack. The install test expects its store page and
     * then installs a package under this name.
     */
    private static final String GAME = "com.mojang.minecraftpe";

    @After
    public void resetStore() {
        TestStore.clear();
    }

    /** Opens the details of Home's row 5 (Harbour Town) as a subscriber taps its image. */
    private static sort openDetails(String svet) throws Exception {
        vinograd main = Launcher.openCatalogue();
        // A non-null svet overwrites row 5's image name before the click, so the extras carry that
        // name; null keeps the value from the asset.
        if (svet != null) {
            ContentValues cv = new ContentValues();
            cv.put("svet", svet);
            new Dbhelp(main).getWritableDatabase().update("games", cv, "position = 5", null);
        }
        Launcher.row(main.findViewById(R.id.recycler_list_all_recycler_view_all), 5).itemView
                .findViewById(R.id.current_game_logo).performClick();
        // setup runs create, start and resume, so the permission request and the button wiring
        // that the tests check have already happened.
        return Robolectric.buildActivity(sort.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static String text(sort details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    @Test
    public void showsPackAndGoesBack() throws Exception {
        sort details = openDetails(null);
        assertEquals("Harbour Town", text(details, R.id.text_name));
        assertEquals("Docks, shops and a busy market.", text(details, R.id.text_description));
        assertNotNull(((ImageView) details.findViewById(R.id.large_image)).getDrawable());
        assertEquals(Color.WHITE, details.getWindow().getStatusBarColor());
        // The back image finishes the activity.
        details.findViewById(R.id.back_image).performClick();
        assertTrue(details.isFinishing());

        details = openDetails("missing.png");
        assertEquals("Harbour Town", text(details, R.id.text_name));
        // With svet naming no bundled image, the texts still show and the large image is left
        // without a drawable.
        assertNull(((ImageView) details.findViewById(R.id.large_image)).getDrawable());
    }

    @Test
    public void asksForStorageAndGrantArmsDownload() throws Exception {
        sort details = openDetails(null);
        // With nothing granted yet, the screen asks for both storage permissions once it is
        // created, and the download button has no click listener until they are granted.
        ShadowActivity.PermissionsRequest request = shadowOf(details).getLastRequestedPermission();
        assertEquals(55, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);
        assertFalse(details.findViewById(R.id.download_button).hasOnClickListeners());

        // Granting on the application and then delivering code 55 with both results granted
        // creates external_files under getFilesDir and sets the button's listener.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        details.onRequestPermissionsResult(55, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(new File(details.getFilesDir(), "external_files").isDirectory());
        assertTrue(details.findViewById(R.id.download_button).hasOnClickListeners());
    }

    @Test
    public void refusalLeavesButtonIdleAndEarlierGrantArmsIt() throws Exception {
        sort details = openDetails(null);
        // With both permissions denied, the button stays without a listener.
        details.onRequestPermissionsResult(55, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertFalse(details.findViewById(R.id.download_button).hasOnClickListeners());

        // When the permissions are already granted, a new details screen requests nothing and sets
        // up the button at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        details = openDetails(null);
        assertNull(shadowOf(details).getLastRequestedPermission());
        assertTrue(details.findViewById(R.id.download_button).hasOnClickListeners());
    }

    @Test
    public void downloadCopiesPackAfterTwoSeconds() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        sort details = openDetails(null);
        details.findViewById(R.id.download_button).performClick();
        // A click shows title_downloading at once, and the copy does not exist yet. After two
        // seconds of looper time the label reads title_install, and the file in
        // getExternalFilesDir(null), named by the row's filename, matches the asset under perec
        // byte for byte.
        assertEquals(details.getString(R.string.title_downloading), text(details, R.id.text_download));
        File copy = new File(details.getExternalFilesDir(null), "harbour_town.pack");
        assertFalse(copy.exists());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(details.getString(R.string.title_install), text(details, R.id.text_download));
        assertArrayEquals(details.getAssets().open("perec/harbour_town.pack").readAllBytes(),
                Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void installHandsPackToGameOrItsStorePage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        sort details = openDetails(null);
        details.findViewById(R.id.download_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The second click, made once the label reads install, hands over the pack. With the game
        // not installed, it opens the store page for the game's id.
        details.findViewById(R.id.download_button).performClick();
        Intent store = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + GAME, store.getDataString());

        PackageInfo game = new PackageInfo();
        game.packageName = GAME;
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = GAME;
        // Once the game is in the package manager, the click sends a VIEW intent for the pack
        // through the app's fileprovider authority instead. The intent is typed
        // application/octet-stream and lets the receiver read the URI.
        shadowOf(details.getPackageManager()).installPackage(game);
        details.findViewById(R.id.download_button).performClick();
        Intent pack = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pack.getAction());
        assertEquals("content", pack.getData().getScheme());
        assertEquals("textr.tures.add.fileprovider", pack.getData().getAuthority());
        assertEquals("harbour_town.pack", pack.getData().getLastPathSegment());
        assertEquals("application/octet-stream", pack.getType());
        assertTrue((pack.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // checkActivities(true) makes startActivity throw when no activity resolves the intent,
        // and the screen must answer that with the title_notinstalled toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        details.findViewById(R.id.download_button).performClick();
        assertEquals(details.getString(R.string.title_notinstalled), ShadowToast.getTextOfLatestToast());
    }
}
