/*
 * Holds one row of the COMPONENT table as a mutable object, with a link to the Bike named by
 * bikeId that is loaded on demand and cached. ComponentDao builds instances from cursors and, when
 * it attaches them, hands them a DaoSession through __setDaoSession. Until that happens, getBike,
 * delete, update and refresh throw DaoException. The three needs flags are primitive booleans
 * stored in NOT NULL integer columns, while every other field may be null. getBike and setBike
 * share bike and bike__resolvedKey, which record the bikeId the cached Bike was loaded for.
 */
package greenDao;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table "COMPONENT".
 */
public class Component {

    /**
     * Primary key; null until the row is inserted, after which ComponentDao.updateKeyAfterInsert
     * writes the new row id here.
     */
    private Long id;
    private Long apiId;
    /**
     * The dates are stored as epoch milliseconds through getTime and rebuilt with new Date when
     * read.
     */
    private java.util.Date dateAdded;
    private java.util.Date usageStartDate;
    private java.util.Date usageEndDate;
    private String fullDescription;
    private String name;
    private Double purchasePrice;
    private String type;
    private String subType;
    private Double weight;
    private String weightUnit;
    /**
     * Primitive, so never null; written as 1 or 0 and read back as true for any non-zero value.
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
    private transient ComponentDao myDao;

    private Bike bike;
    /**
     * The bikeId the cached bike belongs to; null means nothing has been resolved yet, so the next
     * getBike queries the database.
     */
    private Long bike__resolvedKey;


    public Component() {
    }

    /**
     * Sets only the key; every other field keeps its default, and the booleans stay false.
     */
    public Component(Long id) {
        this.id = id;
    }

    /**
     * The arguments follow column indexes 0 to 15, in the same order ComponentDao.readEntity
     * passes them.
     */
    public Component(Long id, Long apiId, java.util.Date dateAdded, java.util.Date usageStartDate, java.util.Date usageEndDate, String fullDescription, String name, Double purchasePrice, String type, String subType, Double weight, String weightUnit, boolean needsAddition, boolean needsDelete, boolean needsUpload, Long bikeId) {
        this.id = id;
        this.apiId = apiId;
        this.dateAdded = dateAdded;
        this.usageStartDate = usageStartDate;
        this.usageEndDate = usageEndDate;
        this.fullDescription = fullDescription;
        this.name = name;
        this.purchasePrice = purchasePrice;
        this.type = type;
        this.subType = subType;
        this.weight = weight;
        this.weightUnit = weightUnit;
        this.needsAddition = needsAddition;
        this.needsDelete = needsDelete;
        this.needsUpload = needsUpload;
        this.bikeId = bikeId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: myDao becomes null, and the active-entity calls then
        // throw.
        myDao = daoSession != null ? daoSession.getComponentDao() : null;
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

    public java.util.Date getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(java.util.Date dateAdded) {
        this.dateAdded = dateAdded;
    }

    public java.util.Date getUsageStartDate() {
        return usageStartDate;
    }

    public void setUsageStartDate(java.util.Date usageStartDate) {
        this.usageStartDate = usageStartDate;
    }

    public java.util.Date getUsageEndDate() {
        return usageEndDate;
    }

    public void setUsageEndDate(java.util.Date usageEndDate) {
        this.usageEndDate = usageEndDate;
    }

    public String getFullDescription() {
        return fullDescription;
    }

    public void setFullDescription(String fullDescription) {
        this.fullDescription = fullDescription;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getPurchasePrice() {
        return purchasePrice;
    }

    public void setPurchasePrice(Double purchasePrice) {
        this.purchasePrice = purchasePrice;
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
        // Example: after setBikeId changes bikeId from 3 to 7, a resolved key of 3 no longer
        // equals 7, so the Bike with id 7 is loaded and cached.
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
            // returns this bike without a query; passing null clears both.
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
