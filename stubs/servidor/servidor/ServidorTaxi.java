/*
 * Stand-in de los servicios web de la empresa de taxis (los PHP que nombra util/Constantes.java),
 * que no se pueden tener aqui: un servidor pequeño (com.sun.net.httpserver) con sus datos en memoria,
 * sembrados desde datos.json. Lo levantan las pruebas y el arranque en 127.0.0.1.
 * Ademas de los endpoints de la app responde la geocodificacion inversa y, en lugar de la app de
 * los conductores, ws_con_responderServicio.php (idServicio, respuesta = "acepto" | "rechazo").
 */
package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ServidorTaxi {

	private static final String WEBSERVICES = "/panataxi/webservices/";
	private static final String FOTOS = "/panataxi/fotosConductores/";
	private static final String GEOCODIFICACION = "/maps/api/geocode/json";

	private final HttpServer server;
	private JsonObject datos;
	private List<JsonObject> clientes;
	private List<JsonObject> servicios;
	private List<JsonObject> reservas;
	private int siguienteId;
	private boolean caido;
	private boolean roto;

	public ServidorTaxi() throws IOException {
		reiniciar();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::atender);
		server.start();
	}

	public String getDominio() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/panataxi/";
	}

	public String getGeocodificacion() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + GEOCODIFICACION;
	}

	/** Vuelve a los datos de datos.json, sin clientes, servicios ni reservas. */
	public synchronized void reiniciar() {
		datos = JsonParser.parseReader(new InputStreamReader(
				ServidorTaxi.class.getResourceAsStream("datos.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		for (JsonElement e : datos.getAsJsonArray("conductores")) {
			e.getAsJsonObject().addProperty("libre", true);
		}
		clientes = new ArrayList<JsonObject>();
		servicios = new ArrayList<JsonObject>();
		reservas = new ArrayList<JsonObject>();
		siguienteId = 1000;
		caido = false;
		roto = false;
	}

	/** Mientras esta caido responde 503 a todo, como un servidor fuera de servicio. */
	public void setCaido(boolean caido) {
		this.caido = caido;
	}

	/** Mientras esta roto responde 200 con un aviso de PHP en vez de JSON. */
	public void setRoto(boolean roto) {
		this.roto = roto;
	}

	public void detener() {
		server.stop(0);
	}

	public synchronized JsonObject conductor(String idConductor) {
		return buscar(datos.getAsJsonArray("conductores"), "idConductor", idConductor);
	}

	public synchronized JsonObject servicio(String idServicio) {
		return buscar(servicios, "idServicio", idServicio);
	}

	public synchronized List<JsonObject> reservas() {
		return new ArrayList<JsonObject>(reservas);
	}

	private void atender(HttpExchange ex) throws IOException {
		String ruta = ex.getRequestURI().getPath();
		if (caido) {
			responder(ex, 503, "Fuera de servicio".getBytes(StandardCharsets.UTF_8), "text/plain");
			return;
		}
		if (roto) {
			responder(ex, 200, "<b>Warning</b>: mysql_connect(): Too many connections".getBytes(StandardCharsets.UTF_8), "text/html");
			return;
		}
		Map<String, String> p = parametros(ex.getRequestURI().getRawQuery());
		p.putAll(parametros(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		if (ruta.startsWith(FOTOS)) {
			JsonElement foto = datos.getAsJsonObject("fotos").get(ruta.substring(FOTOS.length()));
			if (foto == null) {
				responder(ex, 404, "Sin foto".getBytes(StandardCharsets.UTF_8), "text/plain");
			} else {
				responder(ex, 200, Base64.getDecoder().decode(foto.getAsString()), "image/png");
			}
			return;
		}
		Object respuesta;
		synchronized (this) {
			if (ruta.equals(GEOCODIFICACION)) {
				respuesta = geocodificar(p.get("latlng"));
			} else if (ruta.startsWith(WEBSERVICES)) {
				respuesta = servicioWeb(ruta.substring(WEBSERVICES.length()), p);
			} else {
				respuesta = null;
			}
		}
		if (respuesta == null) {
			responder(ex, 404, "No existe".getBytes(StandardCharsets.UTF_8), "text/plain");
		} else {
			responder(ex, 200, respuesta.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
		}
	}

	private Object servicioWeb(String nombre, Map<String, String> p) {
		switch (nombre) {
		case "ws_cli_actualizarLugares.php":
			return sincronizar("Lugares", datos.getAsJsonArray("lugares"), p);
		case "ws_cli_actualizarTarifario.php":
			return sincronizar("Tarifario", datos.getAsJsonArray("tarifas"), p);
		case "ws_cli_consultaFactorTarifario.php": {
			JsonObject empresa = empresaDelCliente(p.get("idCliente"));
			if (empresa == null) {
				return fallo("El cliente no pertenece a una empresa.");
			}
			return factor(exito(), empresa);
		}
		case "ws_cli_registrarParticular.php":
			return registrar(p);
		case "ws_cli_loginParticular.php": {
			for (JsonObject c : clientes) {
				if (texto(c, "usuario").equals(p.get("usuario")) && texto(c, "clave").equals(p.get("clave"))) {
					JsonObject r = exito();
					r.addProperty("idCliente", texto(c, "idCliente"));
					r.addProperty("tarifaValor", "0");
					r.addProperty("tarifaOperacion", "S");
					return r;
				}
			}
			return fallo("Usuario o contraseña incorrectos.");
		}
		case "ws_cli_loginEmpresarial.php": {
			for (JsonElement e : datos.getAsJsonArray("empresas")) {
				JsonObject empresa = e.getAsJsonObject();
				if (!texto(empresa, "codigo").equals(p.get("codigo"))) {
					continue;
				}
				for (JsonElement u : empresa.getAsJsonArray("usuarios")) {
					JsonObject usuario = u.getAsJsonObject();
					if (texto(usuario, "usuario").equals(p.get("usuario")) && texto(usuario, "clave").equals(p.get("clave"))) {
						JsonObject r = exito();
						r.addProperty("idCliente", texto(usuario, "idCliente"));
						return factor(r, empresa);
					}
				}
			}
			return fallo("Usuario, código de empresa o contraseña incorrectos.");
		}
		case "ws_cli_guardarServicio.php": {
			JsonObject servicio = guardar(p, "idServicio");
			servicio.addProperty("estado", "pendiente");
			servicios.add(servicio);
			JsonObject r = exito();
			r.addProperty("idServicio", texto(servicio, "idServicio"));
			return r;
		}
		case "ws_cli_listarConductoresDisponibles.php":
			return conductoresDisponibles(p);
		case "ws_cli_asignarServicioConductor.php": {
			JsonObject servicio = servicio(p.get("idServicio"));
			JsonObject conductor = conductor(p.get("idConductor"));
			if (servicio == null || !texto(servicio, "estado").equals("pendiente")) {
				return fallo("El servicio no existe o ya fue asignado.");
			}
			if (conductor == null || !conductor.get("libre").getAsBoolean()) {
				return fallo("El conductor no está disponible.");
			}
			conductor.addProperty("libre", false);
			servicio.addProperty("idConductor", p.get("idConductor"));
			servicio.addProperty("estado", "espera");
			return exito();
		}
		case "ws_con_responderServicio.php": {
			JsonObject servicio = servicio(p.get("idServicio"));
			String respuesta = p.get("respuesta");
			if (servicio == null || !texto(servicio, "estado").equals("espera")
					|| !("acepto".equals(respuesta) || "rechazo".equals(respuesta))) {
				return fallo("No hay un servicio en espera con ese id.");
			}
			servicio.addProperty("estado", respuesta);
			if (respuesta.equals("rechazo")) {
				conductor(texto(servicio, "idConductor")).addProperty("libre", true);
			}
			return exito();
		}
		case "ws_cli_consultaRespuestaConductor.php": {
			JsonObject servicio = servicio(p.get("idServicio"));
			if (servicio == null) {
				return fallo("El servicio no existe.");
			}
			JsonObject r = exito();
			r.addProperty("estado", texto(servicio, "estado"));
			return r;
		}
		case "ws_cli_cancelarServicio.php": {
			JsonObject servicio = servicio(p.get("idServicio"));
			if (servicio == null) {
				return fallo("El servicio no existe.");
			}
			servicio.addProperty("estado", "cancelado");
			if (servicio.has("idConductor")) {
				conductor(texto(servicio, "idConductor")).addProperty("libre", true);
			}
			return exito();
		}
		case "ws_cli_calificarConductor.php": {
			JsonObject conductor = conductor(p.get("idConductor"));
			if (conductor == null) {
				return fallo("El conductor no existe.");
			}
			conductor.getAsJsonArray("calificaciones").add(Float.parseFloat(p.get("calificacion")));
			return exito();
		}
		case "ws_cli_guardarReserva.php":
			reservas.add(guardar(p, "idReserva"));
			return exito();
		case "ws_cli_listarReservas.php": {
			JsonArray lista = new JsonArray();
			for (JsonObject reserva : reservas) {
				if (texto(reserva, "idCliente").equals(p.get("idCliente"))) {
					lista.add(reserva);
				}
			}
			return lista;
		}
		default:
			return null;
		}
	}

	/** Los registros cambiados despues de "mod", o todos si "cantidad" no es la del servidor. */
	private JsonObject sincronizar(String clave, JsonArray registros, Map<String, String> p) {
		boolean todos = !String.valueOf(registros.size()).equals(p.get("cantidad"));
		double mod = Double.parseDouble(p.getOrDefault("mod", "0"));
		JsonArray lista = new JsonArray();
		for (JsonElement e : registros) {
			if (todos || Double.parseDouble(texto(e.getAsJsonObject(), "mod")) > mod) {
				lista.add(e);
			}
		}
		JsonObject r = exito();
		r.add(clave, lista);
		return r;
	}

	private JsonObject registrar(Map<String, String> p) {
		for (JsonObject c : clientes) {
			if (texto(c, "usuario").equals(p.get("usuario"))) {
				return fallo("El usuario ya está registrado.");
			}
			if (texto(c, "correo").equals(p.get("correo"))) {
				return fallo("El correo ya está registrado.");
			}
		}
		for (JsonElement e : datos.getAsJsonArray("empresas")) {
			if (buscar(e.getAsJsonObject().getAsJsonArray("usuarios"), "usuario", p.get("usuario")) != null) {
				return fallo("El usuario ya está registrado.");
			}
		}
		clientes.add(guardar(p, "idCliente"));
		return exito();
	}

	private JsonArray conductoresDisponibles(Map<String, String> p) {
		double lat = Double.parseDouble(p.get("latitud"));
		double lon = Double.parseDouble(p.get("longitud"));
		String tipo = p.getOrDefault("tipoServicio", "%");
		List<JsonObject> libres = new ArrayList<JsonObject>();
		for (JsonElement e : datos.getAsJsonArray("conductores")) {
			JsonObject c = e.getAsJsonObject();
			if (c.get("libre").getAsBoolean() && (tipo.equals("%") || tipo.equals(texto(c, "servicio")))) {
				JsonObject d = new JsonObject();
				for (String campo : new String[] { "idConductor", "conductor", "foto", "servicio", "placaTaxi", "colorTaxi", "latitud", "longitud", "celular" }) {
					d.add(campo, c.get(campo));
				}
				double suma = 0;
				JsonArray notas = c.getAsJsonArray("calificaciones");
				for (JsonElement nota : notas) {
					suma += nota.getAsDouble();
				}
				d.addProperty("calificacion", String.format(Locale.US, "%.2f", suma / Math.max(1, notas.size())));
				d.addProperty("distancia", Math.round(distanciaKm(lat, lon, c.get("latitud").getAsDouble(), c.get("longitud").getAsDouble()) * 100) / 100.0);
				libres.add(d);
			}
		}
		libres.sort((a, b) -> Double.compare(a.get("distancia").getAsDouble(), b.get("distancia").getAsDouble()));
		JsonArray lista = new JsonArray();
		libres.forEach(lista::add);
		return lista;
	}

	/** Direccion del punto: el nombre del lugar cuyo poligono lo contiene. */
	private JsonObject geocodificar(String latlng) {
		// Only the latlng parameter is read here; any other query parameter, such as key or
		// language, is ignored, while Google's reverse geocoding service uses them.
		String[] punto = latlng.split(",");
		double lat = Double.parseDouble(punto[0]);
		double lon = Double.parseDouble(punto[1]);
		JsonArray resultados = new JsonArray();
		for (JsonElement e : datos.getAsJsonArray("lugares")) {
			JsonObject lugar = e.getAsJsonObject();
			if (contiene(lugar.getAsJsonArray("coords"), lat, lon)) {
				// Each result in this stub holds only formatted_address, made from the seeded
				// place name. Google's results also carry fields such as address_components,
				// geometry, place_id and types. A point outside every seeded polygon gets no
				// result here, even where Google would find an address.
				JsonObject resultado = new JsonObject();
				resultado.addProperty("formatted_address", texto(lugar, "lugar") + ", Lima, Perú");
				resultados.add(resultado);
			}
		}
		JsonObject r = new JsonObject();
		r.add("results", resultados);
		// This stub gives only OK or ZERO_RESULTS as status, unlike Google, which can also answer
		// statuses such as REQUEST_DENIED or INVALID_REQUEST.
		r.addProperty("status", resultados.size() > 0 ? "OK" : "ZERO_RESULTS");
		return r;
	}

	private static boolean contiene(JsonArray poligono, double lat, double lon) {
		boolean dentro = false;
		for (int i = 0, j = poligono.size() - 1; i < poligono.size(); j = i++) {
			double latI = poligono.get(i).getAsJsonObject().get("latitud").getAsDouble();
			double lonI = poligono.get(i).getAsJsonObject().get("longitud").getAsDouble();
			double latJ = poligono.get(j).getAsJsonObject().get("latitud").getAsDouble();
			double lonJ = poligono.get(j).getAsJsonObject().get("longitud").getAsDouble();
			if ((lonI > lon) != (lonJ > lon) && lat < (latJ - latI) * (lon - lonI) / (lonJ - lonI) + latI) {
				dentro = !dentro;
			}
		}
		return dentro;
	}

	private static double distanciaKm(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private JsonObject empresaDelCliente(String idCliente) {
		for (JsonElement e : datos.getAsJsonArray("empresas")) {
			if (buscar(e.getAsJsonObject().getAsJsonArray("usuarios"), "idCliente", idCliente) != null) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonObject guardar(Map<String, String> p, String campoId) {
		JsonObject registro = new JsonObject();
		p.forEach(registro::addProperty);
		registro.addProperty(campoId, String.valueOf(siguienteId++));
		return registro;
	}

	private static JsonObject factor(JsonObject r, JsonObject empresa) {
		r.addProperty("tarifaValor", texto(empresa, "tarifaValor"));
		r.addProperty("tarifaOperacion", texto(empresa, "tarifaOperacion"));
		return r;
	}

	private static JsonObject buscar(Iterable<? extends JsonElement> lista, String campo, String valor) {
		for (JsonElement e : lista) {
			if (texto(e.getAsJsonObject(), campo).equals(valor)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static String texto(JsonObject o, String campo) {
		return o.has(campo) ? o.get(campo).getAsString() : "";
	}

	private static JsonObject exito() {
		JsonObject r = new JsonObject();
		r.addProperty("success", "true");
		return r;
	}

	private static JsonObject fallo(String mensaje) {
		JsonObject r = new JsonObject();
		r.addProperty("success", "false");
		r.addProperty("mensaje", mensaje);
		return r;
	}

	private static Map<String, String> parametros(String texto) {
		Map<String, String> p = new HashMap<String, String>();
		if (texto != null && !texto.isEmpty()) {
			for (String par : texto.split("&")) {
				String[] kv = par.split("=", 2);
				p.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return p;
	}

	private static void responder(HttpExchange ex, int estado, byte[] cuerpo, String tipo) throws IOException {
		ex.getResponseHeaders().set("Content-Type", tipo);
		ex.sendResponseHeaders(estado, cuerpo.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(cuerpo);
		}
	}
}
