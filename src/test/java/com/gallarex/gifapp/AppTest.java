/*
 * Base for the Robolectric tests. Before each test it clears the static fields the app keeps
 * across activities, starts a backend from the settings file and points Constants.MainUrl at it.
 * It stops that backend after the test. The helpers start MainActivity, pick drawer items, store
 * ad keys and step the paused main looper, so banner loads and timers run in virtual time.
 */
package com.gallarex.gifapp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;

import com.gallarex.gifapp.activity.MainActivity;
import com.gallarex.gifapp.fragment.GIFFragment;
import com.gallarex.gifapp.utils.Constants;
import com.gallarex.gifapp.utils.Preferences;
import com.gallarex.gifapp.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Starts the stand-in backend for each test and resets the app's static state, which outlives
 * one test as it outlives one activity. Native graphics let the tests read the pixels Glide shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    protected BackendServer backend;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void resetApp() throws Exception {
        Utils.IMEI1 = "";
        Utils.IMEI2 = "";
        GIFFragment.count = 0;
        MainActivity.timer = 0;
        MainActivity.isBackFlag = false;
        // The broadcast manager is one for the whole run, as it is one for a process.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(MainActivity.mMessageReceiver1);
        backend = new BackendServer(0, Paths.get("stubs/backend/settings.properties"));
        // Every request made through Utils.post goes to this server, because post builds its URL
        // from Constants.MainUrl.
        Constants.MainUrl = backend.url();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    protected void start() {
        // setup runs create, start, postCreate, resume and visible in turn, so the work done on
        // resume has already run when this returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        loadBanners();
    }

    /**
     * Runs the main looper over the second that a stand-in banner takes to load.
     */
    protected static void loadBanners() {
        // idleFor advances the main looper's clock and runs whatever falls due in that time, so
        // timers posted within the second fire without real waiting.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    protected void pick(int id) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        loadBanners();
    }

    protected static void storeAdKeys() throws Exception {
        // The lists are wrapped in ArrayList because the Preferences setters take that type.
        Preferences.setBannerKeyList(new ArrayList<>(Arrays.asList("banner-key")));
        Preferences.setFullScreenKeyList(new ArrayList<>(Arrays.asList("fullscreen-key")));
    }

    /**
     * Runs the main looper until the condition holds, while Glide's and the requests' own threads
     * work.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polling runs at most 500 rounds of a 20 ms sleep, about ten seconds, before the final
        // assert fails the test.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
