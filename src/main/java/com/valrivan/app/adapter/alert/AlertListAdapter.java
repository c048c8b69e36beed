/*
 * Backs a dialog's list with a fixed string array, using each row's index as its id. Each row is
 * inflated from one layout and styled by position: row 0 is red with white text as the primary
 * choice and later rows are light grey with dark grey text, unless light mode makes every row
 * grey.
 */
package com.valrivan.app.adapter.alert;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.valrivan.app.R;

public class AlertListAdapter extends BaseAdapter{

    /**
     * Must be an Activity, since getView casts it to reach its layout inflater; any other Context
     * fails with ClassCastException.
     */
    private final Context mContext;
    private final String[] mItems;
    private boolean mLightMode = false;

    public AlertListAdapter(Context context, String[] items) {
        mContext = context;
        mItems = items;
    }

    public AlertListAdapter(Context context, String[] items, boolean lightMode) {
        mContext = context;
        mItems = items;
        mLightMode = lightMode;
    }

    @Override
    public int getCount() {
        return mItems.length;
    }

    @Override
    public String getItem(int position) {
        return mItems[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, which is why text colour and background are set again on every call
        // below; otherwise a reused first row could keep its red styling at a later position.
        if(convertView == null){
            convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.list_item_alert_dialog, parent, false);
        }

        AppCompatTextView title = (AppCompatTextView) convertView.findViewById(R.id.alert_dialog_list_item_text);
        title.setText(getItem(position));

        if (mLightMode || position > 0) {
            title.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_dark_grey));
            convertView.setBackgroundResource(R.drawable.selector_light_gray_button);
        } else {
            title.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_white));
            convertView.setBackgroundResource(R.drawable.selector_red_button);
        }
        return convertView;
    }
}
