/*
 * Hosts a navigation drawer and swaps the content frame between the GIF list (argument "0" for
 * home, "1" for favourites) and an about screen. It shares static state with other classes: the
 * current fragment, the toolbar, a break-timer menu item, one countdown and several flags. A local
 * broadcast with action "mainactivity" starts Counter, which shows the remaining seconds in that
 * menu item. When the countdown finishes, it may send an impression credit request through Utils.
 * Lifecycle callbacks and navigation cancel the countdown and hide the item, and onResume looks up
 * the device IMEI values, asking for phone-state permission when the lookup throws.
 */
package com.gallarex.gifapp.activity;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.gallarex.gifapp.R;
import com.gallarex.gifapp.fragment.AboutUsFragment;
import com.gallarex.gifapp.fragment.GIFFragment;
import com.gallarex.gifapp.utils.HomeWatcher;
import com.gallarex.gifapp.utils.Preferences;
import com.gallarex.gifapp.utils.Utils;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Last fragment handed to makeFragmentVisible by this class; each navigation builds a new
     * instance instead of reusing one.
     */
    public static Fragment currentFragment;
    public static Toolbar toolbar;
    private NavigationView navigationView;
    /**
     * The toolbar's break_timer item, assigned in onCreateOptionsMenu; every method that shows,
     * hides or retitles it relies on the options menu having been created first.
     */
    static public MenuItem counter;
    /**
     * At most one countdown is kept here: Counter cancels the previous one before starting
     * another, and navigation and lifecycle callbacks cancel it too.
     */
    public static CountDownTimer yourCountDownTimer;
    /**
     * Read from Preferences once, when the class loads, and passed to CountDownTimer as the
     * countdown length in milliseconds; a value of 0 makes onFinish skip the credit request.
     */
    public static long timer = Preferences.getImpressionSecond();
    /**
     * Every assignment in this class sets it to false, each time alongside hiding the counter or
     * cancelling the countdown.
     */
    public static boolean bannerTimerChecker = false;
    /**
     * Set true just before a credit request is sent from onFinish, and reset on creation and when
     * Home or About is chosen.
     */
    public static boolean impressionApiCall = false;
    private Boolean isPermission = false;
    /**
     * Stored in onCreate so the static makeFragmentVisibleNew can swap fragments without an
     * activity reference.
     */
    private static FragmentManager fragmentManager;
    public static int ScreenChecker=0;
    /**
     * True after any drawer item other than Home is chosen; onBackPressed then returns to the home
     * list instead of finishing.
     */
    public  static Boolean isBackFlag  = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static fields outlive the activity instance, so these flags are reset on each creation.
        impressionApiCall = false;
        ScreenChecker = 1;
        bannerTimerChecker = false;

        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.app_name));


        setSupportActionBar(toolbar);

        fragmentManager = getSupportFragmentManager();

        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this,
                drawer,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();


        // Registers a home-key listener that calls Utils.goHomeScreen on both a short and a long
        // press.
        homeButtonClick();


        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        Utils.googleAdvertiseId = Utils.getGoogleAdvertiseId(); //get the Google Advertise Id
        new Utils.GetApplicationRequest().execute(); //fetch the app's settings from the backend

        currentFragment = new GIFFragment("0");
        /*
        set the Current Fragment
         */
        makeFragmentVisible(currentFragment, getString(R.string.app_name));
        /*
        make fragment visible
         */


        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver1,
                new IntentFilter("mainactivity"));


    }

    @Override
    public void onBackPressed() {

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Closing the drawer does not consume the press; the branch below still runs.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        // Example: after choosing Favourite, back reloads the home list and checks menu item 0. A
        // second back, with the flag now false, finishes the activity.
        if (isBackFlag)
        {
            counter.setVisible(false);
            bannerTimerChecker = false;
            if (yourCountDownTimer != null) {
                yourCountDownTimer.cancel();
            }
            currentFragment = new GIFFragment("0");
            makeFragmentVisible(currentFragment, getString(R.string.app_name));
            navigationView.getMenu().getItem(0).setChecked(true);
            isBackFlag = false;
        }
        else {
            finish();
            super.onBackPressed();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A screen that is off while pausing is handled like leaving for the home screen.
        boolean isOn = powerManager.isScreenOn(); // check if screen is on

        if (!isOn) {
            Utils.goHomeScreen(); //check the Screen if it is lock or unlock
        }

        // Once the app is no longer in the foreground, a running impression is stopped and its
        // seconds value reset to 1.
        if (!Utils.isAppInForeground(MainActivity.this)) {
            if (Utils.isImpressionRun) {
                Utils.isImpressionRun = false;
                Utils.impressionSecond = 1;
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Teardown mirrors onStop: hide the counter, stop the countdown and drop the broadcast
        // registration.
        counter.setVisible(false);
        bannerTimerChecker = false;
        if (yourCountDownTimer != null) {
            yourCountDownTimer.cancel();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver1);
        if (!Utils.isAppInForeground(MainActivity.this)) {
            if (Utils.isImpressionRun) {
                Utils.isImpressionRun = false;
                Utils.impressionSecond = 1;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityManager mngr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        // Only the topmost task is fetched. If its top activity belongs to another package, this
        // activity finishes itself instead of staying in the background.
        List<ActivityManager.RunningTaskInfo> taskList = mngr.getRunningTasks(1);

        if (taskList.get(0).topActivity.getPackageName().equals(getPackageName())) {

        } else {

            finish();
        }
        counter.setVisible(false);
        // onResume registers the receiver again.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver1);


        bannerTimerChecker = false;
        if (yourCountDownTimer != null) {
            yourCountDownTimer.cancel();
        }

        if (!Utils.isAppInForeground(MainActivity.this)) {
            if (Utils.isImpressionRun) {
                Utils.isImpressionRun = false;
                Utils.impressionSecond = 1;
            }
        }
    }



    @Override
    protected void onResume() {
        super.onResume();

        // The lookup repeats on each resume only while both IMEI values are still empty. A device
        // with no IMEI leaves them null.
        if (TextUtils.isEmpty(Utils.IMEI1) && TextUtils.isEmpty(Utils.IMEI2)) {
            imeiNumberGetMethod();
        }

        // onStop unregistered the receiver. Unregistering first keeps a single registration.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver1);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver1,
                new IntentFilter("mainactivity"));

        if (Utils.isAppInForeground(MainActivity.this)) {
            if (Utils.isImpressionRun) {
                Utils.isImpressionRun = true;

            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The only place counter is assigned; before this callback runs, any use of counter hits a
        // null reference.
        counter = menu.findItem(R.id.break_timer);

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected( MenuItem item) {

        int id = item.getItemId();
        // Set for every item and cleared only for Home, so the share, rate and more-apps entries
        // also turn on the back-to-home behaviour.
        isBackFlag = true;
        item.setChecked(true);

        if (id == R.id.nav_Home) {
            isBackFlag = false;
            currentFragment = new GIFFragment("0");
            makeFragmentVisible(currentFragment, getString(R.string.app_name));
            toolbar.setTitle(getString(R.string.app_name));

            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver1);
            LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver1,
                    new IntentFilter("mainactivity"));

            // Home and About both stop the countdown and clear impressionApiCall. Favourite stops
            // the countdown but leaves impressionApiCall as it was.
            if (yourCountDownTimer != null) {
                yourCountDownTimer.cancel();
            }
            bannerTimerChecker = false;
            impressionApiCall = false;

            counter.setVisible(false);
        } else if (id == R.id.nav_Favourite) {

            currentFragment = new GIFFragment("1");
            makeFragmentVisible(currentFragment, getString(R.string.Favourite));
            toolbar.setTitle(getString(R.string.Favourite));

            if (yourCountDownTimer != null) {
                yourCountDownTimer.cancel();
            }
            bannerTimerChecker = false;
            counter.setVisible(false);
        } else if (id == R.id.nav_Moreapp) {
            // Items that open another app call goHomeScreen first, as a home-key press would.
            Utils.goHomeScreen();
            Intent i = getMoreAppsIntent();
            startActivity(i);

        } else if (id == R.id.nav_Rateus) {

            Utils.goHomeScreen();

            String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
            try {
                // The market: scheme opens the Play Store app; when no activity handles it, the
                // catch retries with the web address.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }

        }
        else if (id == R.id.nav_Aboutus) {

            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver1);
            LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver1,
                    new IntentFilter("mainactivity"));

            if (yourCountDownTimer != null) {
                yourCountDownTimer.cancel();
            }
            bannerTimerChecker = false;
            impressionApiCall = false;
            counter.setVisible(false);

            currentFragment = new AboutUsFragment();
            makeFragmentVisible(currentFragment, getString(R.string.AboutUs));
            toolbar.setTitle(getString(R.string.AboutUs));

        }
        else if (id == R.id.nav_share) {

            Utils.goHomeScreen();
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("text/plain");
            // Marks the share activity so it is cleared from this task when the task is reset from
            // the launcher.
            share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            share.putExtra(Intent.EXTRA_TEXT,
                    "https://play.google.com/store/apps/details?id=" + getPackageName());
            startActivity(Intent.createChooser(share, "Share App Link"));

        }

        // The drawer closes after any item, including ones that start another activity.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    private void homeButtonClick() {
        // Built with the application context rather than the activity.
        HomeWatcher mHomeWatcher = new HomeWatcher(getApplicationContext());
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                Utils.goHomeScreen();

            }

            @Override
            public void onHomeLongPressed() {
                Utils.goHomeScreen();
            }
        });
        mHomeWatcher.startWatch();
    }

    /**
     * popBackStack only queues a pop, so the entry count stays fixed during the loop and one pop
     * is queued per existing entry. The replace is then pushed under the title as its name, so the
     * queued pops leave just the new screen on the stack.
     */
    public void makeFragmentVisible(Fragment fragment, String strName) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
            fragmentManager.popBackStack();
        }
        fragmentManager.beginTransaction()
                .replace(R.id.nav_contentframe, fragment)
                .addToBackStack(strName)
                .commit();

        toolbar.setTitle(strName);
    }

    /**
     * Static version of makeFragmentVisible. It uses the fragmentManager and toolbar stored in
     * onCreate, so it works only after an instance has been created.
     */
    public static void makeFragmentVisibleNew(Fragment fragment, String strName) {

        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
            fragmentManager.popBackStack();
        }
        fragmentManager.beginTransaction()
                .replace(R.id.nav_contentframe, fragment)
                .addToBackStack(strName)
                .commit();

        toolbar.setTitle(strName);
    }

    /**
     * Static receiver for the "mainactivity" action; each broadcast restarts the countdown through
     * Counter.
     */
    public static BroadcastReceiver mMessageReceiver1 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Counter();

        }
    };

    /**
     * Shows the counter item and starts a fresh countdown of timer milliseconds that ticks once
     * per second.
     */
    public static void Counter() {
        // Any exception during setup, such as counter still being null, is caught and ignored, so
        // no countdown starts.
        try {
            counter.setVisible(true);

            // A countdown still running is cancelled, so only the new one counts and credits.
            if (yourCountDownTimer != null) {
                yourCountDownTimer.cancel();
            }

            yourCountDownTimer = new CountDownTimer(timer, 1000) {
                public void onTick(long millisUntilFinished) {
                    String hms = String.valueOf(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished));

                    Log.d("COUNTRSTRIKE", "MAINACTIVYT  " + hms);
                    // Pads single-digit values: 5 seconds left is shown as "05".
                    if (hms.length() < 2) {
                        hms = "0" + hms;
                    }

                    // only the remaining seconds are shown
                    counter.setTitle(hms);

                }

                public void onFinish() {
                    counter.setTitle("");
                    Log.d("COUNTRSTRIKE", "MAINACTIVYT FINISH");

                    // Only status 1 with a nonzero timer sends the credit request; status 0 and
                    // any other value just leave the cleared title.
                    int userstatus = Integer.parseInt(Preferences.getuserstatus());
                    if (userstatus != 0) {
                        if (userstatus == 1) {

                            if (timer != 0) {
                                impressionApiCall = true;
                                new Utils.ImpressionCreditRequest().execute();
                            }

                        }
                    }
                }
            }.start();
        } catch (Exception ex) {
        }
    }

    /**
     * get more apps Intent
     */
    public Intent getMoreAppsIntent() {
        Intent intMoreApps = new Intent(Intent.ACTION_VIEW);
        // Opens a Play Store search by publisher name, parsed from the string as it stands.
        String uri = "http://play.google.com/store/search?q=pub:Sample Apps";
        intMoreApps.setData(Uri.parse(uri));
        return intMoreApps;
    }

    @TargetApi(23)
    private void imeiNumberGetMethod() {
        try {
            // Without READ_PHONE_STATE this call throws a SecurityException; the catch clears
            // isPermission, and that leads to the permission request below.
            Utils.IMEI1 = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            isPermission = true;
        } catch (Exception e) {
            e.printStackTrace();
            isPermission = false;
        }
        if (isPermission) {
            try {
                TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                try {
                    // We have a dual sim in our hands.
                    if (manager.getPhoneCount() == 2) {
                        Utils.IMEI1 = manager.getDeviceId(0);
                        Utils.IMEI2 = manager.getDeviceId(1);
                    } else {
                        Utils.IMEI1 = manager.getDeviceId(0);
                    }
                    Log.e("Mobile imei", "Single 1 " + Utils.IMEI1);
                    Log.e("Mobile imei", "Single 2 " + Utils.IMEI2);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (NoClassDefFoundError noClassDefFoundError) {
                noClassDefFoundError.printStackTrace();
            } catch (NoSuchMethodError noSuchMethodError) {
                noSuchMethodError.printStackTrace();
            }
        } else {
            //ask for permission
            marshmallowPermission();
        }

    }

    public void marshmallowPermission() {
        // Request code 100 is matched in onRequestPermissionsResult. Results come back in array
        // order, so READ_PHONE_STATE is at index 1.
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.READ_PHONE_STATE},
                100);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100: {
                // The second result is READ_PHONE_STATE, which the IMEI lookup needs.
                if ((grantResults.length > 1)
                        && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    isPermission = true;
                    // Once the permission is granted, the lookup runs again, and this time the
                    // first getDeviceId call should succeed.
                    imeiNumberGetMethod();

                } else {
                    isPermission = false;
                    // A denial asks again at once with the same request code, unless the user chose
                    // never to be asked again.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_PHONE_STATE)) {
                        marshmallowPermission();
                    }
                }
                return;
            }
            default:
                break;
        }
    }



}
