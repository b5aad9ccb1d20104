package com.renrirex.panataxi.cliente;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.function.BooleanSupplier;

import servidor.ServidorTaxi;

/** Lo comun de las pruebas: el servidor de reemplazo, la red conectada y la firma del paquete. */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaBase {

	protected static final ServidorTaxi servidor = iniciarServidor();

	private static ServidorTaxi iniciarServidor() {
		try {
			ServidorTaxi s = new ServidorTaxi();
			System.setProperty("panataxi.dominio", s.getDominio());
			System.setProperty("panataxi.geocodificacion", s.getGeocodificacion());
			return s;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	protected Context ctx;

	@Before
	public void prepararTelefono() {
		servidor.reiniciar();
		ctx = RuntimeEnvironment.getApplication();
		conRed(true);
		shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).signatures =
				new Signature[] { new Signature("0a1b2c3d") };
	}

	protected void conRed(boolean conectada) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(conectada ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Corre el hilo principal hasta que se cumpla la condicion (las respuestas llegan por hilos reales). */
	protected static void esperar(BooleanSupplier condicion) {
		long limite = System.currentTimeMillis() + 15000;
		while (!condicion.getAsBoolean()) {
			if (System.currentTimeMillis() > limite) {
				fail("No se cumplio la condicion esperada a tiempo");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Espera a que la actividad abra otra y devuelve esa otra, ya creada y visible. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T siguiente(Activity desde, Class<T> clase) {
		esperar(() -> shadowOf(desde).peekNextStartedActivity() != null);
		Intent intent = shadowOf(desde).getNextStartedActivity();
		if (!intent.getComponent().getClassName().equals(clase.getName())) {
			fail("Se abrio " + intent.getComponent().getClassName() + " en vez de " + clase.getName());
		}
		ActivityController<T> controller = Robolectric.buildActivity(clase, intent);
		return controller.setup().get();
	}
}
