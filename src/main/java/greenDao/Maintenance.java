/*
 * Holds one row of the MAINTENANCE table, with a link to the Bike named by bikeId that is loaded
 * on demand and cached. A DaoSession supplied through __setDaoSession gives access to the BikeDao
 * for getBike and to the MaintenanceDao for delete, update and refresh. Without a session, those
 * calls throw DaoException. getBike and setBike share bike and bike__resolvedKey, which record the
 * bikeId the cached Bike belongs to.
 */
package greenDao;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table "MAINTENANCE".
 */
public class Maintenance {

    /**
     * Primary key; null until the entity is given a row id.
     */
    private Long id;
    private Long apiId;
    private java.util.Date dateOfMaintenance;
    private String type;
    private String subType;
    private String summary;
    private String whatWasDone;
    /**
     * The flags are primitives, so they default to false and can never be null.
     */
    private boolean needsAddition;
    private boolean needsDelete;
    private boolean needsUpload;
    /**
     * Foreign key to a Bike row id; getBike compares it with bike__resolvedKey to decide whether
     * the cached bike is stale.
     */
    private Long bikeId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient MaintenanceDao myDao;

    private Bike bike;
    /**
     * The bikeId the cached bike was loaded for; null means nothing has been resolved yet, so the
     * next getBike queries the database.
     */
    private Long bike__resolvedKey;


    public Maintenance() {
    }

    /**
     * Sets only the key; every other field keeps its default, and the booleans stay false.
     */
    public Maintenance(Long id) {
        this.id = id;
    }

    public Maintenance(Long id, Long apiId, java.util.Date dateOfMaintenance, String type, String subType, String summary, String whatWasDone, boolean needsAddition, boolean needsDelete, boolean needsUpload, Long bikeId) {
        this.id = id;
        this.apiId = apiId;
        this.dateOfMaintenance = dateOfMaintenance;
        this.type = type;
        this.subType = subType;
        this.summary = summary;
        this.whatWasDone = whatWasDone;
        this.needsAddition = needsAddition;
        this.needsDelete = needsDelete;
        this.needsUpload = needsUpload;
        this.bikeId = bikeId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity, and delete, update and refresh then throw.
        myDao = daoSession != null ? daoSession.getMaintenanceDao() : null;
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

    public java.util.Date getDateOfMaintenance() {
        return dateOfMaintenance;
    }

    public void setDateOfMaintenance(java.util.Date dateOfMaintenance) {
        this.dateOfMaintenance = dateOfMaintenance;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getWhatWasDone() {
        return whatWasDone;
    }

    public void setWhatWasDone(String whatWasDone) {
        this.whatWasDone = whatWasDone;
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

    public Long getBikeId() {
        return bikeId;
    }

    public void setBikeId(Long bikeId) {
        this.bikeId = bikeId;
    }

    /** To-one relationship, resolved on first access. */
    public Bike getBike() {
        // Example: after setBikeId changes bikeId from 2 to 5, a resolved key of 2 no longer
        // equals 5, so the Bike with id 5 is loaded and cached.
        Long __key = this.bikeId;
        if (bike__resolvedKey == null || !bike__resolvedKey.equals(__key)) {
            // This check runs only when a load is needed, so a detached entity still returns a
            // bike that was cached earlier.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Bike bikeNew = daoSession.getBikeDao().load(__key);
            // The load runs outside the lock, and only the two fields are set together, so both
            // always describe the same key.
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
            // Keeps bikeId in step with the object and marks it resolved, so the next getBike
            // needs no query; passing null clears both.
            bikeId = bike == null ? null : bike.getId();
            bike__resolvedKey = bikeId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is set only by __setDaoSession, so an entity that was never attached fails here.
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
        // Reloads every field from the row with this entity's id, which overwrites changes that
        // have not been saved.
        myDao.refresh(this);
    }

}
