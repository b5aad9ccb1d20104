/*
 * Tests the "taxi now" path from start to end. The client picks an origin on the Servicio map and
 * a destination with its fare, then posts the service. The client then lists and filters drivers
 * and assigns one from the list or the driver map, waits for the driver's answer and finally rates
 * the driver. publicar plays the driver app's side by posting forms to the replacement server, and
 * servidor.servicio and servidor.conductor expose its state for the assertions. Map input goes
 * through tocarMapa, arrastrarMarcador and tocarMarcador on the GoogleMap that the views return.
 */
package com.renrirex.panataxi.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.renrirex.panataxi.bean.TaxistaBean;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TaxiAhoraTest extends PruebaBase {

	/**
	 * The origin sent in intents and forms. taxiAhoraFueraDeZonaYSinDestino also expects the
	 * camera on exactly these values when no location is simulated.
	 */
	private static final String LAT = "-12.0123456789";
	private static final String LON = "-77.0987654321";
	/**
	 * Driver 1 as the app receives him through the "objetoTaxista" extra. His position -12.015,
	 * -77.095 is where MapaServicio is expected to draw the taxi.
	 */
	private static final TaxistaBean CARLOS = new TaxistaBean(1, 1, "Carlos Ramírez", "carlos.png", "Remisse", "ABC-123", "Blanco",
			4.5f, -12.015, -77.095, 0.5, 987654321);

	private Tabs tabs;
	private TabServicioNew tab;
	private GoogleMap mapa;

	private void servicioListo(String tipo) {
		conSesion(tipo);
		sincronizar();
		tabs = abrirTabs();
		tab = (TabServicioNew) fragmentoActual(tabs);
		mapa = ((MapView) tab.getView().findViewById(R.id.map)).getMap();
		// The camera position stays null until the map has been set up, so the tests wait for it
		// before reading or tapping.
		esperar(() -> mapa.getCameraPosition() != null);
	}

	/** Toca el punto, pulsa "aceptar" y devuelve el dialogo de destinos. */
	private Dialog aceptarEn(double lat, double lon) {
		mapa.tocarMapa(new LatLng(lat, lon));
		tab.getView().findViewById(R.id.btnAceptarPosicion).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private static void elegirDestino(Dialog dialogo, String criterio) {
		ListView lista = (ListView) dialogo.findViewById(R.id.listaUbicacion);
		((EditText) dialogo.findViewById(R.id.etCriterio)).setText(criterio);
		// Waits until the criterio leaves exactly one place before clicking row 0.
		esperar(() -> lista.getAdapter().getCount() == 1);
		lista.performItemClick(null, 0, 0);
	}

	private static String texto(View raiz, int id) {
		return ((TextView) raiz.findViewById(id)).getText().toString();
	}

	/**
	 * Creates a service for client 1000 straight on the server, with LAT/LON as origin and a cost
	 * of 18.50, and returns its id.
	 */
	private String nuevoServicio() throws Exception {
		conSesion("1");
		return new JSONObject(publicar("ws_cli_guardarServicio.php", "idCliente=1000&pasajero=&origen=Pueblo+Libre&refOrigen=x"
				+ "&latOrigen=" + LAT + "&lonOrigen=" + LON + "&destino=Miraflores&refDestino=-&costo=18.50")).getString("idServicio");
	}

	/**
	 * Carries the extras that ListaTaxistas, ServicioConfirmacion and MapaServicio read: the
	 * service id and the origin as strings.
	 */
	private Intent intentConServicio(Class<? extends Activity> clase, String idServicio) {
		return new Intent(ctx, clase).putExtra("idServicio", idServicio).putExtra("latOrigen", LAT).putExtra("lonOrigen", LON);
	}

	@Test
	public void tabsCambiaDePestanhaYAtrasVuelveAlFragmentoAnterior() {
		servicioListo("1");
		TabHost host = (TabHost) tabs.findViewById(android.R.id.tabhost);
		host.setCurrentTabByTag("Contacto");
		assertTrue(fragmentoActual(tabs) instanceof TabContacto);
		host.setCurrentTabByTag("Servicio");
		// Switching back shows a new view, so the map is looked up again. One tap leaves exactly
		// one marker.
		GoogleMap mapaNuevo = ((MapView) fragmentoActual(tabs).getView().findViewById(R.id.map)).getMap();
		mapaNuevo.tocarMapa(new LatLng(-12.02, -77.09));
		assertEquals(1, mapaNuevo.getMarcadores().size());
		host.setCurrentTabByTag("Reservas");
		TabReserva reservas = (TabReserva) fragmentoActual(tabs);

		reservas.getView().findViewById(R.id.imgAgregarReserva).performClick();
		assertTrue(fragmentoActual(tabs) instanceof TabReservaAgregarReserva);
		// The first back pops the add-reservation fragment and restores the same TabReserva
		// instance. The second back, with nothing left to pop, finishes Tabs.
		tabs.onBackPressed();
		assertSame(reservas, fragmentoActual(tabs));
		tabs.onBackPressed();
		assertTrue(tabs.isFinishing());
	}

	@Test
	public void taxiAhoraDelMapaAlServicioPedido() throws Exception {
		Location aqui = new Location(LocationManager.GPS_PROVIDER);
		aqui.setLatitude(-12.015);
		aqui.setLongitude(-77.095);
		// A GPS fix is simulated before the tab opens. The camera is expected to centre on it and
		// the origin reference to become "Pueblo Libre".
		shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(aqui);
		servicioListo("1");
		assertEquals(-12.015, mapa.getCameraPosition().target.latitude, 1e-9);
		assertEquals(-77.095, mapa.getCameraPosition().target.longitude, 1e-9);
		EditText referencia = (EditText) tab.getView().findViewById(R.id.edtServicioOrigenReferencia);
		esperar(() -> referencia.getText().toString().equals("Pueblo Libre"));

		// The service origin is the tapped point, not the GPS fix, which is why latOrigen is
		// "-12.02".
		Dialog dialogo = aceptarEn(-12.02, -77.09);
		assertEquals(-12.02, mapa.getMarcadores().get(0).getPosition().latitude, 1e-9);
		elegirDestino(dialogo, "mira");
		assertEquals("S/. 18.50", texto(dialogo.getWindow().getDecorView(), R.id.tv_tarifa));
		dialogo.findViewById(R.id.btnAceptar).performClick();

		// Accepting posts the service and then opens ListaTaxistas with its id. The server record
		// matches the dialog: origin, destination, "18.50" and client "1000".
		esperar(() -> shadowOf(tabs).peekNextStartedActivity() != null);
		Intent intent = shadowOf(tabs).getNextStartedActivity();
		assertEquals(ListaTaxistas.class.getName(), intent.getComponent().getClassName());
		assertEquals("-12.02", intent.getStringExtra("latOrigen"));
		com.google.gson.JsonObject servicio = servidor.servicio(intent.getStringExtra("idServicio"));
		assertEquals("Pueblo Libre", servicio.get("origen").getAsString());
		assertEquals("Miraflores", servicio.get("destino").getAsString());
		assertEquals("18.50", servicio.get("costo").getAsString());
		assertEquals("1000", servicio.get("idCliente").getAsString());
	}

	@Test
	public void taxiAhoraFueraDeZonaYSinDestino() {
		servicioListo("1");
		assertEquals(-12.0123456789, mapa.getCameraPosition().target.latitude, 1e-9);
		assertEquals(-77.0987654321, mapa.getCameraPosition().target.longitude, 1e-9);
		// A point outside every synced zone only shows a toast. The dialog is dismissed by hand
		// before trying again.
		Dialog dialogo = aceptarEn(-12.5, -77.5);
		assertEquals("No se pudo detectar la zona de origen", ShadowToast.getTextOfLatestToast());
		dialogo.dismiss();

		dialogo = aceptarEn(-12.02, -77.09);
		dialogo.findViewById(R.id.btnAceptar).performClick();
		// Accepting with no destination is refused with a toast, and no activity starts.
		assertEquals("Destino no seleccionado.", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(tabs).getNextStartedActivity());
	}

	@Test
	public void taxiAhoraElMarcadorSigueAlToqueSinUbicacionYAlArrastre() {
		// With the GPS provider off, the marker comes only from the tap. Dragging it moves it, and
		// the fare "S/. 8.00" belongs to the dragged point, not the tapped one.
		shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		conSesion("1");
		sincronizar();
		tabs = abrirTabs();
		tab = (TabServicioNew) fragmentoActual(tabs);
		mapa = ((MapView) tab.getView().findViewById(R.id.map)).getMap();
		mapa.tocarMapa(new LatLng(-12.02, -77.09));
		mapa.arrastrarMarcador(mapa.getMarcadores().get(0), new LatLng(-12.095, -77.035));
		tab.getView().findViewById(R.id.btnAceptarPosicion).performClick();
		Dialog dialogo = ShadowDialog.getLatestDialog();
		elegirDestino(dialogo, "Miraflores");
		assertEquals("S/. 8.00", texto(dialogo.getWindow().getDecorView(), R.id.tv_tarifa));
	}

	@Test
	public void taxiAhoraClienteEmpresarialMultiplicaPorElFactor() {
		servicioListo("2");
		Dialog dialogo = aceptarEn(-12.02, -77.09);
		elegirDestino(dialogo, "Miraflores");
		// Same tap point and destination as the particular client's 18.50. With factor 1.5 and
		// operation M the fare is 18.50 × 1.5 = 27.75.
		assertEquals("S/. 27.75", texto(dialogo.getWindow().getDecorView(), R.id.tv_tarifa));
	}

	@Test
	public void listaTaxistasOrdenaFiltraYAsignaAlTocado() throws Exception {
		String idServicio = nuevoServicio();
		ListaTaxistas lista = Robolectric.buildActivity(ListaTaxistas.class, intentConServicio(ListaTaxistas.class, idServicio)).setup().get();
		LinearLayout filas = (LinearLayout) lista.findViewById(R.id.layout_taxistas2);
		// The rows are filled when the server reply arrives. The first two names show the order
		// the test expects.
		esperar(() -> filas.getChildCount() == 4);
		assertEquals("Luis Torres", texto(filas.getChildAt(0), R.id.lblChofer));
		assertEquals("Carlos Ramírez", texto(filas.getChildAt(1), R.id.lblChofer));

		// The filters are checked without waiting, so they rebuild the rows from the list already
		// loaded. Remisse and estación each leave two rows, and "all" brings back four.
		lista.findViewById(R.id.btn_remise).performClick();
		assertEquals(2, filas.getChildCount());
		assertEquals("Remisse", texto(filas.getChildAt(1), R.id.lblServicio));
		lista.findViewById(R.id.btn_estacion).performClick();
		assertEquals(2, filas.getChildCount());
		assertEquals("Jorge Huamán", texto(filas.getChildAt(1), R.id.lblChofer));
		lista.findViewById(R.id.btn_all).performClick();
		assertEquals(4, filas.getChildCount());

		// Row 1 is Carlos, driver 1. Tapping it sets the service on the server to "espera" with
		// idConductor "1", and the driver bean goes to ServicioConfirmacion.
		filas.getChildAt(1).findViewById(R.id.layoutItem).performClick();
		ServicioConfirmacion confirmacion = siguiente(lista, ServicioConfirmacion.class);
		assertEquals(1, ((TaxistaBean) confirmacion.getIntent().getSerializableExtra("objetoTaxista")).getIdConductor());
		assertEquals("espera", servidor.servicio(idServicio).get("estado").getAsString());
		assertEquals("1", servidor.servicio(idServicio).get("idConductor").getAsString());
	}

	@Test
	public void mapaTaxistasDevuelveElConductorElegidoYSeAsigna() throws Exception {
		String idServicio = nuevoServicio();
		ListaTaxistas lista = Robolectric.buildActivity(ListaTaxistas.class, intentConServicio(ListaTaxistas.class, idServicio)).setup().get();
		esperar(() -> ((LinearLayout) lista.findViewById(R.id.layout_taxistas2)).getChildCount() == 4);
		lista.findViewById(R.id.imgConductoresMapa).performClick();
		ShadowActivity.IntentForResult pedido = shadowOf(lista).getNextStartedActivityForResult();
		// Empties the plain started-activity record, so the later siguiente can only find the
		// launch that follows.
		shadowOf(lista).getNextStartedActivity();
		MapaTaxistas mapaTaxistas = Robolectric.buildActivity(MapaTaxistas.class, pedido.intent).setup().get();

		GoogleMap mapaConductores = ((SupportMapFragment) mapaTaxistas.getSupportFragmentManager().findFragmentById(R.id.mapTaxistas)).getMap();
		assertEquals(5, mapaConductores.getMarcadores().size());
		// The test expects Carlos's marker at index 2 of the five markers.
		Marker carlos = mapaConductores.getMarcadores().get(2);
		mapaConductores.tocarMarcador(carlos);
		View datos = mapaTaxistas.findViewById(R.id.linearTaxista);
		assertEquals(View.VISIBLE, datos.getVisibility());
		assertEquals("Carlos Ramírez", texto(datos, R.id.lblChofer));
		assertEquals("ABC-123", texto(datos, R.id.lblPlaca));
		// Tapping the driver panel finishes the map with the chosen driver as its result. That
		// result is fed back to ListaTaxistas, which assigns him and opens the confirmation
		// screen.
		datos.performClick();
		assertTrue(mapaTaxistas.isFinishing());

		shadowOf(lista).receiveResult(pedido.intent, shadowOf(mapaTaxistas).getResultCode(), shadowOf(mapaTaxistas).getResultIntent());
		siguiente(lista, ServicioConfirmacion.class);
		assertEquals("1", servidor.servicio(idServicio).get("idConductor").getAsString());
	}

	@Test
	public void listaTaxistasSinConductoresLibresLoDiceYSeCierra() throws Exception {
		// All four drivers are marked not free before the list opens, so it shows
		// lbl_mensaje_no_taxistas and finishes itself.
		for (int i = 1; i <= 4; i++) {
			servidor.conductor(String.valueOf(i)).addProperty("libre", false);
		}
		ListaTaxistas lista = Robolectric.buildActivity(ListaTaxistas.class, intentConServicio(ListaTaxistas.class, nuevoServicio())).setup().get();
		esperar(lista::isFinishing);
		assertEquals(ctx.getString(R.string.lbl_mensaje_no_taxistas), ShadowToast.getTextOfLatestToast());
	}

	private ServicioConfirmacion esperandoConductor(String idServicio) throws Exception {
		// The driver is assigned as the client app would do it. The helper then waits until the
		// countdown reads "00:4…", which shows the timer is running.
		publicar("ws_cli_asignarServicioConductor.php", "idCliente=1000&idServicio=" + idServicio + "&idConductor=1&latitud=" + LAT + "&longitud=" + LON);
		Intent intent = intentConServicio(ServicioConfirmacion.class, idServicio).putExtra("objetoTaxista", CARLOS);
		ServicioConfirmacion confirmacion = Robolectric.buildActivity(ServicioConfirmacion.class, intent).setup().get();
		esperar(() -> texto(confirmacion.getWindow().getDecorView(), R.id.lblTimer).startsWith("00:4"));
		return confirmacion;
	}

	@Test
	public void conductorAceptaYSeVeElTaxiEnElMapa() throws Exception {
		String idServicio = nuevoServicio();
		ServicioConfirmacion confirmacion = esperandoConductor(idServicio);
		publicar("ws_con_responderServicio.php", "idServicio=" + idServicio + "&respuesta=acepto");
		// 15 seconds of virtual looper time let the confirmation screen see the answer "acepto"
		// and open MapaServicio. MapaServicio is expected to show two markers, the second at
		// Carlos's latitude.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		MapaServicio mapaServicio = siguiente(confirmacion, MapaServicio.class);

		GoogleMap mapaTaxi = ((SupportMapFragment) mapaServicio.getSupportFragmentManager().findFragmentById(R.id.mapServicio)).getMap();
		assertEquals(2, mapaTaxi.getMarcadores().size());
		assertEquals(-12.015, mapaTaxi.getMarcadores().get(1).getPosition().latitude, 1e-9);
		assertEquals("Carlos Ramírez", texto(mapaServicio.getWindow().getDecorView(), R.id.lblChofer));
		assertEquals("ABC-123", texto(mapaServicio.getWindow().getDecorView(), R.id.lblPlaca));
	}

	@Test
	public void conductorRechazaCancelarYFinDelTiempoCierranLaEspera() throws Exception {
		String rechazado = nuevoServicio();
		ServicioConfirmacion confirmacion = esperandoConductor(rechazado);
		publicar("ws_con_responderServicio.php", "idServicio=" + rechazado + "&respuesta=rechazo");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		esperar(confirmacion::isFinishing);
		// A rejection closes the wait with the server's message as a toast.
		assertEquals("El conductor se encuentra ocupado.", ShadowToast.getTextOfLatestToast());

		String cancelado = nuevoServicio();
		ServicioConfirmacion otra = esperandoConductor(cancelado);
		otra.findViewById(R.id.btnCancelarServicio).performClick();
		esperar(otra::isFinishing);
		// Cancelling sets the service on the server to "cancelado".
		assertEquals("cancelado", servidor.servicio(cancelado).get("estado").getAsString());

		ServicioConfirmacion sinRespuesta = esperandoConductor(nuevoServicio());
		// With no answer, 47 seconds of virtual time outlast a countdown that already read
		// "00:4…", so the screen finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(47));
		assertTrue(sinRespuesta.isFinishing());
	}

	@Test
	public void calificarCambiaElPromedioDelConductorYVuelveATabs() throws Exception {
		conSesion("1");
		MapaServicio mapaServicio = Robolectric.buildActivity(MapaServicio.class, intentConServicio(MapaServicio.class, "1")
				.putExtra("objetoTaxista", CARLOS)).setup().get();
		mapaServicio.findViewById(R.id.btnCalificar).performClick();
		CalificarTaxista calificar = siguiente(mapaServicio, CalificarTaxista.class);

		((RatingBar) calificar.findViewById(R.id.rbCalificaTaxista)).setRating(3);
		esperar(() -> shadowOf(calificar).peekNextStartedActivity() != null);
		assertEquals(Tabs.class.getName(), shadowOf(calificar).getNextStartedActivity().getComponent().getClassName());
		// "%25" is the form-encoded "%" sign. Driver 1 is then listed second with the average
		// "4.00".
		JSONArray libres = new JSONArray(publicar("ws_cli_listarConductoresDisponibles.php", "latitud=" + LAT + "&longitud=" + LON + "&tipoServicio=%25"));
		assertEquals("Carlos Ramírez", libres.getJSONObject(1).getString("conductor"));
		assertEquals("4.00", libres.getJSONObject(1).getString("calificacion"));
	}
}
