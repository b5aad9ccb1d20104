/*
 * Creates the local SQLite schema from the SQL text declared by DaoLugares and DaoTarifario, and
 * hands out writable databases through open.
 */
package com.renrirex.panataxi.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renrirex.panataxi.dao.DaoLugares;
import com.renrirex.panataxi.dao.DaoTarifario;
import com.renrirex.panataxi.util.Constantes;

public class DatabaseAdapter extends SQLiteOpenHelper {

	private DatabaseAdapter(Context context) {
		super(context, Constantes.DATABASE_NAME, null, Constantes.DATABASE_VERSION);
	}

	public static SQLiteDatabase open(Context context) {
		// Each call builds a new helper and returns its writable database. The private constructor
		// makes this the only way to get one from outside.
		return new DatabaseAdapter(context).getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DaoLugares.TABLE_LUGARES);
		db.execSQL(DaoTarifario.TABLE_TARIFARIO);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops both tables and recreates them empty, so locally stored places
		// and fares are lost on upgrade.
		db.execSQL(DaoLugares.DROP_TABLE);
		db.execSQL(DaoTarifario.DROP_TABLE);
		onCreate(db);
	}
}
