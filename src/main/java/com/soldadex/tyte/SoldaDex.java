package com.soldadex.tyte;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import androidx.annotation.Nullable;

import com.soldadex.tyte.data.AppPrefs;
import com.soldadex.tyte.data.api.TyteApi;
import com.soldadex.tyte.data.api.model.AugmentedLocation;
import com.soldadex.tyte.data.api.model.UserData;
import com.soldadex.tyte.gcm.NotificationRenderer;
import com.soldadex.tyte.utils.OkHttpStack;
import com.soldadex.tyte.utils.PersistentCookieJar;
import com.squareup.otto.Bus;

import java.util.List;

import fm.websync.BindArgs;
import fm.websync.Client;
import fm.websync.ConnectArgs;
import fm.websync.Record;
import okhttp3.Cookie;

/**
 * The application: holds the app-wide singletons (bus, API, cookie jar) and the live stream.
 */
public class SoldaDex extends Application {
    private static final String TAG = "SoldaDex";

    /**
     * Path of the live stream on the API server.
     */
    private static final String STREAM_PATH = "/websync";

    private static SoldaDex instance;

    private Bus bus;
    private TyteApi api;
    private PersistentCookieJar cookieJar;
    private Client streamClient;
    private Record streamRecord;

    public static SoldaDex APP() {
        return instance;
    }

    public static Resources RES() {
        return instance.getResources();
    }

    public static TyteApi API() {
        return instance.api;
    }

    public static Bus BUS() {
        return instance.bus;
    }

    /**
     * Maps a location accuracy in metres to a map zoom level: the coarser the fix, the farther out.
     * Null for an unknown accuracy.
     */
    public static Integer acc2Zoom(float accuracy) {
        if (accuracy <= 0) return null;
        if (accuracy <= 50) return 17;
        if (accuracy <= 200) return 15;
        if (accuracy <= 1000) return 13;
        if (accuracy <= 5000) return 11;
        return 9;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The static instance comes first: TyteApi, AppPrefs and NotificationRenderer read it
        // while their classes load.
        instance = this;
        bus = new Bus();
        Foreground.init(this);

        cookieJar = new PersistentCookieJar(getPreferences("cookies"));
        api = new TyteApi(this, bus, new OkHttpStack(cookieJar, getUserAgent()));

        AppPrefs.get().ensureDefaultValues();
        AppPrefs.get().increaseAppStartedCount();

        LocationManager.init(this);
        Sounds.init(this);
    }

    public String getUserAgent() {
        return getPackageName() + "/" + BuildConfig.VERSION_NAME + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    /**
     * The active profile changed (session continued, logout, profile switch): notifications of the
     * old profile are dropped and position updates resume.
     */
    public void onProfileChanged() {
        NotificationRenderer.resetMessageList();
        // A continued session follows the position again.
        LocationManager.start();
    }

    public List<Cookie> getCookies() {
        return cookieJar.getCookies();
    }

    public void clearCookies() {
        cookieJar.clear();
    }

    @Nullable
    public AugmentedLocation getLastKnownLocation() {
        return LocationManager.getLastKnownLocation();
    }

    public SharedPreferences getPreferences(String name) {
        return getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Connects the live stream for the logged-in user and binds the user's record. A connected
     * stream is replaced.
     */
    public void connectStream() {
        UserData user = api.getUserData();
        if (user == null) return;
        disconnectStream();
        try {
            Client client = new Client(api.constructAbsoluteUrl(STREAM_PATH));
            client.connect(new ConnectArgs());
            BindArgs bindArgs = new BindArgs("user", String.valueOf(user.userID));
            bindArgs.setOnSuccess(args -> streamRecord = args.getRecord());
            bindArgs.setOnFailure(args -> Log.w(TAG, "stream bind of " + args.getKey() + " failed: " + args.getException()));
            client.bind(bindArgs);
            streamClient = client;
        } catch (Exception e) {
            Log.w(TAG, "stream connect failed: " + e);
        }
    }

    /**
     * The user's record bound to the live stream, null while it is not connected.
     */
    @Nullable
    public Record getStreamRecord() {
        return streamRecord;
    }

    public void disconnectStream() {
        streamRecord = null;
        if (streamClient == null) return;
        try {
            streamClient.disconnect();
        } catch (Exception e) {
            Log.w(TAG, "stream disconnect failed: " + e);
        }
        streamClient = null;
    }
}
