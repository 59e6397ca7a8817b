/*
 * Drives MainActivity under Robolectric. It covers the toolbar title and home grid, the banner
 * slot online and offline, drawer picks and the intents they start, and back navigation. It also
 * covers the banner countdown and what stops or restarts it, and reading the device ids along with
 * the phone-state permission request. Shadowed connectivity, power, telephony, task-list and
 * package-manager services are set before start or before the step that reads them.
 */
package com.gallarex.gifapp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.PowerManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallarex.gifapp.activity.MainActivity;
import com.gallarex.gifapp.fragment.AboutUsFragment;
import com.gallarex.gifapp.fragment.GIFFragment;
import com.gallarex.gifapp.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.time.Duration;
import java.util.Arrays;

public class MainActivityTest extends AppTest {

    /**
     * Robolectric's application, through which the shadowed system services are reached.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private String title() {
        // toolbar is a static field on MainActivity, so this reads the toolbar of the most
        // recently created activity.
        return MainActivity.toolbar.getTitle().toString();
    }

    @Test
    public void startShowsToolbarAndHomeGrid() {
        start();
        assertEquals(activity.getString(R.string.app_name), title());
        GridView grid = activity.findViewById(R.id.list);
        // One grid cell per gif_array entry, as counted by ListAdapter.getCount.
        assertEquals(activity.getResources().obtainTypedArray(R.array.gif_array).length(), grid.getAdapter().getCount());
    }

    @Test
    public void bannerShowsOnlineAndIsGoneOffline() throws Exception {
        // The keys must be stored before start, because BannerAdLoad reads them and shows nothing
        // without them.
        storeAdKeys();
        start();
        LinearLayout slot = activity.findViewById(R.id.llytAddView);
        assertEquals(View.VISIBLE, slot.getVisibility());
        // The loaded banner appears as a TextView reading Ad in the slot's first child.
        assertEquals("Ad", ((TextView) slot.getChildAt(0)).getText().toString());
        // A null active network makes Utils.isOnline false for the next pick.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        pick(R.id.nav_Home);
        assertEquals(View.GONE, ((View) activity.findViewById(R.id.llytAddView)).getVisibility());
    }

    /**
     * Opens the drawer, picks the item and checks that the drawer is closed again.
     */
    private void pickFromDrawer(int id) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer without animation, so it is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        pick(id);
        // The close slides on the frames that draw the drawer, which nothing draws here.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void drawerPicksShowTheirScreenOrStartTheirIntent() {
        start();
        ShadowActivity shadow = shadowOf(activity);
        // Favourite reuses GIFFragment and differs from Home only in its title.
        pickFromDrawer(R.id.nav_Favourite);
        assertTrue(MainActivity.currentFragment instanceof GIFFragment);
        assertEquals(activity.getString(R.string.Favourite), title());
        pickFromDrawer(R.id.nav_Aboutus);
        assertTrue(MainActivity.currentFragment instanceof AboutUsFragment);
        assertEquals(activity.getString(R.string.AboutUs), title());
        pickFromDrawer(R.id.nav_Home);
        assertTrue(MainActivity.currentFragment instanceof GIFFragment);
        assertEquals(activity.getString(R.string.app_name), title());

        pickFromDrawer(R.id.nav_Moreapp);
        // Only the data Uri of the started intent is compared with getMoreAppsIntent.
        assertEquals(activity.getMoreAppsIntent().getData(), shadow.getNextStartedActivity().getData());
        pickFromDrawer(R.id.nav_share);
        // Share starts a chooser, and the intent wrapped inside it is the plain-text share.
        Intent share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + activity.getPackageName()));

        // Nothing handles market:// here, so Rate us falls back to the web page.
        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        // With checkActivities on, starting an intent that nothing resolves throws
        // ActivityNotFoundException, which is how the market intent fails here while the web Uri
        // resolves to the added browser.
        shadowOf(app).checkActivities(true);
        pickFromDrawer(R.id.nav_Rateus);
        assertEquals(web, shadow.getNextStartedActivity().getData());
    }

    @Test
    public void backFromAPickReturnsHomeAndBackOnHomeFinishes() {
        start();
        pick(R.id.nav_Favourite);
        // The first back from a non-home pick returns to Home instead of leaving.
        activity.onBackPressed();
        // idle runs the fragment change that the back press posted.
        shadowOf(getMainLooper()).idle();
        assertTrue(MainActivity.currentFragment instanceof GIFFragment);
        assertEquals(activity.getString(R.string.app_name), title());
        assertTrue(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_Home).isChecked());
        assertFalse(activity.isFinishing());
        // Back on Home finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private void startCountdown() throws Exception {
        storeAdKeys();
        // 10000 ms keeps the countdown running long enough to check each way of stopping it.
        MainActivity.timer = 10000;
        start();
        // The banner loaded at start makes counter visible and sets isImpressionRun.
        assertTrue(MainActivity.counter.isVisible());
        assertTrue(Utils.isImpressionRun);
    }

    private void assertCountdownStopped() {
        assertFalse(MainActivity.bannerTimerChecker);
        assertFalse(Utils.isImpressionRun);
        String shown = MainActivity.counter.getTitle().toString();
        // If the title is unchanged after three more seconds, the cancelled timer has posted no
        // more ticks.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(shown, MainActivity.counter.getTitle().toString());
    }

    @Test
    public void homeKeyStopsTheCountdown() throws Exception {
        startCountdown();
        // This is the broadcast the system sends on Home. Its homekey reason takes HomeWatcher's
        // onHomePressed path.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        // idle delivers the broadcast on the main looper.
        shadowOf(getMainLooper()).idle();
        assertCountdownStopped();
    }

    @Test
    public void pauseWithTheScreenOffStopsTheCountdown() throws Exception {
        startCountdown();
        // The pause that follows happens with the screen off, which is the case under test.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        controller.pause();
        assertCountdownStopped();
    }

    @Test
    public void moreAppsStopsTheCountdown() throws Exception {
        startCountdown();
        // More apps starts another app's activity, which must stop the countdown.
        pick(R.id.nav_Moreapp);
        assertCountdownStopped();
    }

    @Test
    public void countdownStartsAgainAfterTheAppReturns() throws Exception {
        startCountdown();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        // Sets the task list so this activity is the top one when it resumes.
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Arrays.asList(task));
        // The shadow phone has no IMEI, as a Wi-Fi tablet has none, so this resume looks it up again.
        controller.pause().stop().restart().start().resume();
        pick(R.id.nav_Favourite);
        // The resumed activity runs the pick's fragment change a frame later, so the banner too.
        loadBanners();
        assertTrue(MainActivity.counter.isVisible());
    }

    @Test
    public void resumeReadsBothDeviceIds() {
        ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        // A two-slot phone, so both IMEI1 and IMEI2 are read, from slot indexes 0 and 1.
        telephony.setPhoneCount(2);
        telephony.setDeviceId(0, "356938035643809");
        telephony.setDeviceId(1, "356938035643817");
        start();
        assertEquals("356938035643809", Utils.IMEI1);
        assertEquals("356938035643817", Utils.IMEI2);
    }

    /**
     * The order in which the activity requests the permissions; answerPermissionRequest gives its
     * results in the same order.
     */
    private final String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    /**
     * Starts without READ_PHONE_STATE and returns the permission request that the resume makes.
     */
    private ShadowActivity.PermissionsRequest startRefused() {
        // Without the permission the device-id read fails, and the resume asks for both
        // permissions with request code 100.
        shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        start();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertArrayEquals(permissions, request.requestedPermissions);
        return request;
    }

    /**
     * Answers the last permission request as the system does: storage first, phone state second.
     */
    private void answerPermissionRequest(int storage, int phoneState) {
        // Under Robolectric a permission request runs as an activity for result, so the answer is
        // delivered as that activity's result, carrying the names and results extras the system
        // fills in.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{storage, phoneState}));
    }

    @Test
    public void refusedDeviceIdAsksForThePermissionUntilGranted() {
        ShadowActivity.PermissionsRequest request = startRefused();
        // After a plain denial the system would still show the request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        // Phone state is denied while the rationale flag is true, so the activity asks again.
        answerPermissionRequest(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED);
        // A different request object shows that a new request was made.
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);

        ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        telephony.setReadPhoneStatePermission(true);
        telephony.setDeviceId(0, "356938035643809");
        // Granting phone state now lets the next read succeed and store IMEI1.
        answerPermissionRequest(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED);
        assertEquals("356938035643809", Utils.IMEI1);
    }

    @Test
    public void neverAskAgainEndsThePermissionRequests() {
        ShadowActivity.PermissionsRequest request = startRefused();
        // Phone state is denied with no rationale flag set, which reads as never ask again, so the
        // last request stays the same object.
        answerPermissionRequest(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
    }
}
