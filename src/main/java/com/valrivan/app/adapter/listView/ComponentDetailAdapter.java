/*
 * Shows one component's details as a single list row: subtype with name, date added, weight,
 * purchase cost and full description. getView inflates the row layout once and keeps its text
 * views in a holder stored as the view's tag. On every call it fills those views from the one
 * component the adapter holds. A missing or zero number, or an empty description, shows a dash
 * string resource instead.
 */
package com.valrivan.app.adapter.listView;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatTextView;

import com.valrivan.app.R;
import com.valrivan.app.utility.localization.LocalizationUtils;

import greenDao.Component;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ComponentDetailAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * The single component that every position maps to; getItem ignores the position it is given.
     */
    private final Component mComponent;

    public ComponentDetailAdapter(Context context, Component component) {
        mContext = context;
        mComponent = component;
    }

    @Override
    public int getCount() {
        // Always exactly one row, whatever component is held.
        return 1;
    }

    @Override
    public Component getItem(int position) {
        return mComponent;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ComponentDetailViewHolder holder;

        if (convertView == null) {
            // The context must be an Activity, because this cast throws a ClassCastException for
            // any other context; the inflater is taken from it.
            Activity activity = (Activity) mContext;
            LayoutInflater inflater = activity.getLayoutInflater();

            convertView = inflater.inflate(R.layout.list_item_component_detail, parent, false);

            holder = new ComponentDetailViewHolder();
            holder.name = (AppCompatTextView) convertView.findViewById(R.id.list_item_component_detail_name);
            holder.date = (AppCompatTextView) convertView.findViewById(R.id.list_item_component_detail_date);
            holder.weight = (AppCompatTextView) convertView.findViewById(R.id.list_item_component_detail_weight);
            holder.cost = (AppCompatTextView) convertView.findViewById(R.id.list_item_component_detail_cost);
            holder.description = (AppCompatTextView) convertView.findViewById(R.id.list_item_component_detail_description);

            // Storing the holder as the view's tag lets a recycled row skip the findViewById
            // lookups and take the else branch.
            convertView.setTag(holder);
        } else {
            holder = (ComponentDetailViewHolder) convertView.getTag();
        }

        Component component = getItem(position);
        if (component != null) {
            // Example: subtype "Chain" and name "X11" give the text "Chain - X11".
            holder.name.setText(String.format("%s - %s", component.getSubType(), component.getName()));

            if (component.getDateAdded() != null) {
                // The date pattern comes from a string resource, and a new formatter is built on
                // each bind.
                SimpleDateFormat sdf = new SimpleDateFormat(mContext.getString(R.string.fb_activity_date_format));
                holder.date.setText(sdf.format(component.getDateAdded()));
            }

            // Weight is shown only when it is non-null, not NaN and non-zero. For 250.0 with unit
            // "g", the default-locale format gives "250.00 g", while 0 or NaN shows the dash.
            if (component.getWeight() != null && !component.getWeight().isNaN() && component.getWeight() != 0) {
                holder.weight.setText(String.format(Locale.getDefault(), "%.2f %s", component.getWeight(), component.getWeightUnit()));
            } else {
                holder.weight.setText(mContext.getString(R.string.no_value_dash));
            }

            if (component.getPurchasePrice() != null && !component.getPurchasePrice().isNaN()
                    && component.getPurchasePrice() != 0) {
                // Cost follows the same non-null, non-NaN, non-zero rule, and LocalizationUtils
                // turns the value into currency text.
                holder.cost.setText(LocalizationUtils.formattedCurrency(component.getPurchasePrice()));
            } else {
                holder.cost.setText(mContext.getString(R.string.no_value_dash));
            }

            // TextUtils.isEmpty treats null and "" alike, so both show the dash.
            if (!TextUtils.isEmpty(component.getFullDescription())) {
                holder.description.setText(component.getFullDescription());
            } else {
                holder.description.setText(mContext.getString(R.string.no_value_dash));
            }
        }

        return convertView;
    }

    @SuppressWarnings("WeakerAccess")
    private static class ComponentDetailViewHolder {
        AppCompatTextView name;
        AppCompatTextView date;
        AppCompatTextView weight;
        AppCompatTextView cost;
        AppCompatTextView description;
    }
}
