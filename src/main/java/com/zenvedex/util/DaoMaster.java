/*
 * greenDAO schema entry for version 1 with the orderloc table only. The open helpers create the
 * table in a new database, and DevOpenHelper drops and rebuilds it on upgrade. A DaoMaster over an
 * open database registers orderlocDao so that newSession can build sessions from its config map.
 */
package com.zenvedex.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

// greenDAO 主类：建表 ORDERLOC，创建 DaoSession
public class DaoMaster extends AbstractDaoMaster {
	/**
	 * Raising this triggers onUpgrade, which in DevOpenHelper deletes all stored rows.
	 */
	public static final int SCHEMA_VERSION = 1;

	public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
		orderlocDao.createTable(db, ifNotExists);
	}

	public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
		orderlocDao.dropTable(db, ifExists);
	}

	public static abstract class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context, String name, CursorFactory factory) {
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Passes false because a new database has no tables yet, so no IF NOT EXISTS is
			// needed.
			createAllTables(db, false);
		}
	}

	// 升级时删表重建
	public static class DevOpenHelper extends OpenHelper {
		public DevOpenHelper(Context context, String name, CursorFactory factory) {
			super(context, name, factory);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// All data is lost; the drop uses IF EXISTS so a missing table does not fail.
			dropAllTables(db, true);
			onCreate(db);
		}
	}

	public DaoMaster(SQLiteDatabase db) {
		super(db, SCHEMA_VERSION);
		// Puts orderlocDao's config into daoConfigMap, which newSession hands to each session.
		registerDaoClass(orderlocDao.class);
	}

	public DaoSession newSession() {
		// Session scope: entities loaded through one session are cached within that session.
		return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	public DaoSession newSession(IdentityScopeType type) {
		return new DaoSession(db, type, daoConfigMap);
	}
}
