/*
 * Spinner adapter over a list of strings. Both the closed spinner view and each dropdown row are
 * built by getCustomView, which inflates the given layout on every call. The item at position 0 is
 * drawn in the text view's hint colors, so the first entry reads as a prompt.
 */
package com.valrivan.app.adapter.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.valrivan.app.R;

import java.util.List;

/**
 * Sub type spinner adapter; the first item is shown in the hint color
 */
public class SubTypeAdapter extends ArrayAdapter<String> {

    private final LayoutInflater mLayoutInflater;
    private final List<String> mSubTypes;
    private final int mResourceId;

    public SubTypeAdapter(Context context, int resource, List<String> subTypes) {
        super(context, resource, subTypes);
        this.mSubTypes = subTypes;
        this.mResourceId = resource;
        // The context must be an AppCompatActivity, because its inflater is taken here.
        this.mLayoutInflater = ((AppCompatActivity) context).getLayoutInflater();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    private View getCustomView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused, so each call creates a fresh view. The layout must contain
        // the spinner_item_component_name text view.
        View view = mLayoutInflater.inflate(mResourceId, parent, false);

        AppCompatTextView itemName = (AppCompatTextView) view.findViewById(R.id.spinner_item_component_name);
        // Only the first item gets the hint color. Every view is freshly inflated, so other rows
        // keep the layout's default color.
        if (position == 0) {
            itemName.setTextColor(itemName.getHintTextColors());
        }
        itemName.setText(mSubTypes.get(position));
        return view;
    }
}
