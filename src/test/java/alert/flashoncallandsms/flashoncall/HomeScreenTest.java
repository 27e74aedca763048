/*
 * Robolectric tests for the home and exit screens and the house-ad lists behind them. Each test
 * points the static ad-file paths at a temporary folder and restores them afterwards. The tests
 * then feed the screens either JSON files written on disk or a local HTTP server that AdLoader
 * fetches from on a background thread. Because that thread runs outside the paused main looper,
 * the network test alternates real sleeps with looper idling until the screen updates.
 */
package alert.flashoncallandsms.flashoncall;

import static android.app.Activity.RESULT_OK;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import alert.flashoncallandsms.flashoncall.exit.ExitActivity1;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the original statics, in the order mainAdsPath, allAppsUrl, mainExitNumbersUrl, exit
     * path, for tearDown to put back.
     */
    private String[] saved;

    @Before
    public void setUp() throws Exception {
        // exitPath both sets the exit file to the temporary folder and returns the previous value,
        // so saving and redirecting happen in one step.
        saved = new String[]{HomeScreenActivity.mainAdsPath, HomeScreenActivity.allAppsUrl,
                HomeScreenActivity.mainExitNumbersUrl, exitPath(new File(tmp.getRoot(), "e/exit.txt").getPath())};
        HomeScreenActivity.mainAdsPath = new File(tmp.getRoot(), "m/main.txt").getPath();
        HomeScreenActivity.adsLoaded = false;
        // No active network by default, so only the one test that sets a connected network reaches
        // the server.
        network(null);
    }

    @After
    public void tearDown() throws Exception {
        HomeScreenActivity.mainAdsPath = saved[0];
        HomeScreenActivity.allAppsUrl = saved[1];
        HomeScreenActivity.mainExitNumbersUrl = saved[2];
        exitPath(saved[3]);
        HomeScreenActivity.adsLoaded = false;
    }

    @Test
    public void homeScreenShowsBuiltInOrCachedAdsAndOpensThem() throws Exception {
        shadowOf(app).grantPermissions(READ, WRITE);
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        // With no cached file, the screen shows its built-in list. Each of the six built-in names
        // must land in the view at the same index.
        assertEquals("Smart Hair Style-Photo Editor", text(home, R.id.app1n));
        for (int i = 0; i < 6; i++) assertEquals(home.appNames[i], text(home, home.nameViewIds[i]));

        write(HomeScreenActivity.mainAdsPath, list("main_ads", ad("Cached A", "market://details?id=a"),
                ad("Cached B", "market://details?id=b")));
        home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        assertEquals("Cached A", text(home, R.id.app1n));
        assertEquals("Cached B", text(home, R.id.app2n));
        // Clicking the second icon must open the second cached ad's store link as an ACTION_VIEW
        // intent.
        home.findViewById(R.id.iapp2).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("market://details?id=b", open.getDataString());
        home.findViewById(R.id.start_main).performClick();
        assertEquals(launch_activity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void grantStartsLoaderAndBothScreensShowFetchedAds() throws Exception {
        CountDownLatch releaseExit = new CountDownLatch(1);
        // Port 0 makes the system choose a free port. The base URL is built from the bound port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The home list is answered at once, while the exit list is held on releaseExit. This lets
        // the test look at the exit screen before and after its data arrives.
        serve(server, "/main", list("main_ads", ad("Fetched home", "market://details?id=h")), new CountDownLatch(0));
        serve(server, "/exit", list("exit_ads", ad("Fetched exit", "market://details?id=e")), releaseExit);
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        HomeScreenActivity.allAppsUrl = base + "/main";
        HomeScreenActivity.mainExitNumbersUrl = base + "/exit";
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // With the rationale flag set, the screen first shows its own dialog, and its continue
        // button leads to the request for both storage permissions.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ, true);
        try {
            HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
            ShadowDialog.getLatestDialog().findViewById(R.id.continue1).performClick();
            ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
            assertEquals(Arrays.asList(READ, WRITE), Arrays.asList(asked.requestedPermissions));
            shadowOf(app).grantPermissions(READ, WRITE);
            home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
            // Polls for up to 500 rounds, about 5 s of real time. Each round sleeps to let the
            // loader thread run and then idles the main looper to run anything it posted.
            for (int i = 0; i < 500 && !text(home, R.id.app1n).equals("Fetched home"); i++) {
                Thread.sleep(10);
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            assertEquals("Fetched home", text(home, R.id.app1n));

            home.onBackPressed();
            ExitActivity1 exit = Robolectric.buildActivity(ExitActivity1.class,
                    shadowOf(home).getNextStartedActivity()).setup().get();
            // The exit download is still blocked here, so the exit screen cannot yet show the
            // fetched name.
            assertNotEquals("Fetched exit", text(exit, R.id.name1o));
            releaseExit.countDown();
            // Waits in real time until the loader sets adsLoaded after the exit list is saved. The
            // looper is then idled so the open exit screen picks up the new file.
            for (int i = 0; i < 500 && !HomeScreenActivity.adsLoaded; i++) Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals("Fetched exit", text(exit, R.id.name1o));
        } finally {
            // Counting down again in finally keeps the server's handler from blocking on the latch
            // while the server stops, even when an assertion failed earlier.
            releaseExit.countDown();
            server.stop(0);
        }
    }

    @Test
    public void exitScreenClosesAppOnlyOnCloseOrBackAndOpensLinks() throws Exception {
        JSONObject[] ads = new JSONObject[6];
        for (int i = 0; i < 6; i++) ads[i] = ad("Exit " + i, "market://details?id=exit" + i);
        write(exitPath(null), list("exit_ads", ads));
        int[] icons = {R.id.img1o, R.id.img2o, R.id.img3o, R.id.img4o, R.id.img5o, R.id.img6o};
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        home.onBackPressed();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        // The home screen opens the exit screen for a result with request code 222, and that
        // result decides whether home closes.
        assertEquals(222, request.requestCode);

        ExitActivity1 exit = Robolectric.buildActivity(ExitActivity1.class, request.intent).setup().get();
        for (int i = 0; i < 6; i++) {
            exit.findViewById(icons[i]).performClick();
            assertEquals("market://details?id=exit" + i, shadowOf(exit).getNextStartedActivity().getDataString());
        }
        exit.findViewById(R.id.more_exit).performClick();
        assertTrue(shadowOf(exit).getNextStartedActivity().getDataString()
                .startsWith("https://play.google.com/store/apps/developer?id="));
        // The back button inside the exit screen finishes it without RESULT_OK, so home stays
        // open.
        exit.findViewById(R.id.back_exit).performClick();
        assertTrue(exit.isFinishing());
        assertNotEquals(RESULT_OK, shadowOf(exit).getResultCode());
        shadowOf(home).receiveResult(request.intent, shadowOf(exit).getResultCode(), null);
        assertFalse(home.isFinishing());

        exit = Robolectric.buildActivity(ExitActivity1.class, request.intent).setup().get();
        // The system back key, unlike the back button, finishes with RESULT_OK.
        exit.onBackPressed();
        assertTrue(exit.isFinishing());
        assertEquals(RESULT_OK, shadowOf(exit).getResultCode());

        exit = Robolectric.buildActivity(ExitActivity1.class, request.intent).setup().get();
        exit.findViewById(R.id.close_exit).performClick();
        assertTrue(exit.isFinishing());
        shadowOf(home).receiveResult(request.intent, shadowOf(exit).getResultCode(), null);
        // The close button's result makes the home screen finish.
        assertTrue(home.isFinishing());
    }

    @Test
    public void badCachedEntryStopsParsingButKeepsEarlierOnes() throws Exception {
        shadowOf(app).grantPermissions(READ, WRITE);
        // The main list holds A with a local icon path, B without one, C whose version is not a
        // number, and E. The exit list holds A, D with no store link, and E.
        JSONObject withIcon = ad("A", "market://details?id=a").put(HomeScreenActivity.localIconPathKey, "file:///none.png");
        JSONObject noIcon = ad("B", "market://details?id=b");
        JSONObject badVersion = ad("C", "market://details?id=c").put(HomeScreenActivity.versionNumberKey, "x");
        JSONObject noLink = ad("D", "market://details?id=d");
        noLink.remove(HomeScreenActivity.playStoreLinkKey);
        write(HomeScreenActivity.mainAdsPath, list("main_ads", withIcon, noIcon, badVersion, ad("E", "m://e")));
        write(exitPath(null), list("exit_ads", withIcon, noLink, ad("E", "m://e")));

        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        // Parsing stops at C's bad version, so A and B show and the later slots stay empty even
        // though E is valid. In the exit list the missing link of D stops it after A the same way.
        assertEquals(Arrays.asList("A", "B", "", ""), Arrays.asList(text(home, R.id.app1n),
                text(home, R.id.app2n), text(home, R.id.app3n), text(home, R.id.app4n)));
        ExitActivity1 exit = Robolectric.buildActivity(ExitActivity1.class).setup().get();
        assertEquals(Arrays.asList("A", ""), Arrays.asList(text(exit, R.id.name1o), text(exit, R.id.name2o)));
    }

    private void network(NetworkInfo info) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    /** ExitActivity1.adsFilePath is package-private: sets it when path is not null, returns the old value. */
    private static String exitPath(String path) throws Exception {
        // Reflection is needed because the field is not visible from this package.
        Field field = ExitActivity1.class.getDeclaredField("adsFilePath");
        field.setAccessible(true);
        String old = (String) field.get(null);
        if (path != null) field.set(null, path);
        return old;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static JSONObject ad(String name, String link) throws Exception {
        return new JSONObject().put(HomeScreenActivity.appNameKey, name)
                .put(HomeScreenActivity.iconLinkKey, "http://127.0.0.1/icon.png")
                .put(HomeScreenActivity.playStoreLinkKey, link).put(HomeScreenActivity.versionNumberKey, 1);
    }

    private static String list(String key, JSONObject... ads) throws Exception {
        // Wraps the ads in a JSON array under the given key, which is the file shape that both
        // screens and the server responses use.
        return new JSONObject().put(key, new JSONArray(Arrays.asList(ads))).toString();
    }

    private static void write(String path, String text) throws Exception {
        // Creates the missing parent folders, since the temporary paths point into subfolders that
        // do not exist yet.
        Files.createDirectories(new File(path).getParentFile().toPath());
        Files.write(new File(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static void serve(HttpServer server, String path, String body, CountDownLatch wait) {
        server.createContext(path, exchange -> {
            try {
                // Waits up to 5 s for the latch, then answers anyway. A latch of 0 answers at
                // once, and an interrupt is ignored so the handler still replies.
                wait.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The exact byte length is sent as the Content-Length header before the body is
            // written.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }
}
