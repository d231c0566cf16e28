// Stand-in for LitePal's org.litepal.crud.DataSupport (LitePal ORM, not served by any registry here).
// Entities extend it; their simple fields are stored in a real SQLite table of their own (see Store).
package org.litepal.crud;

import android.content.ContentValues;
import android.util.Log;

import java.util.Collection;
import java.util.List;

public class DataSupport {

	/** The row id; 0 until saved or read back. Transient, so that Gson leaves it out of the JSON. */
	transient long baseObjId;

	public long getBaseObjId() {
		return baseObjId;
	}

	public boolean isSaved() {
		return baseObjId > 0;
	}

	/** Forgets the row id, so that the next save inserts a new row. */
	public void clearSavedState() {
		baseObjId = 0;
	}

	/** Inserts the object, or rewrites its row when it is already saved. False when storing fails. */
	public boolean save() {
		try {
			return Store.save(this);
		} catch (Exception e) {
			Log.e("DataSupport", "save failed", e);
			return false;
		}
	}

	/** Updates row id with the fields that are not null and not at their default value. */
	public int update(long id) {
		try {
			return Store.update(this, id);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** where("name = ? and age > ?", "Tom", "18"): the first string is the condition, the rest its arguments. */
	public static ClusterQuery where(String... conditions) {
		return new ClusterQuery(conditions);
	}

	/** All rows, or the rows with the given ids, in id order. */
	public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
		if (ids == null || ids.length == 0) {
			return Store.find(modelClass, null, "id", null);
		}
		StringBuilder in = new StringBuilder("id IN (");
		String[] conditions = new String[ids.length + 1];
		for (int i = 0; i < ids.length; i++) {
			in.append(i == 0 ? "?" : ",?");
			conditions[i + 1] = String.valueOf(ids[i]);
		}
		conditions[0] = in.append(')').toString();
		return Store.find(modelClass, conditions, "id", null);
	}

	public static <T> T findFirst(Class<T> modelClass) {
		return where().findFirst(modelClass);
	}

	public static <T> T findLast(Class<T> modelClass) {
		return where().findLast(modelClass);
	}

	public static int count(Class<?> modelClass) {
		return where().count(modelClass);
	}

	/** Saves each object of the collection in one transaction. */
	public static void saveAll(Collection<? extends DataSupport> collection) {
		if (collection != null && !collection.isEmpty()) {
			Store.saveAll(collection);
		}
	}

	/** Deletes row id and the rows of entities it owns; returns the number of rows deleted. */
	public static int delete(Class<?> modelClass, long id) {
		return Store.delete(modelClass, "id = ?", new String[]{String.valueOf(id)});
	}

	/** deleteAll(Class) empties the table; deleteAll(Class, "a = ?", "1") deletes the matching rows. */
	public static int deleteAll(Class<?> modelClass, String... conditions) {
		return Store.delete(modelClass, Store.where(conditions), Store.args(conditions));
	}

	/** Sets the given column values in the rows that match the conditions (all rows without any). */
	public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
		return Store.updateAll(modelClass, values, conditions);
	}
}
