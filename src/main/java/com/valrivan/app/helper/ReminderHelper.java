/*
 * Keeps local greenDAO Reminder rows and the server's reminders in step. Lookups build queries on
 * the shared ReminderDao, which getInstance refreshes from FeedbackApplication on every call, so
 * the methods should be reached through getInstance. Deletions and edits are first flagged on the
 * local row and then sent through ReminderClient. The asynchronous callbacks remove the row or
 * clear its upload flag only when the server reports success, and they leave the flags set on
 * failure. mapDto turns server data into entities, creating a row by apiId when none exists.
 */
package com.valrivan.app.helper;

import com.valrivan.app.base.FeedbackApplication;
import com.valrivan.app.interfaces.DaoHelper;
import com.valrivan.app.model.reminder.ReminderDto;
import com.valrivan.app.network.client.ReminderClient;

import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.QueryBuilder;

import greenDao.Bike;
import greenDao.Reminder;
import greenDao.ReminderDao;
import greenDao.User;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ReminderHelper implements DaoHelper {

    /**
     * Static and shared by every caller; it is null until getInstance has run once.
     */
    private static ReminderDao mReminderDao;
    private static ReminderHelper mInstance = null;

    protected ReminderHelper() {}

    public static ReminderHelper getInstance() {
        if (mInstance == null) {
            mInstance = new ReminderHelper();
        }
        // Assigned on every call, not only when the instance is created, so the helper picks up
        // whatever DAO the application holds at that moment.
        mReminderDao = FeedbackApplication.reminderDao;
        return mInstance;
    }

    @Override
    public Reminder findOrCreateWithApiId(long apiId) {
        Reminder reminder = findEntityWithApiId(apiId);
        if (reminder == null) {
            reminder = new Reminder();
            reminder.setApiId(apiId);
            mReminderDao.insert(reminder);
        }
        return reminder;
    }

    @Override
    public Reminder findEntityWithProperty(Property property, Object parameter) {
        QueryBuilder<Reminder> queryBuilder = mReminderDao.queryBuilder();
        queryBuilder.where(property.eq(parameter));
        // unique() returns null when no row matches and throws DaoException when more than one
        // does.
        return queryBuilder.unique();
    }

    @Override
    public List<Reminder> findAllWithProperty(Property property, Object parameter) {
        QueryBuilder<Reminder> queryBuilder = mReminderDao.queryBuilder();
        queryBuilder.where(property.eq(parameter));
        return queryBuilder.list();
    }

    @Override
    public Reminder findEntityWithId(long id) {
        QueryBuilder<Reminder> queryBuilder = mReminderDao.queryBuilder();
        queryBuilder.where(ReminderDao.Properties.Id.eq(id));
        return queryBuilder.unique();
    }

    @Override
    public Reminder findEntityWithApiId(long apiId) {
        QueryBuilder<Reminder> queryBuilder = mReminderDao.queryBuilder();
        queryBuilder.where(ReminderDao.Properties.ApiId.eq(apiId));
        try {
            // greenDAO's unique() throws DaoException for more than one match, and that is what
            // routes duplicate rows into the catch below.
            return queryBuilder.unique();
        } catch (DaoException e) {
            // Guard against duplicates in the local db and automatically correct them.
            final List<Reminder> reminders = queryBuilder.list();
            if (reminders != null && reminders.size() > 1) {
                // With two rows for one apiId, the first is removed from the local db only (the
                // server keeps the record both rows stand for) and the second is returned.
                mReminderDao.delete(reminders.get(0));
                return reminders.get(1);
            } else {
                // Reached only if unique() failed while the list shows no duplicates;
                // findOrCreateWithApiId then treats the apiId as unknown and inserts a fresh row.
                return null;
            }
        }
    }

    @Override
    public List<Reminder> findAllNeedingUpload() {
        QueryBuilder<Reminder> queryBuilder = mReminderDao.queryBuilder();
        // Rows that are also flagged for addition or deletion are left out, even when NeedsUpload
        // is true.
        queryBuilder.where(ReminderDao.Properties.NeedsUpload.eq(true))
                .where(ReminderDao.Properties.NeedsAddition.eq(false))
                .where(ReminderDao.Properties.NeedsDelete.eq(false));
        return queryBuilder.list();
    }

    @Override
    public void deleteEntityWithId(long id) {
        final Reminder reminder = findEntityWithId(id);
        if (reminder != null) {
            // The flag is saved before the request, so both reminder lists below hide the row at
            // once; if the request fails, the row stays in the database flagged for deletion.
            reminder.setNeedsDelete(true);
            reminder.update();
            ReminderClient.getInstance().deleteReminder(reminder.getBike(), reminder.getApiId(), new Callback<Boolean>() {
                @Override
                public void success(Boolean deleted, Response response) {
                    // Runs on success only; this is the only point where the row leaves the local
                    // database.
                    mReminderDao.delete(reminder);
                }

                @Override
                public void failure(RetrofitError error) {
                    FeedbackApplication.LogRetrofitError(error);
                }
            });
        }
    }

    public void deleteAllForBike(long bikeId) {
        QueryBuilder<Reminder> queryBuilder = mReminderDao.queryBuilder();
        queryBuilder.where(ReminderDao.Properties.BikeId.eq(bikeId));
        // Deletes the matching rows in one statement without loading them; entity objects that are
        // already loaded are not detached from the session.
        queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Collects the open reminders across all of the current user's bikes; the list is empty when
     * no current user is found or no bike has reminders.
     */
    public ArrayList<Reminder> remindersForUser() {
        ArrayList<Reminder> reminders = new ArrayList<>();
        User user = UserHelper.getInstance().getCurrentUser();
        if (user != null) {
            // The cached list would miss bikes added since it was first read.
            user.resetBikes();
        }
        if (user != null && user.getBikes() != null) {
            for (Bike bike : user.getBikes()) {
                if (bike.getReminders() != null) {
                    for (Reminder reminder : bike.getReminders()) {
                        // Completed reminders are skipped
                        if (reminder.getIsCompleted()) {
                            continue;
                        }
                        // Rows waiting for server deletion are hidden here as well.
                        if (!reminder.getNeedsDelete()) {
                            reminders.add(reminder);
                        }
                    }
                }
            }
        }
        return reminders;
    }

    /**
     * Unlike remindersForUser, completed reminders are kept and only rows flagged for deletion are
     * dropped; an empty list comes back when there is no current bike.
     */
    public ArrayList<Reminder> remindersForCurrentBike() {
        ArrayList<Reminder> reminders = new ArrayList<>();
        Bike bike = FeedbackApplication.getCurrentBike();
        if (bike != null) {
            for (Reminder reminder : bike.getReminders()) {
                if (!reminder.getNeedsDelete()) {
                    reminders.add(reminder);
                }
            }
        }
        return reminders;
    }

    private static Reminder findOrCreate(Long id) {
        return getInstance().findOrCreateWithApiId(id);
    }

    /**
     * Finds or creates the row by dto.id and copies the server fields onto it in memory; nothing
     * here writes them back, so the caller must update the entity to save them.
     */
    public static Reminder mapDto(ReminderDto dto) {
        Reminder reminder = findOrCreate(dto.id);
        // A missing name becomes an empty string, and the dto itself is changed too, so a later
        // read of dto.name also sees "".
        if (dto.name == null) {
            dto.name = "";
        }
        reminder.setName(dto.name);
        reminder.setDateOfReminder(dto.dateToDisplay);
        reminder.setFullDescription(dto.fullDescription);
        reminder.setIsCompleted(dto.completed);
        reminder.setRecurrenceInterval(dto.recurrenceInterval);
        reminder.setIsRecurring(dto.isRecurring);
        reminder.setIsOneTime(dto.isOneTime);
        reminder.setOneTimeMileage(dto.oneTimeMileage);
        reminder.setLastRecurrenceMileage(dto.lastRecurrenceMileage);
        reminder.setLastReminderSent(dto.lastReminderSent);
        return reminder;
    }

    /**
     * Sends one asynchronous update per reminder; each callback works only on its own reminder, so
     * one failure does not affect the others.
     */
    public void updateReminders(List<Reminder> reminders) {
        for (final Reminder reminder : reminders) {
            ReminderClient.getInstance().updateReminder(reminder.getBike(), reminder.getApiId(), new ReminderDto(reminder), new Callback<ReminderDto>() {
                @Override
                public void success(ReminderDto reminderDto, Response response) {
                    // Because the flag is cleared only on success, a reminder whose update failed
                    // is returned again by findAllNeedingUpload.
                    reminder.setNeedsUpload(false);
                    reminder.update();
                }

                @Override
                public void failure(RetrofitError error) {
                    FeedbackApplication.LogRetrofitError(error);
                }
            });
        }
    }

    /**
     * Reads element 0 of the bike's mileage entries and truncates it to an int, so 1234.9 becomes
     * 1234; returns 0 when the reminder, its bike or the entries are missing or empty.
     */
    public int getLatestMileage(Reminder reminder) {
        if (reminder != null && reminder.getBike() != null && reminder.getBike().getMileageEntries() != null
                && reminder.getBike().getMileageEntries().size() > 0) {
            return reminder.getBike().getMileageEntries().get(0).getMileage().intValue();
        }
        return 0;
    }


}
