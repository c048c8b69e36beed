/*
 * Syncs the signed-in user's data between the local greenDao database and the API server, driven
 * by intents that carry a user id and a sync type. onHandleIntent checks connectivity, the current
 * user and the id, then runs one step or, for the all type, the whole chain: pull server data,
 * sync Strava, then push local deletions, updates and additions, in that order. Each push step
 * finds the rows marked as needing that action, starts one request per row, and clears the mark or
 * deletes the row only in the success callback. Rows whose requests fail keep their marks for a
 * later pass. The service runs in the foreground with a notification from creation onward.
 */
package com.valrivan.app.intentservice;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.valrivan.app.R;
import com.valrivan.app.base.FeedbackApplication;
import com.valrivan.app.helper.BikeHelper;
import com.valrivan.app.helper.ComponentHelper;
import com.valrivan.app.helper.MaintenanceHelper;
import com.valrivan.app.helper.MileageEntryHelper;
import com.valrivan.app.helper.ReminderHelper;
import com.valrivan.app.helper.StravaHelper;
import com.valrivan.app.helper.UserHelper;
import com.valrivan.app.model.bike.BikeDto;
import com.valrivan.app.model.component.ComponentDto;
import com.valrivan.app.model.maintenance.MaintenanceDto;
import com.valrivan.app.model.mileageEntry.MileageEntryDto;
import com.valrivan.app.model.reminder.ReminderDto;
import com.valrivan.app.model.user.UserDto;
import com.valrivan.app.network.client.AccountClient;
import com.valrivan.app.network.client.BikeClient;
import com.valrivan.app.network.client.ComponentClient;
import com.valrivan.app.network.client.MaintenanceClient;
import com.valrivan.app.network.client.MileageEntryClient;
import com.valrivan.app.network.client.ReminderClient;
import com.valrivan.app.utility.preferences.FeedbackPreferences;

import greenDao.Bike;
import greenDao.BikeDao;
import greenDao.Component;
import greenDao.ComponentDao;
import greenDao.Maintenance;
import greenDao.MaintenanceDao;
import greenDao.MileageEntry;
import greenDao.MileageEntryDao;
import greenDao.Reminder;
import greenDao.ReminderDao;

import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * UserSyncService
 *
 * @summary IntentService for syncing data with the API server.
 */
public class UserSyncService extends IntentService
{
    // bike client
    private final BikeClient mBikeClient = BikeClient.getInstance();

    // component client
    private final ComponentClient mComponentClient = ComponentClient.getInstance();

    // maintenance client
    private final MaintenanceClient mMaintenanceClient = MaintenanceClient.getInstance();

    // reminder client
    private final ReminderClient mReminderClient = ReminderClient.getInstance();

    // mileage client
    private final MileageEntryClient mMileageClient = MileageEntryClient.getInstance();

    // local sync flags
    private boolean mIsDeleteSyncing = false;
    /**
     * Each flag is set at the start of its push method and cleared before that method returns,
     * both on the early return when nothing is pending and after all requests are started; the
     * callbacks never touch these flags.
     */
    private boolean mIsUploadSyncing = false;
    private boolean mIsAddSyncing = false;

    // sync types
    public final static int SYNC_TYPE_ALL = 5;
    /**
     * These values are read from the sync-type intent extra. Only ALL and STRAVA are public, so
     * outside callers can name a full sync or a Strava-only sync, while 1 to 4 select single
     * steps. Any other value, including the 0 default when the extra is missing, matches no case
     * in the switch and does nothing.
     */
    public final static int SYNC_TYPE_STRAVA = 6;
    private final static int SYNC_TYPE_PULL = 1;
    private final static int SYNC_TYPE_UPLOAD = 2;
    private final static int SYNC_TYPE_DELETE = 3;
    private final static int SYNC_TYPE_ADD = 4;


    /**
     * UserSyncService Constructor
     */
    public UserSyncService()
    {
        // Android creates a service through its no-argument constructor, so this form gives the
        // worker thread its name in normal use.
        super("UserSyncService");
    }

    /**
     * UserSyncService Constructor
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public UserSyncService(String name)
    {
        super(name);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // From API 26 a foreground notification must be posted to a channel, so that path builds
        // one first; older releases take a bare Notification under id 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForeground();
        else
            startForeground(1, new Notification());
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void startForeground()
    {
        String NOTIFICATION_CHANNEL_ID = "";
        String channelName = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NOTIFICATION_CHANNEL_ID = "org.railstotrails.traillink";
            channelName = "RTC User Sync Service";
            // createNotificationChannel hands back the id it was given, so the builder gets the
            // same channel id whether or not the channel was actually registered.
            NOTIFICATION_CHANNEL_ID = createNotificationChannel(NOTIFICATION_CHANNEL_ID, channelName);
        }

        // The ongoing flag keeps the notification from being swiped away while the service runs;
        // PRIORITY_MIN here and the channel's IMPORTANCE_NONE both request the lowest display
        // level.
        Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
            .setOngoing(true)
            .setSmallIcon(R.drawable.ic_launcher)
            .setPriority(Notification.PRIORITY_MIN)
            .setCategory(Notification.CATEGORY_SERVICE)
            .build();

        // Id 101 is used on this path, while the pre-26 path in onCreate uses id 1.
        startForeground(101, notification);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private String createNotificationChannel(String channelId, String channelName)
    {
        // Creating a channel whose id already exists does not add a second channel, so this can
        // run on every onCreate without piling up channels.
        NotificationChannel chan = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager service = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // When the manager lookup returns null the channel is skipped, but the id is still
        // returned and used for the notification.
        if(service != null)
            service.createNotificationChannel(chan);

        return channelId;
    }

    // Will be called asynchronously by Android
    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Returns before the intent is read when offline, so the request is dropped rather than
        // queued; rows it would have pushed stay marked and are picked up by a later sync.
        if(!FeedbackApplication.isInternetAvailable())
            return;

        /* Make sure the intent is not null, otherwise return immediately. */
        if (intent == null)
            return;

        // A signed-in user is required as well as the id from the intent; each sync method repeats
        // the user check at its top.
        if(UserHelper.getInstance().getCurrentUser() == null)
            return;

        // A missing user_id extra reads as 0, which is treated as no user and ends the request;
        // the id is only used by the pull step.
        long currentUserId = intent.getLongExtra(getString(R.string.user_id), 0);
        if(currentUserId == 0)
            return;

        /* Get the sync type of the intent. */
        int syncType = intent.getIntExtra(getString(R.string.sync_type), 0);
        switch (syncType)
        {
            // Each step starts its requests and handles results in callbacks, so later steps can
            // begin before earlier replies arrive; the order fixes only when each step's requests
            // are started.
            case SYNC_TYPE_ALL:
                pullUserData(currentUserId);
                syncStravaData();
                deleteData();
                uploadData();
                addData();

                break;
            case SYNC_TYPE_PULL:
                pullUserData(currentUserId);

                break;
            case SYNC_TYPE_UPLOAD:
                uploadData();

                break;
            case SYNC_TYPE_DELETE:
                deleteData();

                break;
            case SYNC_TYPE_ADD:
                addData();

                break;
            case SYNC_TYPE_STRAVA:
                syncStravaData();
        }
    }

    // sync user data
    private synchronized void pullUserData(final long currentUserId)
    {
        if(UserHelper.getInstance().getCurrentUser() == null)
            return;

        /* get user data. */
        AccountClient.getInstance().getUser(new Callback<UserDto>()
        {
            @Override
            public void success(UserDto userDto, Response response)
            {
                UserHelper userHelper = UserHelper.getInstance();
                // The reply is mapped onto the row that findOrCreateWithApiId returns for the
                // server's apiId.
                userHelper.mapDto(userHelper.findOrCreateWithApiId(userDto.apiId), userDto);
            }

            // A failed user request is ignored; the bike request below is issued regardless and
            // does not depend on its result.
            @Override
            public void failure(RetrofitError error)
            {
            }
        });

        /* create local helper. */
        final BikeHelper bikeHelper = BikeHelper.getInstance();
        // The server's list is read now, so a bike waiting to be added now is not on it, even when
        // its add finishes before this pull does.
        final List<Bike> bikesWaitingToBeAdded = bikeHelper.findAllWithProperty(BikeDao.Properties.NeedsAddition, true);

        /* get bike data. */
        mBikeClient.getBikes(new Callback<BikeDto[]>()
        {
            @Override
            public void success(BikeDto[] bikeDtos, Response response)
            {
                /* get local bikes. */
                List<Bike> bikes = bikeHelper.allBikesForUser();

                /* create map of local bikes to delete later. */
                HashMap<Long, Bike> bikesToDelete = new HashMap<>();
                // Builds the set of bikes that may be removed, keyed by apiId: every local bike
                // except those not yet on the server, whether marked for addition now or in the
                // snapshot taken when the pull began. Server bikes are taken out of the map in the
                // next loop, so what remains are local bikes the server no longer lists.
                for(Bike bike : bikes)
                {
                    if(bike.getNeedsAddition() || bikesWaitingToBeAdded.contains(bike))
                        continue;
                    bikesToDelete.put(bike.getApiId(), bike);
                }

                /* save each bike from the API. */
                for(BikeDto bikeDto : bikeDtos)
                {
                    // mapDto turns the server's DTO into a Bike entity; the user id from the
                    // intent is set on it before the update writes it.
                    Bike bike = BikeHelper.mapDto(bikeDto);
                    bike.setUserId(currentUserId);
                    bike.update();

                    /* get all bike data for the current bike. */
                    bikeHelper.getAllDataForBike(bike);

                    // Example: local bikes with apiIds 10 and 20 and a server reply holding only
                    // 10; 10 is taken out of the map here, leaving 20 to be removed below together
                    // with its child rows.
                    if(bikesToDelete.containsKey(bike.getApiId()))
                        bikesToDelete.remove(bike.getApiId());
                }

                /* go through any bikes left in the delete hash map. */
                for(Bike bike : bikesToDelete.values())
                {
                    /* local deletes. */
                    MaintenanceHelper.getInstance().deleteAllForBike(bike.getId());
                    // Child rows are cleared by the bike's local id, not its apiId, and all four
                    // kinds are removed before the bike row itself.
                    ComponentHelper.getInstance().deleteAllForBike(bike.getId());
                    ReminderHelper.getInstance().deleteAllForBike(bike.getId());
                    MileageEntryHelper.getInstance().deleteAllForBike(bike.getId());

                    /* delete bike. */
                    bike.delete();
                }

                /* tell the main activity to update. */
                Intent i = new Intent(getString(R.string.intent_update_main_activity));
                // The refresh broadcast is sent only from a successful bike reply, after local
                // bikes have been matched to the server's list.
                UserSyncService.this.sendBroadcast(i);
            }

            @Override
            public void failure(RetrofitError e)
            {
                // On failure no local bike is changed or removed, so bikes missing from the server
                // stay until a later pull succeeds.
                FeedbackApplication.LogRetrofitError(e);
            }
        });
    }

    // sync all strava data
    private synchronized void syncStravaData()
    {
        if(UserHelper.getInstance().getCurrentUser() == null)
            return;

        /* check strava token. */
        String stravaToken = FeedbackPreferences.getInstance().getStravaToken();
        // Without a saved Strava token there is nothing to sync against, so no bike is checked.
        if(TextUtils.isEmpty(stravaToken))
            return;

        /* get all local bikes. */
        List<Bike> bikes = BikeHelper.getInstance().allBikesForUser();
        // An empty or null bike list ends the step early.
        if(bikes == null || bikes.size() <= 0)
            return;

        /* sync each bike with strava. */
        for(Bike bike : bikes)
        {
            // Only bikes linked to a Strava id and reported by NeedsSyncForBike as needing sync
            // are synced; the null completion means no result is handled here.
            if(bike.getStravaId() != null && StravaHelper.getInstance().NeedsSyncForBike(bike))
                StravaHelper.getInstance().SyncBikeWithCompletion(bike, null);
        }
    }

    /**
     * deleteData
     *
     * @summary Called asynchronously to delete all records marked for deletion from
     * local database and API.
     */
    private synchronized void deleteData()
    {
        if(UserHelper.getInstance().getCurrentUser() == null)
            return;

        // Skips when a delete pass is already marked as running on this instance.
        if(mIsDeleteSyncing)
            return;

        mIsDeleteSyncing = true;

        /* find anything marked for deletion. */
        List<Bike> bikes = BikeHelper.getInstance().findAllWithProperty(BikeDao.Properties.NeedsDelete, true);
        List<Component> components = ComponentHelper.getInstance().findAllWithProperty(ComponentDao.Properties.NeedsDelete, true);
        List<Maintenance> maintenances = MaintenanceHelper.getInstance().findAllWithProperty(MaintenanceDao.Properties.NeedsDelete, true);
        List<Reminder> reminders = ReminderHelper.getInstance().findAllWithProperty(ReminderDao.Properties.NeedsDelete, true);
        List<MileageEntry> mileageEntries = MileageEntryHelper.getInstance().findAllWithProperty(MileageEntryDao.Properties.NeedsDelete, true);

        /* check size. */
        if(bikes.size() + components.size() + maintenances.size() + reminders.size() + mileageEntries.size() == 0)
        {
            // The flag is cleared on this empty path too, so a later call is not skipped.
            mIsDeleteSyncing = false;
            return;
        }

        /* these will be deleted on successful callbacks. */
        for(final Bike bike : bikes)
        {
            // The local row is removed only after the server confirms. On failure it keeps its
            // delete mark, so the next delete pass sends it again.
            mBikeClient.deleteBike(bike, new Callback<Boolean>()
            {
                @Override
                public void success(Boolean aBoolean, Response response)
                {
                    bike.delete();
                }

                @Override
                public void failure(RetrofitError error)
                {
                    FeedbackApplication.LogRetrofitError(error);
                }
            });
        }

        for(final Component component : components)
        {
            // Child records follow the same pattern as bikes and are named to the server by their
            // parent bike and their apiId.
            mComponentClient.deleteComponent(component.getBike(), component.getApiId(), new Callback<Boolean>()
            {
                @Override
                public void success(Boolean aBoolean, Response response)
                {
                    component.delete();
                }

                @Override
                public void failure(RetrofitError error)
                {
                    FeedbackApplication.LogRetrofitError(error);
                }
            });
        }

        for(final Maintenance maintenance : maintenances)
        {
            mMaintenanceClient.deleteMaintenance(maintenance.getBike(), maintenance.getApiId(), new Callback<Boolean>()
            {
                @Override
                public void success(Boolean aBoolean, Response response)
                {
                    maintenance.delete();
                }

                @Override
                public void failure(RetrofitError error)
                {
                    FeedbackApplication.LogRetrofitError(error);
                }
            });
        }

        for(final Reminder reminder : reminders)
        {
            mReminderClient.deleteReminder(reminder.getBike(), reminder.getApiId(), new Callback<Boolean>()
            {
                @Override
                public void success(Boolean aBoolean, Response response)
                {
                    reminder.delete();
                }

                @Override
                public void failure(RetrofitError error)
                {
                    FeedbackApplication.LogRetrofitError(error);
                }
            });
        }

        for(final MileageEntry mileageEntry : mileageEntries)
        {
            mMileageClient.deleteMileageEntry(mileageEntry.getBike(), mileageEntry.getApiId(), new Callback<Boolean>()
            {
                @Override
                public void success(Boolean aBoolean, Response response)
                {
                    mileageEntry.delete();
                }

                @Override
                public void failure(RetrofitError error)
                {
                    FeedbackApplication.LogRetrofitError(error);
                }
            });
        }

        // Reached once all delete requests are started; replies that arrive after this point do
        // not change the flag.
        mIsDeleteSyncing = false;
    }

    /**
     * uploadData
     *
     * @summary Called asynchronously to send things that need to be updated and for photos that
     * need to be uploaded.
     */
    private synchronized void uploadData()
    {
        if(UserHelper.getInstance().getCurrentUser() == null)
            return;

        // Skips when an upload pass is already marked as running on this instance.
        if(mIsUploadSyncing)
            return;

        mIsUploadSyncing = true;

        /* find bikes that need to be uploaded. */
        List<Bike> bikes = BikeHelper.getInstance().findAllNeedingUpload();
        // Photo uploads use their own NeedsPhotoUpload mark, so a bike can appear in both lists
        // and get both a data update and a photo upload.
        List<Bike> bikesNeedingPhotoUpload = BikeHelper.getInstance().findAllWithProperty(BikeDao.Properties.NeedsPhotoUpload, true);
        List<Component> components = ComponentHelper.getInstance().findAllNeedingUpload();
        List<Maintenance> maintenances = MaintenanceHelper.getInstance().findAllNeedingUpload();
        List<Reminder> reminders = ReminderHelper.getInstance().findAllNeedingUpload();
        List<MileageEntry> mileageEntries = MileageEntryHelper.getInstance().findAllNeedingUpload();

        /* check size. */
        if(bikes.size() + bikesNeedingPhotoUpload.size() + components.size() + maintenances.size() +
            reminders.size() + mileageEntries.size() == 0)
        {
            // As in deleteData, the flag is cleared on the empty path so later calls still run.
            mIsUploadSyncing = false;
            return;
        }

        /* upload bikes. */
        for(Bike bike : bikes)
        {
            // The success handler saves the entity that mapDto builds from the server's reply
            // rather than the local object, so values returned by the server replace local ones,
            // and its upload mark is cleared there. On failure nothing changes locally.
            mBikeClient.updateBike(bike, new BikeDto(bike), new Callback<BikeDto>()
            {
                @Override
                public void success(BikeDto bikeDto, Response response)
                {
                    /* save the bike. */
                    Bike bike = BikeHelper.mapDto(bikeDto);
                    bike.setNeedsUpload(false);
                    bike.update();
                }

                @Override
                public void failure(RetrofitError error)
                {
                    FeedbackApplication.LogRetrofitError(error);
                }
            });
        }

        /* upload bike photo's. */
        for(Bike bike : bikesNeedingPhotoUpload)
            BikeHelper.getInstance().updateBikePhoto(bike);

        /* upload components. */
        for(Component component : components)
        {
            // Components use the same update pattern, addressed by their parent bike and apiId,
            // with the reply mapped back and its upload mark cleared.
            mComponentClient.updateComponent(component.getBike(), component.getApiId(), new ComponentDto(component), new Callback<ComponentDto>()
            {
                @Override
                public void success(ComponentDto componentDto, Response response)
                {
                    /* save the component. */
                    Component component = ComponentHelper.mapDto(componentDto);
                    component.setNeedsUpload(false);
                    component.update();
                }

                @Override
                public void failure(RetrofitError error)
                {
                    FeedbackApplication.LogRetrofitError(error);
                }
            });
        }

        /* upload maintenances. */
        for(Maintenance maintenance : maintenances)
        {
            mMaintenanceClient.updateMaintenance(maintenance.getBike(), maintenance.getApiId(),
                    new MaintenanceDto(maintenance), new Callback<MaintenanceDto>()
            {
                @Override
                public void success(MaintenanceDto maintenanceDto, Response response)
                {
                    // The reply is saved through mapDto as with bikes, so the server's values are
                    // what end up stored.
                    Maintenance maintenance = MaintenanceHelper.mapDto(maintenanceDto);
                    maintenance.setNeedsUpload(false);
                    maintenance.update();
                }

                @Override
                public void failure(RetrofitError error)
                {
                    FeedbackApplication.LogRetrofitError(error);
                }
            });
        }

        /* upload reminders. */
        for(Reminder reminder : reminders)
        {
            mReminderClient.updateReminder(reminder.getBike(), reminder.getApiId(),
                    new ReminderDto(reminder), new Callback<ReminderDto>()
            {
                @Override
                public void success(ReminderDto reminderDto, Response response)
                {
                    Reminder reminder = ReminderHelper.mapDto(reminderDto);
                    reminder.setNeedsUpload(false);
                    reminder.update();
                }

                @Override
                public void failure(RetrofitError error)
                {
                    FeedbackApplication.LogRetrofitError(error);
                }
            });
        }

        /* upload mileage entries. */
        for(MileageEntry mileageEntry : mileageEntries)
        {
            mMileageClient.updateMileageEntry(mileageEntry.getBike(), mileageEntry.getApiId(),
                    new MileageEntryDto(mileageEntry), new Callback<MileageEntryDto>()
            {
                @Override
                public void success(MileageEntryDto mileageDto, Response response)
                {
                    // The saved entity is the one built from the reply, not the captured
                    // mileageEntry from the loop.
                    MileageEntry entry = MileageEntryHelper.mapDto(mileageDto);
                    entry.setNeedsUpload(false);
                    entry.update();
                }

                @Override
                public void failure(RetrofitError error)
                {
                    FeedbackApplication.LogRetrofitError(error);
                }
            });
        }

        // Reached once all update requests and photo uploads are started; replies that arrive
        // later do not touch the flag.
        mIsUploadSyncing = false;
    }

    /**
     * addData
     *
     * @summary Called asynchronously to add new records and get corresponding id's from
     * API server.
     */
    private synchronized void addData()
    {
        if(UserHelper.getInstance().getCurrentUser() == null)
            return;

        // Skips when an add pass is already marked as running on this instance.
        if(mIsAddSyncing)
            return;

        mIsAddSyncing = true;

        /* get items that need to be added to the API. */
        List<Bike> bikes = BikeHelper.getInstance().findAllWithProperty(BikeDao.Properties.NeedsAddition, true);
        List<Component> components = ComponentHelper.getInstance().findAllWithProperty(ComponentDao.Properties.NeedsAddition, true);
        List<Maintenance> maintenances = MaintenanceHelper.getInstance().findAllWithProperty(MaintenanceDao.Properties.NeedsAddition, true);
        List<Reminder> reminders = ReminderHelper.getInstance().findAllWithProperty(ReminderDao.Properties.NeedsAddition, true);
        List<MileageEntry> mileageEntries = MileageEntryHelper.getInstance().findAllWithProperty(MileageEntryDao.Properties.NeedsAddition, true);

        /* check size. */
        if(bikes.size() + components.size() + maintenances.size() + reminders.size() +
            mileageEntries.size() == 0)
        {
            // The flag is cleared here as well so an empty pass does not block later ones.
            mIsAddSyncing = false;
            return;
        }

        /* add bikes. */
        for(final Bike bike : bikes)
        {
            /* bikes are added through the helper. */
            BikeHelper.getInstance().addBike(bike);
        }

        /* add components. */
        for(final Component component : components)
        {
            // On success the server's new id is stored as apiId on the captured local component
            // and its addition mark is cleared, so later update and delete requests can name it by
            // apiId. On failure it stays marked and the next add pass sends it again.
            mComponentClient.addComponent(component.getBike(), new ComponentDto(component), new Callback<ComponentDto>()
            {
                @Override
                public void success(ComponentDto componentDto, Response response)
                {
                    /* save the id. */
                    component.setApiId(componentDto.id);
                    component.setNeedsAddition(false);
                    // Both changes are written by this single update, so the new apiId and the
                    // cleared mark are stored together.
                    component.update();
                }

                @Override
                public void failure(RetrofitError error)
                {
                    FeedbackApplication.LogRetrofitError(error);
                }
            });
        }

        /* add maintenances. */
        for(final Maintenance maintenance : maintenances)
        {
            // Maintenances follow the component pattern: the server's id is saved as apiId and the
            // addition mark is cleared in one update.
            mMaintenanceClient.addMaintenance(maintenance.getBike(), new MaintenanceDto(maintenance), new Callback<MaintenanceDto>()
            {
                @Override
                public void success(MaintenanceDto maintenanceDto, Response response)
                {
                    /* save the id. */
                    maintenance.setApiId(maintenanceDto.id);
                    maintenance.setNeedsAddition(false);
                    maintenance.update();
                }

                @Override
                public void failure(RetrofitError error)
                {
                    FeedbackApplication.LogRetrofitError(error);
                }
            });
        }

        /* add reminders. */
        for(final Reminder reminder : reminders)
        {
            // Reminders follow the same add pattern, sent under their parent bike.
            mReminderClient.addReminder(reminder.getBike(), new ReminderDto(reminder), new Callback<ReminderDto>()
            {
                @Override
                public void success(ReminderDto reminderDto, Response response)
                {
                    /* save the id. */
                    reminder.setApiId(reminderDto.id);
                    reminder.setNeedsAddition(false);
                    reminder.update();
                }

                @Override
                public void failure(RetrofitError error)
                {
                    FeedbackApplication.LogRetrofitError(error);
                }
            });
        }

        /* add mileage entries. */
        for(final MileageEntry mileageEntry : mileageEntries)
        {
            // Mileage entries follow the same add pattern, sent under their parent bike.
            mMileageClient.addMileageEntry(mileageEntry.getBike(), new MileageEntryDto(mileageEntry), new Callback<MileageEntryDto>()
            {
                @Override
                public void success(MileageEntryDto mileageDto, Response response)
                {
                    /* save the id. */
                    mileageEntry.setApiId(mileageDto.id);
                    mileageEntry.setNeedsAddition(false);
                    mileageEntry.update();
                }

                @Override
                public void failure(RetrofitError error)
                {
                    FeedbackApplication.LogRetrofitError(error);
                }
            });
        }

        // Cleared once all add requests are started, the same as in the other push methods.
        mIsAddSyncing = false;
    }
}
