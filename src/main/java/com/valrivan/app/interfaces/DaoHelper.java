/*
 * Declares a lookup contract for one entity type T: find by local id, by API id or by a greenDAO
 * Property value, list matches, and delete by id.
 */
package com.valrivan.app.interfaces;

import de.greenrobot.dao.Property;

import java.util.List;

public interface DaoHelper<T> {

	T findEntityWithId(final long id);

	T findEntityWithApiId(final long id);

	T findEntityWithProperty(final Property property, final Object propertyValue);

	T findOrCreateWithApiId(final long id);

	List<T> findAllWithProperty(final Property property, final Object propertyValue);

	List<T> findAllNeedingUpload();

	void deleteEntityWithId(final long id);
}
