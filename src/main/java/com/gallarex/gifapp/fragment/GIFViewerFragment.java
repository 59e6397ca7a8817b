/*
 * Shows one GIF from gif_array full page through Glide, with a spinner until the load ends, a
 * banner ad when online, next and previous buttons, and a share button that copies the GIF to
 * external storage and sends it. onCreateView reads the array, restores the index from saved state
 * if there is one, wires the views and listeners, starts the first load and then checks the
 * full-screen ad counter. selectPosition is the state the buttons and share act on, and it is the
 * value saved across recreation. Creating the view also hides MainActivity.counter, clears
 * bannerTimerChecker and cancels yourCountDownTimer.
 */
package com.gallarex.gifapp.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.gallarex.gifapp.R;
import com.gallarex.gifapp.activity.MainActivity;
import com.gallarex.gifapp.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

@SuppressLint("ValidFragment")
public class GIFViewerFragment extends Fragment {

    TypedArray GIFArray;


    ImageView imgViewGIF, imgShare, imgNext, imgPervious;
    ProgressBar progressBar;


    /**
     * selectGIF only picks the first image to load; later loads come from selectPosition, which
     * the buttons keep between 0 and the array length minus one.
     */
    private int selectGIF;
    private int selectPosition;

    public GIFViewerFragment() {

    }

    /**
     * gif must be the resource ID at index position in gif_array. Next and previous step from
     * position, not from gif.
     */
    public GIFViewerFragment(int gif, int position) {
        this.selectGIF = gif;
        this.selectPosition = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_detail, container, false);

        // Read before the restore below, which turns the saved index back into a resource ID; an
        // index outside the array yields -1.
        GIFArray = getResources().obtainTypedArray(R.array.gif_array);

        // A viewer that the system recreates comes through the empty constructor, so its position
        // is read back from the saved state.
        if (savedInstanceState != null) {
            selectPosition = savedInstanceState.getInt("selectPosition");
            selectGIF = GIFArray.getResourceId(selectPosition, -1);
        }

        // Must run before fullPageGIF, whose load targets imgViewGIF and whose listener hides
        // progressBar.
        findViewById(view);

        fullPageGIF(selectGIF);

        // Checked on open as well, so a grid tap that brings count to three shows the ad as the
        // viewer appears.
        ShowFullScreen();

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the index is saved; onCreateView rebuilds the resource ID from it.
        outState.putInt("selectPosition", selectPosition);
    }

    private void ShowFullScreen() {
        // Tests for exactly three, not at least three; each increment is followed by this check,
        // so count goes 1, 2, 3, shows the ad and restarts from 0.
        if (GIFFragment.count == 3) {

            Utils.ShowFullAds(getActivity());
            GIFFragment.count = 0;
        }
    }


    private void fullPageGIF(int gif) {
        Glide.with(getActivity()).load(gif).listener(new RequestListener<Integer, GlideDrawable>() {
            // Both callbacks return false, so Glide still applies its normal handling to the
            // target after the spinner is hidden, on failure as well as success.
            @Override
            public boolean onException(Exception e, Integer model, Target<GlideDrawable> target, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, Integer model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }
        }).into(imgViewGIF);
    }


    private void findViewById(View view) {

        imgViewGIF = view.findViewById(R.id.imgViewGIF);
        imgPervious = view.findViewById(R.id.imgPervious);
        imgShare = view.findViewById(R.id.imgShare);
        imgNext = view.findViewById(R.id.imgNext);
        LinearLayout banner1 = view.findViewById(R.id.banner1);

        progressBar = view.findViewById(R.id.progress);

        MainActivity.counter.setVisible(false);
        MainActivity.bannerTimerChecker = false;

        // The timer may not have been created yet, so it is only cancelled when present.
        if (MainActivity.yourCountDownTimer != null) {
            MainActivity.yourCountDownTimer.cancel();
        }


        if (Utils.isOnline(getActivity())) {
            banner1.setVisibility(View.VISIBLE);
            Utils.BannerAdLoad(0, banner1, getActivity());
        } else {
            banner1.setVisibility(View.GONE);
        }

        imgNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // At the last index nothing loads, but the press is still counted below. Example:
                // with 10 entries and selectPosition 9, the index stays 9 and count still rises.
                if (selectPosition < GIFArray.length() - 1) {

                    selectPosition += 1;
                    // The spinner is shown before the load starts, and the listener hides it again.
                    progressBar.setVisibility(View.VISIBLE);
                    fullPageGIF(GIFArray.getResourceId(selectPosition, -1));
                }

                GIFFragment.count++;

                ShowFullScreen();
            }
        });
        imgPervious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same bound at the start: at index 0 nothing loads but the press still counts.
                if (selectPosition > 0) {
                    selectPosition -= 1;
                    progressBar.setVisibility(View.VISIBLE);
                    fullPageGIF(GIFArray.getResourceId(selectPosition, -1));
                }
                GIFFragment.count++;
                ShowFullScreen();
            }
        });

        /*SHARE THE CURRENT GIF RESOURCE VIA A SEND INTENT*/
        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current resource ID is passed as a decimal string.
                shareGif(String.valueOf(GIFArray.getResourceId(selectPosition, -1)));

            }
        });
    }

    private void shareGif(String sharingResID) {

        String file_path = Environment.getExternalStorageDirectory().getAbsolutePath();
        // A fixed name, so each share overwrites the copy left by the previous one.
        String file_local_name = "sharingGif.gif";

        File sharingGifFile = new File(file_path, file_local_name);

        try {

            // Copies in chunks of up to 500 KB; read may fill less than the buffer, so only size
            // bytes are written, until read returns -1 at end of stream.
            byte[] buffer = new byte[500 * 1024];

            InputStream fis = getResources().openRawResource(getResources().getIdentifier(
                    sharingResID, "drawable", getActivity().getPackageName()));

            FileOutputStream fos = new FileOutputStream(sharingGifFile);

            try {
                int size = fis.read(buffer);
                while (size != -1) {
                    fos.write(buffer, 0, size);
                    size = fis.read(buffer);
                }
            } finally {
                // Both streams are closed even if a read or write throws.
                fos.close();
                fis.close();
            }

        } catch (IOException ex) {
            // Nothing is shared when the copy fails, so no missing, partial or stale file is sent.
            ex.printStackTrace();
            return;
        }

        System.out.println("===sharing file==" + sharingGifFile);

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/gif");

        // A file URI to the copy, not to the resource, goes into EXTRA_STREAM for the receiving
        // app.
        Uri uri = Uri.fromFile(sharingGifFile);

        share.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(share, "Share GIF via"));

    }


}
