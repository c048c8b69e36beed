/*
 * Lists components one per row, each with a type image, subtype and name, date added and an
 * optional weight. The list may be null, in which case the adapter reports no rows and getItem
 * returns null. getView reuses recycled rows through a holder kept in the view's tag. It sets
 * every field on each bind, clearing or hiding fields that have no data, so a recycled row shows
 * nothing from its previous component.
 */
package com.valrivan.app.adapter.listView;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.valrivan.app.R;
import com.valrivan.app.helper.ComponentHelper;

import greenDao.Component;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class ComponentListAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * May be null; getCount and getItem both check for that before using it.
     */
    private final List<Component> mComponents;

    public ComponentListAdapter(Context context, @Nullable List<Component> components) {
        mContext = context;
        mComponents = components;
    }

    @Override
    public int getCount() {
        // A null list counts as an empty one.
        return mComponents != null ? mComponents.size() : 0;
    }

    @Nullable
    @Override
    public Component getItem(int position) {
        return mComponents != null ? mComponents.get(position) : null;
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
            // Requires the context to be an Activity; the cast throws for any other context.
            Activity activity = (Activity) mContext;
            LayoutInflater inflater = activity.getLayoutInflater();

            convertView = inflater.inflate(R.layout.list_item_component_list, parent, false);

            holder = new ComponentListViewHolder();
            holder.image = (AppCompatImageView) convertView.findViewById(R.id.list_item_component_list_image);
            holder.name = (AppCompatTextView) convertView.findViewById(R.id.list_item_component_list_name);
            holder.date = (AppCompatTextView) convertView.findViewById(R.id.list_item_component_list_date);
            holder.weight = (AppCompatTextView) convertView.findViewById(R.id.list_item_component_list_weight);
            holder.weightLabel = (AppCompatTextView) convertView.findViewById(R.id.list_item_component_list_weight_label);

            convertView.setTag(holder);
        } else {
            holder = (ComponentListViewHolder) convertView.getTag();
        }

        Component component = getItem(position);
        if (component != null) {
            // ComponentHelper picks the image resource id from the component's type. The subtype
            // text on the next line also comes from ComponentHelper, not from the raw field.
            holder.image.setImageResource(ComponentHelper.getInstance().imageForComponent(mContext, component.getType()));
            holder.name.setText(String.format("%s - %s", ComponentHelper.getInstance().getComponentSubType(component), component.getName()));

            if (component.getDateAdded() != null) {
                SimpleDateFormat sdf = new SimpleDateFormat(mContext.getString(R.string.fb_activity_date_format));
                holder.date.setText(sdf.format(component.getDateAdded()));
            } else {
                // Cleared explicitly, because otherwise a recycled row would keep the previous
                // component's date.
                holder.date.setText("");
            }

            // Weight must be non-null, not NaN and non-zero; then the value and its label both
            // show, for example 1.5 with "kg" giving "1.50 kg". Otherwise both are set to GONE,
            // which removes their space instead of leaving a gap.
            if (component.getWeight() != null && !component.getWeight().isNaN() && component.getWeight() != 0) {
                holder.weight.setVisibility(View.VISIBLE);
                holder.weightLabel.setVisibility(View.VISIBLE);
                holder.weight.setText(String.format(Locale.getDefault(), "%.2f %s", component.getWeight(), component.getWeightUnit()));
            } else {
                holder.weight.setVisibility(View.GONE);
                holder.weightLabel.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    @SuppressWarnings("WeakerAccess")
    private static class ComponentListViewHolder {
        AppCompatImageView image;
        AppCompatTextView name;
        AppCompatTextView date;
        AppCompatTextView weight;
        AppCompatTextView weightLabel;
    }
}
