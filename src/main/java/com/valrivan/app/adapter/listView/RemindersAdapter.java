/*
 * Supplies ListView rows for a list of greenDao Reminder objects, choosing one of three row
 * layouts per reminder: recurring, one-time, or a standard dated row. getItemViewType picks the
 * layout. getView inflates that layout only when no recycled view is given, caches its child views
 * in the matching holder, and rebinds text and checkbox state on every call. All three layouts
 * share one checkbox listener. It finds its reminder through the row position stored as the
 * checkbox tag and passes the new checked state to the RemindersAdapterListener given to the
 * constructor. The constructor keeps the caller's list by reference, so changes to that list show
 * up here.
 */
package com.valrivan.app.adapter.listView;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;

import com.valrivan.app.R;

import greenDao.Reminder;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class RemindersAdapter extends BaseAdapter {

    /**
     * Caches the five child views of a recurring row, found once at inflation, so rebinding a
     * recycled row skips findViewById.
     */
    private static class RemindersRecurringViewHolder {

        private AppCompatTextView name;
        private AppCompatTextView recurrenceInterval;
        private AppCompatTextView nextMaintenanceInterval;
        private AppCompatTextView description;
        private AppCompatCheckBox isCompleted;
    }

    /**
     * Child views of a one-time row; it has no recurrence text, so it holds one field fewer than
     * the recurring holder.
     */
    private static class RemindersOneTimeViewHolder {

        private AppCompatTextView name;
        private AppCompatTextView nextMaintenanceInterval;
        private AppCompatTextView description;
        private AppCompatCheckBox isCompleted;
    }

    /**
     * Child views of a standard row, which shows a date in place of mileage text.
     */
    private static class RemindersViewHolder {

        private AppCompatTextView name;
        private AppCompatTextView date;
        private AppCompatTextView description;
        private AppCompatCheckBox isCompleted;
    }

    /**
     * Implemented by the owner of the list. It is called from the shared checkbox listener
     * whenever a row's checkbox changes state, including changes caused by setChecked while
     * binding.
     */
    public interface RemindersAdapterListener {

        void onReminderChecked(Reminder reminder, boolean isChecked);
    }

    private final List<Reminder> mReminders;
    private final Context mContext;
    /**
     * Called from mCompletedChecked without a null check, so a listener must be supplied.
     */
    private RemindersAdapterListener mReminderAdapterListener;

    /**
     * These values must stay between 0 and getViewTypeCount() - 1, because ListView uses them to
     * keep separate pools of recycled views. Adding a type means raising the count returned below.
     */
    private final int VIEW_TYPE_STANDARD = 0;
    private final int VIEW_TYPE_RECURRING = 1;
    private final int VIEW_TYPE_ONE_TIME = 2;

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        Reminder reminder = mReminders.get(position);
        // Recurring is tested first, so a reminder flagged both recurring and one-time gets the
        // recurring row.
        if (reminder.getIsRecurring())
            return VIEW_TYPE_RECURRING;
        else if (reminder.getIsOneTime())
            return VIEW_TYPE_ONE_TIME;
        else
            return VIEW_TYPE_STANDARD;
    }

    /**
     * The context must be an Activity, because getView casts it to get a layout inflater.
     */
    public RemindersAdapter(Context context, List<Reminder> reminders, RemindersAdapterListener remindersAdapterListener) {
        this.mContext = context;
        this.mReminders = reminders;
        this.mReminderAdapterListener = remindersAdapterListener;
    }

    @Override
    public int getCount() {
        return mReminders.size();
    }

    public List<Reminder> getItems() {
        return this.mReminders;
    }

    @Override
    public Reminder getItem(int position) {
        return mReminders.get(position);
    }

    /**
     * The position doubles as the id, so an id follows the slot in the list rather than the
     * reminder.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * One instance is shared by every checkbox. The row's reminder is found from the position tag
     * that getView sets, not from the view itself.
     */
    private final CompoundButton.OnCheckedChangeListener mCompletedChecked = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unboxes the Integer tag written in getView just before setChecked.
            int position = (int) buttonView.getTag();
            Reminder reminder = mReminders.get(position);
            if (reminder != null) {
                mReminderAdapterListener.onReminderChecked(reminder, isChecked);
            }

        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Reminder reminder = getItem(position);
        // ListView hands back only recycled views of the same type, so the tag cast in each branch
        // matches the holder class that branch created.
        if (getItemViewType(position) == VIEW_TYPE_RECURRING) {
            RemindersRecurringViewHolder holder;
            if (convertView == null) {
                convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.list_item_reminders_recurring, parent, false);
                holder = new RemindersRecurringViewHolder();
                holder.name = (AppCompatTextView) convertView.findViewById(R.id.list_item_reminders_recurring_reminder_name);
                holder.recurrenceInterval = (AppCompatTextView) convertView.findViewById(R.id.list_item_reminders_recurring_maintenance_interval);
                holder.nextMaintenanceInterval = (AppCompatTextView) convertView.findViewById(R.id.list_item_reminders_recurring_next_interval);
                holder.description = (AppCompatTextView) convertView.findViewById(R.id.list_item_reminders_recurring_description);
                holder.isCompleted = (AppCompatCheckBox) convertView.findViewById(R.id.list_item_reminders_recurring_checkbox);
                holder.isCompleted.setOnCheckedChangeListener(mCompletedChecked);
                convertView.setTag(holder);
            } else {
                holder = (RemindersRecurringViewHolder) convertView.getTag();
            }
            // The row title joins reminder and bike names, e.g. "Chain - Road".
            holder.name.setText(reminder.getName() + " - " + reminder.getBike().getName());
            if (reminder.getIsRecurring() &&
                    reminder.getRecurrenceInterval() != null &&
                    reminder.getRecurrenceInterval() > 0) {
                // Defaults to the mile unit from resources and switches to the unit stored on the
                // bike's first mileage entry when one exists.
                String mileageUnit = mContext.getString(R.string.mileage_unit_mile);
                if (reminder.getBike() != null && reminder.getBike().getMileageEntries() != null &&
                        reminder.getBike().getMileageEntries().size() > 0) {
                    mileageUnit = reminder.getBike().getMileageEntries().get(0).getMileageUnit();
                }
                holder.recurrenceInterval.setText(String.format(Locale.getDefault(),
                        "Every %d %s",
                        reminder.getRecurrenceInterval(),
                        mileageUnit));

                // Worked example: last recurrence at 1500, interval 500, gives "At 2000". Last
                // recurrence at 300, below the interval, shows "At 500", counting from zero.
                int lastRecurrenceMileage = reminder.getLastRecurrenceMileage();
                int recurrenceInterval = reminder.getRecurrenceInterval();
                if (lastRecurrenceMileage < recurrenceInterval) {
                    // not yet at recurrence interval and need to count from 0
                    recurrenceInterval = recurrenceInterval;
                } else {
                    recurrenceInterval = lastRecurrenceMileage + recurrenceInterval;
                }
                holder.nextMaintenanceInterval.setText(String.format(Locale.getDefault(),
                        "At %d %s",
                        recurrenceInterval,
                        mileageUnit));
            } else {
                // With no positive interval, both mileage fields show the placeholder dash.
                holder.recurrenceInterval.setText(mContext.getString(R.string.no_value_dash));
                holder.nextMaintenanceInterval.setText(mContext.getString(R.string.no_value_dash));
            }

            // An empty or null description falls back to the dash placeholder; the same rule is
            // used in all three row types.
            if (!TextUtils.isEmpty(reminder.getFullDescription())) {
                holder.description.setText(reminder.getFullDescription());
            } else {
                holder.description.setText(mContext.getString(R.string.no_value_dash));
            }
            // The tag must be set before setChecked. If setChecked changes a recycled checkbox's
            // state, it fires the listener, and the listener must then resolve this row's
            // reminder, not the row the view last showed.
            holder.isCompleted.setTag(position);
            holder.isCompleted.setChecked(reminder.getIsCompleted());
        } else if (getItemViewType(position) == VIEW_TYPE_ONE_TIME) {
            RemindersOneTimeViewHolder holder;
            if (convertView == null) {
                convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.list_item_reminders_one_time, parent, false);
                holder = new RemindersOneTimeViewHolder();
                holder.name = (AppCompatTextView) convertView.findViewById(R.id.list_item_reminders_one_time_reminder_name);
                holder.nextMaintenanceInterval = (AppCompatTextView) convertView.findViewById(R.id.list_item_reminders_one_time_next_interval);
                holder.description = (AppCompatTextView) convertView.findViewById(R.id.list_item_reminders_one_time_description);
                holder.isCompleted = (AppCompatCheckBox) convertView.findViewById(R.id.list_item_reminders_one_time_checkbox);
                holder.isCompleted.setOnCheckedChangeListener(mCompletedChecked);
                convertView.setTag(holder);
            } else {
                holder = (RemindersOneTimeViewHolder) convertView.getTag();
            }
            holder.name.setText(reminder.getName() + " - " + reminder.getBike().getName());

            // Only a positive one-time mileage gets a distance text; otherwise the dash is shown.
            if (reminder.getIsOneTime() && reminder.getOneTimeMileage() != null && reminder.getOneTimeMileage() > 0) {
                String mileageUnit = mContext.getString(R.string.mileage_unit_mile);
                // Stays 0 when the bike has no mileage entries, so the text then shows the whole
                // one-time mileage as remaining.
                int mileage = 0;
                if (reminder.getBike() != null && reminder.getBike().getMileageEntries() != null &&
                        reminder.getBike().getMileageEntries().size() > 0) {
                    // intValue drops any fraction of the stored mileage.
                    mileage = reminder.getBike().getMileageEntries().get(0).getMileage().intValue();
                    mileageUnit = reminder.getBike().getMileageEntries().get(0).getMileageUnit();
                }

                // Worked example: target 1000 and current 800 gives "In 200"; current 1200 gives
                // "200 ago". Equal values show "In 0".
                if (mileage <= reminder.getOneTimeMileage()) {
                    holder.nextMaintenanceInterval.setText(String.format(Locale.getDefault(),
                            "In %d %s",
                            reminder.getOneTimeMileage() - mileage,
                            mileageUnit));
                } else {
                    // The difference is negative here, so Math.abs turns it into a positive
                    // distance.
                    holder.nextMaintenanceInterval.setText(String.format(Locale.getDefault(),
                            "%d %s ago",
                            Math.abs(reminder.getOneTimeMileage() - mileage),
                            mileageUnit));
                }
            } else {
                holder.nextMaintenanceInterval.setText(mContext.getString(R.string.no_value_dash));
            }

            if (!TextUtils.isEmpty(reminder.getFullDescription())) {
                holder.description.setText(reminder.getFullDescription());
            } else {
                holder.description.setText(mContext.getString(R.string.no_value_dash));
            }
            holder.isCompleted.setTag(position);
            holder.isCompleted.setChecked(reminder.getIsCompleted());
        } else if (getItemViewType(position) == VIEW_TYPE_STANDARD) {
            RemindersViewHolder holder;
            if (convertView == null) {
                convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.list_item_reminders, parent, false);
                holder = new RemindersViewHolder();
                holder.name = (AppCompatTextView) convertView.findViewById(R.id.list_item_reminders_reminder_name);
                holder.date = (AppCompatTextView) convertView.findViewById(R.id.list_item_reminders_date);
                holder.description = (AppCompatTextView) convertView.findViewById(R.id.list_item_reminders_description);
                holder.isCompleted = (AppCompatCheckBox) convertView.findViewById(R.id.list_item_reminders_checkbox);
                holder.isCompleted.setOnCheckedChangeListener(mCompletedChecked);
                convertView.setTag(holder);
            } else {
                holder = (RemindersViewHolder) convertView.getTag();
            }

            holder.name.setText(reminder.getName() + " - " + reminder.getBike().getName());

            if (reminder.getDateOfReminder() != null) {
                // The date pattern comes from a string resource, and a new formatter is built each
                // time a row is bound.
                SimpleDateFormat dateF = new SimpleDateFormat(mContext.getString(R.string.fb_activity_date_format));
                holder.date.setText(dateF.format(reminder.getDateOfReminder()));
            } else {
                // Rows with no reminder date show the dash placeholder.
                holder.date.setText(mContext.getString(R.string.no_value_dash));
            }

            if (!TextUtils.isEmpty(reminder.getFullDescription())) {
                holder.description.setText(reminder.getFullDescription());
            } else {
                holder.description.setText(mContext.getString(R.string.no_value_dash));
            }
            holder.isCompleted.setTag(position);
            holder.isCompleted.setChecked(reminder.getIsCompleted());
        }
        return convertView;
    }
}
