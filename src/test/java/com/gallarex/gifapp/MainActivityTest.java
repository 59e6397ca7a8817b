package com.gallarex.gifapp;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.Toolbar;
import android.widget.GridView;

import com.gallarex.gifapp.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsToolbarAndHomeGrid() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle().toString());
        GridView grid = activity.findViewById(R.id.list);
        assertEquals(activity.getResources().obtainTypedArray(R.array.gif_array).length(), grid.getAdapter().getCount());
    }
}
