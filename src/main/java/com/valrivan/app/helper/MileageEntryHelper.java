/*
 * Stores mileage readings through a greenDAO MileageEntryDao: finding them by local or API id,
 * creating them for new API ids, deleting them and filling them from server DTOs. getInstance
 * refreshes the static DAO on each call, so the other methods depend on it having been called
 * first. Unlike the other helpers, deletion here is purely local, and mapDto applies no defaults
 * or subtype rewriting.
 */
package com.valrivan.app.helper;

import com.valrivan.app.base.FeedbackApplication;
import com.valrivan.app.interfaces.DaoHelper;
import com.valrivan.app.model.mileageEntry.MileageEntryDto;

import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.QueryBuilder;

import greenDao.MileageEntry;
import greenDao.MileageEntryDao;

import java.util.List;

public class MileageEntryHelper implements DaoHelper {

	private static MileageEntryDao mMileageEntryDao;
	private static MileageEntryHelper mInstance;

	protected MileageEntryHelper() {
	}

	public static MileageEntryHelper getInstance() {
		if (mInstance == null)
			mInstance = new MileageEntryHelper();

		mMileageEntryDao = FeedbackApplication.mileageEntryDao;

		return mInstance;
	}

	@Override
	public MileageEntry findOrCreateWithApiId(long apiId) {
		MileageEntry mileageEntry = findEntityWithApiId(apiId);
		if (mileageEntry == null) {
			mileageEntry = new MileageEntry();
			// The API id is set before the insert, so a single write stores it and no update() is
			// needed afterwards.
			mileageEntry.setApiId(apiId);
			mMileageEntryDao.insert(mileageEntry);
		}
		return mileageEntry;
	}

	@Override
	public MileageEntry findEntityWithProperty(Property prop, Object value) {
		QueryBuilder<MileageEntry> mileageEntryQueryBuilder = mMileageEntryDao
				.queryBuilder();
		mileageEntryQueryBuilder.where(prop.eq(value));
		// Returns null when nothing matches; more than one match throws DaoException.
		return mileageEntryQueryBuilder.unique();
	}

	@Override
	public List<MileageEntry> findAllWithProperty(Property prop, Object value) {
		QueryBuilder<MileageEntry> mileageEntryQueryBuilder = mMileageEntryDao
				.queryBuilder();
		return mileageEntryQueryBuilder.where(prop.eq(value)).list();
	}

	@Override
	public MileageEntry findEntityWithId(long id) {
		QueryBuilder<MileageEntry> mileageEntryQueryBuilder = mMileageEntryDao
				.queryBuilder();
		mileageEntryQueryBuilder.where(MileageEntryDao.Properties.Id.eq(id));
		return mileageEntryQueryBuilder.unique();

	}

	@Override
	public MileageEntry findEntityWithApiId(long apiId) {
		QueryBuilder<MileageEntry> mileageEntryQueryBuilder = mMileageEntryDao
				.queryBuilder();
		mileageEntryQueryBuilder
				.where(MileageEntryDao.Properties.ApiId.eq(apiId));
		try {
			return mileageEntryQueryBuilder.unique();
		}
		catch (DaoException daoex) {
			// On duplicate API ids, the first match is deleted through deleteEntityWithId and the
			// second is returned; zero or one rows fall through to null.
			List<MileageEntry> mileageEntries = mileageEntryQueryBuilder.list();
			if (mileageEntries != null && mileageEntries.size()>1) {
				deleteEntityWithId(mileageEntries.get(0).getId());
				return mileageEntries.get(1);
			}
		}
		return null;
	}

	@Override
	public List<MileageEntry> findAllNeedingUpload() {
		QueryBuilder<MileageEntry> mileageEntryQueryBuilder = mMileageEntryDao
				.queryBuilder();
		// Rows pending addition or deletion are excluded, leaving only edits to records already on
		// the server.
		mileageEntryQueryBuilder.where(MileageEntryDao.Properties.NeedsUpload.eq(true))
		.where(MileageEntryDao.Properties.NeedsAddition.eq(false))
		.where(MileageEntryDao.Properties.NeedsDelete.eq(false));
		return mileageEntryQueryBuilder.list();
	}

	@Override
	public void deleteEntityWithId(long id) {
		// A local delete only; an unknown id does nothing.
		MileageEntry mileageEntry = findEntityWithId(id);
		if (mileageEntry != null) {
			mMileageEntryDao.delete(mileageEntry);
		}
		
	}

	public void deleteAllForBike(long bikeId) {
		QueryBuilder<MileageEntry> mileageEntryQueryBuilder = mMileageEntryDao
				.queryBuilder();			
		mileageEntryQueryBuilder.where(MileageEntryDao.Properties.BikeId.eq(bikeId));
		// Bulk delete in one query; entities already loaded into the session stay in memory.
		mileageEntryQueryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();		
	}
	
	private static MileageEntry findOrCreate(Long id) {
		// Unboxing a null id throws NullPointerException.
		return getInstance().findOrCreateWithApiId(id);
	}

	public static MileageEntry mapDto(MileageEntryDto mdto) {
		MileageEntry mileageEntry = findOrCreate(mdto.id);

		// Fields are copied as given, nulls included, and no update() follows, so saving is left
		// to the caller.
		mileageEntry.setDateEntered(mdto.entryDate);
		mileageEntry.setMileage(mdto.mileage);
		mileageEntry.setMileageUnit(mdto.mileageUnit);

		return mileageEntry;
	}
}
