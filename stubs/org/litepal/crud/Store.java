// Stand-in for the storage side of LitePal's org.litepal.crud (LitePal ORM, not served by any registry
// here). One real SQLite database; each entity class has its own table named after the class, with
// an auto "id" column and one column per simple field (String, numbers, boolean, Date). A List<X>
// field, X an entity, keeps the owner's id in X's table under "<owner>_id", as LitePal does.
// Conditions and their arguments always go to SQLite as bound parameters.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePalApplication;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Store {

	static final String DB_NAME = "litepal.db";
	private static final Pattern FOREIGN_KEY = Pattern.compile("\\b([A-Za-z_][A-Za-z0-9_]*_id)\\b");

	private static SQLiteDatabase sDb;
	private static Context sDbContext;
	/** table -> its columns, lower case; cleared when the database is reopened */
	private static final Map<String, Set<String>> sColumns = new HashMap<>();
	private static final Map<Class<?>, List<Field>> sFields = new HashMap<>();

	private Store() {
	}

	static synchronized SQLiteDatabase db() {
		Context context = LitePalApplication.getContext();
		if (context == null) {
			throw new IllegalStateException("LitePalApplication.initialize(Context) has not been called");
		}
		if (sDb == null || sDbContext != context || !sDb.isOpen()) {
			if (sDb != null && sDb.isOpen()) {
				sDb.close();
			}
			sDb = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
			sDbContext = context;
			sColumns.clear();
		}
		return sDb;
	}

	// ---------------------------------------------------------------- mapping

	private static String q(String name) {
		return "\"" + name + "\"";
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class) return "TEXT";
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class
				|| t == short.class || t == Short.class || t == byte.class || t == Byte.class
				|| t == boolean.class || t == Boolean.class || t == Date.class) return "INTEGER";
		if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
		return null; // lists and other objects are not stored
	}

	private static boolean isId(Field f) {
		return f.getName().equalsIgnoreCase("id");
	}

	/** The stored fields of an entity class: its own and its superclasses' up to DataSupport. */
	static synchronized List<Field> fields(Class<?> type) {
		List<Field> list = sFields.get(type);
		if (list != null) return list;
		list = new ArrayList<>();
		Set<String> seen = new HashSet<>();
		for (Class<?> k = type; k != null && k != DataSupport.class && k != Object.class; k = k.getSuperclass()) {
			for (Field f : k.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || sqlType(f.getType()) == null) continue;
				Class<?> t = f.getType();
				// the id column is the row key; a field named id is mapped to it only when it is a whole number
				if (isId(f) && t != int.class && t != long.class && t != Integer.class && t != Long.class) continue;
				if (!seen.add(f.getName().toLowerCase(Locale.ROOT))) continue;
				f.setAccessible(true);
				list.add(f);
			}
		}
		sFields.put(type, list);
		return list;
	}

	/** Entity classes held in List fields of the given class (one-to-many). */
	private static List<Field> childLists(Class<?> type) {
		List<Field> list = new ArrayList<>();
		for (Class<?> k = type; k != null && k != DataSupport.class && k != Object.class; k = k.getSuperclass()) {
			for (Field f : k.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || !Collection.class.isAssignableFrom(f.getType())) continue;
				Type g = f.getGenericType();
				if (g instanceof ParameterizedType) {
					Type[] a = ((ParameterizedType) g).getActualTypeArguments();
					if (a.length == 1 && a[0] instanceof Class && DataSupport.class.isAssignableFrom((Class<?>) a[0])) {
						f.setAccessible(true);
						list.add(f);
					}
				}
			}
		}
		return list;
	}

	private static Class<?> element(Field listField) {
		return (Class<?>) ((ParameterizedType) listField.getGenericType()).getActualTypeArguments()[0];
	}

	private static String foreignKey(Class<?> owner) {
		return owner.getSimpleName().toLowerCase(Locale.ROOT) + "_id";
	}

	/** Creates the class's table or adds the columns it lacks; returns the table name. */
	static synchronized String table(Class<?> type) {
		SQLiteDatabase db = db();
		String name = type.getSimpleName();
		if (sColumns.containsKey(name)) return name;
		db.execSQL("CREATE TABLE IF NOT EXISTS " + q(name) + " (id INTEGER PRIMARY KEY AUTOINCREMENT)");
		Set<String> cols = new HashSet<>();
		Cursor c = db.rawQuery("PRAGMA table_info(" + q(name) + ")", null);
		try {
			int i = c.getColumnIndexOrThrow("name");
			while (c.moveToNext()) cols.add(c.getString(i).toLowerCase(Locale.ROOT));
		} finally {
			c.close();
		}
		sColumns.put(name, cols);
		for (Field f : fields(type)) addColumn(name, f.getName(), sqlType(f.getType()));
		for (Field f : childLists(type)) addColumn(table(element(f)), foreignKey(type), "INTEGER");
		return name;
	}

	private static void addColumn(String table, String column, String sqlType) {
		if (sColumns.get(table).add(column.toLowerCase(Locale.ROOT))) {
			db().execSQL("ALTER TABLE " + q(table) + " ADD COLUMN " + q(column) + " " + sqlType);
		}
	}

	/** A condition may name an association column ("plan_id = ?") before any owner was saved. */
	private static void foreignKeysOf(String table, String where) {
		if (where == null) return;
		Matcher m = FOREIGN_KEY.matcher(where);
		while (m.find()) addColumn(table, m.group(1), "INTEGER");
	}

	// ---------------------------------------------------------------- values

	private static boolean isDefault(Object v) {
		if (v instanceof Boolean) return !((Boolean) v);
		if (v instanceof Character) return (Character) v == 0;
		return v instanceof Number && ((Number) v).doubleValue() == 0;
	}

	/** Field values as columns; with skipDefaults, nulls and primitive defaults are left out (LitePal's update). */
	private static ContentValues values(Object obj, boolean skipDefaults) throws IllegalAccessException {
		ContentValues cv = new ContentValues();
		for (Field f : fields(obj.getClass())) {
			if (isId(f)) continue;
			Object v = f.get(obj);
			String col = f.getName();
			if (v == null) {
				if (!skipDefaults) cv.putNull(col);
			} else if (skipDefaults && f.getType().isPrimitive() && isDefault(v)) {
				// not changed from its default
			} else if (v instanceof String) {
				cv.put(col, (String) v);
			} else if (v instanceof Boolean) {
				cv.put(col, (Boolean) v ? 1 : 0);
			} else if (v instanceof Float || v instanceof Double) {
				cv.put(col, ((Number) v).doubleValue());
			} else if (v instanceof Date) {
				cv.put(col, ((Date) v).getTime());
			} else {
				cv.put(col, ((Number) v).longValue());
			}
		}
		return cv;
	}

	private static Object read(Class<?> t, Cursor c, int i) {
		if (t == String.class) return c.getString(i);
		if (t == int.class || t == Integer.class) return c.getInt(i);
		if (t == long.class || t == Long.class) return c.getLong(i);
		if (t == short.class || t == Short.class) return c.getShort(i);
		if (t == byte.class || t == Byte.class) return (byte) c.getInt(i);
		if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
		if (t == float.class || t == Float.class) return c.getFloat(i);
		if (t == double.class || t == Double.class) return c.getDouble(i);
		if (t == Date.class) return new Date(c.getLong(i));
		return null;
	}

	private static void setId(DataSupport obj, long id) throws IllegalAccessException {
		obj.baseObjId = id;
		for (Field f : fields(obj.getClass())) {
			if (isId(f)) {
				Class<?> t = f.getType();
				f.set(obj, t == int.class || t == Integer.class ? (Object) (int) id : (Object) id);
			}
		}
	}

	/** An entity without a no-argument constructor is built with the shortest one and default arguments. */
	@SuppressWarnings("unchecked")
	private static <T> T newInstance(Class<T> type) throws ReflectiveOperationException {
		Constructor<?> best = null;
		for (Constructor<?> k : type.getDeclaredConstructors()) {
			if (best == null || k.getParameterTypes().length < best.getParameterTypes().length) best = k;
		}
		if (best == null) throw new InstantiationException(type.getName());
		Class<?>[] p = best.getParameterTypes();
		Object[] args = new Object[p.length];
		for (int i = 0; i < p.length; i++) {
			args[i] = p[i].isPrimitive() ? Array.get(Array.newInstance(p[i], 1), 0) : null;
		}
		best.setAccessible(true);
		return (T) best.newInstance(args);
	}

	// ---------------------------------------------------------------- operations

	/** Inserts a new row, or rewrites the whole row of an object that is already saved. */
	static synchronized boolean save(DataSupport obj) throws Exception {
		String t = table(obj.getClass());
		SQLiteDatabase db = db();
		ContentValues cv = values(obj, false);
		if (obj.isSaved()) {
			db.update(q(t), cv, "id = ?", new String[]{String.valueOf(obj.baseObjId)});
		} else {
			long id = db.insertOrThrow(q(t), "id", cv);
			if (id < 0) return false;
			setId(obj, id);
		}
		// saved children listed in the object's List fields get this row as their owner
		for (Field f : childLists(obj.getClass())) {
			Collection<?> children = (Collection<?>) f.get(obj);
			if (children == null) continue;
			String ct = table(element(f));
			for (Object child : children) {
				if (child instanceof DataSupport && ((DataSupport) child).isSaved()) {
					ContentValues fk = new ContentValues();
					fk.put(foreignKey(obj.getClass()), obj.baseObjId);
					db.update(q(ct), fk, "id = ?", new String[]{String.valueOf(((DataSupport) child).baseObjId)});
				}
			}
		}
		return true;
	}

	static synchronized void saveAll(Collection<? extends DataSupport> list) {
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			for (DataSupport obj : list) {
				if (obj != null) obj.save();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Writes the fields that differ from their defaults into the row with the given id. */
	static synchronized int update(DataSupport obj, long id) throws IllegalAccessException {
		String t = table(obj.getClass());
		ContentValues cv = values(obj, true);
		if (cv.size() == 0) return 0;
		return db().update(q(t), cv, "id = ?", new String[]{String.valueOf(id)});
	}

	static synchronized int updateAll(Class<?> type, ContentValues values, String[] conditions) {
		String t = table(type);
		String where = where(conditions);
		foreignKeysOf(t, where);
		return db().update(q(t), values, where, args(conditions));
	}

	/** Deletes matching rows and the rows of owned entities that point at them. */
	static synchronized int delete(Class<?> type, String where, String[] args) {
		String t = table(type);
		foreignKeysOf(t, where);
		SQLiteDatabase db = db();
		int n = 0;
		db.beginTransaction();
		try {
			for (Field f : childLists(type)) {
				String ct = table(element(f));
				n += db.delete(q(ct), q(foreignKey(type)) + " IN (SELECT id FROM " + q(t)
						+ (where != null ? " WHERE (" + where + ")" : "") + ")", args);
			}
			n += db.delete(q(t), where, args);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return n;
	}

	static <T> List<T> find(Class<T> type, String[] conditions, String order, String limit) {
		Cursor c = query(type, "*", conditions, order, limit);
		try {
			List<T> list = new ArrayList<>();
			Map<String, Field> byColumn = new HashMap<>();
			for (Field f : fields(type)) byColumn.put(f.getName().toLowerCase(Locale.ROOT), f);
			while (c.moveToNext()) {
				T obj = newInstance(type);
				for (int i = 0; i < c.getColumnCount(); i++) {
					String col = c.getColumnName(i).toLowerCase(Locale.ROOT);
					if (col.equals("id")) ((DataSupport) obj).baseObjId = c.getLong(i);
					Field f = byColumn.get(col);
					if (f != null && !c.isNull(i)) f.set(obj, read(f.getType(), c, i));
				}
				list.add(obj);
			}
			return list;
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("cannot read " + type.getName(), e);
		} finally {
			c.close();
		}
	}

	static int count(Class<?> type, String[] conditions) {
		Cursor c = query(type, "COUNT(*)", conditions, null, null);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	private static synchronized Cursor query(Class<?> type, String what, String[] conditions, String order, String limit) {
		String t = table(type);
		String where = where(conditions);
		foreignKeysOf(t, where);
		final String[] args = args(conditions);
		String sql = "SELECT " + what + " FROM " + q(t) + (where != null ? " WHERE " + where : "")
				+ (order != null ? " ORDER BY " + order : "") + (limit != null ? " LIMIT " + limit : "");
		// Arguments are bound here, so that a null argument is bound as NULL instead of failing.
		return db().rawQueryWithFactory((db, driver, editTable, query) -> {
			if (args != null) {
				for (int i = 0; i < args.length; i++) {
					if (args[i] == null) query.bindNull(i + 1);
					else query.bindString(i + 1, args[i]);
				}
			}
			return new SQLiteCursor(driver, editTable, query);
		}, sql, null, null);
	}

	static String where(String[] conditions) {
		return conditions == null || conditions.length == 0 || conditions[0] == null || conditions[0].trim().isEmpty()
				? null : conditions[0];
	}

	static String[] args(String[] conditions) {
		if (where(conditions) == null || conditions.length < 2) return null;
		String[] a = new String[conditions.length - 1];
		System.arraycopy(conditions, 1, a, 0, a.length);
		return a;
	}
}
