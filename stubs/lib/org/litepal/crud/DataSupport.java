/*
 * Small stand-in replacement for the LitePal library's DataSupport (not the library itself),
 * written for this project. Each bean class gets a SQLite table named after its simple name in
 * lower case: an "id" INTEGER PRIMARY KEY AUTOINCREMENT column plus one column per non-static
 * field (String, int, long, double, float, boolean and their boxed forms), created on first use.
 * The database lives in the current Application and is reopened when that instance changes.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataSupport {

	private static SQLiteDatabase db;
	private static Context dbOwner;
	private static final Set<String> created = new HashSet<String>();

	/** Saves this bean: inserts it (and sets its id) or, once it has an id, updates its row. */
	public boolean save() {
		synchronized (DataSupport.class) {
			return insertOrUpdate();
		}
	}

	private boolean insertOrUpdate() {
		try {
			Field idField = idField(getClass());
			long id = idField == null ? 0 : ((Number) idField.get(this)).longValue();
			ContentValues values = new ContentValues();
			for (Field f : columns(getClass())) {
				Object v = f.get(this);
				if (v == null) values.putNull(f.getName());
				else if (v instanceof Boolean) values.put(f.getName(), (Boolean) v ? 1 : 0);
				else values.put(f.getName(), v.toString());
			}
			SQLiteDatabase d = db(getClass());
			if (id > 0) {
				return d.update(table(getClass()), values, "id = ?", new String[] { String.valueOf(id) }) > 0;
			}
			id = d.insert(table(getClass()), null, values);
			if (id == -1) return false;
			if (idField != null) {
				if (idField.getType() == int.class || idField.getType() == Integer.class) idField.set(this, (int) id);
				else idField.set(this, id);
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** All rows of this bean's table, in id order. */
	@SuppressWarnings("unchecked")
	public <T extends DataSupport> List<T> findAll() {
		return (List<T>) findAll(getClass());
	}

	/** Deletes every row of this bean's table; returns the number deleted. */
	public int deleteAll() {
		return deleteAll(getClass());
	}

	public static ClusterQuery where(String... conditions) {
		return new ClusterQuery(null, conditions);
	}

	/**
	 * The ClusterQuery made here has no where method, so columns and conditions cannot be combined
	 * as LitePal's select(...).where(...) allows.
	 */
	public static ClusterQuery select(String... columns) {
		return new ClusterQuery(columns, null);
	}

	/** All rows (or those with the given ids), in id order. */
	public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
		if (ids == null || ids.length == 0) return query(modelClass, null, null, "id", null);
		List<T> result = new ArrayList<T>();
		for (long id : ids) result.addAll(query(modelClass, null, new String[] { "id = ?", String.valueOf(id) }, null, null));
		return result;
	}

	/** The row with the largest id, or null when the table is empty. */
	public static <T> T findLast(Class<T> modelClass) {
		List<T> list = query(modelClass, null, null, "id DESC", "1");
		return list.isEmpty() ? null : list.get(0);
	}

	public static synchronized int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
		return db(modelClass).update(table(modelClass), values, clause(conditions), args(conditions));
	}

	public static synchronized int deleteAll(Class<?> modelClass, String... conditions) {
		return db(modelClass).delete(table(modelClass), clause(conditions), args(conditions));
	}

	static synchronized <T> List<T> query(Class<T> modelClass, String[] cols, String[] conditions, String order,
			String limit) {
		if (cols != null) {
			cols = Arrays.copyOf(cols, cols.length + 1);
			cols[cols.length - 1] = "id";
		}
		List<T> result = new ArrayList<T>();
		Cursor c = db(modelClass).query(table(modelClass), cols, clause(conditions), args(conditions), null, null,
				order, limit);
		try {
			List<Field> fields = columns(modelClass);
			Field idField = idField(modelClass);
			if (idField != null) fields.add(idField);
			Constructor<T> ctor = modelClass.getDeclaredConstructor();
			ctor.setAccessible(true);
			while (c.moveToNext()) {
				T bean = ctor.newInstance();
				for (Field f : fields) {
					int i = c.getColumnIndex(f.getName());
					if (i < 0 || c.isNull(i)) continue;
					Class<?> t = f.getType();
					if (t == String.class) f.set(bean, c.getString(i));
					else if (t == int.class || t == Integer.class) f.set(bean, c.getInt(i));
					else if (t == long.class || t == Long.class) f.set(bean, c.getLong(i));
					else if (t == double.class || t == Double.class) f.set(bean, c.getDouble(i));
					else if (t == float.class || t == Float.class) f.set(bean, c.getFloat(i));
					else f.set(bean, c.getInt(i) != 0);
				}
				result.add(bean);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			c.close();
		}
		return result;
	}

	private static String clause(String[] conditions) {
		return conditions == null || conditions.length == 0 ? null : conditions[0];
	}

	private static String[] args(String[] conditions) {
		return conditions == null || conditions.length < 2 ? null
				: Arrays.copyOfRange(conditions, 1, conditions.length);
	}

	private static String table(Class<?> c) {
		return c.getSimpleName().toLowerCase();
	}

	private static Field idField(Class<?> c) {
		for (; c != null && c != DataSupport.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getName().equalsIgnoreCase("id") && !Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					return f;
				}
			}
		}
		return null;
	}

	private static List<Field> columns(Class<?> c) {
		List<Field> list = new ArrayList<Field>();
		for (; c != null && c != DataSupport.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.getName().equalsIgnoreCase("id")
						|| sqlType(f.getType()) == null) continue;
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class) return "TEXT";
		if (t == double.class || t == Double.class || t == float.class || t == Float.class) return "REAL";
		if (t.isPrimitive() || t == Integer.class || t == Long.class || t == Boolean.class) return "INTEGER";
		return null;
	}

	/** The app's database, opened in the current Application, with the table for c in place. */
	private static synchronized SQLiteDatabase db(Class<?> c) {
		Context app;
		try {
			app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			throw new IllegalStateException("no application", e);
		}
		if (db == null || app != dbOwner || !db.isOpen()) {
			// litepal.db is a fixed name here; LitePal opens the database named in litepal.xml.
			db = app.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
			dbOwner = app;
			created.clear();
		}
		String table = table(c);
		// A table is made from the class on first use and never altered afterwards, so a field
		// added to a class whose table already exists gets no column; LitePal builds and upgrades
		// tables from the classes and version listed in litepal.xml.
		if (created.add(table)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table
					+ " (id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field f : columns(c)) sql.append(", ").append(f.getName()).append(' ').append(sqlType(f.getType()));
			db.execSQL(sql.append(')').toString());
		}
		return db;
	}
}
