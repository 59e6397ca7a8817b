/*
 * Tests the GIF viewer opened by tapping a grid cell: which GIF it shows, and previous and next
 * stepping that stops at the first and last entries. It also tests sharing the GIF as a copied
 * file and the full-screen ad on every third view. Which GIF is shown is checked by comparing the
 * top-left pixel of the decoded resource with the bitmap shown in imgViewGIF, which is why AppTest
 * uses native graphics.
 */
package com.gallarex.gifapp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.gallarex.gifapp.activity.MainActivity;
import com.gallarex.gifapp.fragment.GIFFragment;
import com.gallarex.gifapp.fragment.GIFViewerFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

public class ViewerTest extends AppTest {

    private void open(int position) {
        start();
        ((GridView) activity.findViewById(R.id.list)).performItemClick(null, position, position);
        shadowOf(getMainLooper()).idle();
    }

    private int gif(int position) {
        // Resource id of the GIF at position, read the same way ListAdapter reads it.
        return activity.getResources().obtainTypedArray(R.array.gif_array).getResourceId(position, -1);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Waits until the spinner is gone and imgViewGIF shows the colour of the GIF at position.
     */
    private void assertShows(int position) throws InterruptedException {
        // The GIFs in the array must differ at this pixel for the check to tell them apart.
        int colour = BitmapFactory.decodeResource(activity.getResources(), gif(position)).getPixel(0, 0);
        waitFor(() -> {
            Drawable shown = ((ImageView) activity.findViewById(R.id.imgViewGIF)).getDrawable();
            // The spinner must also be gone, so the check waits for loading to finish and not just
            // for any drawable to appear.
            return activity.findViewById(R.id.progress).getVisibility() == View.GONE && shown != null
                    && ((GlideBitmapDrawable) shown.getCurrent()).getBitmap().getPixel(0, 0) == colour;
        });
    }

    @Test
    public void tapOpensThatGifAndBackReturnsHome() throws Exception {
        open(1);
        assertTrue(MainActivity.currentFragment instanceof GIFViewerFragment);
        assertShows(1);
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertTrue(MainActivity.currentFragment instanceof GIFFragment);
        assertEquals(activity.getString(R.string.app_name), MainActivity.toolbar.getTitle().toString());
    }

    @Test
    public void previousAndNextStepThroughTheGifsAndStopAtTheEnds() throws Exception {
        open(0);
        assertShows(0);
        click(R.id.imgPervious);
        // Previous at position 0 stays on 0.
        assertShows(0);
        click(R.id.imgNext);
        assertShows(1);
        click(R.id.imgPervious);
        assertShows(0);
        int last = activity.getResources().obtainTypedArray(R.array.gif_array).length() - 1;
        // Starting from 0, last plus one Next taps would go one past the end, so still showing
        // last proves that Next stops there.
        for (int i = 0; i <= last; i++) {
            click(R.id.imgNext);
        }
        assertShows(last);
    }

    @Test
    public void shareCopiesTheGifAndSendsItAsAnImageStream() throws Exception {
        open(2);
        click(R.id.imgShare);
        // The viewer copies the GIF to sharingGif.gif in external storage before sharing it.
        File file = new File(Environment.getExternalStorageDirectory(), "sharingGif.gif");
        // Byte-for-byte equality with the raw resource shows the copy is exact.
        assertArrayEquals(activity.getResources().openRawResource(gif(2)).readAllBytes(), Files.readAllBytes(file.toPath()));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share GIF via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/gif", share.getType());
        assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // With the storage gone the copy fails, and nothing is shared.
        ShadowEnvironment.setExternalStorageDirectory(file.toPath().resolveSibling("removed"));
        click(R.id.imgShare);
        // null means no activity was started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void everyThirdViewShowsTheFullScreenAd() throws Exception {
        // The full-screen key must be stored, or ShowFullAds shows nothing.
        storeAdKeys();
        open(0);
        click(R.id.imgNext);
        // The second view, the opening plus one Next, shows no ad yet.
        assertNull(ShadowDialog.getLatestDialog());
        click(R.id.imgNext);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // GIFFragment.count goes back to 0 once the ad has been shown on the third view.
        assertEquals(0, GIFFragment.count);
    }
}
