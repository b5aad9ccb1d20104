/*
 * Lets a client pick a pickup point on a map, find which stored zone polygon holds it, choose a
 * destination zone with its fare, and post the ride request to the server. Location fixes from the
 * fused location client fill latitudVaria and longitudVaria, while map taps and marker drags fill
 * latitudMarker and longitudMarker, and the marker values win whenever they are nonzero. Each
 * camera move starts a reverse geocode task that writes the first part of the address into the
 * reference field. onCreateView must run before onResume, which builds the map and location
 * client. The origin zone that cargarOrigen finds (idorigen) must be set before the destination
 * dialog can price a trip or send it, and all request data lives in the servicioObjeto shared
 * through mActivity.
 */
package com.renrirex.panataxi.cliente;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renrirex.panataxi.webservices.AppController;
import com.renrirex.panataxi.adapter.DialogoOriDesAdapter;
import com.renrirex.panataxi.bean.CoordenadasBean;
import com.renrirex.panataxi.bean.LugaresBean;
import com.renrirex.panataxi.util.BaseFragment;
import com.renrirex.panataxi.util.Constantes;
import com.renrirex.panataxi.util.Dialogs;
import com.renrirex.panataxi.util.SPCliente;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own location listener and as the connection callback of the location client, so
 * onConnected and onLocationChanged arrive on this fragment.
 */
public class TabServicioNew extends BaseFragment implements LocationListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	private final String TAG = getClass().getSimpleName();

	/**
	 * True while the map still needs its first centering; the next location fix clears it and
	 * calls localizar once, and onResume sets it again when GPS is off.
	 */
	boolean pendienteLocalizar = true;
	private View root;

	private MapView mapView;
	private GoogleMap mMap;
	private Bundle saveBundle;
	private Marker marcadorUbicacion;

	/**
	 * Latest device position; 0 means no fix yet, which the locate button and localizar both test.
	 */
	private double latitudVaria = 0;
	private double longitudVaria = 0;
	/**
	 * Position chosen by tapping or dragging; 0 means none, so cargarOrigen falls back to the
	 * device position.
	 */
	private double latitudMarker = 0;
	private double longitudMarker = 0;

	/**
	 * Id of the zone holding the origin; null until cargarOrigen finds one, and the destination
	 * dialog refuses to price or send while it is null.
	 */
	private String idorigen = null;
	private String regionOrigen = "";
	private EditText edtServicioOrigenReferencia;

	private ProgressDialog pDialog;

	/**
	 * Updates every 10 s, at most every 6 s, at high accuracy; being static, one request object
	 * serves every instance.
	 */
	private static final LocationRequest REQUEST = LocationRequest.create().setInterval(10000).setFastestInterval(6000)
			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	private GoogleApiClient mLocationClient;

	private JSONObject jsonObjectResponse = null;

	private ImageButton btnLocalizar;

	/**
	 * Keys read from the server's JSON replies and from the stored zone list.
	 */
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_MENSAJE = "mensaje";
	private static final String TAG_ID_SERVICIO = "idServicio";

	private static final String TAG_ID_LUGAR = "idLugar";
	private static final String TAG_LUGAR = "lugar";
	private static final String TAG_MOD = "mod";
	private static final String TAG_ESTADO = "estado";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.tabs_tab_servicio_new, container, false);
		root = view;
		saveBundle = savedInstanceState;
		// Al volver a la pestaña la vista es nueva: su mapa y su marcador se crean de nuevo.
		mMap = null;
		marcadorUbicacion = null;
		latitudMarker = 0;
		longitudMarker = 0;

		// Resets the shared request to this client with an empty passenger before any choice is
		// made.
		mActivity.servicioObjeto.setIdCliente(SPCliente.getIdCliente(getActivity()));
		mActivity.servicioObjeto.setPasajero("");

		// Not cancelable, so the user waits until the request reply or error hides it.
		pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage("...");
		pDialog.setCancelable(false);

		edtServicioOrigenReferencia = (EditText) view.findViewById(R.id.edtServicioOrigenReferencia);

		btnLocalizar = (ImageButton) view.findViewById(R.id.btnLocalizar);
		btnLocalizar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Recenters only once a fix has arrived; moving the marker back to the device
				// position also restarts the reverse geocode through camaraPosicion.
				if (latitudVaria != 0 && longitudVaria != 0) {
					marcadorUbicacion.setPosition(new LatLng(latitudVaria, longitudVaria));
					camaraPosicion(latitudVaria, longitudVaria);
				} else {
					Toast.makeText(getActivity(), R.string.msj_buscando_ubicacion, Toast.LENGTH_SHORT).show();
				}
			}
		});

		Button btnAceptarPosicion = (Button) view.findViewById(R.id.btnAceptarPosicion);
		btnAceptarPosicion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Log.d("TOKEN", "solicitar servicio");
				// cargarOrigen runs first so idorigen and the origin coordinates are set before
				// the destination dialog opens; the dialog still opens when no zone matched.
				cargarOrigen();
				cargarDestinos();

			}
		});

		edtServicioOrigenReferencia.setText("Cargando...");
		// latitudVaria and longitudVaria may still be 0 here, so this first lookup can be for 0,0
		// until a fix recenters the map.
		new getGeocodeJson().execute(latitudVaria, longitudVaria);

		Log.d("TOKEN", "tabservicionew");

		return view;
	}

	/**
	 * Finds the first active zone whose polygon holds the chosen point, stores its name and id,
	 * and writes the point into the shared request. Zones are tested in stored order, so with
	 * overlapping polygons the earlier one wins. When none matches, idorigen and regionOrigen keep
	 * whatever they held before and only a toast is shown.
	 */
	private void cargarOrigen() {

		boolean encontrado = false;

		List<LugaresBean> lugares = getLugares();
		for (LugaresBean item : lugares) {

			// Lugares sin poligono no se pueden evaluar.
			if (item.getCoords().size() == 0) continue;

			// Latitude and longitude each take the marker value when it is nonzero, else the
			// device value.
			if (contains(item.getCoords(), new CoordenadasBean((latitudMarker != 0) ? latitudMarker : latitudVaria, (longitudMarker != 0) ? longitudMarker : longitudVaria))) {

				Log.v("TOKEN", "LugarOrigen Detectado: " + item.getLug_descripcion());

				regionOrigen = item.getLug_descripcion();
				idorigen = item.getLug_id();

				mActivity.servicioObjeto.setLatOrigen(
						(latitudMarker != 0) ? String.valueOf(latitudMarker) : String.valueOf(latitudVaria));
				mActivity.servicioObjeto.setLonOrigen(
						(longitudMarker != 0) ? String.valueOf(longitudMarker) : String.valueOf(longitudVaria));

				encontrado = true;
				break;
			}

			 Log.v("-----------", "Descripcion : " + item.getLug_descripcion());
			 Log.v("-----------", "Lugar Id : " + item.getLug_id());

		}

		if (!encontrado) {
			Toast.makeText(getActivity(), "No se pudo detectar la zona de origen", Toast.LENGTH_SHORT).show();
		}
	}
	// Punto en poligono por ray casting.
	public boolean contains(List<CoordenadasBean> polygon, CoordenadasBean point) {

		boolean result = false;
		// Walks each edge (j, i) with j the previous vertex, wrapping from the last to the first;
		// longitude acts as y and latitude as x. Each edge that straddles the point's longitude
		// and crosses above its latitude flips result, so an odd count means inside. Example:
		// square lat 0..2, lon 0..2 in order (0,0),(0,2),(2,2),(2,0) with point (1,1): edge
		// (0,0)-(0,2) crosses at lat 0, not above; edge (2,2)-(2,0) crosses at lat 2, above, so
		// result ends true.
		for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {

			// The straddle test needs the two longitudes on opposite sides of the point, so they
			// differ and the division below never divides by zero.
			if ((polygon.get(i).getLongitud() > point.getLongitud()) != (polygon.get(j).getLongitud() > point.getLongitud())
					&& (point.getLatitud() < (polygon.get(j).getLatitud() - polygon.get(i).getLatitud()) * (point.getLongitud() - polygon.get(i).getLongitud()) / (polygon.get(j).getLongitud() - polygon.get(i).getLongitud()) + polygon.get(i).getLatitud())) {
				if (result == false) {
					result = true;
				} else {
					result = false;
				}
			}
		}
		return result;
	}


	/**
	 * Parses the zone list saved in SPCliente on every call, so each caller gets fresh beans;
	 * zones whose estado is "0" are dropped and an empty coords array gives an empty list. A parse
	 * error ends the loop with a toast and returns the zones read so far.
	 */
	private List<LugaresBean> getLugares() {
		List<LugaresBean> lugares = new ArrayList<>();

		// Parse string to JSON
		try {
			JSONArray lugaresList = new JSONArray(SPCliente.getLugares(getActivity()));
			for (int i = 0; i < lugaresList.length(); i++) {
				JSONObject c = lugaresList.getJSONObject(i);
				List<CoordenadasBean> coordList = new ArrayList<>();
				JSONArray coords = c.getJSONArray("coords");
				if (coords.length() != 0) {
					Gson gson = new Gson();
					// The TypeToken keeps the generic element type so Gson builds CoordenadasBean
					// items.
					coordList = gson.fromJson(coords.toString(), new TypeToken<List<CoordenadasBean>>() {
					}.getType());

				}
				if (!c.getString(TAG_ESTADO).equals("0")) {
					lugares.add(new LugaresBean(c.getString(TAG_ID_LUGAR), c.getString(TAG_LUGAR),
							c.getString(TAG_MOD), c.getString(TAG_ESTADO), c.getString("latCentro"), c.getString("lonCentro"), coordList));
				}
			}
		} catch (Exception e) {
			Toast.makeText(getActivity(), "JSONE : " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}

		return lugares;
	}

	/**
	 * Builds a new destination dialog listing the same active zones; typing filters the adapter,
	 * tapping a zone prices the trip, and the accept button sends the request. Dismissing the
	 * dialog clears the chosen destination, so a later open starts without one.
	 */
	private void cargarDestinos() {

		List<LugaresBean> lugares = getLugares();

		final Dialog dialogo = new Dialog(getActivity());
		dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogo.setContentView(R.layout.dialogo_ori_des);

		// Decorar el dialogo
		dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialogo.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mActivity.servicioObjeto.setDestino(null);

			}
		});

		final ListView listaDestinos = (ListView) dialogo.findViewById(R.id.listaUbicacion);

		final LinearLayout llTarifa = (LinearLayout) dialogo.findViewById(R.id.ll_tarifa);

		final DialogoOriDesAdapter adaptador = new DialogoOriDesAdapter(getActivity());
		listaDestinos.setAdapter(adaptador);

		adaptador.actualizarAdapter(lugares);

		final TextView tv_tarifa = (TextView) dialogo.findViewById(R.id.tv_tarifa);

		final EditText etCriterio = (EditText) dialogo.findViewById(R.id.etCriterio);
		etCriterio.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				// When user changed the Text
				Filter mFilter = adaptador.getFilter();
				mFilter.filter(cs);
			}

			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			public void afterTextChanged(Editable arg0) {
			}
		});

		listaDestinos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {

				if (idorigen != null) {

					final LugaresBean lugar = (LugaresBean) adaptador.getItem(pos);
					System.out.println("lugarDestino: " + lugar.getLug_descripcion());
					if (lugar != null) Log.v("-------------", "Lugar : no es null");
					Log.v("-------------", "idorigen : " + idorigen);
					Log.v("-------------", "lugar : " + lugar.getLug_id());

					// The base fare comes from the local tariff table for the origin and
					// destination id pair; an empty answer becomes "00.00", which parses to 0.
					String costo = mActivity.dbtarifa.DAOcargarTarifa(idorigen, lugar.getLug_id());
					if (costo.equals("")) {
						costo = "00.00";
					}

					double cos = Double.parseDouble(costo);
					double val = Double.parseDouble(mActivity.tarifaValor);
					double costoFin = 0;

					// tarifaOperacion decides how tarifaValor adjusts the base: "S" adds it, "M"
					// multiplies, any other value leaves the cost at 0. Example: base 10 with "M"
					// and 1.5 gives 15.00, shown as "S/. 15.00"; Locale.ENGLISH keeps the dot as
					// decimal separator.
					if (mActivity.tarifaOperacion.equals("S")) {
						costoFin = cos + val;
					} else if (mActivity.tarifaOperacion.equals("M")) {
						costoFin = cos * val;
					}
					System.out.println("costo: " + String.format(Locale.ENGLISH, "%.2f", costoFin));
					tv_tarifa.setText("S/. " + String.format(Locale.ENGLISH, "%.2f", costoFin));

					mActivity.servicioObjeto.setCosto(String.format(Locale.ENGLISH, "%.2f", costoFin));

					// Set only here; the accept button checks it before sending.
					mActivity.servicioObjeto.setDestino(lugar.getLug_descripcion());
					llTarifa.setVisibility(View.VISIBLE);

				} else {
					Toast.makeText(getActivity(), "Zona de origen no detectada", Toast.LENGTH_SHORT).show();
				}

			}
		});

		final Button btnAceptar = (Button) dialogo.findViewById(R.id.btnAceptar);
		btnAceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (idorigen != null) {
					if (mActivity.servicioObjeto.getDestino() != null) {
						solicitarServicio();
					} else {
						Toast.makeText(getActivity(), "Destino no seleccionado.", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getActivity(), "Zona de origen no detectada", Toast.LENGTH_SHORT).show();
				}
			}
		});

		dialogo.show();

	}

	/**
	 * Posts the shared request fields with Volley; a "true" success opens ListaTaxistas with the
	 * returned service id and origin coordinates, any other reply shows the server's message.
	 * Without a connection it shows the dialog from Dialogs.dialogoSalir instead.
	 */
	private void solicitarServicio() {
		final String URL = Constantes.SOLICITAR_SERVICIO;
		mActivity.hideSoftKeyboard();

		// Verificar si existe una conexión a Internet.
		if (hasInternetConnection()) {
			pDialog.setMessage(getResources().getString(R.string.msj_solicitando_servicio));
			showProgressDialog();

			RequestQueue queue = AppController.getInstance().getRequestQueue();
			StringRequest request;
			request = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					System.out.println("response: " + response);
					// Convertir String a JSON
					try {
						jsonObjectResponse = new JSONObject(response);
						if (jsonObjectResponse.getString(TAG_SUCCESS).equals("true")) {

							final String idServicio = jsonObjectResponse.getString(TAG_ID_SERVICIO);

							Intent intent = new Intent(getActivity(), ListaTaxistas.class);
							intent.putExtra(TAG_ID_SERVICIO, idServicio);
							intent.putExtra("latOrigen", mActivity.servicioObjeto.getLatOrigen());
							intent.putExtra("lonOrigen", mActivity.servicioObjeto.getLonOrigen());
							startActivity(intent);
							System.out.println("hecho");

							Log.d(TAG, "idServicio recibido");
						} else {
							final String mensaje = jsonObjectResponse.getString(TAG_MENSAJE);
							showToastString(getActivity(), "SOLICITAR SERVICIO" + mensaje);
							Log.d(TAG, "idServicio no recibido");
						}
					} catch (JSONException ex) {
						Toast.makeText(getActivity(), "JSONE : " + ex.getMessage(), Toast.LENGTH_SHORT).show();
					}
					// Reached after both parsed and unparsable replies, so the progress dialog is
					// hidden in either case.
					Log.d(TAG, response);

					// Estado de visibilidad del indicador de carga
					hideProgressDialog();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Estado de visibilidad del indicador de carga
					hideProgressDialog();

					showToastShort(getActivity(), R.string.msj_error_conexion);
					System.err.println(error);
				}
			}) {

				@Override
				protected Map<String, String> getParams() {
					final Map<String, String> params = new HashMap<>();

					params.put("idCliente", mActivity.servicioObjeto.getIdCliente());
					params.put("pasajero", mActivity.servicioObjeto.getPasajero());
					params.put("origen", regionOrigen);
					params.put("refOrigen", edtServicioOrigenReferencia.getText().toString());
					params.put("latOrigen", mActivity.servicioObjeto.getLatOrigen());
					params.put("lonOrigen", mActivity.servicioObjeto.getLonOrigen());
					params.put("destino", mActivity.servicioObjeto.getDestino());
					params.put("refDestino", "-");
					params.put("costo", mActivity.servicioObjeto.getCosto());

					// returning parameters
					return params;
				}

			};
			// 45 s timeout per attempt with Volley's default retry count and backoff; caching is
			// off so each request reaches the server.
			request.setRetryPolicy(new DefaultRetryPolicy(
					45000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			request.setShouldCache(false);

			queue.add(request);

		} else {
			AlertDialog.Builder builder = new Dialogs().dialogoSalir(getActivity());
			builder.show();
		}

	}

	/**
	 * Sets up the map once per view, then the location client; without a map it returns before any
	 * listener is set. With GPS on it connects the client, whose onConnected centers the map; with
	 * GPS off it prompts for settings and leaves pendienteLocalizar set.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {
			setUpMapIfNeeded();
		} catch (GooglePlayServicesNotAvailableException e) {
			e.printStackTrace();
		}
		if (mMap == null) return;
		setUpLocationClientIfNeeded();

		if (((Tabs) getActivity()).LocMan.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			mLocationClient.connect();
		} else {
			pendienteLocalizar = true;
			buildAlertMessageNoGps();
		}
		mapView.onResume();

		mMap.getUiSettings().setMapToolbarEnabled(false);

		// Set on each resume, replacing the previous listener; a tap creates the marker if
		// missing, moves it, recenters and stores the tapped point as the chosen origin.
		mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng point) {
				crearMarcador(point.latitude, point.longitude);
				marcadorUbicacion.setPosition(point);
				camaraPosicion(point.latitude, point.longitude);

				latitudMarker = point.latitude;
				longitudMarker = point.longitude;
			}
		});

		mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {

			@Override
			public void onMarkerDragStart(Marker marker) {
			}

			@Override
			public void onMarkerDrag(Marker marker) {
			}

			@Override
			public void onMarkerDragEnd(Marker marker) {
				// Only the drop position matters; it recenters and becomes the chosen origin.
				camaraPosicion(marker.getPosition().latitude, marker.getPosition().longitude);

				latitudMarker = marker.getPosition().latitude;
				longitudMarker = marker.getPosition().longitude;
			}
		});
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		// Stops location updates tied to this fragment before it goes away.
		if (mLocationClient != null) {
			mLocationClient.disconnect();
		}
		super.onDestroy();
	}

	private void setUpLocationClientIfNeeded() {
		// Built once and reused across resumes; onResume connects it only when GPS is on.
		if (mLocationClient == null) {
			mLocationClient = new GoogleApiClient.Builder(getActivity()).addApi(LocationServices.API)
					.addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();

		}
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			latitudVaria = location.getLatitude();
			longitudVaria = location.getLongitude();

			Log.d(TAG, latitudVaria + " " + longitudVaria);
			if (pendienteLocalizar) {
				pendienteLocalizar = false;
				localizar();
			}
		}
	}

	/**
	 * Centers the map and puts the marker at the device position. When connected with no position
	 * yet it asks for the last known location; without one, or when not connected, it uses fixed
	 * fallback coordinates. crearMarcador adds a marker only when none exists, so the setPosition
	 * after it moves an existing marker.
	 */
	private void localizar() {
		if (mLocationClient.isConnected()) {
			// A 0 on either coordinate counts as no fix.
			if (latitudVaria == 0 || longitudVaria == 0) {
				Location location = LocationServices.FusedLocationApi.getLastLocation(mLocationClient);
				if (location != null) {
					latitudVaria = location.getLatitude();
					longitudVaria = location.getLongitude();

					Log.v(TAG, "Posicion encontrada");
				} else {
					latitudVaria = -12.0123456789;
					longitudVaria = -77.0987654321;

					Log.v(TAG, "Posicion no encontrada");
				}
			}

			camaraPosicion(latitudVaria, longitudVaria);
			crearMarcador(latitudVaria, longitudVaria);
			marcadorUbicacion.setPosition(new LatLng(latitudVaria, longitudVaria));

		} else {
			latitudVaria = -12.0123456789;
			longitudVaria = -77.0987654321;

			camaraPosicion(latitudVaria, longitudVaria);
			crearMarcador(latitudVaria, longitudVaria);
			marcadorUbicacion.setPosition(new LatLng(latitudVaria, longitudVaria));
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {

		// Starts periodic updates with REQUEST delivered to this fragment, then centers once right
		// away without waiting for the first update.
		LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, REQUEST, this);
		localizar();

	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {

	}

	/**
	 * Every camera move, from any caller, also restarts a reverse geocode; the field shows
	 * "Cargando..." until the task's onPostExecute replaces it. Zoom 16 is used for every move.
	 */
	private void camaraPosicion(double lat, double lon) {
		CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(lat, lon)).zoom(16f).build();
		mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

		// Obtener la dirección (ReverseGeocode) y mostrarla en el campo de
		// texto.
		edtServicioOrigenReferencia.setText("Cargando...");
		new getGeocodeJson().execute(lat, lon);
	}

	private void setUpMapIfNeeded() throws GooglePlayServicesNotAvailableException {
		// Runs only while mMap is null, which onCreateView forces for each new view; the saved
		// state goes to the MapView before its map is taken. If getMap gives null, onResume stops
		// early.
		if (mMap == null) {
			MapsInitializer.initialize(getActivity());
			mapView = (MapView) root.findViewById(R.id.map);

			mapView.onCreate(saveBundle);

			if (mapView != null) {
				mMap = mapView.getMap();
			}

			if (mMap != null) {
				mMap.setMyLocationEnabled(false);
				mMap.getUiSettings().setZoomControlsEnabled(false);
			}
		}
	}

	private void crearMarcador(double lat, double lon) {
		// Adds the draggable marker only once per view; later calls with other coordinates do
		// nothing, so callers move it with setPosition.
		if (marcadorUbicacion == null) {
			marcadorUbicacion = mMap.addMarker(
					new MarkerOptions().position(new LatLng(lat, lon))
							.title(getResources().getString(R.string.msj_usted_aqui))
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.ico_user)));
			marcadorUbicacion.setDraggable(true);
		}
	}

	/**
	 * Reverse-geocodes a coordinate pair off the main thread: doInBackground posts to
	 * Constantes.GEOCODIFICACION with latlng=lat,lon and keeps the raw body in addressJson, then
	 * onPostExecute reads the first result's formatted_address on the main thread.
	 */
	private class getGeocodeJson extends AsyncTask<Double, Void, String> {
		private String addressJson;

		@Override
		protected String doInBackground(Double... params) {
			// Empty form body; the coordinates travel only in the query string.
			ArrayList<NameValuePair> aParams = new ArrayList<>();
			final String mp_maps = Constantes.GEOCODIFICACION + "?latlng=" + params[0] + ","
					+ params[1];

			// Make HTTP request to Google Maps API
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpPost httpPost = new HttpPost(mp_maps);
				httpPost.setEntity(new UrlEncodedFormEntity(aParams));
				HttpResponse httpResponse = httpClient.execute(httpPost);
				addressJson = EntityUtils.toString(httpResponse.getEntity());
			} catch (Exception e) {
				Log.d("doInBackground", e.toString());
			} finally {
				// Runs on success and failure, releasing the connections of this one-off client.
				httpClient.getConnectionManager().shutdown();
			}
			// The reply reaches onPostExecute through addressJson, not through this return value.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String formatted_address;
			try {
				JSONObject ajO = new JSONObject(addressJson);
				formatted_address = ajO.getJSONArray("results").getJSONObject(0).getString("formatted_address");
				Log.d("formatted_address", formatted_address);
				// Keeps only the text before the first comma, e.g. "Street 1, Town, Country"
				// becomes "Street 1".
				edtServicioOrigenReferencia.setText(formatted_address.split(",")[0]);
			} catch (Exception e) {
				Log.d("onPostExecute", e.toString());
				// Any failure, such as no reply or an empty results array, clears the field
				// instead of leaving "Cargando...".
				edtServicioOrigenReferencia.setText("");
			}
		}
	}

	/**
	 * Non-cancelable prompt: the positive button opens the system location settings; the negative
	 * one closes it and calls localizar, which uses the fixed coordinates when the client is not
	 * connected.
	 */
	public void buildAlertMessageNoGps() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("Al parecer tu GPS esta desactivado. " + "Para mejorar la experiencia con la aplicacion "
				+ "Activalo.")
				.setCancelable(false)
				.setPositiveButton("Activar", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.setNegativeButton("No acticvar", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
						localizar();
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	private void showProgressDialog() {
		pDialog.show();
	}

	private void hideProgressDialog() {
		// hide rather than dismiss keeps the same dialog reusable for the next request.
		if (pDialog.isShowing()) {
			pDialog.hide();
		}
	}
	public class Point {
		public double x;
		public double y;
	}
}
