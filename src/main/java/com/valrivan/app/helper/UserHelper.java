/*
 * Looks up, creates, updates and deletes local User rows through greenDAO, and finds the current
 * user from the id kept in FeedbackPreferences. getInstance refreshes the shared UserDao on each
 * call, and the methods rely on it having run. Every change here stays local; unlike
 * ReminderHelper, this file sends no request to the server.
 */
package com.valrivan.app.helper;

import com.valrivan.app.base.FeedbackApplication;
import com.valrivan.app.interfaces.DaoHelper;
import com.valrivan.app.model.user.UserDto;
import com.valrivan.app.utility.preferences.FeedbackPreferences;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.QueryBuilder;

import greenDao.User;
import greenDao.UserDao;

import java.util.List;

public class UserHelper implements DaoHelper {

    private static UserDao mUserDao;
    private static UserHelper mInstance = null;
    protected UserHelper() {}

    public static UserHelper getInstance() {
        if (mInstance == null) {
            mInstance = new UserHelper();
        }
        mUserDao = FeedbackApplication.userDao;
        return mInstance;
    }

    @Override
    public User findOrCreateWithApiId(long apiId) {
        User user = findEntityWithApiId(apiId);
        if (user == null) {
            user = new User();
            user.setApiId(apiId);
            mUserDao.insert(user);
        }
        return user;
    }

    @Override
    public User findEntityWithProperty(Property property, Object parameter) {
        QueryBuilder<User> queryBuilder = mUserDao.queryBuilder();
        queryBuilder.where(property.eq(parameter));
        return queryBuilder.unique();
    }

    @Override
    public User findEntityWithId(long id) {
        QueryBuilder<User> queryBuilder = mUserDao.queryBuilder();
        queryBuilder.where(UserDao.Properties.Id.eq(id));
        return queryBuilder.unique();
    }

    @Override
    public User findEntityWithApiId(long apiId) {
        QueryBuilder<User> queryBuilder = mUserDao.queryBuilder();
        queryBuilder.where(UserDao.Properties.ApiId.eq(apiId));
        // Unlike the reminder lookup, duplicates are not repaired here: unique() throws
        // DaoException when two rows share an apiId.
        return queryBuilder.unique();
    }

    @Override
    public List<User> findAllWithProperty(Property property, Object parameter) {
        QueryBuilder<User> queryBuilder = mUserDao.queryBuilder();
        queryBuilder.where(property.eq(parameter));
        return queryBuilder.list();
    }

    @Override
    public List<User> findAllNeedingUpload() {
        // Returns null rather than an empty list, so no user is ever selected for upload here.
        return null;
    }

    @Override
    public void deleteEntityWithId(long id) {
        User entity = findEntityWithId(id);
        if (entity != null) {
            // Removes the row from the local database only.
            entity.delete();
        }
    }

    /**
     * Overwrites the stored fields, apiId included, and saves them at once with update(), so user
     * must already be an entity stored through this session.
     */
    public void mapDto(User user, UserDto dto) {
        user.setApiId(dto.apiId);
        user.setFirstName(dto.firstName);
        user.setLastName(dto.lastName);
        user.setEmail(dto.email);
        user.setPushNotification(dto.pushNotification);
        user.setEmailNotification(dto.emailNotification);
        user.update();
    }

    public User getCurrentUser() {
        // The stored value is matched against the local Id column, not ApiId; null comes back when
        // no row has that id.
        long id = FeedbackPreferences.getInstance().getUserId();
        QueryBuilder<User> queryBuilder = mUserDao.queryBuilder();
        queryBuilder.where(UserDao.Properties.Id.eq(id));
        return queryBuilder.unique();
    }

}
