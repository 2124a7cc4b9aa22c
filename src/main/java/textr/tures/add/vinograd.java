/*
 * Main screen: a ViewPager with dot tabs, the full list on page 0 and the favourites on page 1. It
 * also provides the white status bar styling that sort reuses through the static method.
 */
package textr.tures.add;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import textr.tures.add.ui.home.FavoritesFragment;
import textr.tures.add.ui.home.HomeFragment;

public class vinograd extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        showPages();
    }

    public void showPages() {
        setContentView(R.layout.activity_main);
        changeColorStatusBar(this);
        MyAdapter myAdapter = new MyAdapter(getSupportFragmentManager());

        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(myAdapter);
        TabLayout tabDots = findViewById(R.id.tabDots);

        // true makes the tabs refresh when the adapter's content changes.
        tabDots.setupWithViewPager(viewPager, true);
    }

    /**
     * Static, so any activity can apply it, as sort does. The draws-system-bar-backgrounds flag is
     * required for setStatusBarColor to take effect.
     */
    public static void changeColorStatusBar(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.WHITE);
    }

    public static class MyAdapter extends FragmentPagerAdapter {

        MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when it has no fragment kept for a position.
            // getCount caps the pages at two, so the default branch is a fallback to home.
            switch (position) {
                case 0:
                    return new HomeFragment();
                case 1:
                    return new FavoritesFragment();
                default:
                    return new HomeFragment();

            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
