/*
 * Shows an exit screen with six promotion slots, each an image and a name, plus buttons to go
 * back, open a store developer page, or close with RESULT_OK. onCreate binds the slots and builds
 * the ad list. It takes that list from a JSON file on external storage or, when the file gives no
 * text, from the built-in store links and names. It then fills the slots through refreshAdViews.
 * Afterwards it polls HomeScreenActivity.isAdsLoaded every two seconds on the member handler; once
 * that reports true, it rereads the file and refreshes the slots.
 */
package alert.flashoncallandsms.flashoncall.exit;

import alert.flashoncallandsms.flashoncall.HomeScreenActivity;
import alert.flashoncallandsms.flashoncall.R;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitActivity1 extends Activity {

    private ArrayList<ExitAd> ads;
    /**
     * Resolved once when the class loads; readAdsFile treats a missing file as no data.
     */
    static String adsFilePath = Environment.getExternalStorageDirectory() + "/.ExampleStudio/exitAds.txt";
    String adsJson;

    Handler handler = new Handler();

    /**
     * ids and nameIds are parallel: slot i pairs ids[i] with nameIds[i]. onCreate walks
     * ids.length, so nameIds must be at least as long.
     */
    int ids[] = {R.id.img1o, R.id.img2o, R.id.img3o, R.id.img4o, R.id.img5o, R.id.img6o};
    int[] nameIds = {R.id.name1o, R.id.name2o, R.id.name3o, R.id.name4o, R.id.name5o, R.id.name6o};

    /**
     * Fallback data for when the ads file gives no text. adUrls[i] pairs with adNames[i], and
     * onCreate loops over adUrls.length, so adNames must be at least as long.
     */
    String[] adUrls = {"market://details?id=example_studio.textmirrorpip",
            "market://details?id=best.birthdayphotoframe.Greetings",
            "market://details?id=cc.faceprojector.faceprojectorsimulator",
            "market://details?id=alert.flashoncallandsms.flashoncall",
            "market://details?id=today.live_wallpaper.lady_bugs_magic_wallpaper_2015",
            "market://details?id=today.live_wallpaper.ripple_4D_live_wallpaper"
    };

    String[] adNames = {"Text Mirror Pip - Text Art, pictures editer",
            "Birthday - Photo Frames,Greetings,cake with name",
            "Face Projector App",
            "Flash On Call & Sms",
            "Bugs On Screen Live Wallpaper",
            "4D Ripple Live Wallpaper"};

    /**
     * One holder per slot, filled by onCreate in the order of ids.
     */
    ArrayList<AdViewHolder> adViewHolders = new ArrayList<>();

    private class AdViewHolder {
        ImageView imageView;
        TextView nameView;
    }

    /**
     * Builds ads in the order of the exit_ads array, reading each field under a key constant from
     * HomeScreenActivity. exitAds is declared outside the try, so a JSONException stops parsing
     * and returns the ads added so far. For example, if the third entry lacks its priority, two
     * ads come back. Invalid JSON or a missing exit_ads key gives an empty list.
     */
    private ArrayList<ExitAd> parseAds(String resultString) {
        ArrayList<ExitAd> exitAds = new ArrayList<>();

        try {
            // Creating JSONObject from String
            JSONObject jsonObjMain = new JSONObject(resultString);


            if (jsonObjMain != JSONObject.NULL) {


                JSONArray jsonArray = jsonObjMain.getJSONArray("exit_ads");

                if (jsonArray != null && jsonArray.length() > 0) {

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        if (jsonObject != JSONObject.NULL) {
                            ExitAd ad = new ExitAd();

                            String title = jsonObject.getString(HomeScreenActivity.appNameKey);
                            ad.setTitle(title);

                            String des = jsonObject.getString(HomeScreenActivity.iconLinkKey);
                            ad.setDescription(des);


                            // This lookup has its own try, so a missing url value leaves url null
                            // while the entry is still added.
                            try {
                                String adUrl = jsonObject.getString(HomeScreenActivity.localIconPathKey);
                                if (adUrl != null)
                                    ad.setUrl(adUrl);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            String packageId = jsonObject.getString(HomeScreenActivity.playStoreLinkKey);
                            ad.setPackageId(packageId);

                            int priority = jsonObject.getInt(HomeScreenActivity.versionNumberKey);
                            ad.setPriority(priority);

                            exitAds.add(ad);
                        }
                    }
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return exitAds;

    }

    /**
     * Fills slot i from ads[i] for each slot that has a matching ad; ads past the sixth are not
     * shown. Slots past ads.size() keep their earlier image, name and listener. For example, with
     * four ads, slots 0 to 3 change and slots 4 and 5 stay as they were.
     */
    private void refreshAdViews() {
        for (int i = 0; i < adViewHolders.size(); i++) {
            AdViewHolder holder = adViewHolders.get(i);

            if (i < ads.size()) {
                // Image errors are swallowed so the name and click listener below are still set;
                // fallback ads carry no url.
                try {
                    Uri uri = Uri.parse(ads.get(i).getUrl());
                    holder.imageView.setImageURI(uri);
                } catch (Exception e) {
                }
                holder.nameView.setText(ads.get(i).getTitle());

                // The click handler reads the ads field at click time, not at binding time. After
                // a reload, the slot opens whatever ad now sits at index. An index past the new
                // list size throws inside the try and is only logged.
                final int index = i;

                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Uri uri = Uri.parse(ads.get(index).getPackageId());
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(uri);
                            ExitActivity1.this.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        }
    }

    /**
     * Returns the file's lines joined without line separators. It returns an empty string when the
     * file does not exist or reading fails midway; the buffer is cleared on IOException so partial
     * text is never parsed.
     */
    public String readAdsFile() {
        String str;
        StringBuilder buf = new StringBuilder();
        File file = new File(adsFilePath);
        if (file.exists()) {
            BufferedReader reader = null;

            try {
                reader = new BufferedReader(new FileReader(file));

                while ((str = reader.readLine()) != null) {
                    buf.append(str);
                }

            } catch (IOException e) {
                e.printStackTrace();

                if (buf.length() > 0)
                    buf.delete(0, buf.length());

            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return buf.toString();
    }

    /**
     * The back key reports RESULT_OK like the close button, while the back_exit button only
     * finishes, leaving the default RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, which fixes the window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.exit_new);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.tilt);

        findViewById(R.id.back_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.more_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=Example%20Studio&hl=en");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);
            }
        });

        findViewById(R.id.close_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        // Each id must exist in exit_new, or startAnimation below fails on a null view; one
        // Animation instance drives all six images.
        for (int i = 0; i < ids.length; i++) {
            AdViewHolder holder = new AdViewHolder();
            holder.imageView = (ImageView) findViewById(ids[i]);
            holder.nameView = (TextView) findViewById(nameIds[i]);
            holder.imageView.startAnimation(animation);

            adViewHolders.add(holder);
        }

        ads = new ArrayList<>();
        // readAdsFile already handles IOException; this catch covers other failures, leaving
        // adsJson null so the built-in list is used.
        try {
            adsJson = readAdsFile();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any non-empty file text replaces the built-in list, even when parsing yields nothing; in
        // that case no slot is filled.
        if (adsJson != null && adsJson.length() > 0)
            ads = parseAds(adsJson);
        else {
            for (int i = 0; i < adUrls.length; i++) {
                ExitAd ad = new ExitAd();
                ad.setPackageId(adUrls[i]);
                ad.setTitle(adNames[i]);

                ads.add(ad);
            }
        }

        refreshAdViews();

        // Polls until the ads are loaded, then reloads them from the file
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The first run is immediate. The member handler was created on the main thread
                // with the activity, so runOnUiThread executes its body at once. While isAdsLoaded
                // is false, the runnable reposts itself every 2000 ms.
                try {
                    if (HomeScreenActivity.isAdsLoaded()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // After a further 500 ms the file is reread. Only non-empty text
                                // replaces ads and refreshes the slots; otherwise the current
                                // slots stay.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        String json = null;
                                        try {
                                            json = readAdsFile();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        if (json != null && json.length() > 0) {
                                            ads = parseAds(json);
                                            refreshAdViews();
                                        }
                                    }
                                }, 500);
                            }
                        });
                    } else {
                        handler.postDelayed(this, 2000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message on the member handler, ending
        // the two-second poll.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }
}
