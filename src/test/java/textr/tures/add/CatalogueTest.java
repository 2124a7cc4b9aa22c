/*
 * Drives the app from its launcher activity through the splash screen to the two-page main screen.
 * It then checks the "games" table against the pack list in the pokem.json asset, and the Home and
 * Favourites lists against that table. Each catalogue test gets past the paywall because Launcher
 * holds a purchased subscription in TestStore, and resetStore empties that store afterwards. The
 * helpers read a row's favourite flag straight from the database, move the pager to a page and
 * read its list, and tap or read a row's heart, so tests can compare the screen with the table.
 */
package textr.tures.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.TestStore;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import textr.tures.add.database.Dbhelp;
import textr.tures.add.ui.home.FavoritesFragment;
import textr.tures.add.ui.home.HomeFragment;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    /**
     * These are indexes into both the ViewPager and the fragment manager's fragment list, so the
     * tests rely on the two orders matching, with Home first.
     */
    private static final int HOME = 0;
    private static final int FAVOURITES = 1;

    /**
     * TestStore keeps its purchases and withdrawn products in static fields, so without this reset
     * a purchase held by one test would still be held in the next.
     */
    @After
    public void resetStore() {
        TestStore.clear();
    }

    private static SQLiteDatabase db(Activity activity) {
        return new Dbhelp(activity).getWritableDatabase();
    }

    /**
     * Returns isFavorite for the row at that position. moveToFirst is not checked, so a position
     * with no row throws inside getInt rather than giving a default.
     */
    private static int favourite(Activity activity, int position) {
        try (Cursor c = db(activity).rawQuery("SELECT isFavorite FROM games WHERE position = ?",
                new String[]{String.valueOf(position)})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /**
     * Reads the whole asset as UTF-8 and returns its "moka_list" array; the tests compare array
     * index i with the table row whose position is i.
     */
    private static JSONArray packs(Activity activity) throws Exception {
        return new JSONObject(new String(activity.getAssets().open("pokem.json").readAllBytes(),
                StandardCharsets.UTF_8)).getJSONArray("moka_list");
    }

    /**
     * Setting the page and then idling the main looper lets the pager create and attach that
     * page's fragment before its view is read. The fragment list index is taken to equal the page
     * number.
     */
    private static RecyclerView list(vinograd activity, int page) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(page);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().getFragments().get(page).requireView()
                .findViewById(R.id.recycler_list_all_recycler_view_all);
    }

    /**
     * Idling after the click runs the posted work, such as list reloads, before the caller asserts
     * on the table or the lists.
     */
    private static void tapHeart(RecyclerView list, int index) {
        Launcher.row(list, index).itemView.findViewById(R.id.add_to_favorites).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Tells which drawable the heart shows by the resource id Robolectric recorded when it was
     * loaded. Callers compare that id with add_to_fav_active or add_to_fav_notactive.
     */
    private static int heart(RecyclerView list, int index) {
        ImageView heart = Launcher.row(list, index).itemView.findViewById(R.id.add_to_favorites);
        return shadowOf(heart.getDrawable()).getCreatedFromResId();
    }

    private static String name(RecyclerView list, int index) {
        return ((TextView) Launcher.row(list, index).itemView.findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void splashRunsToFullInThreeSecondsThenOpensMainScreen() throws Exception {
        // With the choreographer paused, frame callbacks run only as the loop below advances the
        // looper clock, so the bar's progress moves step by step.
        ShadowChoreographer.setPaused(true);
        // A purchased subscription sends the launch to the splash screen instead of the paywall.
        TestStore.hold("textr.tures.add", Purchase.PurchaseState.PURCHASED);
        Activity activity = Launcher.launch();
        SeekBar bar = activity.findViewById(R.id.seekbar_main);
        assertEquals(0, bar.getProgress());
        int tenths = 0;
        // Advances the clock 100 ms at a time until the splash starts another activity, stopping
        // after 100 steps (10 seconds), and checks that progress never falls. A three-second
        // splash ends with tenths between 30 and 32, which leaves room for a tick or two of
        // posting delay.
        for (int last = 0; shadowOf(activity).peekNextStartedActivity() == null && tenths < 100; tenths++) {
            assertTrue(bar.getProgress() >= last);
            last = bar.getProgress();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(tenths >= 30 && tenths <= 32);
        assertEquals(100, bar.getProgress());
        assertEquals(vinograd.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Waits for the catalogue thread so that its database writes finish within this test.
        Launcher.awaitCatalogue(activity);
    }

    @Test
    public void firstStartFillsTableAndLaterStartUpdatesTexts() throws Exception {
        vinograd activity = Launcher.openCatalogue();
        JSONArray packs = packs(activity);
        // After the first start the table holds exactly 20 rows, one per pack. Row i takes pack
        // i's mokat3, mokad4, mokaf2 and mokai1 into name, description, filename and svet, and
        // starts with no favourite.
        try (Cursor c = db(activity).query("games", null, null, null, null, null, null)) {
            assertEquals(20, c.getCount());
            for (int i = 0; c.moveToNext(); i++) {
                JSONObject pack = packs.getJSONObject(i);
                assertEquals(i, c.getInt(c.getColumnIndex("position")));
                assertEquals(pack.getString("mokat3"), c.getString(c.getColumnIndex("name")));
                assertEquals(pack.getString("mokad4"), c.getString(c.getColumnIndex("description")));
                assertEquals(pack.getString("mokaf2"), c.getString(c.getColumnIndex("filename")));
                assertEquals(pack.getString("mokai1"), c.getString(c.getColumnIndex("svet")));
                assertEquals(0, c.getInt(c.getColumnIndex("isFavorite")));
            }
        }

        // Overwrites row 4's texts and marks it as a favourite, then launches again. The later
        // start must restore the texts from the asset, keep the user's favourite flag and add no
        // rows.
        ContentValues old = new ContentValues();
        old.put("name", "old name");
        old.put("description", "old description");
        old.put("isFavorite", 1);
        db(activity).update("games", old, "position = 4", null);
        Launcher.awaitCatalogue(Launcher.launch());
        try (Cursor c = db(activity).rawQuery("SELECT name, description, isFavorite FROM games WHERE position = 4", null)) {
            assertEquals(20, db(activity).query("games", null, null, null, null, null, null).getCount());
            c.moveToFirst();
            assertEquals(packs.getJSONObject(4).getString("mokat3"), c.getString(0));
            assertEquals(packs.getJSONObject(4).getString("mokad4"), c.getString(1));
            assertEquals(1, c.getInt(2));
        }
    }

    @Test
    public void mainScreenPagesHomeAndFavouritesWithDots() throws Exception {
        vinograd activity = Launcher.openCatalogue();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Expects exactly two pages, one tab dot per page, and a white status bar.
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(activity.getSupportFragmentManager().getFragments().get(HOME) instanceof HomeFragment);
        assertTrue(activity.getSupportFragmentManager().getFragments().get(FAVOURITES) instanceof FavoritesFragment);
        assertEquals(2, ((TabLayout) activity.findViewById(R.id.tabDots)).getTabCount());
        assertEquals(Color.WHITE, activity.getWindow().getStatusBarColor());
    }

    @Test
    public void homeListsEveryPack() throws Exception {
        vinograd activity = Launcher.openCatalogue();
        // Marks row 2 as a favourite directly in the table, then sends "notify_data_home" so that
        // Home reloads from the database before its rows are read. Row 2 must then show the active
        // heart and every other row the inactive one.
        ContentValues cv = new ContentValues();
        cv.put("isFavorite", 1);
        db(activity).update("games", cv, "position = 2", null);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("notify_data_home"));
        RecyclerView home = list(activity, HOME);
        JSONArray packs = packs(activity);
        assertEquals(20, home.getAdapter().getItemCount());
        for (int i = 0; i < 20; i++) {
            RecyclerView.ViewHolder row = Launcher.row(home, i);
            assertEquals(packs.getJSONObject(i).getString("mokat3"), name(home, i));
            assertEquals(packs.getJSONObject(i).getString("mokad4"),
                    ((TextView) row.itemView.findViewById(R.id.description)).getText().toString());
            assertNotNull(((ImageView) row.itemView.findViewById(R.id.current_game_logo)).getDrawable());
            assertEquals(i == 2 ? R.drawable.add_to_fav_active : R.drawable.add_to_fav_notactive, heart(home, i));
        }
    }

    @Test
    public void heartOnHomeFlipsFavouriteAndFavouritesReload() throws Exception {
        vinograd activity = Launcher.openCatalogue();
        // Both lists are built before the first tap, so the Favourites count checks that a tap on
        // Home makes the already-created Favourites page reload.
        RecyclerView home = list(activity, HOME);
        RecyclerView favourites = list(activity, FAVOURITES);
        tapHeart(home, 2);
        assertEquals(1, favourite(activity, 2));
        assertEquals(R.drawable.add_to_fav_active, heart(home, 2));
        assertEquals(1, favourites.getAdapter().getItemCount());
        assertEquals(name(home, 2), name(favourites, 0));

        // A second tap on the same heart clears the flag, restores the inactive heart and empties
        // Favourites again.
        tapHeart(home, 2);
        assertEquals(0, favourite(activity, 2));
        assertEquals(R.drawable.add_to_fav_notactive, heart(home, 2));
        assertEquals(0, favourites.getAdapter().getItemCount());
    }

    @Test
    public void pagesRebuiltFromKeptFragmentsListEachPackOnce() throws Exception {
        // The other tests' main screens stay open and registered with the shared manager.
        Field shared = LocalBroadcastManager.class.getDeclaredField("mInstance");
        // Clearing the singleton field makes getInstance build a new manager, so only receivers
        // registered by this test's activity are counted below.
        shared.setAccessible(true);
        shared.set(null, null);
        vinograd activity = Launcher.openCatalogue();
        tapHeart(list(activity, HOME), 2);
        FragmentManager fragments = activity.getSupportFragmentManager();
        List<Fragment> pages = new ArrayList<>(fragments.getFragments());
        // Detaching both pages destroys their views. sendBroadcast returns false when no receiver
        // matches, so these asserts require that neither action still has a receiver.
        for (Fragment page : pages) {
            fragments.beginTransaction().detach(page).commitNow();
        }
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(activity);
        assertFalse(broadcasts.sendBroadcast(new Intent("notify_data_home")));
        assertFalse(broadcasts.sendBroadcast(new Intent("notify_data_fav")));

        // Reattaching recreates the views. The counts must be exactly 20 and 1, so a rebuilt page
        // that appended rows to the list it already had would fail here.
        for (Fragment page : pages) {
            fragments.beginTransaction().attach(page).commitNow();
        }
        assertEquals(20, list(activity, HOME).getAdapter().getItemCount());
        assertEquals(1, list(activity, FAVOURITES).getAdapter().getItemCount());
    }

    @Test
    public void heartOnFavouritesClearsThatRowAndHomeReloads() throws Exception {
        vinograd activity = Launcher.openCatalogue();
        // With rows 1 and 3 hearted, Favourites lists them in position order: index 0 is pack 1
        // and index 1 is pack 3.
        RecyclerView home = list(activity, HOME);
        tapHeart(home, 1);
        tapHeart(home, 3);
        RecyclerView favourites = list(activity, FAVOURITES);
        assertEquals(2, favourites.getAdapter().getItemCount());

        // Tapping Favourites' second row clears pack 3 only. Favourites shrinks to pack 1, and
        // Home's heart on row 3 turns inactive, which shows that Home reloaded as well.
        tapHeart(favourites, 1);
        assertEquals(0, favourite(activity, 3));
        assertEquals(1, favourite(activity, 1));
        assertEquals(1, favourites.getAdapter().getItemCount());
        assertEquals(name(home, 1), name(favourites, 0));
        assertEquals(R.drawable.add_to_fav_notactive, heart(home, 3));
        assertEquals(R.drawable.add_to_fav_active, heart(home, 1));
    }

    @Test
    public void tappingImageOpensDetailsOfThatRow() throws Exception {
        vinograd activity = Launcher.openCatalogue();
        RecyclerView home = list(activity, HOME);
        // Tapping row 5's image must start sort with that row's name, description, svet and
        // filename as extras.
        Launcher.row(home, 5).itemView.findViewById(R.id.current_game_logo).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(sort.class.getName(), intent.getComponent().getClassName());
        assertEquals("Harbour Town", intent.getStringExtra("name"));
        assertEquals("Docks, shops and a busy market.", intent.getStringExtra("description"));
        assertEquals("harbour_town.png", intent.getStringExtra("svet"));
        assertEquals("harbour_town.pack", intent.getStringExtra("filename"));

        // Favourites' second row holds pack 3, so its image must open pack 3's details. This shows
        // the extras follow the row's pack, not its index in the list.
        tapHeart(home, 1);
        tapHeart(home, 3);
        RecyclerView favourites = list(activity, FAVOURITES);
        Launcher.row(favourites, 1).itemView.findViewById(R.id.current_game_logo).performClick();
        assertEquals("Sky Island", shadowOf(activity).getNextStartedActivity().getStringExtra("name"));
    }
}
