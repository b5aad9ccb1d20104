/*
 * Tests the Reservas and Contacto tabs of Tabs: listing reservations, creating one in the
 * add-reservation fragment, and the email and call buttons. Helpers store a session of type "1" or
 * "2", run sincronizar so places and tariffs are loaded, open Tabs and switch tabs by tag. The
 * tests then drive each dialog by hand: place search, type of service, date and time.
 * ElegirPosicion is run as its own activity and its result is handed back to Tabs. Assertions read
 * both the views and what the replacement server recorded in servidor.reservas().
 */
package com.renrirex.panataxi.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.renrirex.panataxi.util.DialogoInfo;
import com.renrirex.panataxi.util.DialogoSE_Reserva;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ReservasYContactoTest extends PruebaBase {

	private Tabs tabs;

	/** El Geocoder del telefono: da la direccion del punto (el de Robolectric no tiene de donde sacarla). */
	@Implements(Geocoder.class)
	public static class GeocoderDeLima {
		@Implementation
		protected List<Address> getFromLocation(double latitud, double longitud, int maximo) {
			Address direccion = new Address(Locale.getDefault());
			direccion.setFeatureName("Av. Bolívar 123");
			return Collections.singletonList(direccion);
		}
	}

	/**
	 * The session is saved and the sync finished before Tabs is created, so the tab sees the
	 * client type and the loaded tariffs.
	 */
	private Fragment pestanha(String tipo, String tab) {
		conSesion(tipo);
		sincronizar();
		return pestanha(tab);
	}

	/**
	 * Also sets the tabs field that the later helpers use. Called on its own when a test must
	 * change the server between the sync and opening the tab.
	 */
	private Fragment pestanha(String tab) {
		tabs = abrirTabs();
		((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tab);
		return fragmentoActual(tabs);
	}

	private TabReservaAgregarReserva nuevaReserva(String tipo) {
		// The add button swaps the Reservas fragment for TabReservaAgregarReserva in the same
		// container. fragmentoActual idles the looper so that transaction has been committed.
		pestanha(tipo, "Reservas").getView().findViewById(R.id.imgAgregarReserva).performClick();
		return (TabReservaAgregarReserva) fragmentoActual(tabs);
	}

	private static String texto(View raiz, int id) {
		return ((TextView) raiz.findViewById(id)).getText().toString();
	}

	/**
	 * Waits until the typed criterio filters the list down to exactly one place before clicking
	 * row 0. Each criterio must therefore match a single one of the synced places.
	 */
	private static void elegirLugar(View raiz, int boton, String criterio) {
		raiz.findViewById(boton).performClick();
		Dialog dialogo = ShadowDialog.getLatestDialog();
		ListView lista = (ListView) dialogo.findViewById(R.id.listaUbicacion);
		((EditText) dialogo.findViewById(R.id.etCriterio)).setText(criterio);
		esperar(() -> lista.getAdapter().getCount() == 1);
		lista.performItemClick(null, 0, 0);
	}

	private static void elegirFecha(View raiz, Calendar dia) {
		raiz.findViewById(R.id.btnReservaFecha).performClick();
		DatePickerDialog dialogo = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar.MONTH and DatePickerDialog both count months from zero, so the month passes
		// unchanged.
		dialogo.updateDate(dia.get(Calendar.YEAR), dia.get(Calendar.MONTH), dia.get(Calendar.DAY_OF_MONTH));
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void elegirHora(View raiz, int hora, int minuto) {
		raiz.findViewById(R.id.btnReservaHora).performClick();
		TimePickerDialog dialogo = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialogo.updateTime(hora, minuto);
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** "Toca" el boton del mapa, marca el punto en ElegirPosicion y devuelve el resultado al fragmento. */
	private void elegirPosicion(View raiz, double lat, double lon) {
		raiz.findViewById(R.id.btnReservaOrigenMapa).performClick();
		ShadowActivity.IntentForResult pedido = shadowOf(tabs).getNextStartedActivityForResult();
		// The request was started from the fragment, so it is recorded on its host activity, tabs,
		// with the extra "pedir" set to "0".
		assertEquals("0", pedido.intent.getStringExtra("pedir"));
		ElegirPosicion elegir = Robolectric.buildActivity(ElegirPosicion.class, pedido.intent).setup().get();
		((SupportMapFragment) elegir.getSupportFragmentManager().findFragmentById(R.id.mapElegirPosicion)).getMap()
				.tocarMapa(new LatLng(lat, lon));
		elegir.findViewById(R.id.btnAceptarPosicion).performClick();
		assertTrue(elegir.isFinishing());
		shadowOf(tabs).receiveResult(pedido.intent, shadowOf(elegir).getResultCode(), shadowOf(elegir).getResultIntent());
	}

	@Test
	public void reservasSinNingunaMuestraLaVistaVaciaYElRotulo() {
		View vista = pestanha("2", "Reservas").getView();
		esperar(() -> vista.findViewById(R.id.linearListaReservasVacia).getVisibility() == View.VISIBLE);
		assertEquals(ctx.getString(R.string.lbl_reserva_empresarial), texto(vista, R.id.lblServicioRotuloReserva));
	}

	private static long hilosDeVolley() {
		// Counts live Volley NetworkDispatcher threads. Starting a new RequestQueue adds
		// dispatcher threads, so an unchanged count means no new queue was made.
		return Thread.getAllStackTraces().keySet().stream().filter(h -> h instanceof NetworkDispatcher).count();
	}

	@Test
	public void reservasAlVolverALaPestanhaNoArrancaOtraColaDePeticiones() {
		pestanha("1", "Reservas");
		long hilos = hilosDeVolley();
		TabHost host = (TabHost) tabs.findViewById(android.R.id.tabhost);
		// Two trips away from Reservas and back. fragmentoActual idles the looper so each fragment
		// transaction runs before the threads are counted.
		for (int i = 0; i < 2; i++) {
			host.setCurrentTabByTag("Contacto");
			host.setCurrentTabByTag("Reservas");
			fragmentoActual(tabs);
		}
		assertEquals(hilos, hilosDeVolley());
	}

	@Test
	public void reservasConElServidorCaidoMuestraElMensajeDeConexion() {
		conSesion("1");
		sincronizar();
		// The server goes down after the sync but before the tab opens, so only the
		// reservation-list request fails.
		servidor.setCaido(true);
		View vista = pestanha("Reservas").getView();
		esperar(() -> vista.findViewById(R.id.lblMensajeListaReservas).getVisibility() == View.VISIBLE);
		assertEquals(ctx.getString(R.string.msj_error_conexion), texto(vista, R.id.lblMensajeListaReservas));
		assertEquals(ctx.getString(R.string.lbl_reserva_particular), texto(vista, R.id.lblServicioRotuloReserva));
	}

	@Test
	@Config(shadows = GeocoderDeLima.class)
	public void nuevaReservaSeGuardaYApareceEnLaLista() {
		TabReservaAgregarReserva agregar = nuevaReserva("1");
		View vista = agregar.getView();
		assertEquals(ctx.getString(R.string.lbl_reserva_particular), texto(vista, R.id.lblReservaRotulo));

		// "pueblo" and "mira" each match one place, which the server records below as Pueblo Libre
		// and Miraflores. For the particular client (factor 0, operation S) the cost is shown as
		// "S/. 18.5". That is one decimal here, where TaxiAhoraTest's dialog shows "18.50".
		elegirLugar(vista, R.id.btnReservaOrigen, "pueblo");
		elegirLugar(vista, R.id.btnReservaDestino, "mira");
		assertEquals("S/. 18.5", texto(vista, R.id.edtReservaCosto));

		vista.findViewById(R.id.btnReservaTipoServicio).performClick();
		Dialog tipo = ShadowDialog.getLatestDialog();
		assertTrue(tipo instanceof DialogoSE_Reserva);
		((RadioButton) tipo.findViewById(R.id.radio1)).setChecked(true);
		tipo.findViewById(R.id.btnAceptarSE).performClick();
		assertEquals(ctx.getString(R.string.lbl_servicio_remisse), texto(vista, R.id.btnReservaTipoServicio));

		// Tomorrow is used so the date passes the check that rejects past dates.
		Calendar manhana = Calendar.getInstance();
		manhana.add(Calendar.DAY_OF_MONTH, 1);
		elegirFecha(vista, manhana);
		elegirHora(vista, 9, 5);
		assertEquals("09:05", texto(vista, R.id.btnReservaHora));
		// Places, type, date and time are all set, yet submitting stays disabled until a map
		// position has been chosen.
		assertFalse(vista.findViewById(R.id.btnSolicitarReserva).isEnabled());
		elegirPosicion(vista, -12.02, -77.09);
		// Choosing the position fills the origin reference from the shadowed Geocoder.
		assertEquals("Av. Bolívar 123", texto(vista, R.id.edtReservaOrigenReferencia));
		assertTrue(vista.findViewById(R.id.btnSolicitarReserva).isEnabled());

		vista.findViewById(R.id.btnSolicitarReserva).performClick();
		// On success the screen goes back to TabReserva, and the server holds one reservation with
		// the tapped latitude.
		esperar(() -> fragmentoActual(tabs) instanceof TabReserva);
		JsonObject reserva = servidor.reservas().get(0);
		assertEquals("Pueblo Libre", reserva.get("origen").getAsString());
		assertEquals("Miraflores", reserva.get("destino").getAsString());
		assertEquals("-12.02", reserva.get("latOrigen").getAsString());
		assertEquals("0", reserva.get("tipoServicio").getAsString());
		assertEquals("18.5", reserva.get("costo").getAsString());
		assertEquals("09:05", reserva.get("hora").getAsString());

		ListView lista = (ListView) fragmentoActual(tabs).getView().findViewById(R.id.listReservas);
		// The adapter can still be null until the list reply arrives, so it is checked first.
		esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 1);
		View fila = lista.getAdapter().getView(0, null, lista);
		assertEquals("Miraflores", texto(fila, R.id.lblDestino));
		assertEquals("S/. 18.5", texto(fila, R.id.lblCosto));
		// The date text comes from the server's own record, so the test does not depend on how the
		// app formats dates.
		assertEquals(reserva.get("fecha").getAsString() + " 09:05", texto(fila, R.id.lblFecha));
	}

	@Test
	public void nuevaReservaRechazaFechaYHoraPasadasYMuestraLoQueFalta() {
		TabReservaAgregarReserva agregar = nuevaReserva("2");
		View vista = agregar.getView();
		elegirLugar(vista, R.id.btnReservaOrigen, "mira");
		elegirLugar(vista, R.id.btnReservaDestino, "aeropuerto");
		// There is no tariff from Miraflores to the "aeropuerto" match, so the cost shows
		// lbl_no_registro. Choosing another destination replaces it.
		assertEquals(ctx.getString(R.string.lbl_no_registro), texto(vista, R.id.edtReservaCosto));
		elegirLugar(vista, R.id.btnReservaDestino, "san isidro");
		assertEquals("S/. 12.0", texto(vista, R.id.edtReservaCosto));

		vista.findViewById(R.id.btnReservaTipoServicio).performClick();
		Dialog tipo = ShadowDialog.getLatestDialog();
		// radio0 is selected by default, and accepting without a change keeps that service type.
		assertTrue(((RadioButton) tipo.findViewById(R.id.radio0)).isChecked());
		tipo.findViewById(R.id.btnAceptarSE).performClick();
		vista.findViewById(R.id.imgInfoReserva).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof DialogoInfo);
		// The info dialog is closed before the date step, so the next getLatestDialog call finds
		// the date picker.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnAceptarInfo).performClick();

		Calendar ayer = Calendar.getInstance();
		ayer.add(Calendar.DAY_OF_MONTH, -1);
		// A past date is refused with a toast, and the button goes back to its default btn_fecha
		// label.
		elegirFecha(vista, ayer);
		assertEquals(ctx.getString(R.string.lbl_diferencia_fecha), ShadowToast.getTextOfLatestToast());
		assertEquals(ctx.getString(R.string.btn_fecha), texto(vista, R.id.btnReservaFecha));

		// Today's date is accepted, but 00:00 is already past. After submit the latest toast is
		// lbl_diferencia_hora and the server has no reservation.
		elegirFecha(vista, Calendar.getInstance());
		elegirHora(vista, 0, 0);
		((EditText) vista.findViewById(R.id.edtReservaOrigenReferencia)).setText("Parque Kennedy");
		elegirPosicion(vista, -12.12, -77.03);
		vista.findViewById(R.id.btnSolicitarReserva).performClick();
		assertEquals(ctx.getString(R.string.lbl_diferencia_hora), ShadowToast.getTextOfLatestToast());
		assertTrue(servidor.reservas().isEmpty());
	}

	@Test
	public void contactoEnviaCorreoALaEmpresaYLlama() {
		View vista = pestanha("1", "Contacto").getView();
		vista.findViewById(R.id.btnEnviarCorreo).performClick();
		Intent elegir = shadowOf(tabs).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, elegir.getAction());
		// The email button starts a chooser, and the ACTION_SEND intent inside it is read from
		// EXTRA_INTENT.
		Intent correo = elegir.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, correo.getAction());
		assertEquals(ctx.getString(R.string.btn_correo), correo.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(ctx.getString(R.string.msj_correo_subject), correo.getStringExtra(Intent.EXTRA_SUBJECT));

		vista.findViewById(R.id.btnLlamar).performClick();
		Intent llamada = shadowOf(tabs).getNextStartedActivity();
		// ACTION_CALL dials directly; the number comes from the lbl_numero_svico string.
		assertEquals(Intent.ACTION_CALL, llamada.getAction());
		assertEquals("tel:" + ctx.getString(R.string.lbl_numero_svico), llamada.getDataString());

		// checkActivities(true) makes Robolectric throw when no activity can handle an intent. The
		// email button then has no mail app and shows msj_correo_no_cliente instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		vista.findViewById(R.id.btnEnviarCorreo).performClick();
		assertEquals(ctx.getString(R.string.msj_correo_no_cliente), ShadowToast.getTextOfLatestToast());
	}
}
