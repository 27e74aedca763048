/*
 * Presents a home screen with a start button, a privacy-policy link and six promoted-app slots,
 * and sends the back key through an exit screen. initAds, called from onCreate, fills the slots
 * from a JSON file cached on external storage, or from built-in names and store links when no
 * cache can be read, then binds them with bindAds. When a network is up, it either asks for
 * storage permission or starts an AdLoader. The loader's show() callback rereads the cache and
 * rebinds, so the ads and mainAdsJson fields change over time. The static adsLoaded flag is set by
 * the callback's hide() and read through isAdsLoaded.
 */
package alert.flashoncallandsms.flashoncall;

import alert.flashoncallandsms.flashoncall.exit.AdListener;
import alert.flashoncallandsms.flashoncall.exit.AdLoader;
import alert.flashoncallandsms.flashoncall.exit.ExitActivity1;
import alert.flashoncallandsms.flashoncall.exit.ExitAd;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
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

public class HomeScreenActivity extends Activity {


    /**
     * Custom rationale dialog, created only in requestStoragePermission and dismissed by either of
     * its two buttons.
     */
    Dialog permissionDialog;

    /**
     * Pairs the icon and label views of one promoted-app slot; bindAds fills one holder per ad,
     * matched by index.
     */
    private class AdViewHolder {
        ImageView icon;
        TextView label;
    }

    /**
     * Static, so every instance shares it; only the loader callback's hide() sets it, and nothing
     * here resets it.
     */
    static boolean adsLoaded;
    public static String allAppsUrl = "https://ads.example/allapps.txt";
    public static String mainExitNumbersUrl = "https://ads.example/main_exit_numbers.txt";

    /**
     * JSON keys that parseAds reads from each entry of the "main_ads" array.
     */
    public static String appNameKey = "app_name_curve";
    public static String playStoreLinkKey = "app_play_store_link_curve";
    public static String iconLinkKey = "app_icon_link_curve";
    public static String versionNumberKey = "version_number_curve";
    public static String localIconPathKey = "local_path_for_app_icon_curve";

    ArrayList<ExitAd> ads;
    /**
     * Resolved once when the class loads; loadCachedAds reads the cached ad JSON from this file.
     */
    public static String mainAdsPath = Environment.getExternalStorageDirectory() + "/.CreativeCurve/mainAds.txt";

    String mainAdsJson;
    /**
     * Six slot view ids. nameViewIds must list the label ids in the same order and length, since
     * initAds indexes both arrays with the same i.
     */
    int[] iconViewIds = {
            R.id.iapp1,
            R.id.iapp2,
            R.id.iapp3,
            R.id.iapp4,
            R.id.iapp5,
            R.id.iapp6,
    };

    int[] nameViewIds = {
            R.id.app1n,
            R.id.app2n,
            R.id.app3n,
            R.id.app4n,
            R.id.app5n,
            R.id.app6n,
    };

    /**
     * Fallback store links, used when no cache is read. initAds loops over appNames.length, so
     * this array needs at least as many entries, and it pairs with appNames by index.
     */
    String[] playStoreLinks = {
            "market://details?id=com.creativecurve_hairstylephotoeditor",
            "market://details?id=com.top.lovelivewallpaper",
            "market://details?id=com.creativecurve_photoeditor",
            "market://details?id=alert.flashoncallandsms.flashoncall",
            "market://details?id=alert.flashoncallandsms.flashoncall",
            "market://details?id=today.live_wallpaper.twins_photo_editor",
    };

    String[] appNames = {
            "Smart Hair Style-Photo Editor",
            "Birthday - Photo Frames,Greetings,cake with name",
            "Photo Decorator Editor",
            "Photo Text Photo Collage",
            "Name Art Creator",
            "Twins Photo Editor",
    };

    ArrayList<AdViewHolder> adViewHolders = new ArrayList<>();
    AdLoader adLoader;

    /**
     * Builds ads from an object whose "main_ads" array holds one entry per app. Each entry maps
     * name to title, icon link to description, local icon path to URL, store link to package id
     * and version number to priority. Any JSONException stops parsing and returns the ads built so
     * far. For example, with three entries where the second lacks the version key, getInt throws
     * and only the first ad is returned.
     */
    private ArrayList<ExitAd> parseAds(String adsJson) {
        ArrayList<ExitAd> ads = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(adsJson);
            if (jsonObject == JSONObject.NULL) return ads;
            JSONArray jsonArray = jsonObject.getJSONArray("main_ads");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject innerObject = jsonArray.getJSONObject(i);
                    if (innerObject == JSONObject.NULL) continue;
                    ExitAd ad = new ExitAd();
                    ad.setTitle(innerObject.getString(appNameKey));
                    ad.setDescription(innerObject.getString(iconLinkKey));
                    // The local icon path is optional: when it is missing, the exception is caught
                    // here, the URL stays unset and the ad is still added.
                    try {
                        String localIcon = innerObject.getString(localIconPathKey);
                        if (localIcon != null) {
                            ad.setUrl(localIcon);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ad.setPackageId(innerObject.getString(playStoreLinkKey));
                    ad.setPriority(innerObject.getInt(versionNumberKey));
                    ads.add(ad);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ads;
    }

    public static boolean isAdsLoaded() {
        return adsLoaded;
    }

    /**
     * Walks the holders rather than the ads, so ads past the sixth are ignored. With fewer ads,
     * the later slots keep whatever they showed before.
     */
    private void bindAds() {
        for (int i = 0; i < adViewHolders.size(); i++) {
            AdViewHolder adViewHolder = adViewHolders.get(i);
            final int index = i;
            if (i < ads.size()) {
                // A URL that cannot be parsed or loaded, as with fallback ads that have none set,
                // is swallowed so the label and click handler still bind.
                try {
                    final Uri imageUri = Uri.parse(ads.get(i).getUrl());
                    adViewHolder.icon.setImageURI(imageUri);
                } catch (Exception e) {
                }
                adViewHolder.label.setText(ads.get(i).getTitle());
                adViewHolder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Reads the ads field at click time, so after a rebind the click opens
                            // the link at that index in the newest list. Any failure, including a
                            // missing index, is caught and printed.
                            Uri playLink = Uri.parse(ads.get(index).getPackageId());
                            Intent openURL = new Intent(Intent.ACTION_VIEW);
                            openURL.setData(playLink);
                            startActivity(openURL);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Reports whether an active network exists and is connected; with none, initAds never sets up
     * the callback or the loader.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void requestStoragePermission() {
        if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(HomeScreenActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                || android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(HomeScreenActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionDialog = new Dialog(HomeScreenActivity.this);
            permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            permissionDialog.setContentView(R.layout.permissions_dialog);

            TextView notnow = (TextView) permissionDialog.findViewById(R.id.notnow);
            TextView dtext = (TextView) permissionDialog.findViewById(R.id.dialogtext);
            String errorMessage = "To Save images and get Photos on your device, allow Photo On Birthday Cake to Access photos";
            dtext.setText(errorMessage);
            TextView cont = (TextView) permissionDialog.findViewById(R.id.continue1);
            notnow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    permissionDialog.dismiss();
                }
            });
            cont.setOnClickListener(new View.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onClick(View view) {
                    android.support.v4.app.ActivityCompat.requestPermissions(HomeScreenActivity.this, new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, 0);
                    permissionDialog.dismiss();
                }
            });
            permissionDialog.show();
        } else {
            android.support.v4.app.ActivityCompat.requestPermissions(HomeScreenActivity.this,
                    new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    0);
        }
    }

    /**
     * Order matters: the holders must exist before bindAds runs. The first bind happens before any
     * network check, so offline users still see the cached or built-in slots.
     */
    public void initAds() {
        // Init Views.
        for (int i = 0; i < iconViewIds.length; i++) {
            AdViewHolder holder = new AdViewHolder();
            holder.icon = (ImageView) findViewById(iconViewIds[i]);
            holder.label = (TextView) findViewById(nameViewIds[i]);
            adViewHolders.add(holder);
        }

        ads = new ArrayList<>();

        // Either granted permission is enough to try the cache. If reading fails, mainAdsJson
        // stays null and the built-in list is used.
        if (android.support.v4.app.ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED ||
                android.support.v4.app.ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED) {
            try {
                mainAdsJson = loadCachedAds();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (mainAdsJson != null && mainAdsJson.length() > 0) {
            ads = parseAds(mainAdsJson);
        } else {
            for (int i = 0; i < appNames.length; i++) {
                ExitAd ad = new ExitAd();
                ad.setTitle(appNames[i]);
                ad.setPackageId(playStoreLinks[i]);
                ads.add(ad);
            }
        }
        bindAds();

        if (!isNetworkAvailable()) {
            return;
        }
        // show() moves to the UI thread and, 500 ms later, rereads the cache. It rebinds only when
        // the text is non-empty, so an empty or unreadable file keeps the current slots.
        adCallback = new AdListener() {
            @Override
            public void show() {
                HomeScreenActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                String cachedJson = null;
                                try {
                                    cachedJson = loadCachedAds();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (cachedJson != null && cachedJson.length() > 0) {
                                    ads = parseAds(cachedJson);
                                    bindAds();
                                }
                            }
                        }, 500);

                    }
                });
            }

            @Override
            public void hide() {
                adsLoaded = true;
            }
        };

        // The loader starts here only if at least one storage permission is already granted. With
        // neither, it can start later from onRequestPermissionsResult, and only if both are
        // granted there.
        if (android.support.v4.app.ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED &&
                android.support.v4.app.ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

            requestStoragePermission();

        } else {
            adLoader = new AdLoader(getApplicationContext(), adCallback);
            adLoader.start();
        }
    }

    AdListener adCallback;

    /**
     * Joins the file's lines with no separator, so line breaks inside the JSON are dropped. A
     * missing file gives an empty string. A read error clears any partial text and also returns
     * empty, which callers treat as no cache.
     */
    public String loadCachedAds() {
        StringBuilder strBuilder = new StringBuilder();
        File cachedFile = new File(mainAdsPath);
        if (cachedFile.exists()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(cachedFile));
                String strCurrentLine;

                while ((strCurrentLine = reader.readLine()) != null) {
                    strBuilder.append(strCurrentLine);
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (strBuilder.length() > 0) {
                    strBuilder.delete(0, strBuilder.length());
                }
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return strBuilder.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 222 is the request code used by onBackPressed. RESULT_OK from the exit screen closes
        // this activity; any other result keeps it open.
        if (requestCode == 222 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so back never closes this screen directly; only the exit screen's
        // result in onActivityResult can.
        startActivityForResult(new Intent(getApplicationContext(),
                ExitActivity1.class), 222);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);
        // load the animation
        Animation animBounce = AnimationUtils.loadAnimation(HomeScreenActivity.this,
                R.anim.btn_bounce);
        TextView btn = (TextView) findViewById(R.id.start_main);
        btn.startAnimation(animBounce);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), launch_activity.class);
                startActivity(i);
            }
        });
        findViewById(R.id.privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), Privacy_policy.class);
                startActivity(i);
            }
        });

        // Runs after setContentView because initAds looks up the slot views in the inflated
        // layout.
        initAds();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0: {
                // Requires both storage permissions, unlike the either-one check in initAds. A
                // denial or cancellation, which can give an empty grantResults, leaves the loader
                // unstarted.
                if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    adLoader = new AdLoader(getApplicationContext(), adCallback);
                    adLoader.start();
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
