/*
 * Maps User objects to the USER SQLite table for greenDAO. createTable, bindValues and both
 * readEntity methods share one column order, taken from the Properties ordinals 0 to 6, so a
 * change must be made in all of them together. When an entity is loaded, the base DAO calls
 * readEntity and then attachEntity, which hands the entity the session that User's getBikes,
 * delete, update and refresh depend on.
 */
package greenDao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "USER".
*/
public class UserDao extends AbstractDao<User, Long> {

    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal used as the cursor offset; the bind indexes in
         * bindValues are one higher.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ApiId = new Property(1, Long.class, "apiId", false, "API_ID");
        public final static Property FirstName = new Property(2, String.class, "firstName", false, "FIRST_NAME");
        public final static Property LastName = new Property(3, String.class, "lastName", false, "LAST_NAME");
        public final static Property Email = new Property(4, String.class, "email", false, "EMAIL");
        /**
         * The two notification flags are primitive booleans, stored in INTEGER NOT NULL columns as
         * 1 or 0.
         */
        public final static Property PushNotification = new Property(5, boolean.class, "pushNotification", false, "PUSH_NOTIFICATION");
        public final static Property EmailNotification = new Property(6, boolean.class, "emailNotification", false, "EMAIL_NOTIFICATION");
    };

    /**
     * Only the two-argument constructor sets this; otherwise attached users get a null session,
     * and their getBikes, delete, update and refresh throw DaoException.
     */
    private DaoSession daoSession;


    public UserDao(DaoConfig config) {
        super(config);
    }
    
    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, so SQLite assigns it from the rowid when it is left NULL on
        // insert.
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"API_ID\" INTEGER," + // 1: apiId
                "\"FIRST_NAME\" TEXT," + // 2: firstName
                "\"LAST_NAME\" TEXT," + // 3: lastName
                "\"EMAIL\" TEXT," + // 4: email
                "\"PUSH_NOTIFICATION\" INTEGER NOT NULL ," + // 5: pushNotification
                "\"EMAIL_NOTIFICATION\" INTEGER NOT NULL );"); // 6: emailNotification
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, User entity) {
        // Reset first so that a null field left unbound below goes in as NULL rather than keeping
        // the value from the statement's last use.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long apiId = entity.getApiId();
        if (apiId != null) {
            stmt.bindLong(2, apiId);
        }
 
        String firstName = entity.getFirstName();
        if (firstName != null) {
            stmt.bindString(3, firstName);
        }
 
        String lastName = entity.getLastName();
        if (lastName != null) {
            stmt.bindString(4, lastName);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(5, email);
        }
        // Booleans are always bound, true as 1L and false as 0L.
        stmt.bindLong(6, entity.getPushNotification() ? 1L: 0L);
        stmt.bindLong(7, entity.getEmailNotification() ? 1L: 0L);
    }

    @Override
    protected void attachEntity(User entity) {
        super.attachEntity(entity);
        // User.__setDaoSession also fetches the UserDao from the session, which the entity uses
        // for its own delete, update and refresh.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads column 0 of the entity's block, relative to offset, as the key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Column i of the entity sits at offset plus i; isNull checks keep NULL ids and text as
        // Java null, and getShort(...) != 0 turns the stored 0 or 1 back into a boolean.
        User entity = new User( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // apiId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // firstName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // lastName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // email
            cursor.getShort(offset + 5) != 0, // pushNotification
            cursor.getShort(offset + 6) != 0 // emailNotification
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Refreshes an existing instance in place; it does not touch the cached bikes list, which
        // only User.resetBikes clears.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setApiId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setFirstName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLastName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEmail(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPushNotification(cursor.getShort(offset + 5) != 0);
        entity.setEmailNotification(cursor.getShort(offset + 6) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(User entity, long rowId) {
        // The returned rowid is the _id value, so the in-memory user now carries the key it was
        // stored under.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(User entity) {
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
    
}
