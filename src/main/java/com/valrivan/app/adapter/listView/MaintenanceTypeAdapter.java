/*
 * Lists maintenance type names, each row showing the name and an image. getView inflates the row
 * layout once and keeps its two views in a holder on the view's tag. On each bind it gets the
 * image id from ComponentHelper.imageForComponent, using the type name as the key. The list must
 * be non-null, because getCount reads its size directly.
 */
package com.valrivan.app.adapter.listView;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.valrivan.app.R;
import com.valrivan.app.helper.ComponentHelper;

import java.util.List;

public class MaintenanceTypeAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * The type names shown; each string is both the row text and the key for the image lookup.
     */
    private final List<String> mMaintenances;

    public MaintenanceTypeAdapter(Context context, List<String> maintenances) {
        mContext = context;
        mMaintenances = maintenances;
    }

    @Override
    public int getCount() {
        return mMaintenances.size();
    }

    @Override
    public String getItem(int position) {
        return mMaintenances.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MaintenanceListViewHolder holder;

        if (convertView == null) {
            // The context must be an Activity for this cast to succeed.
            Activity activity = (Activity) mContext;
            LayoutInflater inflater = activity.getLayoutInflater();

            convertView = inflater.inflate(R.layout.list_item_maintenance_type, parent, false);

            holder = new MaintenanceListViewHolder();
            holder.maintenanceName = (AppCompatTextView) convertView.findViewById(R.id.list_item_maintenance_type_maintenance_name);
            holder.maintenanceImage = (AppCompatImageView) convertView.findViewById(R.id.list_item_maintenance_type_maintenance_image);

            convertView.setTag(holder);
        } else {
            holder = (MaintenanceListViewHolder) convertView.getTag();
        }

        String maintenanceType = getItem(position);
        // The image comes from the same lookup that ComponentTypeAdapter uses, here keyed by the
        // maintenance type string.
        int image = ComponentHelper.getInstance().imageForComponent(mContext, maintenanceType);

        holder.maintenanceName.setText(maintenanceType);
        holder.maintenanceImage.setImageResource(image);

        return convertView;
    }

    @SuppressWarnings("WeakerAccess")
    private static class MaintenanceListViewHolder {
        AppCompatTextView maintenanceName;
        AppCompatImageView maintenanceImage;
    }
}
