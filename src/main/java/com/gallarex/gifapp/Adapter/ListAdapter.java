/*
 * Backs a grid with one image cell per entry of a typed array of resource ids, in array order.
 * getCount and getItem read the array directly. getView reuses the recycled cell when it is given
 * one, otherwise inflates list_item, then has Glide load that position's resource into the cell.
 */
package com.gallarex.gifapp.Adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.gallarex.gifapp.R;

/**
 * One grid cell per entry of the GIF array, in its order, each GIF loaded with Glide.
 */
public class ListAdapter extends BaseAdapter {

    private final Context context;
    private final TypedArray GIFArray;

    public ListAdapter(Context context, TypedArray GIFArray) {
        this.context = context;
        this.GIFArray = GIFArray;
    }

    @Override
    public int getCount() {
        return GIFArray.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns the resource id boxed as an Integer, or -1 when the entry at position is not a
        // resource reference.
        return GIFArray.getResourceId(position, -1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);
        }
        // The list_item root is cast straight to ImageView, so that layout's root must be an
        // ImageView or this throws ClassCastException.
        Glide.with(context).load(GIFArray.getResourceId(position, -1)).into((ImageView) convertView);
        return convertView;
    }
}
