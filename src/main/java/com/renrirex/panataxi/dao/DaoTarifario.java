/*
 * Stores and queries fares between pairs of places in the local tarifa table through the db handle
 * inherited from BeanDB. DAOinsertarRegistros writes fare lists in one transaction,
 * DAOcargarTarifa looks up the amount for an origin and destination, and DAOverificarRegistro
 * reports the row count and the newest modification stamp joined by a dash.
 */
package com.renrirex.panataxi.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;

import com.renrirex.panataxi.bean.TarifaBean;
import com.renrirex.panataxi.database.BeanDB;

import java.util.ArrayList;

public class DaoTarifario extends BeanDB{

	
	private static final String DATABASE_TABLE = "tarifa";
	public static final String TABLE_TARIFARIO = "CREATE TABLE IF NOT EXISTS tarifa ("
												 +"  tar_id  TEXT PRIMARY KEY," 
												 +"  tar_origen TEXT," 
												 +"  tar_destino TEXT," 
												 +"  tar_monto  TEXT,"
												 +" tar_mod  TEXT,"
												 +" tar_estado TEXT"
												 + ");";
	public static final String DROP_TABLE = "DROP TABLE IF EXISTS tarifa";
	
	public static final String KEY_ROWID= "tar_id";
	public static final String KEY_ORIGEN = "tar_origen";
	public static final String KEY_DESTINO = "tar_destino";
	public static final String KEY_MONTO = "tar_monto";
	public static final String KEY_MOD = "tar_mod";
	public static final String KEY_ESTADO = "tar_estado";
	public DaoTarifario(Context context) {
		super(context);
	}


	/**
	 * Origin and destination are bound as arguments. Rows with tar_estado '0' are excluded, and so
	 * are rows with a NULL estado, because that comparison yields NULL. With no ORDER BY, several
	 * matches return whichever row SQLite reads first.
	 */
	public String DAOcargarTarifa (String idorigen, String iddestino) {

		Cursor cursor =db.query(DATABASE_TABLE, new String[] {KEY_MONTO}, 
				KEY_ORIGEN + "= ?" + " AND " + KEY_DESTINO + "= ?" + " AND " + KEY_ESTADO + " <> " + "'0' ",
				new String[] {idorigen, iddestino}, null, null, null);
		cursor.moveToFirst();

		String valor;
		// An empty string, not null, tells the caller that no active fare exists for the pair.
		if (cursor.getCount() > 0) {
			valor = cursor.getString(0);
		} else {
			valor = "";
		}
		cursor.close();
		
		return valor;
	}
	
	/**
	 * A repeated tar_id replaces the stored fare. Any exception, including a null bean field
	 * passed to bindString, becomes an SQLException before the success mark is set, so the whole
	 * batch rolls back.
	 */
	public void DAOinsertarRegistros(ArrayList<TarifaBean> tarifa) {
		

		db.beginTransaction();
		SQLiteStatement st = null;
		try{
			String sql = "INSERT OR REPLACE INTO tarifa (tar_id, tar_origen, tar_destino, tar_monto, tar_mod, tar_estado)"+
						" VALUES (?,?,?,?,?,?)";
	
			st = db.compileStatement(sql);
			for (int i = 0; i < tarifa.size(); i++) {
				st.clearBindings();
				st.bindString(1, tarifa.get(i).getTar_id());
				st.bindString(2, tarifa.get(i).getTar_origen());
				st.bindString(3, tarifa.get(i).getTar_destino());
				st.bindString(4, tarifa.get(i).getTar_monto());
				st.bindString(5, tarifa.get(i).getTar_mod());
				st.bindString(6, tarifa.get(i).getTar_estado());
	
				st.execute();
			}
			
			db.setTransactionSuccessful();
		}
		catch(Exception e){
			throw new SQLException("No se guardaron las tarifas", e);
		}
		finally {
			if (st != null) st.close();
			db.endTransaction();    
		}
		
	}

	
	public String DAOverificarRegistro() {
		String resultado, cant_registro, ult_mod;
		
		// Casting tar_mod to a number makes the stamps compare numerically. Five rows with a
		// highest stamp of 20 give 5-20, and an empty table gives 0-0 because max is NULL.
		Cursor cursor =db.rawQuery("select count(*), max( CAST( tar_mod AS NUMBER) ) FROM tarifa", null);
		cursor.moveToFirst();
		
		cant_registro =  cursor.getString(0);
		ult_mod =  cursor.getString(1);
		if (ult_mod == null) {
			ult_mod = "0";
		}
		
		resultado = cant_registro + '-' + ult_mod;
		cursor.close();
		
		return resultado;
	}
	



}
