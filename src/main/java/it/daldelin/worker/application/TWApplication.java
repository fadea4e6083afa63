/*
 * Sets up process-wide services for the app. attachBaseContext installs MultiDex and the default
 * Calligraphy font before anything else runs. onCreate then registers TrenkPlusClient with the
 * TWConst endpoints, builds static app and device info for exception logs, and starts Universal
 * Image Loader. The image loader uses a downloader that adds the TrenkPlusClient user agent and
 * cookies to each image request. Static getters expose the log info and the build flavor, and the
 * analytics Tracker is created lazily on first request.
 */
package it.daldelin.worker.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import it.daldelin.trenkpluslib.TrenkPlusClient;
import it.daldelin.worker.BuildConfig;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.util.DataManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class TWApplication extends Application {

    public enum Flavor {
        Trenkwalder,
        Brand
    }

    private Tracker mTracker;

    /**
     * Static and null until onCreate has run setupExceptionLogExtraInfo; the same holds for the
     * map below.
     */
    private static String exceptionLogExtraInfo;
    public static String getExceptionLogExtraInfo() {
        return exceptionLogExtraInfo;
    }

    private static Map<String, Object> exceptionLogExtraInfoMap;
    public static Map<String, Object> getExceptionLogExtraInfoMap() {
        return exceptionLogExtraInfoMap;
    }

    /**
     * Boxed so that null can mean "not computed yet"; the first isBranded call fills it from
     * getAppFlavor and later calls reuse it.
     */
    private static Boolean isBranded;
    public static boolean isBranded() {
        if (isBranded == null)
            isBranded = getAppFlavor() == Flavor.Brand;

        return isBranded;
    }
    /**
     * Brand only when BuildConfig.FLAVOR is exactly "brand". Every other value, including the
     * current "trenkwalder", maps to Trenkwalder.
     */
    public static Flavor getAppFlavor() {
        return BuildConfig.FLAVOR.equals("brand")
                ? Flavor.Brand
                : Flavor.Trenkwalder;
    }

    public TWApplication() { }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Registro TrenkPlusClient per l'applicazione
        registerTrenkPlusClient();

        // Imposta info che verranno allegate alle exception
        setupExceptionLogExtraInfo();

        // Inizializza Universal Image Loader
        setupUniversalImageLoader();
    }

    /**
     * Synchronized so that concurrent first callers share one Tracker instead of each building its
     * own; advertising ID collection is enabled once, at creation.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.global_tracker);
            mTracker.enableAdvertisingIdCollection(true);
        }
        return mTracker;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Done in attachBaseContext so that the secondary dex files are loaded before onCreate or
        // any class that lives in them runs.
        MultiDex.install(this);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Roboto-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
    }

    private void registerTrenkPlusClient()
    {
        TrenkPlusClient.registerForApplication(
            TWConst.SERVER_URL,
            TWConst.SERVER_MEETING_URL,
            TWConst.APP_ID,
            DataManager.getAppVersion(this),
            TWConst.LOG_LEVEL
        );
    }

    private void setupUniversalImageLoader() {
        // Images are cached in memory only; nothing is written to disk, so each image is
        // downloaded again after the process restarts.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(false)
        .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
            .defaultDisplayImageOptions(defaultOptions)
            .imageDownloader(new CustomImageDownloader(this))
        .build();

        ImageLoader.getInstance().init(config);
    }

    public class CustomImageDownloader extends BaseImageDownloader {
        /**
         * @param context Application context
         */
        public CustomImageDownloader(Context context) {
            super(context);
        }
        @Override
        protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
            String eUrl = Uri.encode(url, "@#&=*+-_.,:!?()/~'%");
            HttpURLConnection conn = (HttpURLConnection) new URL(eUrl).openConnection();
            // connectTimeout and readTimeout are fields inherited from BaseImageDownloader, so the
            // library's configured timeouts still apply to this custom connection.
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);

            conn.setRequestProperty("User-Agent", it.daldelin.trenkpluslib.TrenkPlusClient.UserAgent);
            // Cookies are read for each connection, so image requests carry whatever session
            // TrenkPlusClient holds at that moment.
            conn.setRequestProperty("Cookie", TrenkPlusClient.getCookiesHeader());

            return conn;
        }
    }

    private void setupExceptionLogExtraInfo() {
        Map<String, Object> infoMap = new HashMap<>();
        StringBuilder info = new StringBuilder();

        // If the package lookup throws, the version lines and keys are left out, but the device
        // section below is still built and both fields are still assigned.
        try {
            PackageManager manager = getPackageManager();
            PackageInfo pInfo = manager.getPackageInfo(getPackageName(), 0);
            // Produces text such as "INFO APPLICAZIONE\tVersione App: x\n"; the string and the map
            // carry the same facts under matching labels.
            info.append("INFO APPLICAZIONE").append(String.format("\tVersione App: %s\n", pInfo.versionName));
            info.append(String.format("\tCodice interno versione App: %d\n\n", pInfo.versionCode));

            infoMap.put("Versione App", pInfo.versionName);
            // versionCode is stored as an Integer, not as text, as is SDK_INT below.
            infoMap.put("Codice interno versione App", pInfo.versionCode);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        info.append("INFO DISPOSITIVO").append(String.format("\tVersione OS: %s\n",android.os.Build.VERSION.RELEASE));
        info.append(String.format("\tVersione SDK: %d\n",android.os.Build.VERSION.SDK_INT));
        info.append(String.format("\tProduttore: %s\n", Build.MANUFACTURER));
        info.append(String.format("\tModello: %s\n", Build.MODEL));
        info.append(String.format("\tBuild ID: %s\n", Build.DISPLAY));

        infoMap.put("Versione OS", android.os.Build.VERSION.RELEASE);
        infoMap.put("Versione SDK", android.os.Build.VERSION.SDK_INT);
        infoMap.put("Produttore", Build.MANUFACTURER);
        infoMap.put("Modello", Build.MODEL);
        infoMap.put("Build ID", Build.DISPLAY);

        // Both static fields are assigned together at the end, so readers see either null or a
        // finished value.
        exceptionLogExtraInfo = info.toString();
        exceptionLogExtraInfoMap = infoMap;
    }
}
