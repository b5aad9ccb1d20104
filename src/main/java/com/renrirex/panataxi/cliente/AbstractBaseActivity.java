/*
 * Base activity giving subclasses helpers to keep the screen on, check network state and show
 * short toasts.
 */
package com.renrirex.panataxi.cliente;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.WindowManager;
import android.widget.Toast;

import com.renrirex.panataxi.util.ConnectionUtil;

public abstract class AbstractBaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	protected void unLockScreenCPU(){
		// Mantener tiempo de espera en Busqueda (Mantener pantalla encendida)
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);       
		WakeLock w = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "My_App");
		// ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired; the lock is released at once,
		// so the window flag above keeps it on afterwards.
		w.acquire();
		w.release();        
	}

	protected boolean hasInternetConnection() {
		// ConnectionUtil makes the online decision, given the system connectivity service.
		return ConnectionUtil.isOnline((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
	}

	protected void showToast(int resId) {
		// This takes a string resource id; showToastString takes text built at runtime.
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}
	
	protected void showToastString(String mensaje) {
		Toast.makeText(this, mensaje, Toast.LENGTH_SHORT).show();
	}
}
