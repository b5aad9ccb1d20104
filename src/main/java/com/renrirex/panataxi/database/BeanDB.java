/*
 * Base for database classes: the constructor opens SQLite through DatabaseAdapter and hands the
 * handle to subclasses as db.
 */
package com.renrirex.panataxi.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public abstract class BeanDB {

	private Context context;
	protected SQLiteDatabase db;
	
	public BeanDB(Context context) {
		this.context = context;
		db = DatabaseAdapter.open(context);
	}

	public Context getContext() {
		return context;
	}
}
