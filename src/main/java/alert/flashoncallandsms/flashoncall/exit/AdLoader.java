package alert.flashoncallandsms.flashoncall.exit;

import alert.flashoncallandsms.flashoncall.HomeScreenActivity;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the house-ad lists off the main thread and saves them where the screens read them: the
 * home list to HomeScreenActivity.mainAdsPath, then show(); the exit list to
 * ExitActivity1.adsFilePath. hide() runs when loading is over, whether or not it succeeded.
 */
public class AdLoader {

    private final AdListener listener;

    public AdLoader(Context context, AdListener listener) {
        this.listener = listener;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    save(HomeScreenActivity.allAppsUrl, HomeScreenActivity.mainAdsPath);
                    listener.show();
                    save(HomeScreenActivity.mainExitNumbersUrl, ExitActivity1.adsFilePath);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    listener.hide();
                }
            }
        }).start();
    }

    private static void save(String url, String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            File file = new File(path);
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
        } finally {
            connection.disconnect();
        }
    }
}
