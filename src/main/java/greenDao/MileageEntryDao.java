/*
 * Maps MileageEntry objects to rows of MILEAGE_ENTRY for greenDAO's AbstractDao, which calls
 * bindValues when writing and readEntity or readKey when reading a cursor. The nine columns are
 * addressed by position, so Properties ordinals, table column order, 1-based bind indexes and
 * cursor offsets move together. Entities it loads or inserts receive the DaoSession so they can
 * resolve their Bike. The deep queries fetch each entry and its bike in one joined select, and
 * _queryBike_MileageEntries returns one bike's entries newest first.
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
 * DAO for table "MILEAGE_ENTRY".
*/
public class MileageEntryDao extends AbstractDao<MileageEntry, Long> {

    public static final String TABLENAME = "MILEAGE_ENTRY";

    /**
     * Properties of entity MileageEntry.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ApiId = new Property(1, Long.class, "apiId", false, "API_ID");
        /**
         * The date column holds INTEGER milliseconds, and mileage at ordinal 3 is a nullable
         * Double stored as REAL.
         */
        public final static Property DateEntered = new Property(2, Date.class, "dateEntered", false, "DATE_ENTERED");
        public final static Property Mileage = new Property(3, Double.class, "mileage", false, "MILEAGE");
        public final static Property MileageUnit = new Property(4, String.class, "mileageUnit", false, "MILEAGE_UNIT");
        public final static Property NeedsAddition = new Property(5, boolean.class, "needsAddition", false, "NEEDS_ADDITION");
        public final static Property NeedsDelete = new Property(6, boolean.class, "needsDelete", false, "NEEDS_DELETE");
        public final static Property NeedsUpload = new Property(7, boolean.class, "needsUpload", false, "NEEDS_UPLOAD");
        public final static Property BikeId = new Property(8, Long.class, "bikeId", false, "BIKE_ID");
    };

    /**
     * Null when the one-argument constructor is used; then attached entities get no session and
     * the deep select cannot reach BikeDao.
     */
    private DaoSession daoSession;

    /**
     * Cached query for one bike's entries, created once under the DAO lock.
     */
    private Query<MileageEntry> bike_MileageEntriesQuery;

    public MileageEntryDao(DaoConfig config) {
        super(config);
    }
    
    public MileageEntryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Decides whether creating over an existing table is skipped or fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" INTEGER PRIMARY KEY aliases SQLite's rowid, which updateKeyAfterInsert relies on.
        db.execSQL("CREATE TABLE " + constraint + "\"MILEAGE_ENTRY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"API_ID\" INTEGER," + // 1: apiId
                "\"DATE_ENTERED\" INTEGER," + // 2: dateEntered
                "\"MILEAGE\" REAL," + // 3: mileage
                "\"MILEAGE_UNIT\" TEXT," + // 4: mileageUnit
                "\"NEEDS_ADDITION\" INTEGER NOT NULL ," + // 5: needsAddition
                "\"NEEDS_DELETE\" INTEGER NOT NULL ," + // 6: needsDelete
                "\"NEEDS_UPLOAD\" INTEGER NOT NULL ," + // 7: needsUpload
                "\"BIKE_ID\" INTEGER);"); // 8: bikeId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MILEAGE_ENTRY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MileageEntry entity) {
        // Clearing first makes each skipped null field bind as NULL instead of keeping a value
        // left on this reused statement by the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long apiId = entity.getApiId();
        if (apiId != null) {
            stmt.bindLong(2, apiId);
        }
 
        Date dateEntered = entity.getDateEntered();
        if (dateEntered != null) {
            stmt.bindLong(3, dateEntered.getTime());
        }
 
        Double mileage = entity.getMileage();
        if (mileage != null) {
            // Bind index is the ordinal plus one: mileage at ordinal 3 binds at 4, bikeId at
            // ordinal 8 binds at 9.
            stmt.bindDouble(4, mileage);
        }
 
        String mileageUnit = entity.getMileageUnit();
        if (mileageUnit != null) {
            stmt.bindString(5, mileageUnit);
        }
        // The flags always bind as 1 or 0 because their columns are NOT NULL.
        stmt.bindLong(6, entity.getNeedsAddition() ? 1L: 0L);
        stmt.bindLong(7, entity.getNeedsDelete() ? 1L: 0L);
        stmt.bindLong(8, entity.getNeedsUpload() ? 1L: 0L);
 
        Long bikeId = entity.getBikeId();
        if (bikeId != null) {
            stmt.bindLong(9, bikeId);
        }
    }

    @Override
    protected void attachEntity(MileageEntry entity) {
        super.attachEntity(entity);
        // Hands the session to the entity after base registration, which enables
        // MileageEntry.getBike and its delete, update and refresh.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null for a null "_id" rather than the 0 getLong would give.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MileageEntry readEntity(Cursor cursor, int offset) {
        // Arguments follow the MileageEntry constructor order; offset shifts every read when these
        // columns are not first in the row.
        MileageEntry entity = new MileageEntry( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // apiId
            cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)), // dateEntered
            cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3), // mileage
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // mileageUnit
            cursor.getShort(offset + 5) != 0, // needsAddition
            cursor.getShort(offset + 6) != 0, // needsDelete
            cursor.getShort(offset + 7) != 0, // needsUpload
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8) // bikeId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MileageEntry entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setApiId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setDateEntered(cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)));
        entity.setMileage(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setMileageUnit(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // Reads the flag as true for any nonzero value and false only for 0.
        entity.setNeedsAddition(cursor.getShort(offset + 5) != 0);
        entity.setNeedsDelete(cursor.getShort(offset + 6) != 0);
        entity.setNeedsUpload(cursor.getShort(offset + 7) != 0);
        entity.setBikeId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MileageEntry entity, long rowId) {
        // The insert's row id becomes the entity's id because "_id" is the rowid alias; an insert
        // returning row 12 leaves getId() at 12.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MileageEntry entity) {
        // A null entity gives a null key.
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
    
    /** Internal query to resolve the "mileageEntries" to-many relationship of Bike. */
    public List<MileageEntry> _queryBike_MileageEntries(Long bikeId) {
        // Guards the one-time build so concurrent first calls do not both create and assign the
        // query.
        synchronized (this) {
            if (bike_MileageEntriesQuery == null) {
                QueryBuilder<MileageEntry> queryBuilder = queryBuilder();
                // eq(null) reserves parameter 0 so the query can be cached; each call then sets
                // the real bike id.
                queryBuilder.where(Properties.BikeId.eq(null));
                // Sorts by DATE_ENTERED on alias T, newest first; SQLite ranks NULL below every
                // value, so entries without a date come last.
                queryBuilder.orderRaw("T.\"DATE_ENTERED\" DESC");
                bike_MileageEntriesQuery = queryBuilder.build();
            }
        }
        // The per-thread copy keeps this call's parameter apart from other threads using the same
        // query.
        Query<MileageEntry> query = bike_MileageEntriesQuery.forCurrentThread();
        query.setParameter(0, bikeId);
        return query.list();
    }

    private String selectDeep;

    /**
     * Joined select with the nine entry columns under T followed by the bike columns under T0; the
     * LEFT JOIN still returns entries without a bike, and the trailing space leaves room for an
     * appended WHERE clause.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getBikeDao().getAllColumns());
            builder.append(" FROM MILEAGE_ENTRY T");
            builder.append(" LEFT JOIN BIKE T0 ON T.\"BIKE_ID\"=T0.\"_id\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected MileageEntry loadCurrentDeep(Cursor cursor, boolean lock) {
        MileageEntry entity = loadCurrent(cursor, 0, lock);
        // Offset 9, the entry column count, is where the bike's columns start in the joined row.
        int offset = getAllColumns().length;

        Bike bike = loadCurrentOther(daoSession.getBikeDao(), cursor, offset);
        // MileageEntry.setBike also sets bikeId to the bike's id and marks it resolved, so getBike
        // returns this bike without another load; a null bike sets bikeId to null as well.
        entity.setBike(bike);

        return entity;    
    }

    public MileageEntry loadDeep(Long key) {
        // One key value is bound below, so a single primary-key column is required.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        // The key travels as a bound argument rather than as text in the SQL.
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // Zero rows returns null; more than one row throws IllegalStateException reporting the
            // count.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new MileageEntry objects. */
    public List<MileageEntry> loadAllDeepFromCursor(Cursor cursor) {
        // On an empty cursor moveToFirst fails and the empty pre-sized list is returned.
        int count = cursor.getCount();
        List<MileageEntry> list = new ArrayList<MileageEntry>(count);
        
        if (cursor.moveToFirst()) {
            // One identity-scope lock covers the whole loop, which is why loadCurrentDeep is
            // called with lock false; the finally block releases it even if a row fails.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * Closes the cursor after reading, including when reading throws.
     */
    protected List<MileageEntry> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<MileageEntry> queryDeep(String where, String... selectionArg) {
        // where is appended straight after the select's trailing space, so it should begin with
        // "WHERE" or another clause keyword; selectionArg fills its placeholders in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
