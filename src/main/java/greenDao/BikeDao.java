/*
 * Maps Bike entities to rows of the SQLite table BIKE through the greenDAO AbstractDao base class.
 * Each of the 28 columns has one position shared by the Properties constants, the CREATE TABLE
 * statement, bindValues (position plus one as the bind index) and both read methods (cursor offset
 * plus position). Adding or moving a column therefore means changing all of these together. Writes
 * go through bindValues, reads build or refill entities from cursor columns, and attachEntity
 * hands the session to each loaded entity. Deep loads extend the plain select with a left join on
 * the same table and attach the joined row to the entity.
 */
package greenDao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.internal.SqlUtils;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** 
 * DAO for table "BIKE".
*/
public class BikeDao extends AbstractDao<Bike, Long> {

    public static final String TABLENAME = "BIKE";

    /**
     * Properties of entity Bike.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The constructor arguments are ordinal, Java type, property name, primary-key flag and
         * column name. Only Id is flagged as the key, and each ordinal must equal the column's
         * position in createTable and in the cursor reads.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ApiId = new Property(1, Long.class, "apiId", false, "API_ID");
        public final static Property Brand = new Property(2, String.class, "brand", false, "BRAND");
        public final static Property DateAdded = new Property(3, Date.class, "dateAdded", false, "DATE_ADDED");
        public final static Property DatePurchased = new Property(4, Date.class, "datePurchased", false, "DATE_PURCHASED");
        /**
         * isVisible and the four Needs flags are primitive booleans, so they map to INTEGER NOT
         * NULL columns holding 0 or 1 and can never be null.
         */
        public final static Property IsVisible = new Property(5, boolean.class, "isVisible", false, "IS_VISIBLE");
        public final static Property Model = new Property(6, String.class, "model", false, "MODEL");
        public final static Property Name = new Property(7, String.class, "name", false, "NAME");
        public final static Property PhotoData = new Property(8, byte[].class, "photoData", false, "PHOTO_DATA");
        public final static Property PhotoUrl = new Property(9, String.class, "photoUrl", false, "PHOTO_URL");
        public final static Property PhotoThumbData = new Property(10, byte[].class, "photoThumbData", false, "PHOTO_THUMB_DATA");
        public final static Property PhotoThumbUrl = new Property(11, String.class, "photoThumbUrl", false, "PHOTO_THUMB_URL");
        public final static Property PurchasePrice = new Property(12, Double.class, "purchasePrice", false, "PURCHASE_PRICE");
        public final static Property Reach = new Property(13, Double.class, "reach", false, "REACH");
        public final static Property ReachUnit = new Property(14, String.class, "reachUnit", false, "REACH_UNIT");
        public final static Property SaddleHeight = new Property(15, Double.class, "saddleHeight", false, "SADDLE_HEIGHT");
        public final static Property SaddleHeightUnit = new Property(16, String.class, "saddleHeightUnit", false, "SADDLE_HEIGHT_UNIT");
        public final static Property Serial = new Property(17, String.class, "serial", false, "SERIAL");
        public final static Property Weight = new Property(18, Double.class, "weight", false, "WEIGHT");
        public final static Property WeightUnit = new Property(19, String.class, "weightUnit", false, "WEIGHT_UNIT");
        public final static Property Year = new Property(20, Integer.class, "year", false, "YEAR");
        public final static Property NeedsAddition = new Property(21, boolean.class, "needsAddition", false, "NEEDS_ADDITION");
        public final static Property NeedsDelete = new Property(22, boolean.class, "needsDelete", false, "NEEDS_DELETE");
        public final static Property NeedsUpload = new Property(23, boolean.class, "needsUpload", false, "NEEDS_UPLOAD");
        public final static Property NeedsPhotoUpload = new Property(24, boolean.class, "needsPhotoUpload", false, "NEEDS_PHOTO_UPLOAD");
        public final static Property StravaId = new Property(25, String.class, "stravaId", false, "STRAVA_ID");
        public final static Property StravaLastUpdate = new Property(26, Date.class, "stravaLastUpdate", false, "STRAVA_LAST_UPDATE");
        public final static Property UserId = new Property(27, Long.class, "userId", false, "USER_ID");
    };

    /**
     * Stays null when the one-argument constructor is used; attachEntity, getSelectDeep and
     * loadCurrentDeep all use it, so deep loading needs the session constructor.
     */
    private DaoSession daoSession;

    /**
     * Built once by _queryUser_Bikes and then reused, with only its parameter changed per call.
     */
    private Query<Bike> user_BikesQuery;

    public BikeDao(DaoConfig config) {
        super(config);
    }
    
    public BikeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement begins "CREATE TABLE IF NOT EXISTS "BIKE" (", so
        // calling it on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, which SQLite treats as an alias of the rowid, so a row
        // inserted with an unbound id gets one assigned. Dates are INTEGER milliseconds and
        // booleans are INTEGER NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"BIKE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"API_ID\" INTEGER," + // 1: apiId
                "\"BRAND\" TEXT," + // 2: brand
                "\"DATE_ADDED\" INTEGER," + // 3: dateAdded
                "\"DATE_PURCHASED\" INTEGER," + // 4: datePurchased
                "\"IS_VISIBLE\" INTEGER NOT NULL ," + // 5: isVisible
                "\"MODEL\" TEXT," + // 6: model
                "\"NAME\" TEXT," + // 7: name
                "\"PHOTO_DATA\" BLOB," + // 8: photoData
                "\"PHOTO_URL\" TEXT," + // 9: photoUrl
                "\"PHOTO_THUMB_DATA\" BLOB," + // 10: photoThumbData
                "\"PHOTO_THUMB_URL\" TEXT," + // 11: photoThumbUrl
                "\"PURCHASE_PRICE\" REAL," + // 12: purchasePrice
                "\"REACH\" REAL," + // 13: reach
                "\"REACH_UNIT\" TEXT," + // 14: reachUnit
                "\"SADDLE_HEIGHT\" REAL," + // 15: saddleHeight
                "\"SADDLE_HEIGHT_UNIT\" TEXT," + // 16: saddleHeightUnit
                "\"SERIAL\" TEXT," + // 17: serial
                "\"WEIGHT\" REAL," + // 18: weight
                "\"WEIGHT_UNIT\" TEXT," + // 19: weightUnit
                "\"YEAR\" INTEGER," + // 20: year
                "\"NEEDS_ADDITION\" INTEGER NOT NULL ," + // 21: needsAddition
                "\"NEEDS_DELETE\" INTEGER NOT NULL ," + // 22: needsDelete
                "\"NEEDS_UPLOAD\" INTEGER NOT NULL ," + // 23: needsUpload
                "\"NEEDS_PHOTO_UPLOAD\" INTEGER NOT NULL ," + // 24: needsPhotoUpload
                "\"STRAVA_ID\" TEXT," + // 25: stravaId
                "\"STRAVA_LAST_UPDATE\" INTEGER," + // 26: stravaLastUpdate
                "\"USER_ID\" INTEGER);"); // 27: userId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true this yields DROP TABLE IF EXISTS "BIKE", which tolerates a missing
        // table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BIKE\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Bike entity) {
        // The statement may be reused across entities, so clearing first makes every nullable
        // field skipped below bind as SQL NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 unbound, so SQLite assigns the rowid on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long apiId = entity.getApiId();
        if (apiId != null) {
            stmt.bindLong(2, apiId);
        }
 
        String brand = entity.getBrand();
        if (brand != null) {
            stmt.bindString(3, brand);
        }
 
        // Dates are stored as milliseconds since the epoch from getTime, and readEntity rebuilds
        // them with new Date(long).
        Date dateAdded = entity.getDateAdded();
        if (dateAdded != null) {
            stmt.bindLong(4, dateAdded.getTime());
        }
 
        Date datePurchased = entity.getDatePurchased();
        if (datePurchased != null) {
            stmt.bindLong(5, datePurchased.getTime());
        }
        // Always bound because the column is NOT NULL: true becomes 1 and false becomes 0.
        stmt.bindLong(6, entity.getIsVisible() ? 1L: 0L);
 
        String model = entity.getModel();
        if (model != null) {
            stmt.bindString(7, model);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(8, name);
        }
 
        byte[] photoData = entity.getPhotoData();
        if (photoData != null) {
            stmt.bindBlob(9, photoData);
        }
 
        String photoUrl = entity.getPhotoUrl();
        if (photoUrl != null) {
            stmt.bindString(10, photoUrl);
        }
 
        byte[] photoThumbData = entity.getPhotoThumbData();
        if (photoThumbData != null) {
            stmt.bindBlob(11, photoThumbData);
        }
 
        String photoThumbUrl = entity.getPhotoThumbUrl();
        if (photoThumbUrl != null) {
            stmt.bindString(12, photoThumbUrl);
        }
 
        Double purchasePrice = entity.getPurchasePrice();
        if (purchasePrice != null) {
            stmt.bindDouble(13, purchasePrice);
        }
 
        Double reach = entity.getReach();
        if (reach != null) {
            stmt.bindDouble(14, reach);
        }
 
        String reachUnit = entity.getReachUnit();
        if (reachUnit != null) {
            stmt.bindString(15, reachUnit);
        }
 
        Double saddleHeight = entity.getSaddleHeight();
        if (saddleHeight != null) {
            stmt.bindDouble(16, saddleHeight);
        }
 
        String saddleHeightUnit = entity.getSaddleHeightUnit();
        if (saddleHeightUnit != null) {
            stmt.bindString(17, saddleHeightUnit);
        }
 
        String serial = entity.getSerial();
        if (serial != null) {
            stmt.bindString(18, serial);
        }
 
        Double weight = entity.getWeight();
        if (weight != null) {
            stmt.bindDouble(19, weight);
        }
 
        String weightUnit = entity.getWeightUnit();
        if (weightUnit != null) {
            stmt.bindString(20, weightUnit);
        }
 
        // The Integer year is widened to long for bindLong. The read side uses getInt to narrow it
        // back.
        Integer year = entity.getYear();
        if (year != null) {
            stmt.bindLong(21, year);
        }
        // The four flags are bound unconditionally for the same NOT NULL reason as isVisible.
        stmt.bindLong(22, entity.getNeedsAddition() ? 1L: 0L);
        stmt.bindLong(23, entity.getNeedsDelete() ? 1L: 0L);
        stmt.bindLong(24, entity.getNeedsUpload() ? 1L: 0L);
        stmt.bindLong(25, entity.getNeedsPhotoUpload() ? 1L: 0L);
 
        String stravaId = entity.getStravaId();
        if (stravaId != null) {
            stmt.bindString(26, stravaId);
        }
 
        Date stravaLastUpdate = entity.getStravaLastUpdate();
        if (stravaLastUpdate != null) {
            stmt.bindLong(27, stravaLastUpdate.getTime());
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(28, userId);
        }
    }

    @Override
    protected void attachEntity(Bike entity) {
        // The base attach runs first, then the entity gets this DAO's session reference, which is
        // null if the DAO was built without one.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block at offset. It is null only when _id
        // is SQL NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Bike readEntity(Cursor cursor, int offset) {
        // Arguments follow column order. Nullable columns become null when the cursor reports SQL
        // NULL, dates are rebuilt from stored milliseconds, and booleans are read with getShort,
        // where any nonzero value counts as true. offset lets the same code read this entity's
        // block out of a wider joined row.
        Bike entity = new Bike( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // apiId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // brand
            cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)), // dateAdded
            cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)), // datePurchased
            cursor.getShort(offset + 5) != 0, // isVisible
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // model
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // name
            cursor.isNull(offset + 8) ? null : cursor.getBlob(offset + 8), // photoData
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // photoUrl
            cursor.isNull(offset + 10) ? null : cursor.getBlob(offset + 10), // photoThumbData
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // photoThumbUrl
            cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12), // purchasePrice
            cursor.isNull(offset + 13) ? null : cursor.getDouble(offset + 13), // reach
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // reachUnit
            cursor.isNull(offset + 15) ? null : cursor.getDouble(offset + 15), // saddleHeight
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // saddleHeightUnit
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // serial
            cursor.isNull(offset + 18) ? null : cursor.getDouble(offset + 18), // weight
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // weightUnit
            cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20), // year
            cursor.getShort(offset + 21) != 0, // needsAddition
            cursor.getShort(offset + 22) != 0, // needsDelete
            cursor.getShort(offset + 23) != 0, // needsUpload
            cursor.getShort(offset + 24) != 0, // needsPhotoUpload
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // stravaId
            cursor.isNull(offset + 26) ? null : new Date(cursor.getLong(offset + 26)), // stravaLastUpdate
            cursor.isNull(offset + 27) ? null : cursor.getLong(offset + 27) // userId
        );
        return entity;
    }
     
    
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Bike entity, int offset) {
        // Refills an existing instance in place with the same column mapping as the constructing
        // readEntity, so any change of column order must be made in both.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setApiId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setBrand(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDateAdded(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
        entity.setDatePurchased(cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)));
        entity.setIsVisible(cursor.getShort(offset + 5) != 0);
        entity.setModel(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPhotoData(cursor.isNull(offset + 8) ? null : cursor.getBlob(offset + 8));
        entity.setPhotoUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPhotoThumbData(cursor.isNull(offset + 10) ? null : cursor.getBlob(offset + 10));
        entity.setPhotoThumbUrl(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setPurchasePrice(cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12));
        entity.setReach(cursor.isNull(offset + 13) ? null : cursor.getDouble(offset + 13));
        entity.setReachUnit(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setSaddleHeight(cursor.isNull(offset + 15) ? null : cursor.getDouble(offset + 15));
        entity.setSaddleHeightUnit(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setSerial(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setWeight(cursor.isNull(offset + 18) ? null : cursor.getDouble(offset + 18));
        entity.setWeightUnit(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setYear(cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20));
        entity.setNeedsAddition(cursor.getShort(offset + 21) != 0);
        entity.setNeedsDelete(cursor.getShort(offset + 22) != 0);
        entity.setNeedsUpload(cursor.getShort(offset + 23) != 0);
        entity.setNeedsPhotoUpload(cursor.getShort(offset + 24) != 0);
        entity.setStravaId(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setStravaLastUpdate(cursor.isNull(offset + 26) ? null : new Date(cursor.getLong(offset + 26)));
        entity.setUserId(cursor.isNull(offset + 27) ? null : cursor.getLong(offset + 27));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Bike entity, long rowId) {
        // The rowId returned by the insert becomes the entity's id, keeping the object in step
        // with the _id column it aliases.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Bike entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "user_Bikes" to-many relationship of User. */
    public List<Bike> _queryUser_Bikes(Long userId) {
        // Locking on the DAO makes sure only one thread builds the shared query template. The
        // eq(null) condition only reserves parameter 0, whose value is set on every call.
        synchronized (this) {
            if (user_BikesQuery == null) {
                QueryBuilder<Bike> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.UserId.eq(null));
                user_BikesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives the calling thread its own instance, so setting the parameter
        // here does not disturb other threads using the same template.
        Query<Bike> query = user_BikesQuery.forCurrentThread();
        query.setParameter(0, userId);
        return query.list();
    }

    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            // After the first build the string looks like SELECT T.<all BIKE columns>,T0.<all BIKE
            // columns> FROM BIKE T LEFT JOIN BIKE T0 ON T."USER_ID"=T0."_id" followed by a
            // trailing space, which lets callers append a WHERE clause directly. It is cached in
            // selectDeep.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getBikeDao().getAllColumns());
            builder.append(" FROM BIKE T");
            builder.append(" LEFT JOIN BIKE T0 ON T.\"USER_ID\"=T0.\"_id\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected Bike loadCurrentDeep(Cursor cursor, boolean lock) {
        // This entity's columns come first, starting at index 0. With 28 columns per BIKE block,
        // offset is 28, so the joined T0 columns are read from index 28 onward.
        Bike entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        Bike bike = loadCurrentOther(daoSession.getBikeDao(), cursor, offset);
        entity.setBike(bike);

        return entity;    
    }

    public Bike loadDeep(Long key) {
        // The lookup binds a single argument, so the DAO must have exactly one primary-key column.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends an equality test with a placeholder for each primary-key column of alias T.
        // Because of the single-key check, that is one placeholder here.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is passed as a string argument, for example 42 becomes "42", and SQLite compares
        // it against the integer _id.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // An empty result returns null. A second row makes isLast false and raises the
            // exception with the row count. The cursor is closed in every case by the finally
            // block.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true here because no outer identity-scope lock is held for this single row.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new Bike objects. */
    public List<Bike> loadAllDeepFromCursor(Cursor cursor) {
        // The list is sized to the cursor's row count up front. An empty cursor skips the lock and
        // returns an empty list.
        int count = cursor.getCount();
        List<Bike> list = new ArrayList<Bike>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole loop and room is reserved for count
            // entries. That is why loadCurrentDeep is called with lock false inside it.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocking in finally releases the scope even if reading a row throws. This
                // method does not close the cursor; loadDeepAllAndCloseCursor does.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<Bike> loadDeepAllAndCloseCursor(Cursor cursor) {
        // Closes the cursor whether loading succeeds or throws.
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Bike> queryDeep(String where, String... selectionArg) {
        // where is appended raw after the deep select's trailing space, so it must be a complete
        // clause such as WHERE T."BRAND"=?. Columns need the T or T0 prefix because both aliases
        // expose the same names. selectionArg values fill the placeholders in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
