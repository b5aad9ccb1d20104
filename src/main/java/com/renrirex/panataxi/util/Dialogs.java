package com.renrirex.panataxi.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

/**
 * Clase de dialogos generales de la aplicacion
 */

public class Dialogs {

	/**
	 * Dialogo de opciones de conexion de internet 
	 * @param activity contexto desde el que se abren los ajustes
	 * @return el builder del dialogo
	 */
	
	public AlertDialog.Builder dialogoSalir(final Context activity) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		
		dialog.setTitle("Conexión a Internet");
		dialog.setMessage("No se detectó conexión a internet, por favor revise su configuración");
		dialog.setCancelable(false);
		
		dialog.setPositiveButton("Wi-Fi",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
					}
				});
		
		dialog.setNegativeButton("Datos móviles",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						activity.startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
					}

				});
		
		return dialog;

	}
	
	protected void showToast(Context context, int msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.show();
    }
	
	
	
}
