/*
 * Builds its view in code rather than from a layout: a padded TextView that holds the about_text
 * string and is returned as the fragment's whole view.
 */
package com.gallarex.gifapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallarex.gifapp.R;

/**
 * A plain About Us screen: the app's description from strings.
 */
public class AboutUsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(getActivity());
        // The padding is given in pixels, not dp, so it looks smaller on denser screens.
        text.setPadding(32, 32, 32, 32);
        text.setText(R.string.about_text);
        return text;
    }
}
