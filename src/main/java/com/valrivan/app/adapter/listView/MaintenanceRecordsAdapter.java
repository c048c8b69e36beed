/*
 * Lists maintenance records and filters them by text through the Filterable interface. The
 * constructor copies the given list into a snapshot. RecordsFilter always searches that snapshot,
 * and publishResults swaps the filtered list into mMaintenances, which getCount, getItem and
 * getView all read. Each row shows the subtype and date, what was done, and the bike's mileage on
 * that date, and its info button opens a dialog with the record's summary. Each filter pass starts
 * again from the snapshot, so a new constraint replaces the previous one instead of narrowing it.
 */
package com.valrivan.app.adapter.listView;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.valrivan.app.R;
import com.valrivan.app.helper.BikeHelper;
import com.valrivan.app.helper.MaintenanceHelper;
import com.valrivan.app.view.dialog.FeedbackListAlertDialog;

import greenDao.Maintenance;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class MaintenanceRecordsAdapter extends BaseAdapter implements Filterable {

    // resources
    private final Context mContext;
    /**
     * The list currently shown. It starts as the caller's list, and each published filter result
     * replaces it.
     */
    private List<Maintenance> mMaintenances;

    // filtering
    private ArrayList<Maintenance> mOriginalData = null;
    /**
     * Created lazily by getFilter and reused after that.
     */
    private RecordsFilter mFilter;

    public MaintenanceRecordsAdapter(Context context, List<Maintenance> maintenances) {
        mContext = context;
        mMaintenances = maintenances;
        // A snapshot copy taken once. Every filter pass reads this copy, not mMaintenances, so
        // changes made to the caller's list after construction never reach the filter.
        mOriginalData = new ArrayList<>(mMaintenances);
    }

    @Override
    public int getCount() {
        // Gives the size of the latest filter result, so positions index into the filtered list.
        return mMaintenances.size();
    }

    @Override
    public Maintenance getItem(int position) {
        return mMaintenances.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MaintenanceRecordViewHolder holder;

        if (convertView == null) {
            // Requires an Activity context for this cast.
            Activity activity = (Activity) mContext;
            LayoutInflater inflater = activity.getLayoutInflater();

            convertView = inflater.inflate(R.layout.list_item_maintenance_record, parent, false);

            holder = new MaintenanceRecordViewHolder();
            holder.nameDate = (AppCompatTextView) convertView.findViewById(R.id.list_item_maintenance_record_name_date);
            holder.whatWasDone = (AppCompatTextView) convertView.findViewById(R.id.list_item_maintenance_record_what_was_done);
            holder.mileageAt = (AppCompatTextView) convertView.findViewById(R.id.list_item_maintenance_record_mileage_at);
            holder.infoImage = (AppCompatImageButton) convertView.findViewById(R.id.list_item_maintenance_record_info_button);

            convertView.setTag(holder);
        } else {
            holder = (MaintenanceRecordViewHolder) convertView.getTag();
        }

        final Maintenance maintenance = getItem(position);

        // When the record has a date, the row reads "<subtype> - <date>" with the subtype text
        // from MaintenanceHelper. Without a date, the raw subtype field is shown alone.
        if (maintenance.getDateOfMaintenance() != null) {
            SimpleDateFormat sdf = new SimpleDateFormat(mContext.getString(R.string.fb_activity_date_format));
            String dateTime = sdf.format(maintenance.getDateOfMaintenance());
            holder.nameDate.setText(String.format("%s - %s",
                    MaintenanceHelper.getInstance().getMaintenanceSubType(maintenance), dateTime));
        } else {
            holder.nameDate.setText(maintenance.getSubType());
        }

        holder.whatWasDone.setText(maintenance.getWhatWasDone());

        // Looking up the mileage needs both a bike and a date. Otherwise the text is cleared, so a
        // recycled row keeps nothing from its previous record.
        if (maintenance.getBike() != null && maintenance.getDateOfMaintenance() != null) {
            holder.mileageAt.setText(BikeHelper.getInstance().mileageTextAtDate(maintenance.getBike(),
                    maintenance.getDateOfMaintenance()));
        } else {
            holder.mileageAt.setText("");
        }

        // A new listener is set on every bind and captures this call's record, so a recycled row's
        // button always opens the summary of the record the row now shows.
        holder.infoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows the summary, or a "no details" string when the summary is null
                // or empty, with a single list entry labelled close.
                final FeedbackListAlertDialog alertDialog = new FeedbackListAlertDialog(mContext,
                        mContext.getString(R.string.alert_dialog_maintenance_summary),
                        TextUtils.isEmpty(maintenance.getSummary()) ? mContext.getString(R.string.alert_dialog_no_details_provided) : maintenance.getSummary(),
                        new String[]{mContext.getString(R.string.alert_dialog_close)});
                // Any tap in the dialog's list dismisses it; the only entry in that list is close.
                alertDialog.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });

        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Every call returns the same filter instance.
        if (mFilter == null) {
            mFilter = new RecordsFilter();
        }
        return mFilter;
    }

    @SuppressWarnings("WeakerAccess")
    private static class MaintenanceRecordViewHolder {
        AppCompatTextView nameDate;
        AppCompatTextView whatWasDone;
        AppCompatTextView mileageAt;
        AppCompatImageButton infoImage;
    }

    /**
     * An inner, non-static class so that it can read the snapshot and replace the list the
     * enclosing adapter shows.
     */
    private class RecordsFilter extends Filter {
        // invoked in a worker thread to filter data according to the constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty constraint returns the whole snapshot, which restores the unfiltered
            // list.
            if (constraint == null || constraint.length() == 0) {
                results.values = mOriginalData;
                results.count = mOriginalData.size();
            } else {
                final List<Maintenance> inputList = mOriginalData;
                final List<Maintenance> outputList = new ArrayList<>();
                // Matching ignores case: the constraint and each field are lowercased with the
                // default locale.
                final String filterText = constraint.toString().toLowerCase();
                for (Maintenance maintenance : inputList) {
                    // A record is kept if any one of summary, type, subtype or what-was-done
                    // contains the text. For example, the text "chain" keeps a record whose
                    // what-was-done is "Replaced Chain". A record may have no summary, as the
                    // summary dialog expects; the other three fields are lowercased directly.
                    if ((maintenance.getSummary() != null && maintenance.getSummary().toLowerCase().contains(filterText)) ||
                            maintenance.getType().toLowerCase().contains(filterText) ||
                            maintenance.getSubType().toLowerCase().contains(filterText) ||
                            maintenance.getWhatWasDone().toLowerCase().contains(filterText)) {
                        outputList.add(maintenance);
                    }
                }
                // The count lets publishResults choose between reporting a change and invalidating
                // the data.
                results.count = outputList.size();
                results.values = outputList;
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Under the Filter contract this runs on the UI thread, so the swap happens before the
            // adapter is notified.
            mMaintenances = (List<Maintenance>) results.values;
            // A non-empty result notifies a data change. An empty one, such as text that matches
            // no record, invalidates the data set instead.
            if (results.count > 0) {
                MaintenanceRecordsAdapter.this.notifyDataSetChanged();
            } else {
                MaintenanceRecordsAdapter.this.notifyDataSetInvalidated();
            }
        }
    }
}
