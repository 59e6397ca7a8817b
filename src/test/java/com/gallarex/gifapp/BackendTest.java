/*
 * Checks the round trips with the backend. GetApplicationRequest must store the values from the
 * settings file, and must store nothing for a package the file lacks. The impression credit must
 * be posted when a banner's countdown ends, only once per run, and not at all for userstatus 0.
 */
package com.gallarex.gifapp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.gallarex.gifapp.activity.MainActivity;
import com.gallarex.gifapp.utils.Constants;
import com.gallarex.gifapp.utils.Preferences;
import com.gallarex.gifapp.utils.Utils;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;

import backend.BackendServer;

public class BackendTest extends AppTest {

    private void startAndFetchSettings() throws Exception {
        start();
        // key4 is the last value GetApplicationRequest stores, so once it appears every earlier
        // store has finished.
        waitFor(() -> Preferences.getKey4().equals("key-four"));
    }

    @Test
    public void startStoresTheBackendSettings() throws Exception {
        startAndFetchSettings();
        assertEquals(Arrays.asList("banner-key-home", "banner-key-viewer"), Preferences.getBannerKeyList());
        assertEquals(Arrays.asList("fullscreen-key-1"), Preferences.getFullScreenKeyList());
        assertEquals(30000, Preferences.getMinSecond());
        assertEquals(480000, Preferences.getMaxSecond());
        // 45000 ms is the 45-second countdown that runCountdown waits through.
        assertEquals(45000, Preferences.getImpressionSecond());
        assertEquals("1", Preferences.getuserstatus());
        assertEquals("key-one", Preferences.getKey1());
    }

    @Test
    public void unknownPackageStoresNothing() throws Exception {
        Path settings = Files.createTempFile("settings", ".properties");
        // The file only has settings for another package, so the request for this one is answered
        // with flag false.
        Files.writeString(settings, "com.example.other.userstatus=1\n");
        backend.stop();
        backend = new BackendServer(0, settings);
        Constants.MainUrl = backend.url();
        // execute().get() blocks until the background request has finished, so the asserts below
        // see its result.
        new Utils.GetApplicationRequest().execute().get();
        assertTrue(Preferences.getBannerKeyList().isEmpty());
        assertEquals("", Preferences.getuserstatus());
    }

    /**
     * With the settings stored, as the next start reads them, a Home pick loads a banner whose
     * countdown runs to its end.
     */
    private void runCountdown() {
        // timer is set by hand, because the start that fetched the settings ran before they were
        // stored.
        MainActivity.timer = Preferences.getImpressionSecond();
        pick(R.id.nav_Home);
        assertTrue(MainActivity.counter.isVisible());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After 2 of the 45 seconds, the count shown is below 45.
        assertTrue(Integer.parseInt(MainActivity.counter.getTitle().toString()) < 45);
        // 45 more seconds run past the end, where the title is cleared and the credit is sent.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(45));
        assertEquals("", MainActivity.counter.getTitle().toString());
    }

    @Test
    public void countdownEndCreditsTheDevice() throws Exception {
        startAndFetchSettings();
        runCountdown();
        waitFor(() -> backend.credits(Utils.googleAdvertiseId) == 1);
    }

    @Test
    public void aSecondBroadcastRestartsTheCountdownThatCreditsOnce() throws Exception {
        startAndFetchSettings();
        MainActivity.timer = Preferences.getImpressionSecond();
        pick(R.id.nav_Home);
        // A second mainactivity broadcast restarts the countdown, and the test expects only one
        // credit after it.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("mainactivity"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(50));
        waitFor(() -> backend.credits(Utils.googleAdvertiseId) > 0);
        // The sleep gives any later, duplicate request time to arrive before the count is checked.
        Thread.sleep(500);
        assertEquals(1, backend.credits(Utils.googleAdvertiseId));
    }

    @Test
    public void countdownEndCreditsNothingForUserStatusZero() throws Exception {
        startAndFetchSettings();
        // Set after the fetch, so that it overrides the 1 the backend stored.
        Preferences.setuserstatus("0");
        runCountdown();
        // Having no credit gives waitFor nothing to poll for, so a fixed sleep lets any request
        // land first.
        Thread.sleep(500);
        assertEquals(0, backend.credits(Utils.googleAdvertiseId));
    }
}
