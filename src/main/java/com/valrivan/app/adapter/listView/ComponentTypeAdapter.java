/*
 * Lists component type names as rows, each with the name and a matching image. getView inflates
 * the row once, keeps its two views in a holder on the view's tag, and on each bind asks
 * ComponentHelper for the image id that matches the string. The list must not be null, because
 * getCount calls size on it directly.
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

public class ComponentTypeAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Type names; each string serves both as the displayed text and as the key for the image
     * lookup.
     */
    private final List<String> mComponents;

    public ComponentTypeAdapter(Context context, List<String> components) {
        mContext = context;
        mComponents = components;
    }

    @Override
    public int getCount() {
        return mComponents.size();
    }

    @Override
    public String getItem(int position) {
        return mComponents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ComponentListViewHolder holder;

        if (convertView == null) {
            // The context must be an Activity for this cast to succeed.
            Activity activity = (Activity) mContext;
            LayoutInflater inflater = activity.getLayoutInflater();

            convertView = inflater.inflate(R.layout.list_item_component_type, parent, false);

            holder = new ComponentListViewHolder();
            holder.componentName = (AppCompatTextView) convertView.findViewById(R.id.list_item_component_type_component_name);
            holder.componentImage = (AppCompatImageView) convertView.findViewById(R.id.list_item_component_type_component_image);

            convertView.setTag(holder);
        } else {
            holder = (ComponentListViewHolder) convertView.getTag();
        }

        String component = getItem(position);
        // The displayed string itself is the lookup key, so the image depends only on the type
        // name.
        int image = ComponentHelper.getInstance().imageForComponent(mContext, component);

        holder.componentName.setText(component);
        holder.componentImage.setImageResource(image);

        return convertView;
    }

    @SuppressWarnings("WeakerAccess")
    private static class ComponentListViewHolder {
        AppCompatTextView componentName;
        AppCompatImageView componentImage;
    }
}
