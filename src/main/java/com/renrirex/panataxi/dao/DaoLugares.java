/*
 * Reads and writes the local lugares table through the db handle inherited from BeanDB.
 * DAOinsertarRegistros stores place lists in one transaction, DAOcargarLugares returns the active
 * places sorted by description, and DAOverificarRegistro reports the row count and the newest
 * modification stamp.
 */
package com.renrirex.panataxi.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;

import com.renrirex.panataxi.bean.LugaresBean;
import com.renrirex.panataxi.database.BeanDB;

import java.util.ArrayList;

public class DaoLugares extends BeanDB {

	//Table LUGARES
	private static final String DATABASE_TABLE = "lugares";
	public static final String TABLE_LUGARES = "CREATE TABLE IF NOT EXISTS lugares "
			+ "(lug_id TEXT PRIMARY KEY, lug_descripcion  TEXT,"
			+ "lug_mod TEXT, lug_estado TEXT);";
	public static final String DROP_TABLE = "DROP TABLE IF EXISTS lugares";

	public static final String KEY_ID= "lug_id";
	public static final String KEY_DESCRIPCION = "lug_descripcion";
	public static final String KEY_MOD = "lug_mod";
	public static final String KEY_ESTADO = "lug_estado";

	public DaoLugares(Context context) {
		super(context);
	}

	/**
	 * Returns only rows whose lug_estado is the text '1', ordered by lug_descripcion, and an empty
	 * list rather than null when none match.
	 */
	public ArrayList<LugaresBean> DAOcargarLugares() {
		ArrayList<LugaresBean> lugar = new ArrayList<LugaresBean>();
        LugaresBean lugaresBean;
		Cursor c = db.query(DATABASE_TABLE, new String[] {
				KEY_ID, KEY_DESCRIPCION, KEY_MOD,
				KEY_ESTADO }, KEY_ESTADO + " = " + "'1' ", null, null, null,
				KEY_DESCRIPCION);

		while (c.moveToNext()) {
            lugaresBean = new LugaresBean();

            // Column indexes follow the projection order above: 0 id, 1 description, 2 mod, 3
            // estado.
            lugaresBean.setLug_id(c.getString(0));
			lugaresBean.setLug_descripcion(c.getString(1));
			lugaresBean.setLug_mod(c.getString(2));
			lugaresBean.setLug_estado(c.getString(3));

			lugar.add(lugaresBean);
			lugaresBean=null;
		}
		c.close();

		return lugar;
	}

	/**
	 * lug_id is the primary key, so INSERT OR REPLACE lets a repeated id overwrite the stored row.
	 * Any failure is rethrown as SQLException before setTransactionSuccessful runs, so
	 * endTransaction rolls back the whole list.
	 */
	public void DAOinsertarRegistros(ArrayList<LugaresBean> lugar) {

		db.beginTransaction();
		SQLiteStatement st = null;
		try{
			String sql = "INSERT OR REPLACE INTO lugares (lug_id, lug_descripcion, lug_mod, lug_estado)"
					+ " VALUES (?,?,?,?)";

			st = db.compileStatement(sql);
			for (int i = 0; i < lugar.size(); i++) {

				st.clearBindings();
				st.bindString(1, lugar.get(i).getLug_id());
				st.bindString(2, lugar.get(i).getLug_descripcion());
				st.bindString(3, lugar.get(i).getLug_mod());
				st.bindString(4, lugar.get(i).getLug_estado());

				st.execute();
			}
			db.setTransactionSuccessful();
		} catch(Exception e){
			throw new SQLException("No se guardaron los lugares", e);
		}
		finally {
			if (st != null) st.close();
			db.endTransaction();    
		}
	}

	public String DAOverificarRegistro() {
		String resultado, cant_registro, ult_mod;

		// The numeric cast makes max rank stamp 10 above 9 instead of comparing text. With 12 rows
		// and a top stamp of 37 the result is 12-37, and an empty table gives a NULL max and so
		// 0-0.
		Cursor cursor = db.rawQuery("select count(*), max( CAST (lug_mod AS NUMBER)) FROM lugares", null);
		cursor.moveToFirst();

		cant_registro = cursor.getString(0);
		ult_mod = cursor.getString(1);
		if (ult_mod == null) {
			ult_mod = "0";
		}
		resultado = cant_registro + '-' + ult_mod;
		cursor.close();

		return resultado;
	}
}
