/*
 * Holds one reminder as a greenDAO entity backed by ReminderDao: name, date, description,
 * completion and sync flags, one-time and recurring mileage settings, a last-sent date and an
 * optional bike id. After __setDaoSession attaches it, getBike lazily loads the linked Bike
 * through the session and caches it against bikeId, and delete, update and refresh forward to
 * ReminderDao. A detached reminder throws DaoException for these calls. The fields are plain
 * storage, and nothing here checks that the one-time and recurring settings agree.
 */
package greenDao;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table "REMINDER".
 */
public class Reminder {

    private Long id;
    private Long apiId;
    private String name;
    private java.util.Date dateOfReminder;
    private String fullDescription;
    private boolean isCompleted;
    private boolean needsAddition;
    private boolean needsDelete;
    private boolean needsUpload;
    /**
     * isRecurring and isOneTime are independent booleans, so both true or both false can be
     * stored.
     */
    private boolean isRecurring;
    private boolean isOneTime;
    /**
     * The three mileage fields are nullable Integers, so null is kept distinct from 0.
     */
    private Integer oneTimeMileage;
    private Integer recurrenceInterval;
    private Integer lastRecurrenceMileage;
    /**
     * Nullable, like dateOfReminder.
     */
    private java.util.Date lastReminderSent;
    private Long bikeId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ReminderDao myDao;

    /**
     * Cached Bike for bikeId, valid while bike__resolvedKey matches it.
     */
    private Bike bike;
    private Long bike__resolvedKey;


    public Reminder() {
    }

    public Reminder(Long id) {
        this.id = id;
    }

    /**
     * Sixteen positional parameters with adjacent booleans and Integers of the same type, so a
     * swapped argument still compiles; callers filling it from cursor columns must follow this
     * exact order.
     */
    public Reminder(Long id, Long apiId, String name, java.util.Date dateOfReminder, String fullDescription, boolean isCompleted, boolean needsAddition, boolean needsDelete, boolean needsUpload, boolean isRecurring, boolean isOneTime, Integer oneTimeMileage, Integer recurrenceInterval, Integer lastRecurrenceMileage, java.util.Date lastReminderSent, Long bikeId) {
        this.id = id;
        this.apiId = apiId;
        this.name = name;
        this.dateOfReminder = dateOfReminder;
        this.fullDescription = fullDescription;
        this.isCompleted = isCompleted;
        this.needsAddition = needsAddition;
        this.needsDelete = needsDelete;
        this.needsUpload = needsUpload;
        this.isRecurring = isRecurring;
        this.isOneTime = isOneTime;
        this.oneTimeMileage = oneTimeMileage;
        this.recurrenceInterval = recurrenceInterval;
        this.lastRecurrenceMileage = lastRecurrenceMileage;
        this.lastReminderSent = lastReminderSent;
        this.bikeId = bikeId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the reminder by clearing myDao.
        myDao = daoSession != null ? daoSession.getReminderDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getApiId() {
        return apiId;
    }

    public void setApiId(Long apiId) {
        this.apiId = apiId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public java.util.Date getDateOfReminder() {
        return dateOfReminder;
    }

    public void setDateOfReminder(java.util.Date dateOfReminder) {
        this.dateOfReminder = dateOfReminder;
    }

    public String getFullDescription() {
        return fullDescription;
    }

    public void setFullDescription(String fullDescription) {
        this.fullDescription = fullDescription;
    }

    public boolean getIsCompleted() {
        return isCompleted;
    }

    public void setIsCompleted(boolean isCompleted) {
        this.isCompleted = isCompleted;
    }

    public boolean getNeedsAddition() {
        return needsAddition;
    }

    public void setNeedsAddition(boolean needsAddition) {
        this.needsAddition = needsAddition;
    }

    public boolean getNeedsDelete() {
        return needsDelete;
    }

    public void setNeedsDelete(boolean needsDelete) {
        this.needsDelete = needsDelete;
    }

    public boolean getNeedsUpload() {
        return needsUpload;
    }

    public void setNeedsUpload(boolean needsUpload) {
        this.needsUpload = needsUpload;
    }

    public boolean getIsRecurring() {
        return isRecurring;
    }

    public void setIsRecurring(boolean isRecurring) {
        this.isRecurring = isRecurring;
    }

    public boolean getIsOneTime() {
        return isOneTime;
    }

    public void setIsOneTime(boolean isOneTime) {
        this.isOneTime = isOneTime;
    }

    public Integer getOneTimeMileage() {
        return oneTimeMileage;
    }

    public void setOneTimeMileage(Integer oneTimeMileage) {
        this.oneTimeMileage = oneTimeMileage;
    }

    public Integer getRecurrenceInterval() {
        return recurrenceInterval;
    }

    public void setRecurrenceInterval(Integer recurrenceInterval) {
        this.recurrenceInterval = recurrenceInterval;
    }

    public Integer getLastRecurrenceMileage() {
        return lastRecurrenceMileage;
    }

    public void setLastRecurrenceMileage(Integer lastRecurrenceMileage) {
        this.lastRecurrenceMileage = lastRecurrenceMileage;
    }

    public java.util.Date getLastReminderSent() {
        return lastReminderSent;
    }

    public void setLastReminderSent(java.util.Date lastReminderSent) {
        this.lastReminderSent = lastReminderSent;
    }

    public Long getBikeId() {
        return bikeId;
    }

    public void setBikeId(Long bikeId) {
        this.bikeId = bikeId;
    }

    /** To-one relationship, resolved on first access. */
    public Bike getBike() {
        Long __key = this.bikeId;
        // Loads again only when no key is cached or bikeId differs from it; with bikeId 4 already
        // resolved as 4, the cached bike comes back without touching the DAO, even after
        // detaching. While bikeId is null every call reaches the DAO.
        if (bike__resolvedKey == null || !bike__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Bike bikeNew = daoSession.getBikeDao().load(__key);
            // Only the paired update of bike and its key is locked; the load above runs unlocked.
            synchronized (this) {
                bike = bikeNew;
            	bike__resolvedKey = __key;
            }
        }
        return bike;
    }

    public void setBike(Bike bike) {
        synchronized (this) {
            this.bike = bike;
            // bikeId is taken from the bike, so the bike needs an assigned id for the link to
            // carry a key.
            bikeId = bike == null ? null : bike.getId();
            bike__resolvedKey = bikeId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao exists only after __setDaoSession was called with a non-null session.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

}
