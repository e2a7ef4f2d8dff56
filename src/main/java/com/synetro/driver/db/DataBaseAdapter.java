package com.synetro.driver.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The older version's local database; its screens hold it and keep no tables in it yet. */
public class DataBaseAdapter extends SQLiteOpenHelper {

	public DataBaseAdapter(Context context) {
		super(context, "synetro_driver.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
