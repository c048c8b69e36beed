/*
 * Lists bikes by name, showing an icon on each row whose bike has a non-empty Strava id. getView
 * inflates the row once, keeps the name and icon views in a holder on the view's tag, and rebinds
 * both on every call. The bike list must be non-null, because getCount reads its size directly.
 */
package com.valrivan.app.adapter.listView;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.valrivan.app.R;

import greenDao.Bike;

import java.util.List;

public class ManageBikesAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<Bike> mBikes;

    public ManageBikesAdapter(Context context, List<Bike> bikes) {
        mContext = context;
        mBikes = bikes;
    }

    @Override
    public int getCount() {
        return mBikes.size();
    }

    @Override
    public Bike getItem(int i) {
        return mBikes.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View getView(int index, View convertView, ViewGroup viewGroup) {
        BikeManageViewHolder holder;
        if (convertView == null) {
            // Requires the context to be an Activity; the cast throws for any other context.
            Activity activity = (Activity) mContext;
            LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(R.layout.list_item_manage_bike, viewGroup, false);

            holder = new BikeManageViewHolder();
            holder.bikeName = (AppCompatTextView) convertView.findViewById(R.id.list_item_manage_bike_name);
            holder.stravaIcon = (AppCompatImageView) convertView.findViewById(R.id.list_item_manage_bike_strava_icon);

            convertView.setTag(holder);
        } else {
            holder = (BikeManageViewHolder) convertView.getTag();
        }

        Bike bike = getItem(index);
        // A null name shows as empty text, so the row does not keep a previous bike's name.
        holder.bikeName.setText(bike.getName() != null ? bike.getName() : "");

        // The icon is GONE when the id is null or empty and VISIBLE otherwise. It is set on every
        // bind, so a recycled row always matches its current bike.
        holder.stravaIcon.setVisibility(TextUtils.isEmpty(bike.getStravaId()) ? View.GONE : View.VISIBLE);

        return convertView;
    }

    @SuppressWarnings("WeakerAccess")
    private static class BikeManageViewHolder {
        AppCompatTextView bikeName;
        AppCompatImageView stravaIcon;
    }
}
