/*
 * Keeps local bike rows in step with the server. Reads filter by the user id held in preferences.
 * Writes set a pending flag (NeedsAddition, NeedsUpload, NeedsDelete or NeedsPhotoUpload), save
 * the row, call BikeClient, and then clear the flag or delete the row in the async callback.
 * mapDto is how server data enters the store: it finds or inserts a row by API id and copies
 * fields onto it. getAllDataForBike reconciles a bike's components, maintenances, reminders and
 * mileage entries against the server. Every instance method and the static mapDto go through
 * getInstance, which sets the static DAO they all use.
 */
package com.valrivan.app.helper;

import android.util.Base64;

import com.valrivan.app.R;
import com.valrivan.app.base.FeedbackApplication;
import com.valrivan.app.interfaces.DaoHelper;
import com.valrivan.app.model.bike.BikeDto;
import com.valrivan.app.model.component.ComponentDto;
import com.valrivan.app.model.maintenance.MaintenanceDto;
import com.valrivan.app.model.mileageEntry.MileageEntryDto;
import com.valrivan.app.model.reminder.ReminderDto;
import com.valrivan.app.network.client.BikeClient;
import com.valrivan.app.network.client.ComponentClient;
import com.valrivan.app.network.client.MaintenanceClient;
import com.valrivan.app.network.client.MileageEntryClient;
import com.valrivan.app.network.client.ReminderClient;
import com.valrivan.app.utility.preferences.FeedbackPreferences;

import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.QueryBuilder;

import greenDao.Bike;
import greenDao.BikeDao;
import greenDao.Component;
import greenDao.Maintenance;
import greenDao.MileageEntry;
import greenDao.Reminder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BikeHelper implements DaoHelper {

    private static BikeHelper mInstance;

    /**
     * Set from FeedbackApplication on every getInstance call rather than once, so it tracks
     * whatever DAO the application holds at that moment.
     */
    private static BikeDao mBikeDao;

    /**
     * Guard flag for getAllDataForBike; it is static, so it is shared by every caller.
     */
    private static Boolean mIsBikeSyncing = false;

    /**
     * Don't let anyone else get up in here
     */
    protected BikeHelper() {
    }

    /**
     * Return the singleton instance of the BikeHelper
     *
     * @return instance of BikeHelper
     */
    public static BikeHelper getInstance() {
        if (mInstance == null) {
            mInstance = new BikeHelper();
        }

        // Done outside the null check, so a DAO replaced on the application is picked up on the
        // next call.
        mBikeDao = FeedbackApplication.bikeDao;
        return mInstance;
    }

    /**
     * Base for every per-user query here; the user id is read fresh on each call, so results
     * follow the current login.
     */
    private QueryBuilder<Bike> queryCurrentUserBikes() {
        long userId = FeedbackPreferences.getInstance().getUserId();
        return mBikeDao.queryBuilder().where(BikeDao.Properties.UserId.eq(userId));
    }


    /**
     * Goes through findEntityWithApiId, so duplicate rows are collapsed first; a new row carries
     * only the API id until mapDto fills it.
     */
    public Bike findOrCreateWithApiId(long apiId) {
        Bike entity = findEntityWithApiId(apiId);

        if(entity == null){
            entity = new Bike();
            entity.setApiId(apiId);
            mBikeDao.insert(entity);
        }
        return entity;
    }

    public Bike findEntityWithId(long id) {
        QueryBuilder<Bike> qb = mBikeDao.queryBuilder();
        qb.where(BikeDao.Properties.Id.eq(id));

        // unique() gives null when no row has this local id.
        return qb.unique();
    }

    public Bike findEntityWithApiId(long apiId) {

        // Unlike the per-user lookups, this matches the API id across all users' rows.
        QueryBuilder<Bike> qb = mBikeDao.queryBuilder().where(BikeDao.Properties.ApiId.eq(apiId));

        // unique() throws DaoException when more than one row matches, which is the case the catch
        // handles.
        try {
            return qb.unique();
        }
        catch(DaoException e){
            List<Bike> bikes = qb.list();
            // With two matching rows, the first is deleted with its children and the second is
            // returned. With three, only the first is deleted, so a later call meets the exception
            // again. With one row or none, null is returned.
            if(bikes != null && bikes.size() > 1){
                // The first row and its records are removed from the local db only; the server
                // keeps the bike both rows stand for.
                final Bike remove = bikes.get(0);
                // Children and the bike are deleted in one transaction, so either all go or none
                // do.
                FeedbackApplication.daoSession.runInTx(new Runnable() {
                    public void run() {
                        MaintenanceHelper.getInstance().deleteAllForBike(remove.getId());
                        ComponentHelper.getInstance().deleteAllForBike(remove.getId());
                        ReminderHelper.getInstance().deleteAllForBike(remove.getId());
                        MileageEntryHelper.getInstance().deleteAllForBike(remove.getId());

                        mBikeDao.delete(remove);
                    }
                });
                return bikes.get(1);
            }
            return null;
        }
    }

    /**
     * Any exception, including more than one match, yields null.
     */
    public Bike findEntityWithProperty(Property prop, Object value) {
        try {
            QueryBuilder<Bike> qb = queryCurrentUserBikes().where(prop.eq(value));
            return qb.unique();
        }
        catch(Exception e){
            return null;
        }
    }

    /**
     * Errors yield an empty list, never null.
     */
    public List<Bike> findAllWithProperty(Property prop, Object value) {
        try {
            QueryBuilder<Bike> qb = queryCurrentUserBikes().where(prop.eq(value));
            return qb.list();
        }
        catch(Exception e){
            return new ArrayList<Bike>();
        }
    }

    /**
     * Selects rows pending an update that the server already knows about (not pending addition)
     * and that are not pending deletion.
     */
    public List<Bike> findAllNeedingUpload() {
        try {
            QueryBuilder<Bike> query = queryCurrentUserBikes().where(BikeDao.Properties.NeedsUpload.eq(true))
                    .where(BikeDao.Properties.NeedsAddition.eq(false))
                    .where(BikeDao.Properties.NeedsDelete.eq(false));
            return query.list();
        }
        catch(Exception exc){
            return new ArrayList<Bike>();
        }
    }

    public void deleteEntityWithId(long id) {
        final Bike remove = findEntityWithId(id);
        if(remove == null){
            return;
        }
        // The flag is set before the server call, so the NeedsDelete-filtered queries hide the
        // bike at once. Local rows go only on success; on failure the flag stays set.
        remove.setNeedsDelete(true);
        remove.update();

        BikeClient.getInstance().deleteBike(remove, new Callback<Boolean>() {
            @Override
            public void success(Boolean isDeleted, Response response) {
                FeedbackApplication.daoSession.runInTx(new Runnable() {
                    public void run() {
                        // Child rows are removed before the bike itself, inside one transaction.
                        MaintenanceHelper.getInstance().deleteAllForBike(remove.getId());
                        ComponentHelper.getInstance().deleteAllForBike(remove.getId());
                        ReminderHelper.getInstance().deleteAllForBike(remove.getId());
                        MileageEntryHelper.getInstance().deleteAllForBike(remove.getId());

                        mBikeDao.delete(remove);
                    }
                });
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                FeedbackApplication.LogRetrofitError(retrofitError);

            }
        });
    }

    /**
     * Same as findEntityWithProperty but also skips bikes pending deletion.
     */
    public Bike findEntityWithPropertyForCurrentUser(Property property, Object val) {
        try {
            QueryBuilder<Bike> qb = queryCurrentUserBikes().where(property.eq(val))
                    .where(BikeDao.Properties.NeedsDelete.eq(false));
            return qb.unique();

        }
        catch(Exception e){
            return null;
        }
    }

    /**
     * Visible bikes not pending deletion, sorted by name; allBikesForUser below also includes
     * hidden ones.
     */
    public List<Bike> activeBikesForUser() {
        try {
            QueryBuilder<Bike> qb = queryCurrentUserBikes()
                    .where(BikeDao.Properties.IsVisible.eq(true))
                    .where(BikeDao.Properties.NeedsDelete.eq(false));
            qb.orderAsc(BikeDao.Properties.Name);

            return qb.list();
        }
        catch(Exception exc){
            return new ArrayList<Bike>();
        }
    }

    public List<Bike> allBikesForUser() {
        try {
            QueryBuilder<Bike> qb = queryCurrentUserBikes()
                    .where(BikeDao.Properties.NeedsDelete.eq(false));
            qb.orderAsc(BikeDao.Properties.Name);

            return qb.list();
        }
        catch(Exception exc){
            return new ArrayList<Bike>();
        }
    }

    public List<Bike> allStravaBikesForUser() {
        try {
            // Filters only on a non-null Strava id, with no visibility or NeedsDelete condition.
            QueryBuilder<Bike> qb = queryCurrentUserBikes()
                    .where(BikeDao.Properties.StravaId.isNotNull());
            qb.orderAsc(BikeDao.Properties.Name);

            return qb.list();
        }
        catch(Exception exc){
            return new ArrayList<Bike>();
        }

    }

    public void addBike(final Bike bike) {
        if(bike == null){
            return;
        }

        // bike is expected to be a stored row, since update() writes the flag back by its key.
        bike.setNeedsAddition(true);
        bike.update();

        BikeClient.getInstance().addBike(new BikeDto(bike), new Callback<BikeDto>() {
            @Override
            public void success(BikeDto bikeDto, Response response) {
                // The server id is saved only on success; the photo is sent after it because
                // updateBikePhoto needs an API id.
                bike.setApiId(bikeDto.id);
                bike.setNeedsAddition(false);
                bike.update();

                if(bike.getNeedsPhotoUpload()) {
                    updateBikePhoto(bike);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                FeedbackApplication.LogRetrofitError(retrofitError);
            }
        });
    }

    /**
     * A method to update all the API data
     */
    public void updateBike(final Bike bike) {
        if(bike == null){
            return;
        }

        // If the call fails, NeedsUpload stays true, so findAllNeedingUpload keeps returning this
        // bike.
        bike.setNeedsUpload(true);
        bike.update();

        BikeClient.getInstance().updateBike(bike, new BikeDto(bike), new Callback<BikeDto>() {
            @Override
            public void success(BikeDto bikeDto, Response response) {
                bike.setNeedsUpload(false);
                bike.update();
                if (bike.getNeedsPhotoUpload()) {
                    updateBikePhoto(bike);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                FeedbackApplication.LogRetrofitError(retrofitError);
            }
        });
    }

    /**
     * A method to update just the photo data
     */
    public void updateBikePhoto(final Bike bike) {
        // No call is made unless the bike has a server id, photo bytes and the pending flag. A
        // bike whose addBike call has not yet succeeded has no API id, so its photo waits until
        // addBike's callback calls this method.
        if (bike == null || bike.getApiId() == null || bike.getPhotoData() == null || !bike.getNeedsPhotoUpload()) {
            return;
        }

        final BikeDto bikeDto = new BikeDto(bike);
        // The raw photo bytes travel base64-encoded in the DTO's photoData field.
        bikeDto.photoData = Base64.encodeToString(bike.getPhotoData(), Base64.DEFAULT);

        BikeClient.getInstance().updateBike(bike, bikeDto, new Callback<BikeDto>() {
            @Override
            public void success(BikeDto bikeDto, Response response) {
                // Local bytes are dropped only when the server returns photo URLs. The flag is
                // cleared either way, so a reply without a photo map keeps the bytes but stops
                // further uploads.
                if (bikeDto.photo != null) {
                    bike.setPhotoUrl(bikeDto.photo.get("full"));
                    bike.setPhotoThumbUrl(bikeDto.photo.get("thumb"));
                    bike.setPhotoData(null);
                    bike.setPhotoThumbData(null);
                }
                bike.setNeedsPhotoUpload(false);
                bike.update();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                FeedbackApplication.LogRetrofitError(retrofitError);
            }
        });
    }

    /**
     * A method to get a bike from the API and then fetch all of its data
     */
    public void getBikeFromApi(long id) {
        BikeClient.getInstance().getBike(id, new Callback<BikeDto>() {
            @Override
            public void success(BikeDto bikeDto, Response response) {
                // mapDto upserts by API id; NeedsUpload is cleared because the row now matches the
                // server.
                Bike bike = BikeHelper.mapDto(bikeDto);

                bike.setNeedsUpload(false);
                bike.update();
                getAllDataForBike(bike);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                FeedbackApplication.LogRetrofitError(retrofitError);

            }
        });
    }

    /**
     * A method to trigger gets on all children for bike
     */
    public void getAllDataForBike(final Bike bike) {
        if (mIsBikeSyncing || bike == null) {
            return;
        }
        mIsBikeSyncing = true;

        final HashMap<Long, Component> dbComps = new HashMap<>();
        final HashMap<Long, Maintenance> dbMains = new HashMap<>();
        final HashMap<Long, Reminder> dbRems = new HashMap<>();
        final HashMap<Long, MileageEntry> dbMiles = new HashMap<>();

        // Children pending addition are left out of the snapshots: they have no server copy yet,
        // so they must not be treated as leftovers and deleted. Snapshots are keyed by API id.
        List<Component> components = bike.getComponents();
        if(components != null) {
            for (Component comp : components) {
                if (!comp.getNeedsAddition()) {
                    dbComps.put(comp.getApiId(), comp);
                }
            }
        }

        List<Maintenance> maintenances = bike.getMaintenances();
        if(maintenances != null) {
            for (Maintenance main : maintenances) {
                if (!main.getNeedsAddition()) {
                    dbMains.put(main.getApiId(), main);
                }
            }
        }

        List<Reminder> reminders = bike.getReminders();
        if(reminders != null) {
            for (Reminder rem : reminders) {
                if (!rem.getNeedsAddition()) {
                    dbRems.put(rem.getApiId(), rem);
                }
            }
        }

        List<MileageEntry> mileageEntries = bike.getMileageEntries();
        if(mileageEntries != null) {
            for (MileageEntry mile : mileageEntries) {
                if (!mile.getNeedsAddition()) {
                    dbMiles.put(mile.getApiId(), mile);
                }
            }
        }

        //now update from API
        ComponentClient.getInstance().getComponents(bike, new Callback<ComponentDto[]>() {

            @Override
            public void success(final ComponentDto[] componentDtos, Response response) {
                // Each DTO is upserted through its helper's mapDto and linked to this bike's local
                // id, and its API id is struck from the snapshot. What remains are local rows the
                // server no longer lists, and these are deleted in one batch. For example, local
                // {1,2,3} and server {2,3,4} gives 4 inserted, 2 and 3 updated, and 1 deleted.
                for (ComponentDto dto : componentDtos) {
                    Component comp = ComponentHelper.mapDto(dto);
                    comp.setBikeId(bike.getId());
                    comp.update();
                    if (dbComps.containsKey(comp.getApiId())) {
                        dbComps.remove(comp.getApiId());
                    }
                }
                FeedbackApplication.componentDao.deleteInTx(dbComps.values());
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                FeedbackApplication.LogRetrofitError(retrofitError);
            }
        });

        // Same reconcile as for components, applied to maintenances.
        MaintenanceClient.getInstance().getMaintenances(bike, new Callback<MaintenanceDto[]>() {

            @Override
            public void success(final MaintenanceDto[] maintenanceDtos, Response response) {
                for (MaintenanceDto dto : maintenanceDtos) {
                    Maintenance maintenance = MaintenanceHelper.mapDto(dto);
                    maintenance.setBikeId(bike.getId());
                    maintenance.update();
                    if (dbMains.containsKey(maintenance.getApiId())) {
                        dbMains.remove(maintenance.getApiId());
                    }
                }
                FeedbackApplication.maintenanceDao.deleteInTx(dbMains.values());
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                FeedbackApplication.LogRetrofitError(retrofitError);
            }
        });

        // Same reconcile, applied to reminders.
        ReminderClient.getInstance().getReminders(bike, new Callback<ReminderDto[]>() {

            @Override
            public void success(final ReminderDto[] reminderDtos, Response response) {
                for (ReminderDto dto : reminderDtos) {
                    Reminder rem = ReminderHelper.mapDto(dto);
                    rem.setBikeId(bike.getId());
                    rem.update();
                    if (dbRems.containsKey(rem.getApiId())) {
                        dbRems.remove(rem.getApiId());
                    }
                }
                FeedbackApplication.reminderDao.deleteInTx(dbRems.values());
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                FeedbackApplication.LogRetrofitError(retrofitError);
            }
        });

        // Same reconcile, applied to mileage entries.
        MileageEntryClient.getInstance().getMileageEntries(bike, new Callback<MileageEntryDto[]>() {

            @Override
            public void success(final MileageEntryDto[] mileageEntryDtos, Response response) {
                for (MileageEntryDto dto : mileageEntryDtos) {
                    MileageEntry mileage = MileageEntryHelper.mapDto(dto);
                    mileage.setBikeId(bike.getId());
                    mileage.update();
                    if (dbMiles.containsKey(mileage.getApiId())) {
                        dbMiles.remove(mileage.getApiId());
                    }
                }
                FeedbackApplication.mileageEntryDao.deleteInTx(dbMiles.values());
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                FeedbackApplication.LogRetrofitError(retrofitError);
            }
        });

        mIsBikeSyncing = false;
    }

    private static Bike findOrCreate(long apiId){
        return getInstance().findOrCreateWithApiId(apiId);
    }

    /**
     * Overwrites the fields but does not call update(); callers such as getBikeFromApi save the
     * row. A null name becomes an empty string on the DTO itself. Existing photo URLs are kept
     * when the DTO has no photo map.
     */
    public static Bike mapDto(BikeDto bikeDto){
        Bike bike = findOrCreate(bikeDto.id);


        if(bikeDto.name == null){
            bikeDto.name = "";
        }

        bike.setName(bikeDto.name);
        bike.setPurchasePrice(bikeDto.purchasePrice);
        bike.setReach(bikeDto.reach);
        bike.setReachUnit(bikeDto.reachUnit);
        bike.setSaddleHeight(bikeDto.saddleHeight);
        bike.setSaddleHeightUnit(bikeDto.saddleHeightUnit);
        bike.setSerial(bikeDto.serial);
        bike.setWeight(bikeDto.weight);
        bike.setWeightUnit(bikeDto.weightUnit);
        bike.setYear(bikeDto.year);
        bike.setModel(bikeDto.model);
        bike.setBrand(bikeDto.brand);
        bike.setDatePurchased(bikeDto.datePurchased);
        bike.setDateAdded(bikeDto.dateAdded);
        bike.setIsVisible(bikeDto.visible);
        if(bikeDto.photo != null) {
            bike.setPhotoUrl(bikeDto.photo.get("full"));
            bike.setPhotoThumbUrl(bikeDto.photo.get("thumb"));

        }
        bike.setStravaId(bikeDto.stravaId);
        bike.setStravaLastUpdate(bikeDto.stravaLastUpdate);
        return bike;
    }

    /**
     * Get mileage for a bike at a specific date
     *
     * @param bike Bike to check for mileage
     * @param date Date to check for mileage
     * @return Human readable string
     */
    public String mileageTextAtDate(Bike bike, Date date) {
        if (bike == null || bike.getMileageEntries() == null || date == null) {
            // Missing input yields an empty string, while a missing entry yields the message
            // below.
            return "";
        }

        // Find first mileage entry that happened before or on the given date
        MileageEntry mileageEntry = null;
        // Takes the first entry in list order dated on or before date; it is the latest such entry
        // only if the list runs newest first. For example, entries 10 Mar, 1 Mar and 20 Feb, with
        // date 5 Mar, pick the 1 Mar entry.
        for (MileageEntry entry : bike.getMileageEntries()) {
            if (entry.getDateEntered().getTime() <= date.getTime()) {
                mileageEntry = entry;
                break;
            }
        }

        if (mileageEntry == null || mileageEntry.getMileage() == null) {
            return "Unknown mileage on that date";
        }

        // The date pattern comes from a string resource and uses the default locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FeedbackApplication.getAppContext().getString(R.string.fb_activity_date_format_short_month));
        String dateText = simpleDateFormat.format(date);

        // Mileage is shown to one decimal with the entry's unit, e.g. 1234.56 and km gives "1234.6
        // km"; the decimal separator follows the default locale.
        return String.format(Locale.getDefault(), "Mileage on %s: %.1f %s", dateText, mileageEntry.getMileage(), mileageEntry.getMileageUnit());
    }
}
