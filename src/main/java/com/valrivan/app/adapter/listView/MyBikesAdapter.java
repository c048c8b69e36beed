/*
 * Lists bikes, each row with a thumbnail, name, an icon for a non-empty Strava id, the latest
 * maintenance date and a mileage taken from the first mileage entry. getView reuses rows through a
 * holder on the view's tag. The thumbnail comes from stored bytes, from a Picasso download of the
 * thumbnail URL, or is left empty. Each bind sorts the bike's maintenance list in place, so any
 * other code holding that same list sees the new order. The mileage value and its label are hidden
 * when the bike has no entries.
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
import com.squareup.picasso.Picasso;

import greenDao.Bike;
import greenDao.Maintenance;
import greenDao.MileageEntry;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyBikesAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Must be non-null, because getCount reads its size directly.
     */
    private final List<Bike> mBikes;

    public MyBikesAdapter(Context context, List<Bike> bikes) {
        mContext = context;
        mBikes = bikes;
    }

    @Override
    public int getCount() {
        return mBikes.size();
    }

    @Override
    public Bike getItem(int position) {
        return mBikes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyBikesViewHolder holder;

        if (convertView == null) {
            // Requires the context to be an Activity for this cast.
            Activity activity = (Activity) mContext;
            LayoutInflater inflater = activity.getLayoutInflater();

            convertView = inflater.inflate(R.layout.list_item_my_bikes, parent, false);

            holder = new MyBikesViewHolder();
            holder.image = (AppCompatImageView) convertView.findViewById(R.id.list_item_my_bikes_image);
            holder.name = (AppCompatTextView) convertView.findViewById(R.id.list_item_my_bikes_name);
            holder.stravaIcon = (AppCompatImageView) convertView.findViewById(R.id.list_item_my_bikes_strava_icon);
            holder.date = (AppCompatTextView) convertView.findViewById(R.id.list_item_my_bikes_date);
            holder.currentMileage = (AppCompatTextView) convertView.findViewById(R.id.list_item_my_bikes_current_mileage);
            holder.currentMileageLabel = (AppCompatTextView) convertView.findViewById(R.id.list_item_my_bikes_current_mileage_label);

            convertView.setTag(holder);
        } else {
            holder = (MyBikesViewHolder) convertView.getTag();
        }

        Bike bike = getItem(position);

        // A null name shows as empty text instead of the previous row's name.
        holder.name.setText(bike.getName() != null ? bike.getName() : "");

        // The icon is GONE when the id is null or empty and VISIBLE otherwise.
        holder.stravaIcon.setVisibility(TextUtils.isEmpty(bike.getStravaId()) ? View.GONE : View.VISIBLE);

        // Stored thumbnail bytes take precedence over the thumbnail URL. The bitmap is cached on
        // the bike object and loaded only when it is not already set. A download still pending
        // for the previous bike of a recycled row is cancelled, and a bike without a photo shows
        // the placeholder background.
        Picasso.with(mContext).cancelRequest(holder.image);
        if (bike.getPhotoThumbData() != null && bike.getPhotoThumbData().length > 0) {
            // Once the bitmap field is non-null, later binds of the same bike skip the load and
            // reuse the bitmap.
            if (bike.bitmap == null) {
                bike.loadThumbBitmap();
            }
            holder.image.setImageBitmap(bike.bitmap);
        } else if (!TextUtils.isEmpty(bike.getPhotoThumbUrl())) {
            Picasso.with(mContext).load(bike.getPhotoThumbUrl()).into(holder.image);
        } else {
            // Set even on a recycled row, so the image of an earlier bike does not remain.
            holder.image.setImageDrawable(null);
        }

        // Most recent maintenance date
        if (bike.getMaintenances() != null && bike.getMaintenances().size() > 0) {
            // Sorts the bike's own maintenance list in place, newest first, so element 0 holds the
            // most recent date. Records without a date sort last.
            Collections.sort(bike.getMaintenances(), new Comparator<Maintenance>() {
                @Override
                public int compare(Maintenance maintenance, Maintenance maintenance1) {
                    // When both records have dates, the arguments are reversed so that a later
                    // date sorts before an earlier one.
                    if (maintenance.getDateOfMaintenance() != null && maintenance1.getDateOfMaintenance() != null) {
                        return maintenance1.getDateOfMaintenance().compareTo(maintenance.getDateOfMaintenance());
                    }
                    // If the first record has no date and the second does, 1 - 0 = 1 places the
                    // first after the second. The reverse case gives -1, and two undated records
                    // give 0.
                    return (maintenance.getDateOfMaintenance() == null ? 1 : 0) - (maintenance1.getDateOfMaintenance() == null ? 1 : 0);
                }
            });

            SimpleDateFormat sdf = new SimpleDateFormat(mContext.getString(R.string.fb_activity_date_format));
            // Undated records sort last, so element 0 has no date only when every record lacks
            // one; that case shows "Never", as an empty list does.
            Date latest = bike.getMaintenances().get(0).getDateOfMaintenance();
            holder.date.setText(latest != null ? sdf.format(latest) : "Never");
        } else {
            holder.date.setText("Never");
        }

        // Mileage
        String mileage = "";
        if (bike.getMileageEntries() != null && bike.getMileageEntries().size() > 0) {
            // Takes the first entry in the list's existing order; nothing here sorts the entries.
            // For example, 1234.56 with "km" formats as "1234.6 km" in an English locale.
            MileageEntry entry = bike.getMileageEntries().get(0);
            mileage = String.format(Locale.getDefault(), "%.1f %s", entry.getMileage(), entry.getMileageUnit());
            holder.currentMileage.setVisibility(View.VISIBLE);
            holder.currentMileageLabel.setVisibility(View.VISIBLE);
        } else {
            holder.currentMileage.setVisibility(View.GONE);
            holder.currentMileageLabel.setVisibility(View.GONE);
        }
        // The text is empty when there are no entries, so the hidden view holds nothing from a
        // previous bike.
        holder.currentMileage.setText(mileage);

        return convertView;
    }

    @SuppressWarnings("WeakerAccess")
    private static class MyBikesViewHolder {
        AppCompatImageView image;
        AppCompatTextView name;
        AppCompatImageView stravaIcon;
        AppCompatTextView date;
        AppCompatTextView currentMileage;
        AppCompatTextView currentMileageLabel;
    }
}
