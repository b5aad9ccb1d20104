/*
 * Static accessors for client data kept in a private SharedPreferences file named "cliente". Each
 * getter and setter pair works on one string key. Getters return null when the key was never set,
 * and setters commit at once through setString. deleteSharedPreferences empties the whole file, so
 * every getter returns null afterwards until the values are set again.
 */
package com.renrirex.panataxi.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SPCliente {

	//--------------------------------
	// Constantes SharedPreferences
	//--------------------------------
	private static final String SHARED_PREF_NAME = "cliente";
    /**
     * These keys name the entries in the file; renaming one makes values saved under the old name
     * unreachable.
     */
    private static final String PREF_ID_CLIENTE = "idCliente";
    private static final String PREF_TIPO_CLIENTE = "tipoCliente";
    private static final String PREF_TARIFA_VALOR_CLIENTE = "valorCliente";
    private static final String PREF_TARIFA_OPERACION_CLIENTE = "operacionCliente";
    private static final String PREF_LUGARES = "lugares";
	
	/**
	 * Every accessor reopens the file by name, and Android returns the same instance for the same
	 * name, so no handle is kept here.
	 */
	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
	}	
	
	/**
	 * @return the lugares
	 */
	public static String getLugares(Context context) {
		return getPrefs(context).getString(PREF_LUGARES, null);
	}
	/**
	 * @param lugares the lugares to set
	 */
	public static void setLugares(Context context, String lugares) {
		setString(context, PREF_LUGARES, lugares);
	}
	/**
	 * @return the idCliente
	 */
	public static String getIdCliente(Context context) {
		return getPrefs(context).getString(PREF_ID_CLIENTE, null);
	}
	/**
	 * @param idCliente the idCliente to set
	 */
	public static void setIdCliente(Context context, String idCliente) {
		setString(context, PREF_ID_CLIENTE, idCliente);
	}
	/**
	 * @return the tipoCliente
	 */
	public static String getTipoCliente(Context context) {
		return getPrefs(context).getString(PREF_TIPO_CLIENTE, null);
	}
	/**
	 * @param tipoCliente the tipoCliente to set
	 */
	public static void setTipoCliente(Context context, String tipoCliente) {
		setString(context, PREF_TIPO_CLIENTE, tipoCliente);
	}
	
	/**
	 * @return the PREF_TARIFA_VALOR_CLIENTE
	 */
	public static String getTarifaValorCliente(Context context) {
		return getPrefs(context).getString(PREF_TARIFA_VALOR_CLIENTE, null);
	}
	/**
	 * @param valor the PREF_TARIFA_VALOR_CLIENTE to set
	 */
	public static void setTarifaValorCliente(Context context, String valor) {
		// The tariff value is stored as text; any parsing is left to the caller.
		setString(context, PREF_TARIFA_VALOR_CLIENTE, valor);
	}
	
	/**
	 * @return the PREF_TARIFA_OPERACION_CLIENTE
	 */
	public static String getTarifaOperacionCliente(Context context) {
		return getPrefs(context).getString(PREF_TARIFA_OPERACION_CLIENTE, null);
	}
	/**
	 * @param operacion the PREF_TARIFA_OPERACION_CLIENTE to set
	 */
	public static void setTarifaOperacionCliente(Context context, String operacion) {
		setString(context, PREF_TARIFA_OPERACION_CLIENTE, operacion);
	}
   
    private static void setString(Context context, String key, String value) {
    	// commit writes synchronously and its boolean result is dropped; putting a null value
    	// removes the key, so its getter returns null.
    	getPrefs(context).edit().putString(key, value).commit();
    }
    
    public static void deleteSharedPreferences(Context context) {
    	// Opens the same file name as getPrefs, so clear() removes all five keys together in one
    	// commit.
    	SharedPreferences preferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    	preferences.edit().clear().commit();
    }
}
