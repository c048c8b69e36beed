/*
 * Keeps locally stored maintenance records in a greenDAO MaintenanceDao, maps server DTOs into
 * them and lists the current bike's records newest first. As in ComponentHelper, getInstance
 * refreshes the static DAO, so instance methods must be reached through it. Local and server
 * deletion are separate: deleteEntityWithId removes a row at once, while
 * deleteMaintenanceOnNetwork flags it NeedsDelete and removes it only after the server reports
 * success. mapDto rewrites legacy shock subtypes using ComponentHelper's constants.
 */
package com.valrivan.app.helper;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.valrivan.app.R;
import com.valrivan.app.base.FeedbackApplication;
import com.valrivan.app.interfaces.DaoHelper;
import com.valrivan.app.model.maintenance.MaintenanceDto;
import com.valrivan.app.network.client.MaintenanceClient;

import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.QueryBuilder;

import greenDao.Bike;
import greenDao.Maintenance;
import greenDao.MaintenanceDao;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MaintenanceHelper implements DaoHelper {

	/**
	 * Reassigned each time getInstance runs; null before the first call.
	 */
	private static MaintenanceDao mMaintenanceDao;
	private static MaintenanceHelper mInstance;

	protected MaintenanceHelper() {
	}

	public static MaintenanceHelper getInstance() {
		if (mInstance == null)
			mInstance = new MaintenanceHelper();

		mMaintenanceDao = FeedbackApplication.maintenanceDao;

		return mInstance;
	}

	@Override
	public Maintenance findOrCreateWithApiId(long apiId) {
		Maintenance maintenance = findEntityWithApiId(apiId);
		if (maintenance == null) {
			maintenance = new Maintenance();
			// Inserting first attaches the entity and gives it an id, so the update() after
			// setApiId can write the API id.
			mMaintenanceDao.insert(maintenance);
			maintenance.setApiId(apiId);
			maintenance.update();
		}
		return maintenance;
	}

	@Override
	public Maintenance findEntityWithProperty(Property prop, Object value) {
		QueryBuilder<Maintenance> maintenanceQueryBuilder = mMaintenanceDao.queryBuilder();
		maintenanceQueryBuilder.where(prop.eq(value));
		return maintenanceQueryBuilder.unique();
	}

	@Override
	public List<Maintenance> findAllWithProperty(Property prop, Object value) {
		QueryBuilder<Maintenance> maintenanceQueryBuilder = mMaintenanceDao
				.queryBuilder();
		return maintenanceQueryBuilder.where(prop.eq(value)).list();
	}

	@Override
	public Maintenance findEntityWithId(long id) {
		QueryBuilder<Maintenance> maintenanceQueryBuilder = mMaintenanceDao
				.queryBuilder();
		maintenanceQueryBuilder.where(MaintenanceDao.Properties.Id.eq(id));
		return maintenanceQueryBuilder.unique();
	}

	@Override
	public Maintenance findEntityWithApiId(long apiId) {
		QueryBuilder<Maintenance> maintenanceQueryBuilder = mMaintenanceDao.queryBuilder();
		maintenanceQueryBuilder.where(MaintenanceDao.Properties.ApiId.eq(apiId));
		try {
			// unique() throws DaoException when more than one row shares the API id.
			return maintenanceQueryBuilder.unique();
		}
		catch (DaoException daoex) {
			// On duplicates, the first match is deleted locally through deleteEntityWithId and the
			// second is returned; rows beyond the second are kept.
			List<Maintenance> maintenances = maintenanceQueryBuilder.list();
			if (maintenances != null && maintenances.size()>1) {
				deleteEntityWithId(maintenances.get(0).getId());
				return maintenances.get(1);
			}
		}
		return null;
	}

	@Override
	public List<Maintenance> findAllNeedingUpload() {
		QueryBuilder<Maintenance> maintenanceQueryBuilder = mMaintenanceDao.queryBuilder();
		// Pending additions and deletions are excluded, leaving only changes to records already on
		// the server.
		maintenanceQueryBuilder.where(MaintenanceDao.Properties.NeedsUpload.eq(true))
			.where(MaintenanceDao.Properties.NeedsAddition.eq(false))
			.where(MaintenanceDao.Properties.NeedsDelete.eq(false));
		return maintenanceQueryBuilder.list();
	}

	@Override
	public void deleteEntityWithId(long id) {
		// Purely local delete; the server is not contacted, and an unknown id does nothing.
		Maintenance maintenance = findEntityWithId(id);
		if (maintenance != null) {
			mMaintenanceDao.delete(maintenance);
		}
	}
	
	public void deleteMaintenanceOnNetwork(final Maintenance maintenance) {
		// A record without a bike is skipped entirely, without setting the delete flag.
		if (maintenance == null || maintenance.getBike() == null)
			return;
		
		// Saved before the request, so maintenanceForCurrentBike and findAllNeedingUpload skip the
		// record while the delete is pending; if the request fails, the flag stays set and the row
		// remains.
		maintenance.setNeedsDelete(true);
		maintenance.update();
		
		MaintenanceClient.getInstance().deleteMaintenance(maintenance.getBike(), maintenance.getApiId(), new Callback<Boolean>() {

			@Override
			public void success(Boolean arg0, Response arg1) {
				deleteEntityWithId(maintenance.getId());
			}

			@Override
			public void failure(RetrofitError error) {
				FeedbackApplication.LogRetrofitError(error);
			}
		});
		
		
	}

	public void deleteAllForBike(long bikeId) {
		QueryBuilder<Maintenance> maintenanceQueryBuilder = mMaintenanceDao.queryBuilder();
		maintenanceQueryBuilder.where(MaintenanceDao.Properties.BikeId.eq(bikeId));
		maintenanceQueryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
	}
	
	public ArrayList<String> getAllMaintenanceTypes() {
		ArrayList<String> result = new ArrayList<String>();
		// Reads the same componenttypes resource as ComponentHelper.getAllComponents, so it
		// returns the same root keys; any failure leaves the empty list.
		try (InputStream stream = FeedbackApplication.getAppContext().getResources().openRawResource(R.raw.componenttypes)) {
			NSDictionary root = (NSDictionary) PropertyListParser.parse(stream);
			result = new ArrayList<String>(Arrays.asList(root.allKeys()));
		} catch (Exception e){}
		return result;
	}
	
	public ArrayList<Maintenance> maintenanceForCurrentBike() {
		// Stays empty, not null, when there is no current bike.
		ArrayList<Maintenance> result = new ArrayList<Maintenance>();
	
		Bike currentBike = FeedbackApplication.getCurrentBike();
		if (currentBike != null) {
			List<Maintenance> allMaintenance = currentBike.getMaintenances();
			for (Maintenance m : allMaintenance)
				if (!m.getNeedsDelete()) result.add(m);
		}

		// sort newest first before returning
		Collections.sort(result, new Comparator<Maintenance>() {
			@Override
			public int compare(Maintenance arg0, Maintenance arg1) {
				// Newest first. Entries with no date sort last.
				if (arg0.getDateOfMaintenance() != null && arg1.getDateOfMaintenance() != null)
					return arg1.getDateOfMaintenance().compareTo(arg0.getDateOfMaintenance());
				// Reached when at least one date is null. A null first date gives 1 - 0 = 1, so it
				// sorts after a dated entry; a null second date gives -1, and two nulls give 0.
				// Two dated entries use a reversed compareTo, so the later date comes first.
				return (arg0.getDateOfMaintenance() == null ? 1 : 0) - (arg1.getDateOfMaintenance() == null ? 1 : 0);
			}
		});
		return result;
	}

	private static Maintenance findOrCreate(Long id) {
		// Unboxing a null id throws NullPointerException.
		return getInstance().findOrCreateWithApiId(id);
	}
	
	public String getMaintenanceSubType(Maintenance maintenance) {
		// The subtype is rewritten on the passed entity in memory only; nothing is saved.
		getInstance().patchSuspension(maintenance);
		return maintenance.getSubType();
	}
	
	public static Maintenance mapDto(MaintenanceDto mdto) {
		Maintenance maintenance = findOrCreate(mdto.id);

		// A null description becomes an empty string, which also changes the DTO passed in.
		if (mdto.whatWasDone == null)
			mdto.whatWasDone = "";

		maintenance.setDateOfMaintenance(mdto.datePerformed);
		maintenance.setSubType(mdto.subtype);
		maintenance.setType(mdto.mainType);
		maintenance.setWhatWasDone(mdto.whatWasDone);	
		maintenance.setSummary(mdto.summary);
		// No update() follows, so saving the mapped fields is left to the caller.
		getInstance().patchSuspension(maintenance);
		return maintenance;
	}
	
	/**
	 * Applies the same legacy-to-suspension subtype mapping as ComponentHelper, using that class's
	 * constants.
	 */
	private void patchSuspension(Maintenance maintenance){
		if (maintenance != null && maintenance.getSubType() != null) {
			if (maintenance.getSubType().equals(ComponentHelper.SHOCK_FRONT)) {
				maintenance.setSubType(ComponentHelper.SUSPENSION_FRONT);
			}
			if (maintenance.getSubType().equals(ComponentHelper.SHOCK_REAR)) {
				maintenance.setSubType(ComponentHelper.SUSPENSION_REAR);
			}
		}
	}
}
