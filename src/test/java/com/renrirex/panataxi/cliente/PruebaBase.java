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
import android.support.v4.app.Fragment;

import com.renrirex.panataxi.dao.DaoTarifario;
import com.renrirex.panataxi.util.SPCliente;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import servidor.ServidorTaxi;

/** Lo comun de las pruebas: el servidor de reemplazo, la red conectada y la firma del paquete. */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaBase {

	/**
	 * Static so the server starts once, when the class loads, before any test builds an activity.
	 * The properties point the app's domain and geocoding settings at it.
	 */
	protected static final ServidorTaxi servidor = iniciarServidor();

	private static ServidorTaxi iniciarServidor() {
		try {
			ServidorTaxi s = new ServidorTaxi();
			System.setProperty("panataxi.dominio", s.getDominio());
			System.setProperty("panataxi.geocodificacion", s.getGeocodificacion());
			return s;
		} catch (Exception e) {
			// A static initializer cannot throw checked exceptions, so they are wrapped.
			throw new IllegalStateException(e);
		}
	}

	protected Context ctx;

	@Before
	public void prepararTelefono() {
		// Resets server data before every test, so ids such as 1000 and 500 and empty lists repeat
		// in each test.
		servidor.reiniciar();
		ctx = RuntimeEnvironment.getApplication();
		conRed(true);
		// Gives the package a fixed signature so code that reads its own signatures finds one.
		shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).signatures =
				new Signature[] { new Signature("0a1b2c3d") };
	}

	protected void conRed(boolean conectada) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means offline, which is what the Splash no-network test relies on.
		shadowOf(cm).setActiveNetworkInfo(conectada ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Lo que hace el Splash: lugares y tarifas del servidor en la base y en SPCliente. */
	protected void sincronizar() {
		Robolectric.buildActivity(Splash.class).setup();
		// Splash stores its data on other threads, so setup() returns before the tariffs are
		// saved. SplashTest expects six tariff rows once this is done.
		esperar(() -> new DaoTarifario(ctx).DAOverificarRegistro().startsWith("6-"));
	}

	/** Un cliente con sesion: "1" particular (factor 0 con S) o "2" el usuario de la empresa (1.5 con M). */
	protected void conSesion(String tipo) {
		// Must run before the activities that read it. Type "1" is the personal client, any other
		// value the company user.
		SPCliente.setIdCliente(ctx, tipo.equals("1") ? "1000" : "500");
		SPCliente.setTipoCliente(ctx, tipo);
		SPCliente.setTarifaValorCliente(ctx, tipo.equals("1") ? "0" : "1.5");
		SPCliente.setTarifaOperacionCliente(ctx, tipo.equals("1") ? "S" : "M");
	}

	protected Tabs abrirTabs() {
		Tabs tabs = Robolectric.buildActivity(Tabs.class).setup().get();
		// Runs the fragment transactions posted during setup, so the tab's fragment exists before
		// callers look for it.
		shadowOf(Looper.getMainLooper()).idle();
		return tabs;
	}

	protected static Fragment fragmentoActual(Tabs tabs) {
		// Tab changes commit fragments asynchronously, so the container is only read after the
		// looper is idle.
		shadowOf(Looper.getMainLooper()).idle();
		return tabs.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	/** Un POST de formulario al servidor de reemplazo, como lo haria otro programa (la app del conductor). */
	protected static String publicar(String servicio, String formulario) throws Exception {
		// With setDoOutput(true) HttpURLConnection sends a POST. The form is sent as given, so
		// callers must URL-encode it themselves, with "+" for spaces and "%25" for "%".
		HttpURLConnection c = (HttpURLConnection) new URL(servidor.getDominio() + "webservices/" + servicio).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(formulario.getBytes(StandardCharsets.UTF_8));
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Corre el hilo principal hasta que se cumpla la condicion (las respuestas llegan por hilos reales). */
	protected static void esperar(BooleanSupplier condicion) {
		// Fails after 15 s. Each pass runs the main looper so callbacks posted by network threads
		// are delivered, then sleeps 10 ms.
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
		// This takes the intent off the queue, so later checks on the same activity do not see it
		// again.
		Intent intent = shadowOf(desde).getNextStartedActivity();
		if (!intent.getComponent().getClassName().equals(clase.getName())) {
			fail("Se abrio " + intent.getComponent().getClassName() + " en vez de " + clase.getName());
		}
		// Built with the same intent, so the new activity gets every extra that was passed to it.
		ActivityController<T> controller = Robolectric.buildActivity(clase, intent);
		return controller.setup().get();
	}
}
