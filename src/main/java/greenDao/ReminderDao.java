/*
 * Maps Reminder objects to the REMINDER SQLite table for greenDAO and loads them together with
 * their Bike. Column order is fixed by the Properties ordinals, and createTable, bindValues and
 * both readEntity methods all follow it, so a new column must go at the same position in all four.
 * Plain loads go through AbstractDao, which calls bindValues on write, readEntity on read and
 * attachEntity to hand each entity the session. The deep methods build one LEFT JOIN select, read
 * the Reminder columns from offset 0 and the Bike columns right after them, and attach the Bike to
 * the Reminder.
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
 * DAO for table "REMINDER".
*/
public class ReminderDao extends AbstractDao<Reminder, Long> {

    public static final String TABLENAME = "REMINDER";

    /**
     * Properties of entity Reminder.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal, used directly as the cursor offset and, plus
         * one, as the bind index; only Id is marked as primary key, mapped to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ApiId = new Property(1, Long.class, "apiId", false, "API_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property DateOfReminder = new Property(3, Date.class, "dateOfReminder", false, "DATE_OF_REMINDER");
        public final static Property FullDescription = new Property(4, String.class, "fullDescription", false, "FULL_DESCRIPTION");
        /**
         * Primitive boolean properties map to INTEGER NOT NULL columns holding 0 or 1, while the
         * boxed Long, Integer and Date properties may be NULL.
         */
        public final static Property IsCompleted = new Property(5, boolean.class, "isCompleted", false, "IS_COMPLETED");
        public final static Property NeedsAddition = new Property(6, boolean.class, "needsAddition", false, "NEEDS_ADDITION");
        public final static Property NeedsDelete = new Property(7, boolean.class, "needsDelete", false, "NEEDS_DELETE");
        public final static Property NeedsUpload = new Property(8, boolean.class, "needsUpload", false, "NEEDS_UPLOAD");
        public final static Property IsRecurring = new Property(9, boolean.class, "isRecurring", false, "IS_RECURRING");
        public final static Property IsOneTime = new Property(10, boolean.class, "isOneTime", false, "IS_ONE_TIME");
        public final static Property OneTimeMileage = new Property(11, Integer.class, "oneTimeMileage", false, "ONE_TIME_MILEAGE");
        public final static Property RecurrenceInterval = new Property(12, Integer.class, "recurrenceInterval", false, "RECURRENCE_INTERVAL");
        public final static Property LastRecurrenceMileage = new Property(13, Integer.class, "lastRecurrenceMileage", false, "LAST_RECURRENCE_MILEAGE");
        public final static Property LastReminderSent = new Property(14, Date.class, "lastReminderSent", false, "LAST_REMINDER_SENT");
        /**
         * BikeId holds the owning bike's _id; _queryBike_Reminders filters on it and the deep
         * select joins BIKE on it.
         */
        public final static Property BikeId = new Property(15, Long.class, "bikeId", false, "BIKE_ID");
    };

    /**
     * Set only by the two-argument constructor; attachEntity passes it to each loaded entity, and
     * the deep queries use it to reach the BikeDao.
     */
    private DaoSession daoSession;

    /**
     * Built once, on the first call to _queryBike_Reminders, and then reused with a new parameter
     * on each call.
     */
    private Query<Reminder> bike_RemindersQuery;

    public ReminderDao(DaoConfig config) {
        super(config);
    }
    
    public ReminderDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "REMINDER", which
        // does nothing on an existing table instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is declared INTEGER PRIMARY KEY, so in SQLite it aliases the rowid and is assigned
        // on insert when left NULL; dates are stored as INTEGER milliseconds.
        db.execSQL("CREATE TABLE " + constraint + "\"REMINDER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"API_ID\" INTEGER," + // 1: apiId
                "\"NAME\" TEXT," + // 2: name
                "\"DATE_OF_REMINDER\" INTEGER," + // 3: dateOfReminder
                "\"FULL_DESCRIPTION\" TEXT," + // 4: fullDescription
                "\"IS_COMPLETED\" INTEGER NOT NULL ," + // 5: isCompleted
                "\"NEEDS_ADDITION\" INTEGER NOT NULL ," + // 6: needsAddition
                "\"NEEDS_DELETE\" INTEGER NOT NULL ," + // 7: needsDelete
                "\"NEEDS_UPLOAD\" INTEGER NOT NULL ," + // 8: needsUpload
                "\"IS_RECURRING\" INTEGER NOT NULL ," + // 9: isRecurring
                "\"IS_ONE_TIME\" INTEGER NOT NULL ," + // 10: isOneTime
                "\"ONE_TIME_MILEAGE\" INTEGER," + // 11: oneTimeMileage
                "\"RECURRENCE_INTERVAL\" INTEGER," + // 12: recurrenceInterval
                "\"LAST_RECURRENCE_MILEAGE\" INTEGER," + // 13: lastRecurrenceMileage
                "\"LAST_REMINDER_SENT\" INTEGER," + // 14: lastReminderSent
                "\"BIKE_ID\" INTEGER);"); // 15: bikeId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"REMINDER\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Reminder entity) {
        // The statement is reused, and a null field is skipped below rather than bound; clearing
        // first makes that field go in as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, one above the property ordinal, so id goes to 1 and bikeId
            // to 16.
            stmt.bindLong(1, id);
        }
 
        Long apiId = entity.getApiId();
        if (apiId != null) {
            stmt.bindLong(2, apiId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        Date dateOfReminder = entity.getDateOfReminder();
        if (dateOfReminder != null) {
            // Dates are written as epoch milliseconds: a Date whose getTime() is 1500 is stored as
            // 1500, and readEntity rebuilds it with new Date(1500).
            stmt.bindLong(4, dateOfReminder.getTime());
        }
 
        String fullDescription = entity.getFullDescription();
        if (fullDescription != null) {
            stmt.bindString(5, fullDescription);
        }
        // Booleans have no null case and are always bound, true as 1 and false as 0.
        stmt.bindLong(6, entity.getIsCompleted() ? 1L: 0L);
        stmt.bindLong(7, entity.getNeedsAddition() ? 1L: 0L);
        stmt.bindLong(8, entity.getNeedsDelete() ? 1L: 0L);
        stmt.bindLong(9, entity.getNeedsUpload() ? 1L: 0L);
        stmt.bindLong(10, entity.getIsRecurring() ? 1L: 0L);
        stmt.bindLong(11, entity.getIsOneTime() ? 1L: 0L);
 
        Integer oneTimeMileage = entity.getOneTimeMileage();
        if (oneTimeMileage != null) {
            // Integer mileages are widened to long for binding.
            stmt.bindLong(12, oneTimeMileage);
        }
 
        Integer recurrenceInterval = entity.getRecurrenceInterval();
        if (recurrenceInterval != null) {
            stmt.bindLong(13, recurrenceInterval);
        }
 
        Integer lastRecurrenceMileage = entity.getLastRecurrenceMileage();
        if (lastRecurrenceMileage != null) {
            stmt.bindLong(14, lastRecurrenceMileage);
        }
 
        Date lastReminderSent = entity.getLastReminderSent();
        if (lastReminderSent != null) {
            stmt.bindLong(15, lastReminderSent.getTime());
        }
 
        Long bikeId = entity.getBikeId();
        if (bikeId != null) {
            stmt.bindLong(16, bikeId);
        }
    }

    @Override
    protected void attachEntity(Reminder entity) {
        super.attachEntity(entity);
        // Gives the entity the session so it can resolve its relations; after the one-argument
        // constructor this passes null.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block, read relative to offset so the same
        // method works when the row starts further right in a join.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Reminder readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal; nullable columns are checked with isNull
        // first, so NULL becomes a Java null rather than 0.
        Reminder entity = new Reminder( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // apiId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)), // dateOfReminder
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // fullDescription
            cursor.getShort(offset + 5) != 0, // isCompleted
            cursor.getShort(offset + 6) != 0, // needsAddition
            cursor.getShort(offset + 7) != 0, // needsDelete
            cursor.getShort(offset + 8) != 0, // needsUpload
            cursor.getShort(offset + 9) != 0, // isRecurring
            cursor.getShort(offset + 10) != 0, // isOneTime
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // oneTimeMileage
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // recurrenceInterval
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // lastRecurrenceMileage
            cursor.isNull(offset + 14) ? null : new Date(cursor.getLong(offset + 14)), // lastReminderSent
            cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15) // bikeId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Reminder entity, int offset) {
        // Overwrites every field of an existing instance from the row, setting fields back to null
        // where the column is NULL; booleans count any nonzero value as true, so a stored 2 reads
        // as true.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setApiId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDateOfReminder(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
        entity.setFullDescription(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIsCompleted(cursor.getShort(offset + 5) != 0);
        entity.setNeedsAddition(cursor.getShort(offset + 6) != 0);
        entity.setNeedsDelete(cursor.getShort(offset + 7) != 0);
        entity.setNeedsUpload(cursor.getShort(offset + 8) != 0);
        entity.setIsRecurring(cursor.getShort(offset + 9) != 0);
        entity.setIsOneTime(cursor.getShort(offset + 10) != 0);
        entity.setOneTimeMileage(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setRecurrenceInterval(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setLastRecurrenceMileage(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setLastReminderSent(cursor.isNull(offset + 14) ? null : new Date(cursor.getLong(offset + 14)));
        entity.setBikeId(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Reminder entity, long rowId) {
        // The rowid SQLite returns for the insert is the _id value, since _id aliases rowid;
        // writing it back lets the entity be updated or deleted by key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Reminder entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class run update() for this entity type.
        return true;
    }
    
    /** Internal query to resolve the "reminders" to-many relationship of Bike. */
    public List<Reminder> _queryBike_Reminders(Long bikeId) {
        // Locking on the DAO means concurrent first calls build the shared query only once.
        synchronized (this) {
            if (bike_RemindersQuery == null) {
                QueryBuilder<Reminder> queryBuilder = queryBuilder();
                // The null is a placeholder for the bind parameter; each call replaces it through
                // setParameter(0, ...).
                queryBuilder.where(Properties.BikeId.eq(null));
                bike_RemindersQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so setting the parameter here
        // does not disturb another thread using the shared query.
        Query<Reminder> query = bike_RemindersQuery.forCurrentThread();
        query.setParameter(0, bikeId);
        return query.list();
    }

    /**
     * Cached text of the deep SELECT, built on the first call to getSelectDeep.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            // The result reads SELECT T.<reminder columns>,T0.<bike columns> FROM REMINDER T LEFT
            // JOIN BIKE T0 ON T."BIKE_ID"=T0."_id" and ends with a space, so callers can append a
            // WHERE clause directly.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getBikeDao().getAllColumns());
            builder.append(" FROM REMINDER T");
            // A LEFT JOIN keeps reminders whose BIKE_ID is NULL or matches no bike; for those rows
            // the Bike columns come back as NULL.
            builder.append(" LEFT JOIN BIKE T0 ON T.\"BIKE_ID\"=T0.\"_id\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected Reminder loadCurrentDeep(Cursor cursor, boolean lock) {
        Reminder entity = loadCurrent(cursor, 0, lock);
        // The Bike columns start right after the Reminder columns, so with 16 Reminder columns the
        // Bike block begins at index 16.
        int offset = getAllColumns().length;

        Bike bike = loadCurrentOther(daoSession.getBikeDao(), cursor, offset);
        entity.setBike(bike);

        return entity;    
    }

    public Reminder loadDeep(Long key) {
        // The WHERE built below binds a single key, which fits only a table with one primary-key
        // column.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        // Appending to the cached select gives ... WHERE T."_id"=?, and the key is passed in its
        // string form.
        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true here because no identity-scope lock is held for a single row, unlike in
            // loadAllDeepFromCursor.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new Reminder objects. */
    public List<Reminder> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<Reminder> list = new ArrayList<Reminder>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole loop, with room reserved for count
            // entries, which is why each row is then loaded with lock false; an empty cursor skips
            // all of this and returns an empty list.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocking in finally releases the scope even when reading a row throws.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * Closes the cursor whether or not reading succeeds, so the caller must not use it afterwards.
     */
    protected List<Reminder> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Reminder> queryDeep(String where, String... selectionArg) {
        // where is appended straight after the select's trailing space, so it must begin with its
        // own keyword, e.g. "WHERE T.NAME=?" with selectionArg {"Oil"}; columns can be qualified
        // with the T (reminder) or T0 (bike) alias.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
