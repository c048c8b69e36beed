/*
 * Maps Maintenance objects to rows of the MAINTENANCE table and back for greenDAO's AbstractDao,
 * which drives insert, update and load through bindValues, readEntity, readKey and
 * updateKeyAfterInsert. Columns are addressed by position, so the Properties ordinals, the CREATE
 * TABLE column order, the 1-based bind indexes and the cursor offsets must all stay in step. When
 * the DAO is built with a DaoSession, each attached entity receives that session so it can resolve
 * its bike. The deep loaders join BIKE onto each row so one query fills both the maintenance
 * record and its bike, and _queryBike_Maintenances lists the records whose BIKE_ID equals a given
 * bike id.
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
 * DAO for table "MAINTENANCE".
*/
public class MaintenanceDao extends AbstractDao<Maintenance, Long> {

    public static final String TABLENAME = "MAINTENANCE";

    /**
     * Properties of entity Maintenance.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the cursor offset used by readKey and readEntity, and the true flag marks
         * "_id" as the primary key column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ApiId = new Property(1, Long.class, "apiId", false, "API_ID");
        public final static Property DateOfMaintenance = new Property(2, Date.class, "dateOfMaintenance", false, "DATE_OF_MAINTENANCE");
        public final static Property Type = new Property(3, String.class, "type", false, "TYPE");
        public final static Property SubType = new Property(4, String.class, "subType", false, "SUB_TYPE");
        public final static Property Summary = new Property(5, String.class, "summary", false, "SUMMARY");
        public final static Property WhatWasDone = new Property(6, String.class, "whatWasDone", false, "WHAT_WAS_DONE");
        /**
         * Declared as primitive boolean, so its column is NOT NULL and holds 1 or 0.
         */
        public final static Property NeedsAddition = new Property(7, boolean.class, "needsAddition", false, "NEEDS_ADDITION");
        public final static Property NeedsDelete = new Property(8, boolean.class, "needsDelete", false, "NEEDS_DELETE");
        public final static Property NeedsUpload = new Property(9, boolean.class, "needsUpload", false, "NEEDS_UPLOAD");
        public final static Property BikeId = new Property(10, Long.class, "bikeId", false, "BIKE_ID");
    };

    /**
     * Stays null when the one-argument constructor is used, in which case attachEntity hands
     * entities no session and the deep select has no BikeDao to read columns from.
     */
    private DaoSession daoSession;

    /**
     * Built once under the DAO lock on first use and reused by every later call with a new bike
     * id.
     */
    private Query<Maintenance> bike_MaintenancesQuery;

    public MaintenanceDao(DaoConfig config) {
        super(config);
    }
    
    public MaintenanceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" INTEGER PRIMARY KEY makes the id an alias of SQLite's rowid, which is what lets
        // updateKeyAfterInsert copy the row id into the entity; the date goes in an INTEGER column
        // as milliseconds.
        db.execSQL("CREATE TABLE " + constraint + "\"MAINTENANCE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"API_ID\" INTEGER," + // 1: apiId
                "\"DATE_OF_MAINTENANCE\" INTEGER," + // 2: dateOfMaintenance
                "\"TYPE\" TEXT," + // 3: type
                "\"SUB_TYPE\" TEXT," + // 4: subType
                "\"SUMMARY\" TEXT," + // 5: summary
                "\"WHAT_WAS_DONE\" TEXT," + // 6: whatWasDone
                "\"NEEDS_ADDITION\" INTEGER NOT NULL ," + // 7: needsAddition
                "\"NEEDS_DELETE\" INTEGER NOT NULL ," + // 8: needsDelete
                "\"NEEDS_UPLOAD\" INTEGER NOT NULL ," + // 9: needsUpload
                "\"BIKE_ID\" INTEGER);"); // 10: bikeId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MAINTENANCE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Maintenance entity) {
        // The statement is reused across entities, so without clearing, a null field skipped below
        // would keep the previous entity's bound value instead of becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, one above the Property ordinal: id at ordinal 0 binds at
            // 1, bikeId at ordinal 10 binds at 11.
            stmt.bindLong(1, id);
        }
 
        Long apiId = entity.getApiId();
        if (apiId != null) {
            stmt.bindLong(2, apiId);
        }
 
        Date dateOfMaintenance = entity.getDateOfMaintenance();
        if (dateOfMaintenance != null) {
            // Stored as Date.getTime() milliseconds; readEntity rebuilds the Date from the same
            // long.
            stmt.bindLong(3, dateOfMaintenance.getTime());
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
 
        String subType = entity.getSubType();
        if (subType != null) {
            stmt.bindString(5, subType);
        }
 
        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(6, summary);
        }
 
        String whatWasDone = entity.getWhatWasDone();
        if (whatWasDone != null) {
            stmt.bindString(7, whatWasDone);
        }
        // The three flags always bind, true as 1 and false as 0, matching their NOT NULL columns.
        stmt.bindLong(8, entity.getNeedsAddition() ? 1L: 0L);
        stmt.bindLong(9, entity.getNeedsDelete() ? 1L: 0L);
        stmt.bindLong(10, entity.getNeedsUpload() ? 1L: 0L);
 
        Long bikeId = entity.getBikeId();
        if (bikeId != null) {
            stmt.bindLong(11, bikeId);
        }
    }

    @Override
    protected void attachEntity(Maintenance entity) {
        super.attachEntity(entity);
        // Gives the entity the session after the base class registers it, so entities loaded or
        // inserted through this DAO can resolve their bike.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A null "_id" column yields a null key rather than the 0 that getLong would return.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Maintenance readEntity(Cursor cursor, int offset) {
        // Arguments are positional, so this order must match the Maintenance constructor and the
        // column order; offset is 0 for a plain select and shifts when these columns follow others
        // in a joined row.
        Maintenance entity = new Maintenance( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // apiId
            cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)), // dateOfMaintenance
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // type
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // subType
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // summary
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // whatWasDone
            cursor.getShort(offset + 7) != 0, // needsAddition
            cursor.getShort(offset + 8) != 0, // needsDelete
            cursor.getShort(offset + 9) != 0, // needsUpload
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10) // bikeId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Maintenance entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setApiId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setDateOfMaintenance(cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSubType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSummary(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setWhatWasDone(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // Any nonzero stored value reads as true, so a stored 2 would also become true; only 0
        // gives false.
        entity.setNeedsAddition(cursor.getShort(offset + 7) != 0);
        entity.setNeedsDelete(cursor.getShort(offset + 8) != 0);
        entity.setNeedsUpload(cursor.getShort(offset + 9) != 0);
        entity.setBikeId(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Maintenance entity, long rowId) {
        // Because "_id" aliases the rowid, the row id returned by the insert is the new primary
        // key; writing it back lets the same object be updated or deleted afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Maintenance entity) {
        // A null entity yields a null key instead of a NullPointerException.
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
    
    /** Internal query to resolve the "maintenances" to-many relationship of Bike. */
    public List<Maintenance> _queryBike_Maintenances(Long bikeId) {
        // Locks on the DAO so two threads calling at once cannot both build and store the query.
        synchronized (this) {
            if (bike_MaintenancesQuery == null) {
                QueryBuilder<Maintenance> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter slot 0; the real bike id is set on each call
                // below, which is what allows the built query to be cached.
                queryBuilder.where(Properties.BikeId.eq(null));
                bike_MaintenancesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread hands this thread its own copy, so setting the parameter does not
        // disturb another thread running the same query; for bikeId 3 the result is every row
        // whose BIKE_ID is 3, in no set order.
        Query<Maintenance> query = bike_MaintenancesQuery.forCurrentThread();
        query.setParameter(0, bikeId);
        return query.list();
    }

    /**
     * Cached SQL of the joined select, filled on first use by getSelectDeep.
     */
    private String selectDeep;

    /**
     * Puts the Maintenance columns first under alias T and every Bike column after them under T0,
     * so in each row the bike columns start right after the 11 maintenance columns; the LEFT JOIN
     * keeps maintenance rows that have no matching bike, and the trailing space lets callers
     * append a WHERE clause directly.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            // Requires the DAO to have been built with a DaoSession, since the bike column list
            // comes from the session's BikeDao.
            SqlUtils.appendColumns(builder, "T0", daoSession.getBikeDao().getAllColumns());
            builder.append(" FROM MAINTENANCE T");
            builder.append(" LEFT JOIN BIKE T0 ON T.\"BIKE_ID\"=T0.\"_id\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected Maintenance loadCurrentDeep(Cursor cursor, boolean lock) {
        // loadDeep passes lock true for its single row, while loadAllDeepFromCursor passes false
        // because it already holds the identity-scope lock for the whole loop.
        Maintenance entity = loadCurrent(cursor, 0, lock);
        // The offset equals the number of Maintenance columns, 11, which is where the T0 bike
        // columns begin in the joined row.
        int offset = getAllColumns().length;

        Bike bike = loadCurrentOther(daoSession.getBikeDao(), cursor, offset);
        // Stores the bike read from the same row on the entity, so it does not have to be loaded
        // separately.
        entity.setBike(bike);

        return entity;    
    }

    public Maintenance loadDeep(Long key) {
        // The WHERE clause below binds one key value, so exactly one primary-key column is
        // required.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        // Builds on a copy so appending the WHERE clause leaves the cached selectDeep unchanged.
        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is passed as a bound argument for the placeholder rather than written into the
        // SQL text.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row gives null; a second row means the key matched more than once and raises
            // IllegalStateException with the row count.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            // Closed in finally so the cursor is released on every path, including the exception
            // above.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new Maintenance objects. */
    public List<Maintenance> loadAllDeepFromCursor(Cursor cursor) {
        // Pre-sizes the list to the row count; an empty cursor fails moveToFirst, skips the loop
        // and returns the empty list.
        int count = cursor.getCount();
        List<Maintenance> list = new ArrayList<Maintenance>(count);
        
        if (cursor.moveToFirst()) {
            // Locks the identity scope once for all rows and reserves room for count entries
            // instead of locking per row; unlock sits in finally so a failure mid-read does not
            // leave the scope locked.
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
     * Closes the cursor whether reading succeeds or throws.
     */
    protected List<Maintenance> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Maintenance> queryDeep(String where, String... selectionArg) {
        // The where text is appended right after the select's trailing space, so it must start
        // with its own keyword such as "WHERE"; it goes into the SQL as written, with selectionArg
        // filling its placeholders in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
