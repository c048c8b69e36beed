/*
 * Holds one bike entity for a greenDAO store: plain columns with getters and setters, a to-one
 * link keyed by userId, four to-many lists queried by this bike's id, and pass-through delete,
 * update and refresh calls. Relation loading and the entity calls need a session set through
 * __setDaoSession first; without one they throw DaoException. Relation caches fill on first access
 * under the object's lock and stay until reset or, for the to-one link, until userId changes.
 * loadThumbBitmap decodes the stored thumbnail bytes into the unpersisted bitmap field and then
 * writes the entity back through update.
 */
package greenDao;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import de.greenrobot.dao.DaoException;

import java.util.List;

public class Bike {

    /**
     * Primary key, handed to the to-many query methods below; it stays null until set by a
     * constructor, setId or the DAO.
     */
    private Long id;
    private Long apiId;
    private String brand;
    private java.util.Date dateAdded;
    private java.util.Date datePurchased;
    private boolean isVisible;
    private String model;
    private String name;
    /**
     * Photo and thumbnail bytes are kept by reference, both here and in the setters, so changes to
     * the array by a caller show up in this entity.
     */
    private byte[] photoData;
    private String photoUrl;
    private byte[] photoThumbData;
    private String photoThumbUrl;
    private Double purchasePrice;
    private Double reach;
    private String reachUnit;
    private Double saddleHeight;
    private String saddleHeightUnit;
    private String serial;
    private Double weight;
    private String weightUnit;
    private Integer year;
    /**
     * These four flags are plain stored booleans; nothing in this class sets them except the full
     * constructor and their setters.
     */
    private boolean needsAddition;
    private boolean needsDelete;
    private boolean needsUpload;
    private boolean needsPhotoUpload;
    private String stravaId;
    private java.util.Date stravaLastUpdate;
    private Long userId;

    /** Decoded thumbnail, not persisted. */
    public Bitmap bitmap;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient BikeDao myDao;

    /**
     * Cached target of the to-one link, valid only while bike__resolvedKey equals the current
     * userId.
     */
    private Bike bike;
    /**
     * Key the cached bike was loaded for; while it is null, every getBike call queries again, so
     * with a null userId each call goes back to the DAO.
     */
    private Long bike__resolvedKey;

    /**
     * Lazily loaded lists; null means not yet queried or cleared by the matching reset method.
     */
    private List<MileageEntry> mileageEntries;
    private List<Component> components;
    private List<Maintenance> maintenances;
    private List<Reminder> reminders;

    public Bike() {
    }

    public Bike(Long id) {
        this.id = id;
    }

    /**
     * Full constructor taking every persisted column in field order; it does not attach a session,
     * so relation and entity calls still throw until __setDaoSession runs.
     */
    public Bike(Long id, Long apiId, String brand, java.util.Date dateAdded, java.util.Date datePurchased, boolean isVisible, String model, String name, byte[] photoData, String photoUrl, byte[] photoThumbData, String photoThumbUrl, Double purchasePrice, Double reach, String reachUnit, Double saddleHeight, String saddleHeightUnit, String serial, Double weight, String weightUnit, Integer year, boolean needsAddition, boolean needsDelete, boolean needsUpload, boolean needsPhotoUpload, String stravaId, java.util.Date stravaLastUpdate, Long userId) {
        this.id = id;
        this.apiId = apiId;
        this.brand = brand;
        this.dateAdded = dateAdded;
        this.datePurchased = datePurchased;
        this.isVisible = isVisible;
        this.model = model;
        this.name = name;
        this.photoData = photoData;
        this.photoUrl = photoUrl;
        this.photoThumbData = photoThumbData;
        this.photoThumbUrl = photoThumbUrl;
        this.purchasePrice = purchasePrice;
        this.reach = reach;
        this.reachUnit = reachUnit;
        this.saddleHeight = saddleHeight;
        this.saddleHeightUnit = saddleHeightUnit;
        this.serial = serial;
        this.weight = weight;
        this.weightUnit = weightUnit;
        this.year = year;
        this.needsAddition = needsAddition;
        this.needsDelete = needsDelete;
        this.needsUpload = needsUpload;
        this.needsPhotoUpload = needsPhotoUpload;
        this.stravaId = stravaId;
        this.stravaLastUpdate = stravaLastUpdate;
        this.userId = userId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, which makes delete, update and refresh throw
        // afterwards.
        myDao = daoSession != null ? daoSession.getBikeDao() : null;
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

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public java.util.Date getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(java.util.Date dateAdded) {
        this.dateAdded = dateAdded;
    }

    public java.util.Date getDatePurchased() {
        return datePurchased;
    }

    public void setDatePurchased(java.util.Date datePurchased) {
        this.datePurchased = datePurchased;
    }

    public boolean getIsVisible() {
        return isVisible;
    }

    public void setIsVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte[] getPhotoData() {
        return photoData;
    }

    public void setPhotoData(byte[] photoData) {
        this.photoData = photoData;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public byte[] getPhotoThumbData() {
        return photoThumbData;
    }

    public void setPhotoThumbData(byte[] photoThumbData) {
        this.photoThumbData = photoThumbData;
    }

    public String getPhotoThumbUrl() {
        return photoThumbUrl;
    }

    public void setPhotoThumbUrl(String photoThumbUrl) {
        this.photoThumbUrl = photoThumbUrl;
    }

    public Double getPurchasePrice() {
        return purchasePrice;
    }

    public void setPurchasePrice(Double purchasePrice) {
        this.purchasePrice = purchasePrice;
    }

    public Double getReach() {
        return reach;
    }

    public void setReach(Double reach) {
        this.reach = reach;
    }

    public String getReachUnit() {
        return reachUnit;
    }

    public void setReachUnit(String reachUnit) {
        this.reachUnit = reachUnit;
    }

    public Double getSaddleHeight() {
        return saddleHeight;
    }

    public void setSaddleHeight(Double saddleHeight) {
        this.saddleHeight = saddleHeight;
    }

    public String getSaddleHeightUnit() {
        return saddleHeightUnit;
    }

    public void setSaddleHeightUnit(String saddleHeightUnit) {
        this.saddleHeightUnit = saddleHeightUnit;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public Double getWeight() {
        return weight;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public String getWeightUnit() {
        return weightUnit;
    }

    public void setWeightUnit(String weightUnit) {
        this.weightUnit = weightUnit;
    }

    public Integer getYear() {
        return year;
    }

    public void setYear(Integer year) {
        this.year = year;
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

    public boolean getNeedsPhotoUpload() {
        return needsPhotoUpload;
    }

    public void setNeedsPhotoUpload(boolean needsPhotoUpload) {
        this.needsPhotoUpload = needsPhotoUpload;
    }

    public String getStravaId() {
        return stravaId;
    }

    public void setStravaId(String stravaId) {
        this.stravaId = stravaId;
    }

    public java.util.Date getStravaLastUpdate() {
        return stravaLastUpdate;
    }

    public void setStravaLastUpdate(java.util.Date stravaLastUpdate) {
        this.stravaLastUpdate = stravaLastUpdate;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /** To-one relationship, resolved on first access. */
    public Bike getBike() {
        // The cache check compares the resolved key with userId: with both at 7 the cached bike is
        // returned, but after setUserId(9) they differ and key 9 is loaded.
        Long __key = this.userId;
        if (bike__resolvedKey == null || !bike__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The load runs outside the lock and only the assignment is synchronized, so two
            // threads may both query and the later assignment stays.
            Bike bikeNew = daoSession.getBikeDao().load(__key);
            synchronized (this) {
                bike = bikeNew;
            	bike__resolvedKey = __key;
            }
        }
        return bike;
    }

    /**
     * Keeps bike, userId and the resolved key in step so the next getBike returns this object
     * without a query; passing null, or a bike whose id is still null, sets userId to null.
     */
    public void setBike(Bike bike) {
        synchronized (this) {
            this.bike = bike;
            userId = bike == null ? null : bike.getId();
            bike__resolvedKey = userId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<MileageEntry> getMileageEntries() {
        // Same pattern for all four lists: query outside the lock, then a second null check inside
        // it so concurrent callers keep whichever list was stored first and all see the same
        // instance.
        if (mileageEntries == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The query is filtered by this entity's id, so rows inserted under this bike after
            // the first call appear only after resetMileageEntries.
            List<MileageEntry> mileageEntriesNew = daoSession.getMileageEntryDao()._queryBike_MileageEntries(id);
            synchronized (this) {
                if(mileageEntries == null) {
                    mileageEntries = mileageEntriesNew;
                }
            }
        }
        return mileageEntries;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetMileageEntries() {
        // Clearing the field forces the next getMileageEntries to query again; the list already
        // handed out is left as it was.
        mileageEntries = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Component> getComponents() {
        // Filled the same way as the mileage list, but from the component DAO.
        if (components == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<Component> componentsNew = daoSession.getComponentDao()._queryBike_Components(id);
            synchronized (this) {
                if(components == null) {
                    components = componentsNew;
                }
            }
        }
        return components;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetComponents() {
        // The next getComponents call queries again.
        components = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Maintenance> getMaintenances() {
        // Filled the same way as the mileage list, from the maintenance DAO.
        if (maintenances == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<Maintenance> maintenancesNew = daoSession.getMaintenanceDao()._queryBike_Maintenances(id);
            synchronized (this) {
                if(maintenances == null) {
                    maintenances = maintenancesNew;
                }
            }
        }
        return maintenances;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetMaintenances() {
        // The next getMaintenances call queries again.
        maintenances = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Reminder> getReminders() {
        // Filled the same way as the mileage list, from the reminder DAO.
        if (reminders == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<Reminder> remindersNew = daoSession.getReminderDao()._queryBike_Reminders(id);
            synchronized (this) {
                if(reminders == null) {
                    reminders = remindersNew;
                }
            }
        }
        return reminders;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetReminders() {
        // The next getReminders call queries again.
        reminders = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is set only through __setDaoSession, so an entity built with a constructor and
        // never attached fails here.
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
        // Checked the same way as delete, since refresh also goes through myDao.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    // KEEP METHODS - put your custom methods here

    public void loadThumbBitmap() {
        // With no thumbnail bytes nothing happens and bitmap keeps whatever value it had.
        if (this.getPhotoThumbData() != null) {
            try {
                // BitmapFactory.decodeByteArray returns null for bytes it cannot decode, so bitmap
                // can end up null even when thumbnail data exists.
                this.bitmap = BitmapFactory.decodeByteArray(this.getPhotoThumbData(), 0, this.getPhotoThumbData().length);
                // Writes all persisted columns back; bitmap is not one of them, so this call does
                // not store the decoded image. A detached entity throws DaoException here, and
                // only OutOfMemoryError is caught below, so that exception reaches the caller
                // after bitmap has already been set.
                this.update();
            } catch (OutOfMemoryError e) {
                // On OutOfMemoryError the trace is printed and bitmap is left at its previous
                // value, since the assignment never completed.
                e.printStackTrace();
            }
        }
    }


    // KEEP METHODS END
}
