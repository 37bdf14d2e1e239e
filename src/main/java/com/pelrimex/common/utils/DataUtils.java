/*
 * Gives static access to a private SharedPreferences file, to Serializable objects stored in it as
 * Base64 text, to application meta-data and to a private SQLite database. Preferences and the
 * database go through AppContext.activeContext, so it must be set before use. The database is a
 * single static connection that getDatabase() opens lazily and reopens once it is closed. Every
 * helper, the transaction ones included, works on that one connection. A transaction therefore
 * needs beginTransaction, setTransactionSuccessful and endTransaction in that order around its
 * work, as with SQLiteDatabase.
 */
package com.pelrimex.common.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.Log;

import com.pelrimex.common.context.AppContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 偏好设置、Manifest的meta-data与应用的SQLite数据库（一个共享连接，按需打开）。
 */
public class DataUtils {

	private static final String PREFERENCE_FILE = "PelrimexCommonPreferences";
	private static final String DATABASE_FILE = "PelrimexCommonDatabase.db";

	/**
	 * Replaced only under the class lock, in getDatabase() and closeDb().
	 */
	private static SQLiteDatabase database = null;

	//region 偏好设置
	private static SharedPreferences getPreferences() {
		return AppContext.activeContext.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
	}

	public static String getPreference(String preferenceName, String defaultValue) {
		return getPreferences().getString(preferenceName, defaultValue);
	}

	public static int getPreference(String preferenceName, int defaultValue) {
		return getPreferences().getInt(preferenceName, defaultValue);
	}

	public static boolean getPreference(String preferenceName, boolean defaultValue) {
		return getPreferences().getBoolean(preferenceName, defaultValue);
	}

	public static void savePreference(String preferenceName, String preferenceValue) {
		// commit() writes to disk before returning; its result is not checked.
		getPreferences().edit().putString(preferenceName, preferenceValue).commit();
	}

	public static void savePreference(String preferenceName, int preferenceValue) {
		getPreferences().edit().putInt(preferenceName, preferenceValue).commit();
	}

	public static void savePreference(String preferenceName, boolean preferenceValue) {
		getPreferences().edit().putBoolean(preferenceName, preferenceValue).commit();
	}

	/**
	 * 保存可序列化对象（Base64），null表示清除
	 */
	public static void saveSerializable(String preferenceName, Serializable obj) {
		if (obj == null) {
			// Removing the key makes getSerializable() return null afterwards.
			getPreferences().edit().remove(preferenceName).commit();
			return;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(obj);
			// Closing flushes the object stream, so bytes holds the whole object before it is
			// encoded.
			out.close();
			// NO_WRAP keeps the text on one line; getSerializable() decodes with the same flag.
			savePreference(preferenceName, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
		} catch (Exception e) {
			// Serialization errors, such as a field that is not serializable, are logged and
			// nothing is saved.
			Log.e("PelrimexAndroidCommon", "保存偏好设置时出错！", e);
		}
	}

	public static Object getSerializable(String preferenceName) {
		// The cast picks the String overload, so a missing key gives null.
		String value = getPreference(preferenceName, (String) null);
		if (value == null) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.NO_WRAP)));
			try {
				// finally closes the stream even when readObject throws; that exception then
				// reaches the outer catch and the result is null.
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e("PelrimexAndroidCommon", "获取偏好设置时出错！", e);
			return null;
		}
	}
	//endregion

	/**
	 * Manifest中application的meta-data，不存在时返回null
	 */
	public static String getApplicationMeta(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the application has no meta-data; String.valueOf turns a
			// number or boolean into text, e.g. 5 becomes "5".
			Object value = info.metaData == null ? null : info.metaData.get(key);
			return value == null ? null : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("PelrimexAndroidCommon", "获取meta-data时出错！", e);
			return null;
		}
	}

	//region 数据库
	private static synchronized SQLiteDatabase getDatabase() {
		// Opens again after closeDb() cleared the field or after the connection was closed
		// elsewhere.
		if (database == null || !database.isOpen()) {
			database = AppContext.activeContext.openOrCreateDatabase(DATABASE_FILE, Context.MODE_PRIVATE, null);
		}
		return database;
	}

	/**
	 * 查询结果：每行一个“列名→值”的映射
	 */
	public static ArrayList<HashMap<String, String>> getSqlResult(String sql, String... args) {
		ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		// args bind to the ? placeholders in order.
		Cursor cursor = getDatabase().rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				HashMap<String, String> row = new HashMap<String, String>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					// SQL NULL becomes a null value; columns with the same name, as from a join,
					// keep only the last one.
					row.put(cursor.getColumnName(i), cursor.getString(i));
				}
				result.add(row);
			}
		} finally {
			cursor.close();
		}
		// No rows give an empty list, never null.
		return result;
	}

	/**
	 * 调用者负责关闭Cursor
	 */
	public static Cursor rawQuery(String sql) {
		return getDatabase().rawQuery(sql, null);
	}

	public static long insert(String table, String nullColumnHack, ContentValues values) {
		// Returns the new row id, or -1 when the insert fails.
		return getDatabase().insert(table, nullColumnHack, values);
	}

	public static void insertBatch(String table, String nullColumnHack, List<ContentValues> lstValues) {
		SQLiteDatabase db = getDatabase();
		// db.insert reports a failed row as -1 instead of throwing, so that row is skipped while
		// the others still commit. Only an exception escaping the loop skips
		// setTransactionSuccessful and rolls everything back.
		db.beginTransaction();
		try {
			for (ContentValues values : lstValues) {
				db.insert(table, nullColumnHack, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public static int update(String table, ContentValues values, String whereClause, String... whereArgs) {
		return getDatabase().update(table, values, whereClause, whereArgs);
	}

	public static int delete(String table, String whereClause, String... whereArgs) {
		return getDatabase().delete(table, whereClause, whereArgs);
	}

	public static void execSQL(String sql) {
		getDatabase().execSQL(sql);
	}

	public static String getLastInsertId() {
		// last_insert_rowid() is per connection, so it reflects inserts made through this shared
		// connection; it is "0" if there were none.
		Cursor cursor = getDatabase().rawQuery("select last_insert_rowid()", null);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	public static boolean checkTableExists(String tableName) {
		// The table name is bound as an argument, so it needs no quoting.
		Cursor cursor = getDatabase().rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] { tableName });
		try {
			// True when at least one matching table row exists.
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	public static void beginTransaction() {
		getDatabase().beginTransaction();
	}

	public static void setTransactionSuccessful() {
		getDatabase().setTransactionSuccessful();
	}

	public static void endTransaction() {
		getDatabase().endTransaction();
	}

	public static synchronized void closeDb() {
		if (database != null) {
			// The next helper call reopens the database through getDatabase().
			database.close();
			database = null;
		}
	}
	//endregion
}
