/*
 * Entry activity that first waits for the billing check and then shows either the paywall or a
 * splash screen. onCreate only builds the BrownPorter and starts the connection; a billing
 * listener later calls start, which runs a three-second progress animation, seeds or refreshes the
 * games table from pokem.json on a background thread, and then opens vinograd and finishes.
 */
package textr.tures.add;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import textr.tures.add.database.Dbhelp;

public class senoselo extends AppCompatActivity {

    /**
     * Static, so that BrownPorter can build the client and the billing listeners can reach it.
     */
    public static BillingClient billingClient;

    BrownPorter brownPorter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

         // No layout is set here, so the screen stays blank until the billing check calls start or
         // showPaywall.
         brownPorter = new BrownPorter();

        brownPorter.initialize(this,this);
        brownPorter.start();


    }

    public void showPaywall(){

        // The layout must be set before setUpPaywall, which looks up its views by id.
        setContentView(R.layout.activity_main_2);

       brownPorter.setUpPaywall(this);




    }





    // Always reports true; the language check has no effect
    private static boolean localeSW() {
        Locale locale = Locale.getDefault();
        String lang = locale.toLanguageTag().substring(0, 2);
        switch (lang) {
            case "ru":

        }
        return true;
    }

    public void onCOCKSCLISK(View view){

        brownPorter.launchIfOk();

    }

    public void onClick(View view)
    {
        // Only the R.id.police view opens the first address; any other view given to this handler
        // opens the second.
        if(view.getId() ==  R.id.police)
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example/privacy-policy\n")));
        }
        else
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example/terms-of-use\n")));
        }
    }
    void start() {
        setContentView(R.layout.activity_splash);
        // The progress moves fast at first and slows down near 100, which it reaches at 3000 ms.
        ObjectAnimator animation = ObjectAnimator.ofArgb(findViewById(R.id.seekbar_main), "progress", 0, 100);
        animation.setDuration(3000);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Intent intent = new Intent(senoselo.this, vinograd.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animation.start();

        // The database work runs off the main thread while the animation plays, so vinograd may
        // open before it has finished.
        new Thread(new Runnable() {
            @Override
            public void run() {
                createT();
            }
        }).start();

    }

    private void createT() {
        String information = getAssetInformation();
        Dbhelp dbhelp = new Dbhelp(this);
        ContentValues contentValues = new ContentValues();
        SQLiteDatabase database = dbhelp.getWritableDatabase();
        SharedPreferences preferences = getSharedPreferences("firststart", MODE_PRIVATE);
        // The flag stays true until the first createT run completes and writes false, which
        // happens even if parsing failed.
        boolean starting = preferences.getBoolean("firststart", true);
        try {
            JSONObject jsonObject = new JSONObject(information);
            // Expects moka_list to hold at least 20 entries; a shorter array throws JSONException,
            // which ends the loop but keeps the rows already written.
            for (int i = 0; i < 20; i++) {
                // The first run inserts rows at positions 0 to 19 with isFavorite set to 0, while
                // later runs only refresh name and description by position, so favourites survive.
                if (starting) {
                    contentValues.put("name", jsonObject.getJSONArray("moka_list").getJSONObject(i).getString("mokat3"));
                    contentValues.put("description", jsonObject.getJSONArray("moka_list").getJSONObject(i).getString("mokad4"));
                    contentValues.put("position", i);
                    contentValues.put("filename", jsonObject.getJSONArray("moka_list").getJSONObject(i).getString("mokaf2"));
                    contentValues.put("svet", jsonObject.getJSONArray("moka_list").getJSONObject(i).getString("mokai1"));
                    contentValues.put("isFavorite", 0);
                    database.insert("games", null, contentValues);
                } else {
                    contentValues.put("name", jsonObject.getJSONArray("moka_list").getJSONObject(i).getString("mokat3"));
                    contentValues.put("description", jsonObject.getJSONArray("moka_list").getJSONObject(i).getString("mokad4"));
                    database.update("games", contentValues, "position = ?", new String[]{String.valueOf(i)});
                }
            }
        } catch (JSONException e) {
            Log.e("List", e + "");
        }
        dbhelp.close();
        SharedPreferences.Editor prefEditor = preferences.edit();
        prefEditor.putBoolean("firststart", false);
        prefEditor.apply();
    }

    public String getAssetInformation() {
        String json = null;
        try {

            InputStream is = getAssets().open("pokem.json");

            // The buffer is sized from available(), and the whole asset is decoded as UTF-8; on
            // IOException the method returns null.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }


}
