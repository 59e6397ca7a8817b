/*
 * Shows every GIF in the gif_array resource in a grid, with a banner ad below it when the device
 * is online, and opens the tapped GIF in a GIFViewerFragment through MainActivity. The static
 * count is shared with the viewer, which adds its own button presses and shows a full-screen ad
 * when the total reaches three.
 */
package com.gallarex.gifapp.fragment;

import android.annotation.SuppressLint;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.gallarex.gifapp.Adapter.ListAdapter;
import com.gallarex.gifapp.R;
import com.gallarex.gifapp.activity.MainActivity;
import com.gallarex.gifapp.utils.Utils;

@SuppressLint("ValidFragment")
public class GIFFragment extends Fragment {

    private GridView list;
    private String isFavourite;

    /**
     * Static, so it outlives any one fragment and the viewer can read, bump and reset it. Example:
     * a tap makes 1, next makes 2, previous makes 3, and the viewer then shows the ad and sets 0.
     */
    public static int count = 0;

    public GIFFragment() {

    }

    /**
     * A fragment the system recreates goes through the empty constructor, so isFavourite is then
     * null.
     */
    public GIFFragment(String isFavouriteMainList) {
        this.isFavourite = isFavouriteMainList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_fragment, container, false);
        list = view.findViewById(R.id.list);
        LinearLayout llytAddView = view.findViewById(R.id.llytAddView);
        setAdapter();
        if (Utils.isOnline(getActivity())) {
            llytAddView.setVisibility(View.VISIBLE);
            Utils.BannerAdLoad(0, llytAddView, getActivity().getApplicationContext());
        } else {
            llytAddView.setVisibility(View.GONE);
        }

        return view;
    }

    private void setAdapter() {

        // Captured by the click listener, so a grid position maps to the same array entry the
        // adapter shows.
        final TypedArray GIFArray = getResources().obtainTypedArray(R.array.gif_array);
        ListAdapter listAdapter = new ListAdapter(getActivity(), GIFArray);

        list.setAdapter(listAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // Counted before the viewer is built, because the viewer checks count as soon as
                // its view is created.
                count++;

                // getResourceId gives -1 if the tapped index holds no resource.
                MainActivity.currentFragment = new GIFViewerFragment(GIFArray.getResourceId(position, -1), position);
                MainActivity.makeFragmentVisibleNew(MainActivity.currentFragment, getString(R.string.app_name));
                MainActivity.isBackFlag = true;

            }
        });

    }
}
