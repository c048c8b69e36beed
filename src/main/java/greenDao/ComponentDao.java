/*
 * Maps Component objects to and from the COMPONENT SQLite table. bindValues writes fields into a
 * prepared statement by column position, readKey and the readEntity methods read them back from a
 * cursor offset, and Properties ties each field to its column index and name. The constructor that
 * takes a DaoSession keeps it, so that attached entities receive it and deep queries can reach the
 * BikeDao. Deep loading joins BIKE through BIKE_ID and reads the Component columns first, with the
 * Bike columns right after them. _queryBike_Components builds one query for listing a bike's
 * components and caches it for reuse.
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
 * DAO for table "COMPONENT".
*/
public class ComponentDao extends AbstractDao<Component, Long> {

    public static final String TABLENAME = "COMPONENT";

    /**
     * Properties of entity Component.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The arguments are ordinal, type, field name, primary-key flag and column name. The
         * ordinal must match the column's position in createTable, in bindValues (as ordinal plus
         * one) and in readEntity (as offset plus ordinal).
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ApiId = new Property(1, Long.class, "apiId", false, "API_ID");
        public final static Property DateAdded = new Property(2, Date.class, "dateAdded", false, "DATE_ADDED");
        public final static Property UsageStartDate = new Property(3, Date.class, "usageStartDate", false, "USAGE_START_DATE");
        public final static Property UsageEndDate = new Property(4, Date.class, "usageEndDate", false, "USAGE_END_DATE");
        public final static Property FullDescription = new Property(5, String.class, "fullDescription", false, "FULL_DESCRIPTION");
        public final static Property Name = new Property(6, String.class, "name", false, "NAME");
        public final static Property PurchasePrice = new Property(7, Double.class, "purchasePrice", false, "PURCHASE_PRICE");
        public final static Property Type = new Property(8, String.class, "type", false, "TYPE");
        public final static Property SubType = new Property(9, String.class, "subType", false, "SUB_TYPE");
        public final static Property Weight = new Property(10, Double.class, "weight", false, "WEIGHT");
        public final static Property WeightUnit = new Property(11, String.class, "weightUnit", false, "WEIGHT_UNIT");
        public final static Property NeedsAddition = new Property(12, boolean.class, "needsAddition", false, "NEEDS_ADDITION");
        public final static Property NeedsDelete = new Property(13, boolean.class, "needsDelete", false, "NEEDS_DELETE");
        public final static Property NeedsUpload = new Property(14, boolean.class, "needsUpload", false, "NEEDS_UPLOAD");
        public final static Property BikeId = new Property(15, Long.class, "bikeId", false, "BIKE_ID");
    };

    /**
     * Null when the one-argument constructor is used; attachEntity passes it to entities, and
     * getSelectDeep and loadCurrentDeep call it to reach the BikeDao.
     */
    private DaoSession daoSession;

    /**
     * Built once on first use inside a synchronized block and then shared; each call works on a
     * per-thread instance of it.
     */
    private Query<Component> bike_ComponentsQuery;

    public ComponentDao(DaoConfig config) {
        super(config);
    }
    
    public ComponentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here fixes the indexes used throughout the class; the three flag
        // columns are NOT NULL, and the dates are INTEGER epoch milliseconds.
        db.execSQL("CREATE TABLE " + constraint + "\"COMPONENT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"API_ID\" INTEGER," + // 1: apiId
                "\"DATE_ADDED\" INTEGER," + // 2: dateAdded
                "\"USAGE_START_DATE\" INTEGER," + // 3: usageStartDate
                "\"USAGE_END_DATE\" INTEGER," + // 4: usageEndDate
                "\"FULL_DESCRIPTION\" TEXT," + // 5: fullDescription
                "\"NAME\" TEXT," + // 6: name
                "\"PURCHASE_PRICE\" REAL," + // 7: purchasePrice
                "\"TYPE\" TEXT," + // 8: type
                "\"SUB_TYPE\" TEXT," + // 9: subType
                "\"WEIGHT\" REAL," + // 10: weight
                "\"WEIGHT_UNIT\" TEXT," + // 11: weightUnit
                "\"NEEDS_ADDITION\" INTEGER NOT NULL ," + // 12: needsAddition
                "\"NEEDS_DELETE\" INTEGER NOT NULL ," + // 13: needsDelete
                "\"NEEDS_UPLOAD\" INTEGER NOT NULL ," + // 14: needsUpload
                "\"BIKE_ID\" INTEGER);"); // 15: bikeId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that does not exist makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COMPONENT\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Component entity) {
        // Clearing first matters because null fields are skipped rather than bound. Without it, a
        // reused statement would keep the previous entity's value in that slot, while a cleared
        // slot binds as SQL NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Statement parameters are 1-based, so column index 0 binds at position 1; a null id
            // leaves the slot NULL, and SQLite then assigns the row id.
            stmt.bindLong(1, id);
        }
 
        Long apiId = entity.getApiId();
        if (apiId != null) {
            stmt.bindLong(2, apiId);
        }
 
        Date dateAdded = entity.getDateAdded();
        if (dateAdded != null) {
            // Example: a Date 1500 ms past the epoch is stored as the integer 1500.
            stmt.bindLong(3, dateAdded.getTime());
        }
 
        Date usageStartDate = entity.getUsageStartDate();
        if (usageStartDate != null) {
            stmt.bindLong(4, usageStartDate.getTime());
        }
 
        Date usageEndDate = entity.getUsageEndDate();
        if (usageEndDate != null) {
            stmt.bindLong(5, usageEndDate.getTime());
        }
 
        String fullDescription = entity.getFullDescription();
        if (fullDescription != null) {
            stmt.bindString(6, fullDescription);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(7, name);
        }
 
        Double purchasePrice = entity.getPurchasePrice();
        if (purchasePrice != null) {
            stmt.bindDouble(8, purchasePrice);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(9, type);
        }
 
        String subType = entity.getSubType();
        if (subType != null) {
            stmt.bindString(10, subType);
        }
 
        Double weight = entity.getWeight();
        if (weight != null) {
            stmt.bindDouble(11, weight);
        }
 
        String weightUnit = entity.getWeightUnit();
        if (weightUnit != null) {
            stmt.bindString(12, weightUnit);
        }
        // The booleans are always bound, as 1 or 0, to match the NOT NULL columns.
        stmt.bindLong(13, entity.getNeedsAddition() ? 1L: 0L);
        stmt.bindLong(14, entity.getNeedsDelete() ? 1L: 0L);
        stmt.bindLong(15, entity.getNeedsUpload() ? 1L: 0L);
 
        Long bikeId = entity.getBikeId();
        if (bikeId != null) {
            stmt.bindLong(16, bikeId);
        }
    }

    @Override
    protected void attachEntity(Component entity) {
        super.attachEntity(entity);
        // Gives each entity this DAO holds the DAO's session, so the entity's relation and
        // active-entity calls can work.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in column 0 relative to offset; offset is non-zero when the row comes after
        // another table's columns in a join.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Component readEntity(Cursor cursor, int offset) {
        // Builds a new entity. Nullable columns turn SQL NULL into null, and the flag columns read
        // any non-zero short as true.
        Component entity = new Component( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // apiId
            cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)), // dateAdded
            cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)), // usageStartDate
            cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)), // usageEndDate
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // fullDescription
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // name
            cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7), // purchasePrice
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // type
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // subType
            cursor.isNull(offset + 10) ? null : cursor.getDouble(offset + 10), // weight
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // weightUnit
            cursor.getShort(offset + 12) != 0, // needsAddition
            cursor.getShort(offset + 13) != 0, // needsDelete
            cursor.getShort(offset + 14) != 0, // needsUpload
            cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15) // bikeId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Component entity, int offset) {
        // Overwrites every field of an existing entity in place, using the same column mapping as
        // the version that builds a new entity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setApiId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setDateAdded(cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)));
        entity.setUsageStartDate(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
        entity.setUsageEndDate(cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)));
        entity.setFullDescription(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPurchasePrice(cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7));
        entity.setType(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSubType(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setWeight(cursor.isNull(offset + 10) ? null : cursor.getDouble(offset + 10));
        entity.setWeightUnit(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setNeedsAddition(cursor.getShort(offset + 12) != 0);
        entity.setNeedsDelete(cursor.getShort(offset + 13) != 0);
        entity.setNeedsUpload(cursor.getShort(offset + 14) != 0);
        entity.setBikeId(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Component entity, long rowId) {
        // The row id that SQLite returns becomes the entity's id, so a Component inserted with a
        // null id holds its new key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Component entity) {
        // A null entity gives a null key instead of throwing.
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
    
    /** Internal query to resolve the "components" to-many relationship of Bike. */
    public List<Component> _queryBike_Components(Long bikeId) {
        // The lock guards only the lazy build, so two threads cannot both create the query and
        // store it.
        synchronized (this) {
            if (bike_ComponentsQuery == null) {
                QueryBuilder<Component> queryBuilder = queryBuilder();
                // eq(null) leaves placeholder parameter 0 in the query, and setParameter fills it
                // on each call.
                queryBuilder.where(Properties.BikeId.eq(null));
                bike_ComponentsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns an instance for the calling thread, so setting its parameter
        // does not affect other threads.
        Query<Component> query = bike_ComponentsQuery.forCurrentThread();
        query.setParameter(0, bikeId);
        return query.list();
    }

    private String selectDeep;

    protected String getSelectDeep() {
        // Built once and then cached, since the column lists are fixed for the DAO's life.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Component columns come first under alias T, then the Bike columns under alias T0,
            // which is the layout loadCurrentDeep expects.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getBikeDao().getAllColumns());
            builder.append(" FROM COMPONENT T");
            // The LEFT JOIN keeps components whose BIKE_ID is null or matches no bike; for those
            // rows the Bike columns come back NULL.
            builder.append(" LEFT JOIN BIKE T0 ON T.\"BIKE_ID\"=T0.\"_id\"");
            // The trailing space lets callers append a WHERE clause directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected Component loadCurrentDeep(Cursor cursor, boolean lock) {
        Component entity = loadCurrent(cursor, 0, lock);
        // The Bike columns start right after all the Component columns; with 16 Component columns,
        // the Bike is read from offset 16.
        int offset = getAllColumns().length;

        Bike bike = loadCurrentOther(daoSession.getBikeDao(), cursor, offset);
        // setBike copies the loaded bike's id into bikeId and marks it resolved, so a later
        // getBike needs no query; a null bike also sets bikeId to null.
        entity.setBike(bike);

        return entity;    
    }

    public Component loadDeep(Long key) {
        // Deep loading by key requires a single-column primary key.
        assertSinglePk();
        // A null key returns null without touching the database.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends a condition that the primary key column equals a placeholder, which is filled
        // from keyArray.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // rawQuery takes string arguments, so the key is passed as its decimal text.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Asks for the identity scope to be locked for this single row; the list loader
            // instead locks once around all its rows.
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including the null return and any thrown
            // exception.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new Component objects. */
    public List<Component> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        // The list is sized to the row count up front.
        List<Component> list = new ArrayList<Component>(count);
        
        if (cursor.moveToFirst()) {
            // identityScope is null when the session has none. Otherwise it is locked once for all
            // rows, with room reserved for count entries, which is why loadCurrentDeep is called
            // with lock false.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // The unlock sits in finally, so a failure while reading a row does not leave the
                // scope locked.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        // An empty cursor gives an empty list.
        return list;
    }
    
    protected List<Component> loadDeepAllAndCloseCursor(Cursor cursor) {
        // Closes the cursor after reading, even when reading throws.
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Component> queryDeep(String where, String... selectionArg) {
        // where is appended straight after the SELECT ... JOIN text, so it has to begin with a
        // clause keyword such as WHERE, and it may use the aliases T and T0.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
