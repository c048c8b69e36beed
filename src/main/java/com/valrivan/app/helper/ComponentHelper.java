/*
 * Looks up, creates, maps and deletes locally stored bike components through a greenDAO
 * ComponentDao, and reads component type names from a bundled property-list resource. Each
 * instance method uses the static DAO that getInstance refreshes from FeedbackApplication, so
 * callers reach these methods through getInstance. Server data enters through mapDto, which finds
 * or creates the row by API id and rewrites legacy shock subtypes to the suspension names.
 * Deletion takes two steps: the row is flagged NeedsDelete, which hides it from the active-bike
 * and upload queries, and it is removed locally only after the server confirms.
 */
package com.valrivan.app.helper;

import android.content.Context;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.valrivan.app.R;
import com.valrivan.app.base.FeedbackApplication;
import com.valrivan.app.interfaces.DaoHelper;
import com.valrivan.app.model.component.ComponentDto;
import com.valrivan.app.network.client.ComponentClient;

import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.QueryBuilder;

import greenDao.Bike;
import greenDao.Component;
import greenDao.ComponentDao;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ComponentHelper implements DaoHelper {
	
	public static final String SUSPENSION_FRONT = "Suspension - Front";
	public static final String SUSPENSION_REAR = "Suspension - Rear";
	public static final String SHOCK_FRONT = "Shock - Front"; // legacy name, mapped to SUSPENSION_FRONT by patchSuspension
	public static final String SHOCK_REAR = "Shock - Rear";   // legacy name, mapped to SUSPENSION_REAR by patchSuspension
	
	/**
	 * Static, and reassigned on every getInstance call, so it follows the application's current
	 * componentDao; it stays null until getInstance has run once.
	 */
	private static ComponentDao mComponentDao;
	private static ComponentHelper mInstance;
	
	
	protected ComponentHelper() {	
	}

	/**
	 * The single instance is created lazily on the first call, but the DAO is re-read on every
	 * call, not only at creation.
	 */
	public static ComponentHelper getInstance() {
		if (mInstance == null)
			mInstance = new ComponentHelper();
		
		mComponentDao = FeedbackApplication.componentDao;
			
		return mInstance;
	}

	@Override
	public Component findOrCreateWithApiId(long apiId) {
		Component component = findEntityWithApiId(apiId);
		if (component == null) {			
			component = new Component();
			// Inserting before setting the API id gives the new row its local id and attaches it
			// to the DAO session, which the following update() needs in order to write the API id.
			mComponentDao.insert(component);
			component.setApiId(apiId);
			component.update();
		}
		return component;
	}

	@Override
	public Component findEntityWithProperty(Property prop, Object value) {
		
		QueryBuilder<Component> componentQueryBuilder = mComponentDao.queryBuilder();
		componentQueryBuilder.where(prop.eq(value));
		// unique() returns null when nothing matches and throws DaoException when more than one
		// row matches.
		return componentQueryBuilder.unique();
	}

	@Override
	public List<Component> findAllWithProperty(Property prop, Object value) {
		QueryBuilder<Component> componentQueryBuilder = mComponentDao.queryBuilder();
		return componentQueryBuilder.where(prop.eq(value)).list();
	}

	@Override
	public Component findEntityWithId(long id) {
		QueryBuilder<Component> componentQueryBuilder = mComponentDao.queryBuilder();
		componentQueryBuilder.where(ComponentDao.Properties.Id.eq(id));
		return componentQueryBuilder.unique();
	}

	@Override
	public Component findEntityWithApiId(long apiId) {
		QueryBuilder<Component> componentQueryBuilder = mComponentDao.queryBuilder();
		componentQueryBuilder.where(ComponentDao.Properties.ApiId.eq(apiId));
		try {
			return componentQueryBuilder.unique();
		}
		catch (DaoException daoex) {
			// Reached only on duplicate API ids: the first match is deleted and the second is
			// returned. With two rows for API id 7, one remains afterwards; with three, two
			// remain, and the next lookup repeats this step. A list of zero or one rows falls
			// through to null.
			List<Component> components = componentQueryBuilder.list();
			if (components != null && components.size()>1) {
				mComponentDao.delete(components.get(0));
				return components.get(1);
			}
		}
		return null;
	}

	@Override
	public List<Component> findAllNeedingUpload() {
		QueryBuilder<Component> componentQueryBuilder = mComponentDao.queryBuilder();
		// Rows still waiting to be added or deleted are left out, so the result holds only edits
		// to records that already exist on the server.
		componentQueryBuilder.where(ComponentDao.Properties.NeedsUpload.eq(true))
		.where(ComponentDao.Properties.NeedsAddition.eq(false))
		.where(ComponentDao.Properties.NeedsDelete.eq(false));
		return componentQueryBuilder.list();
	}

	@Override
	public void deleteEntityWithId(long id) {
		final Component component = findEntityWithId(id);
		if (component == null)
			return;
		// The flag is saved before the network call, so the component drops out of
		// componentsForActiveBike and findAllNeedingUpload even while the request is pending; on
		// failure the flag stays set and the row is kept.
		component.setNeedsDelete(true);
		component.update();
		
		ComponentClient.getInstance().deleteComponent(component.getBike(), component.getApiId(), new Callback<Boolean>() {

			@Override
			public void success(Boolean arg0, Response arg1) {
				// The captured entity is removed locally only after the server reports success.
				mComponentDao.delete(component);
			}

			@Override
			public void failure(RetrofitError error) {
				FeedbackApplication.LogRetrofitError(error);	
			}
		});
	}

	public void deleteAllForBike(long bikeId) {
		QueryBuilder<Component> componentQueryBuilder = mComponentDao.queryBuilder();
		componentQueryBuilder.where(ComponentDao.Properties.BikeId.eq(bikeId));
		// Bulk delete run as one query; entities already loaded into the session stay in memory.
		componentQueryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
	}
	
	public List<Component> componentsForActiveBike() {
		Bike activeBike = FeedbackApplication.getCurrentBike();
		if (activeBike != null) {
			long activeBikeID = activeBike.getId();
			QueryBuilder<Component> qb = mComponentDao.queryBuilder();
			qb.where(ComponentDao.Properties.BikeId.eq(activeBikeID))
			.where(ComponentDao.Properties.NeedsDelete.eq(false));
			return qb.list();
		} else {
			// Returns null rather than an empty list when no bike is active, so callers must check
			// for it.
			return null;
		}
	}
	
	/**
	 * Returns the keys of the componenttypes plist's root dictionary in the order the dictionary
	 * gives them. Any failure while opening or parsing the resource leaves the empty list.
	 */
	public ArrayList<String> getAllComponents() {
		ArrayList<String> result = new ArrayList<String>();
		try (InputStream stream = FeedbackApplication.getAppContext().getResources().openRawResource(R.raw.componenttypes)) {
			NSDictionary root = (NSDictionary) PropertyListParser.parse(stream);
			result = new ArrayList<String>(Arrays.asList(root.allKeys()));
		} catch (Exception e){}
		return result;
	}

	public ArrayList<String> getAllComponentsSubTypes(String name) {
		ArrayList<String> result = new ArrayList<String>();
		try (InputStream stream = FeedbackApplication.getAppContext().getResources().openRawResource(R.raw.componenttypes)) {
        	NSDictionary root = (NSDictionary) PropertyListParser.parse(stream);
        	// A missing key or a value that is not an array throws here; the catch swallows it and
        	// the empty list is returned.
        	Object[] objects = (Object[]) root.objectForKey(name).toJavaObject();
        	// Copies into a String array; a non-string element throws ArrayStoreException, with
        	// the same empty result.
        	String[] strings = Arrays.copyOf(objects, objects.length, String[].class);
        	result = new ArrayList<String>(Arrays.asList(strings));
        
        } catch (Exception e) {}
		return result;
	}
	
	public String getComponentSubType(Component comp) {
		// Rewrites the subtype on the passed entity itself but does not save it.
		getInstance().patchSuspension(comp);
		return comp.getSubType();
	}

	/**
	 * Compares against localized string resources, so the name must be in the current locale's
	 * text. Any other name throws IllegalArgumentException, and a null name throws
	 * NullPointerException.
	 */
	public int imageForComponent(Context context, String componentName) {
		if (componentName.equals(context.getString(R.string.frame_fork_headset))) {
			return R.drawable.icn_frame;
		} else if (componentName.equals(context.getString(R.string.drivetrain))) {
			return R.drawable.icn_drivetrain;
		} else if (componentName.equals(context.getString(R.string.handlebar_saddle_seatpost))) {
			return R.drawable.icn_seat;
		} else if (componentName.equals(context.getString(R.string.wheels_tires))) {
			return R.drawable.icn_wheel;
		} else if (componentName.equals(context.getString(R.string.brakes))) {
			return R.drawable.icn_brakes;
		} else if (componentName.equals(context.getString(R.string.accessories))) {
			return R.drawable.icn_accessories;
		}
		
		throw new IllegalArgumentException(context.getString(R.string.invalid_component_name));	
	}

	public static Component mapDto(ComponentDto cdto) {
		Component component = getInstance().findOrCreateWithApiId(cdto.id);

		// A null name becomes an empty string, which also changes the DTO passed in.
		if (cdto.name == null)
			cdto.name = "";

		component.setDateAdded(cdto.dateAdded);
		component.setUsageStartDate(cdto.startUsageDate);
		component.setUsageEndDate(cdto.endUsageDate);
		component.setFullDescription(cdto.fullDescription);
		component.setName(cdto.name);
		component.setPurchasePrice(cdto.purchasePrice);
		component.setSubType(cdto.subtype);
		component.setType(cdto.mainType);		
		component.setWeight(cdto.weight);
		component.setWeightUnit(cdto.weightUnit);
		// No update() follows the setters, so saving the mapped fields is left to the caller; the
		// row itself already exists from findOrCreateWithApiId.
		getInstance().patchSuspension(component);
		return component;
	}
	
	/**
	 * Each check runs on the current subtype: "Shock - Rear" becomes "Suspension - Rear", while
	 * any other subtype or null is left as it is.
	 */
	private void patchSuspension(Component comp){
		if (comp != null && comp.getSubType() != null){
			if (comp.getSubType().equals(SHOCK_FRONT)) {
				comp.setSubType(SUSPENSION_FRONT);
			}
			if (comp.getSubType().equals(SHOCK_REAR)) {
				comp.setSubType(SUSPENSION_REAR);
			}
		}
	}

}
