/*
 * Stores driver location samples in one SQLite table, driverlocation, inside zenvedex.db, and
 * reads them back as DriverLocation objects. The constructor builds the helper and opens a
 * writable connection at once, which creates the table the first time the file is made; an upgrade
 * only logs, so a version bump leaves the schema as it is. Methods fetch the connection through
 * getSqliteDB, which reopens it if an earlier call closed it, and Insert, Update, Delete and the
 * queries close it again when done. Errors in hasTable, queryAll and queryByorderidlimit are
 * caught and come back as false, a partial list or null.
 */
package com.zenvedex.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zenvedex.bean.DriverLocation;

import java.util.ArrayList;
import java.util.List;

public class SqliteUtil {
	public final static String DBName = "zenvedex.db";
	private final static String TAG = "SqliteUtil";
	private SQLiteOpenHelper helper = null;
	private SQLiteDatabase db = null;
	private String tableName = "driverlocation";

	public SqliteUtil(Context context, int version) {
		helper = new SQLiteOpenHelper(context, DBName, null, version) {

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				Log.i(TAG, "onUpgrade");
			}

			@Override
			public void onCreate(SQLiteDatabase db) {
				// id is an INTEGER PRIMARY KEY, so SQLite assigns it when Insert leaves it out,
				// giving each new row a higher id.
				String sql = "CREATE TABLE " + tableName
						+ "(id INTEGER PRIMARY KEY,driver_id INTEGER,loc_x decimal(12,6) ,"
						+ "loc_y decimal(12,6) ," + "time_point INTEGER,order_id INTEGER," + "dis decimal(10,2),"
						+ "phone_time INTEGER," + "pay_fee decimal(12,6) ," + "driver_time INTEGER);";
				Log.i(TAG, "onCreate");
				db.execSQL(sql);
			}

			@Override
			public void onOpen(SQLiteDatabase db) {
				super.onOpen(db);
				Log.i(TAG, "onOpen");
			}
		};
		// Opening here runs onCreate on first use, so the table exists before any other method
		// runs.
		db = helper.getWritableDatabase();
	}

	// 关闭Sqlite
	public void close() {
		db.close();
		helper.close();
	}

	// 获取SqliteDB
	public SQLiteDatabase getSqliteDB() {
		// Most methods close db after use, so this reopens it through the helper before handing it
		// out.
		if (!db.isOpen()) {
			db = helper.getWritableDatabase();
		}
		return db;
	}

	public boolean hasTable(String table_name) {

		boolean result = false;

		try {
			// The name is trimmed and bound as a parameter; a count above zero in sqlite_master
			// means the table exists.
			String s = "select count(*) as c from Sqlite_master    where type='table' and name =?";
			db = getSqliteDB();
			Cursor cur = db.rawQuery(s, new String[] { table_name.trim() });
			if (cur.moveToNext()) {
				int count = cur.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
			cur.close();
		} catch (Exception e) {

		}

		// Any exception while querying leaves result false.
		return result;
	}

	public void delTable(String tablename) {
		if (hasTable(tablename)) {
			// The connection is closed right after the drop; the next call reopens it through
			// getSqliteDB.
			db.execSQL("DROP TABLE " + tablename);
			db.close();
		}
	}

	public boolean Insert(DriverLocation dl) {
		boolean canInsert = false;
		db = getSqliteDB();

		// Values are quoted as text, and SQLite's column affinity turns numeric-looking text back
		// into numbers, so '12.5' is stored as 12.5.
		String sql = "insert into " + tableName
				+ "(driver_id,loc_x,loc_y,time_point,order_id,dis,phone_time,pay_fee,driver_time) "
				+ " values ('" + dl.getDriver_id() + "', '" + dl.getLoc_x() + "', '" + dl.getLoc_y() + "', '"
				+ dl.getTime_point() + "', '" + dl.getOrder_id() + "', '" + dl.getDis() + "', '" + dl.getPhone_time()
				+ "', '" + dl.getPay_fee() + "', '" + dl.getDriver_time() + "'  )";
		try {
			// A missing table returns false without inserting, and the finally block still closes
			// the connection.
			if (!hasTable(tableName)) {
				return canInsert;
			}
			db.execSQL(sql);
		} catch (SQLException e) {

			Log.e("err", "insert failed");
			return canInsert;
		} finally {
			db.close();
		}

		return true;
	}

	public void Update(DriverLocation dl, int id) {
		db = getSqliteDB();
		ContentValues values = new ContentValues();
		values.put("driver_id", dl.getDriver_id());
		values.put("loc_x", dl.getLoc_x());
		values.put("loc_y", dl.getLoc_y());
		values.put("time_point", dl.getTime_point());
		values.put("order_id", dl.getOrder_id());
		values.put("dis", dl.getDis());
		values.put("phone_time", dl.getPhone_time());
		values.put("pay_fee", dl.getPay_fee());
		values.put("driver_time", dl.getDriver_time());

		// Rows are matched by their generated id, passed as a string argument.
		db.update(tableName, values, "id=?", new String[] { id + "" });
		db.close();
	}

	public void Delete(int id) {
		db = getSqliteDB();
		db.delete(tableName, "id=?", new String[] { id + "" });
		db.close();
	}

	public List<DriverLocation> queryAll() {
		db = getSqliteDB();
		List<DriverLocation> list = new ArrayList<DriverLocation>();
		Cursor cursor;
		try {
			// Reads every row with every column, mapping each into a new DriverLocation.
			cursor = db.query(tableName, null, null, null, null, null, null);
			while (cursor.moveToNext()) {
				DriverLocation dl = new DriverLocation();
				dl.setId(cursor.getInt(cursor.getColumnIndex("id")));
				dl.setDriver_id(cursor.getInt(cursor.getColumnIndex("driver_id")));
				dl.setLoc_x(cursor.getDouble(cursor.getColumnIndex("loc_x")));
				dl.setLoc_y(cursor.getDouble(cursor.getColumnIndex("loc_y")));
				dl.setTime_point(cursor.getInt(cursor.getColumnIndex("time_point")));
				dl.setOrder_id(cursor.getInt(cursor.getColumnIndex("order_id")));
				dl.setDis(cursor.getDouble(cursor.getColumnIndex("dis")));
				dl.setPhone_time(cursor.getLong(cursor.getColumnIndex("phone_time")));
				dl.setPay_fee(cursor.getDouble(cursor.getColumnIndex("pay_fee")));
				dl.setDriver_time(cursor.getInt(cursor.getColumnIndex("driver_time")));
				list.add(dl);
			}
			cursor.close();
		} catch (Exception e) {

		} finally {
			db.close();
		}
		// An empty table gives an empty list; an exception partway gives only the rows read before
		// it.
		return list;
	}

	private DriverLocation queryByid(int id) {
		db = getSqliteDB();
		DriverLocation dl = new DriverLocation();
		Cursor cursor = db.query(tableName, new String[] { "name", "sex" }, "_id=?", new String[] { id + "" }, null,
				null, null);

		while (cursor.moveToNext()) {

		}
		db.close();
		return dl;
	}

	// 按orderid查询
	public DriverLocation queryByorderidlimit(int order_id) {
		db = getSqliteDB();
		DriverLocation dl;
		try {
			Cursor cursor = db
					.rawQuery("select * from  " + tableName + " where order_id=" + order_id + " order by id desc limit 1 ",
							null);
			while (cursor.moveToNext()) {
				dl = new DriverLocation();
				dl.setId(cursor.getInt(cursor.getColumnIndex("id")));
				dl.setDriver_id(cursor.getInt(cursor.getColumnIndex("driver_id")));
				dl.setLoc_x(cursor.getDouble(cursor.getColumnIndex("loc_x")));
				dl.setLoc_y(cursor.getDouble(cursor.getColumnIndex("loc_y")));
				dl.setTime_point(cursor.getInt(cursor.getColumnIndex("time_point")));
				dl.setOrder_id(cursor.getInt(cursor.getColumnIndex("order_id")));
				dl.setDis(cursor.getDouble(cursor.getColumnIndex("dis")));
				dl.setPhone_time(cursor.getLong(cursor.getColumnIndex("phone_time")));
				dl.setPay_fee(cursor.getDouble(cursor.getColumnIndex("pay_fee")));
				dl.setDriver_time(cursor.getInt(cursor.getColumnIndex("driver_time")));
				cursor.close();
				return dl;
			}
			cursor.close();
		} catch (Exception e) {

		} finally {
			db.close();
		}
		// Reached when the order has no rows or the query throws.
		return null;
	}

	public void clearTable(String tablename) {
		if (hasTable(tablename)) {
			// Removes all rows but keeps the table, and leaves the connection open.
			db.execSQL("delete from " + tablename);
		}
	}

	public void query(String sql) {
		// execSQL returns no rows, so this only runs statements and yields nothing to read.
		getSqliteDB().execSQL(sql);
	}

	private <E> List<E> getRows(String condition) {
		List<E> rows = new ArrayList<E>();
		String sql = "select * from " + tableName;
		// The condition is appended verbatim after a space, so it must carry its own keyword, such
		// as where order_id=5.
		if (!"".equals(condition) && condition != null) {
			sql += " " + condition;
		}
		Cursor cursor = db.rawQuery(sql, null);
		Log.d(TAG, "select查询：数据总行数：" + cursor.getCount() + "；列数:" + cursor.getColumnNames().length);
		cursor.moveToFirst();// 指向第一行
		while (!cursor.isAfterLast()) {
			cursor.moveToNext();
		}

		cursor.close();

		return rows;
	}
}
