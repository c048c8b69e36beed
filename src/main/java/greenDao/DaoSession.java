/*
 * Holds one DAO for each of the six entity types, all working on the same database and this
 * session. The constructor clones each registered DaoConfig and gives the copy an identity scope
 * of the chosen type, so each session keeps its own caches. It then builds the DAOs with this
 * session and registers each one under its entity class. clear empties all six identity scopes
 * together.
 */
package greenDao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig userDaoConfig;
    private final DaoConfig bikeDaoConfig;
    private final DaoConfig componentDaoConfig;
    private final DaoConfig maintenanceDaoConfig;
    private final DaoConfig mileageEntryDaoConfig;
    private final DaoConfig reminderDaoConfig;

    private final UserDao userDao;
    private final BikeDao bikeDao;
    private final ComponentDao componentDao;
    private final MaintenanceDao maintenanceDao;
    private final MileageEntryDao mileageEntryDao;
    private final ReminderDao reminderDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning places the identity scope on this session's own copy; without it, sessions from
        // the same DaoMaster would share one cache.
        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        bikeDaoConfig = daoConfigMap.get(BikeDao.class).clone();
        bikeDaoConfig.initIdentityScope(type);

        componentDaoConfig = daoConfigMap.get(ComponentDao.class).clone();
        componentDaoConfig.initIdentityScope(type);

        maintenanceDaoConfig = daoConfigMap.get(MaintenanceDao.class).clone();
        maintenanceDaoConfig.initIdentityScope(type);

        mileageEntryDaoConfig = daoConfigMap.get(MileageEntryDao.class).clone();
        mileageEntryDaoConfig.initIdentityScope(type);

        reminderDaoConfig = daoConfigMap.get(ReminderDao.class).clone();
        reminderDaoConfig.initIdentityScope(type);

        // Each DAO receives this session; ComponentDao, for example, uses it to reach BikeDao for
        // deep loads and to attach its entities.
        userDao = new UserDao(userDaoConfig, this);
        bikeDao = new BikeDao(bikeDaoConfig, this);
        componentDao = new ComponentDao(componentDaoConfig, this);
        maintenanceDao = new MaintenanceDao(maintenanceDaoConfig, this);
        mileageEntryDao = new MileageEntryDao(mileageEntryDaoConfig, this);
        reminderDao = new ReminderDao(reminderDaoConfig, this);

        // Maps each entity class to its DAO, which the base session uses for its generic insert,
        // update, delete and load calls.
        registerDao(User.class, userDao);
        registerDao(Bike.class, bikeDao);
        registerDao(Component.class, componentDao);
        registerDao(Maintenance.class, maintenanceDao);
        registerDao(MileageEntry.class, mileageEntryDao);
        registerDao(Reminder.class, reminderDao);
    }
    
    public void clear() {
        // Drops cached entities, so later loads read from the database and return new objects;
        // entities already handed out keep their state.
        userDaoConfig.getIdentityScope().clear();
        bikeDaoConfig.getIdentityScope().clear();
        componentDaoConfig.getIdentityScope().clear();
        maintenanceDaoConfig.getIdentityScope().clear();
        mileageEntryDaoConfig.getIdentityScope().clear();
        reminderDaoConfig.getIdentityScope().clear();
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public BikeDao getBikeDao() {
        return bikeDao;
    }

    public ComponentDao getComponentDao() {
        return componentDao;
    }

    public MaintenanceDao getMaintenanceDao() {
        return maintenanceDao;
    }

    public MileageEntryDao getMileageEntryDao() {
        return mileageEntryDao;
    }

    public ReminderDao getReminderDao() {
        return reminderDao;
    }

}
