/*
 * Tests start-up in Splash. With a network, it downloads places and tariffs into SQLite and
 * SPCliente and opens MenuCliente after a delay. Without a network, it shows a connection dialog
 * whose buttons open system settings. The DAO batch inserts leave nothing behind when one row
 * fails.
 */
package com.renrirex.panataxi.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;

import com.renrirex.panataxi.bean.LugaresBean;
import com.renrirex.panataxi.bean.TarifaBean;
import com.renrirex.panataxi.dao.DaoLugares;
import com.renrirex.panataxi.dao.DaoTarifario;
import com.renrirex.panataxi.database.DatabaseAdapter;
import com.renrirex.panataxi.util.SPCliente;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SplashTest extends PruebaBase {

	/**
	 * Counts rows with DatabaseUtils.queryNumEntries on the database that DatabaseAdapter opens.
	 */
	private long contar(String tabla) {
		SQLiteDatabase db = DatabaseAdapter.open(ctx);
		return android.database.DatabaseUtils.queryNumEntries(db, tabla);
	}

	@Test
	public void conRedDescargaLugaresYTarifasYAbreElMenu() throws Exception {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// The replacement server serves 6 tariffs and 4 places. Each place's "coords" array in the
		// SPCliente JSON has 4 vertices.
		esperar(() -> contar("tarifa") == 6);

		assertEquals(4, contar("lugares"));
		JSONArray lugares = new JSONArray(SPCliente.getLugares(ctx));
		assertEquals(4, lugares.length());
		assertEquals(4, lugares.getJSONObject(0).getJSONArray("coords").length());

		// idleFor advances the looper's virtual clock by 3 seconds, with no real waiting, so the
		// delayed jump to the menu runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(MenuCliente.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void clienteEmpresarialGuardadoRecibeElFactorDeSuEmpresa() {
		// For a saved company client, Splash also fetches that company's factor. The test waits
		// for the operation "M" and then checks the value "1.5".
		SPCliente.setIdCliente(ctx, "500");
		SPCliente.setTipoCliente(ctx, "2");
		Robolectric.buildActivity(Splash.class).setup();
		esperar(() -> "M".equals(SPCliente.getTarifaOperacionCliente(ctx)));
		assertEquals("1.5", SPCliente.getTarifaValorCliente(ctx));
	}

	@Test
	public void sinRedMuestraElDialogoDeConexionConSusAjustes() {
		conRed(false);
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialogo);
		assertEquals("Conexión a Internet", shadowOf(dialogo).getTitle().toString());

		// The positive button opens the Wi-Fi settings and the negative one opens the data roaming
		// settings.
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
		dialogo.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Even after 3 seconds nothing else starts, so without a network the delayed jump to the
		// menu never happens.
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void unRegistroQueNoSeGuardaSeInformaYNoQuedaNadaDelLote() {
		// The second place is an empty LugaresBean and makes the batch throw SQLException. The
		// valid first row is gone afterwards as well, so the list is stored all or nothing.
		ArrayList<LugaresBean> lugares = new ArrayList<>(List.of(new LugaresBean("1", "Miraflores", "1", "1", "0", "0", null),
				new LugaresBean()));
		assertThrows(SQLException.class, () -> new DaoLugares(ctx).DAOinsertarRegistros(lugares));
		ArrayList<TarifaBean> tarifas = new ArrayList<>(List.of(new TarifaBean("1", "1", null, "5.00", "1", "1")));
		// A tariff with a null field fails the same way.
		assertThrows(SQLException.class, () -> new DaoTarifario(ctx).DAOinsertarRegistros(tarifas));
		assertEquals(0, contar("lugares"));
	}
}
