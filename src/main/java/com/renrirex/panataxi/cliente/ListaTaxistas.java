/*
 * Lists the taxi drivers near a pickup point and sends a service request to the driver the client
 * picks. onCreate reads the service id and origin coordinates from the launching Intent, then
 * listarTaxistas posts those coordinates; llenarArrayList parses the response into taxistas, and
 * llenarListaTaxistas draws it, again on each filter button click. A driver is chosen either by
 * tapping a row or by coming back from MapaTaxistas through onActivityResult, and both paths end
 * in mandarSolicitudTaxista, which opens ServicioConfirmacion on success. taxistasListados and
 * jsonArrayResponse are the shared state that decide whether the map can be opened.
 */
package com.renrirex.panataxi.cliente;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renrirex.panataxi.bean.TaxistaBean;
import com.renrirex.panataxi.util.Constantes;
import com.renrirex.panataxi.componentes.LinearTaxista;
import com.renrirex.panataxi.util.Dialogs;
import com.renrirex.panataxi.util.SPCliente;
import com.renrirex.panataxi.webservices.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListaTaxistas extends AbstractBaseActivity {

	// Tag Response
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_MENSAJE = "mensaje";
	private static final String TAG_NOMBRE_CONDUCTOR = "conductor";
	private static final String TAG_CELULAR = "celular";
	private static final String TAG_FOTO = "foto";
	private static final String TAG_PLACA = "placaTaxi";
	private static final String TAG_COLOR = "colorTaxi";
	private static final String TAG_CALIFICACION = "calificacion";
	private static final String TAG_SERVICIO = "servicio";
	private static final String TAG_LATITUD = "latitud";
	private static final String TAG_LONGITUD = "longitud";
	private static final String TAG_DISTANCIA = "distancia";
	private static final String TAG_ID_CONDUCTOR = "idConductor";

	/**
	 * Created once in onCreate and reused for every assignment request; setCancelable(false) keeps
	 * the user from dismissing it while a request is pending.
	 */
	public ProgressDialog pDialog; // ProgressDialog
	public static String msgDialog = ""; // Mensaje para el ProgressDialog
	/**
	 * Integer division of the width, e.g. a 1080-pixel-wide display gives 43, not 43.2; being
	 * static, the last computed value stays readable from any code after this activity is gone.
	 */
	public static int sizeFont = 0; // tamaño de fuente segun el ancho
									// de pantalla

	private JSONObject jsonObjectResponse = null;
	/**
	 * Raw driver array kept so the map screen gets the same JSON the list was built from; it stays
	 * null until the first response arrives, which is why the map click checks taxistasListados
	 * first.
	 */
	private JSONArray jsonArrayResponse = null;
	/**
	 * Starts empty and is replaced as a whole by llenarArrayList, which adds beans in array order,
	 * so position i here is position i of jsonArrayResponse; onActivityResult relies on that to
	 * look up a driver by index.
	 */
	private ArrayList<TaxistaBean> taxistas = new ArrayList<TaxistaBean>();
	private String idServicio = null;
	private String latOrigen = null;
	private String lonOrigen = null;
	/**
	 * Becomes true only after a non-empty array has been parsed without a JSONException, so a
	 * failed parse leaves the map button blocked.
	 */
	private boolean taxistasListados = false;
	private final String TAG = getClass().getSimpleName();

	// Widgets
	private ImageView imgConductoresMapa;
	private TextView btn_estacion;
	private TextView btn_all;
	private TextView btn_remise;
	private TextView lblMensajeListaConductores;
	private LinearLayout lnlistataxista;

	private ProgressBar pBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.servicio_conductores);

		msgDialog = getResources().getString(R.string.msj_asignando_servicio);
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("...");
		pDialog.setCancelable(false);

		// Obteniendo tamaño de pantalla
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// tamaño de fuente: ancho de pantalla en pixeles / 25
		sizeFont = metrics.widthPixels / 25;

		// Must run before listarTaxistas, whose request parameters read latOrigen and lonOrigen.
		recibirDatosIntent();

		// finds
		pBar = (ProgressBar) findViewById(R.id.progressListaTaxistas);
		imgConductoresMapa = (ImageView) findViewById(R.id.imgConductoresMapa);
		lblMensajeListaConductores = (TextView) findViewById(R.id.lblMensajeListaConductores);
		btn_estacion = (TextView) findViewById(R.id.btn_estacion);
		btn_remise = (TextView) findViewById(R.id.btn_remise);
		btn_all = (TextView) findViewById(R.id.btn_all);
		lnlistataxista = (LinearLayout) findViewById(R.id.layout_taxistas2);
		// Starts the container empty; llenarListaTaxistas also clears it on every refill.
		lnlistataxista.removeAllViews();

		// Asynchronous: the list is filled later in the Volley callback, so taxistas is still
		// empty when onCreate returns.
		listarTaxistas();

		// Each filter listener first resets all three buttons to their idle colours and only then
		// colours the clicked view, so the last call wins; here the azul_dos just set on btn_all
		// is overridden by azul_oscuro.
		btn_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				llenarListaTaxistas("All");
				btn_estacion.setBackgroundColor(getResources().getColor(
						R.color.plomo_claro));
				btn_remise.setBackgroundColor(getResources().getColor(
						R.color.plomo_claro));
				btn_all.setBackgroundColor(getResources().getColor(
						R.color.azul_dos));
				v.setBackgroundColor(getResources().getColor(
						R.color.azul_oscuro));
			}
		});

		// Shows only drivers whose servicio text equals "Remisse" exactly, so a different spelling
		// or case from the server never matches.
		btn_remise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				llenarListaTaxistas("Remisse");
				btn_estacion.setBackgroundColor(getResources().getColor(
						R.color.plomo_claro));
				btn_remise.setBackgroundColor(getResources().getColor(
						R.color.plomo_claro));
				btn_all.setBackgroundColor(getResources().getColor(
						R.color.azul_dos));
				v.setBackgroundColor(getResources().getColor(
						R.color.plomo_borde));
			}
		});

		// Works like the Remisse filter; the accented "Estación" must match the server's text
		// character for character.
		btn_estacion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				llenarListaTaxistas("Estación");
				btn_estacion.setBackgroundColor(getResources().getColor(
						R.color.plomo_claro));
				btn_remise.setBackgroundColor(getResources().getColor(
						R.color.plomo_claro));
				btn_all.setBackgroundColor(getResources().getColor(
						R.color.azul_dos));
				v.setBackgroundColor(getResources().getColor(
						R.color.plomo_borde));
			}
		});

		imgConductoresMapa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Until a list has loaded, a toast is shown instead of opening the map, which also
				// avoids calling toString on a null array.
				if (taxistasListados) {
					Intent intent = new Intent(getApplicationContext(),
							MapaTaxistas.class);
					intent.putExtra("taxistas", jsonArrayResponse.toString());
					intent.putExtra("latOrigen", latOrigen);
					intent.putExtra("lonOrigen", lonOrigen);
					// Request code 0 is the only one used, and onActivityResult does not check it.
					startActivityForResult(intent, 0);
				} else {
					showToast(R.string.lbl_espere_conductores);
				}
			}
		});
	}

	private void recibirDatosIntent() {
		idServicio = getIntent().getStringExtra("idServicio");
		latOrigen = getIntent().getStringExtra("latOrigen");
		lonOrigen = getIntent().getStringExtra("lonOrigen");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both extras must be numeric strings; idObjeto is used as a position in taxistas, so "2"
		// selects the third driver parsed from the server's array.
		if (resultCode == RESULT_OK) {
			int idConductor = Integer.parseInt(data
					.getStringExtra("idConductor"));
			int idObjeto = Integer.parseInt(data.getStringExtra("idObjeto"));
			mandarSolicitudTaxista(idConductor, taxistas.get(idObjeto));
		}
	}

	/**
	 * Oculta el ProgressBar
	 */
	private void ocultarProgressBar() {
		// Called from the success and the error callbacks alike, so the spinner goes away whatever
		// the outcome.
		pBar.clearAnimation();
		pBar.setVisibility(View.GONE);
	}

	/**
	 * Muestra el ProgressDialog
	 */
	private void showProgressDialog() {
		pDialog.show();
	}

	/**
	 * Oculta el ProgressDialog
	 */
	private void hideProgressDialog() {
		// dismiss is only called while the dialog is showing, so repeated calls from the response
		// paths do nothing extra.
		if (pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}

	/**
	 * Envia las coordenadas del cliente al servidor para recibir la lista de
	 * los taxistas mas cercanos
	 */
	private void listarTaxistas() {
		// Without a connection no request is sent and the dialog built by Dialogs.dialogoSalir is
		// shown instead.
		if (hasInternetConnection()) {
			// Creando objeto para enviar solicitud a la URL y la cola de
			// peticion
			RequestQueue queue = AppController.getInstance().getRequestQueue();
			// Creando la solicitud del tipo Post
			StringRequest postRequest = new StringRequest(Request.Method.POST,
					Constantes.CONDUCTORES_DISPONIBLES,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// Respuesta del Servidor
							try {
								// The body must be a JSON array; anything else throws a
								// JSONException that is caught silently, leaving the list empty
								// while the progress bar is still hidden below.
								jsonArrayResponse = new JSONArray(response);
								if (jsonArrayResponse.length() > 0) {
									taxistas = llenarArrayList(jsonArrayResponse);
									// The first view shows every driver, matching the All button
									// that is highlighted just below.
									llenarListaTaxistas("All");
									btn_estacion
											.setBackgroundColor(getResources()
													.getColor(
															R.color.plomo_claro));
									btn_remise
											.setBackgroundColor(getResources()
													.getColor(
															R.color.plomo_claro));
									btn_all.setBackgroundColor(getResources()
											.getColor(R.color.azul_oscuro));
									taxistasListados = true;
								} else {
									lblMensajeListaConductores
											.setVisibility(View.VISIBLE);
									lblMensajeListaConductores
											.setText(R.string.lbl_mensaje_no_taxistas);
									showToast(R.string.lbl_mensaje_no_taxistas);
									// An empty array closes the screen; the toast is not tied to
									// the activity, so it stays visible after finish().
									finish();
								}
								Log.d(TAG, "taxistas recibidos");
							} catch (JSONException e) {
							}
							Log.d(TAG, response);
							// Reached on every success-path outcome, including a swallowed
							// JSONException.
							ocultarProgressBar();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Error en la solicitud
							ocultarProgressBar();
							lblMensajeListaConductores
									.setVisibility(View.VISIBLE);
							lblMensajeListaConductores
									.setText(R.string.msj_error_conexion);
							// A network error or timeout also closes the screen.
							finish();
						}
					}) {
				@Override
				protected Map<String, String> getParams() {
					// Parametros que se enviaran al servidor
					Map<String, String> params = new HashMap<String, String>();
					params.put("latitud", latOrigen);
					params.put("longitud", lonOrigen);
					// The service type is always the fixed text "%", and narrowing by type is done
					// locally by the filter buttons.
					params.put("tipoServicio", "%");
					return params;
				}
			};
			// Agregar solicitud a la cola de peticiones
			postRequest.setRetryPolicy(new DefaultRetryPolicy(45000,
					DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			// The request gets a 45000 ms timeout with Volley's default retry count and backoff
			// multiplier, and setShouldCache(false) keeps Volley from answering it from its cache.
			postRequest.setShouldCache(false);
			queue.add(postRequest);
		} else {
			AlertDialog.Builder alertDialog = new Dialogs().dialogoSalir(this);
			alertDialog.show();
		}
	}

	/**
	 * Enviar la solicitud de servicio del cliente al taxista
	 * 
	 * @param idCon id del conductor
	 * @param taxista taxista seleccionado
	 */
	private void mandarSolicitudTaxista(final int idCon,
			final TaxistaBean taxista) {

		// Reached from a row tap and from the map result; idCon is the driver id sent to the
		// server, and taxista is the bean forwarded to the confirmation screen.
		if (hasInternetConnection()) {
			pDialog.setMessage(getResources().getString(
					R.string.msj_asignando_servicio));
			showProgressDialog();
			// Creando objeto para enviar solicitud a la URL y la cola de
			// peticion
			RequestQueue queue = AppController.getInstance().getRequestQueue();
			// Creando la solicitud del tipo Post
			StringRequest postRequest = new StringRequest(Request.Method.POST,
					Constantes.ASIGNAR_SERVICIO_A_CONDUCTOR,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// Respuesta del Servidor
							try {
								jsonObjectResponse = new JSONObject(response);
								// Only the exact text "true" means the service was assigned;
								// otherwise the server's mensaje is shown and the user stays on
								// the list to pick another driver.
								if (jsonObjectResponse.getString(TAG_SUCCESS)
										.equals("true")) {

									Intent intent = new Intent(
											getApplicationContext(),
											ServicioConfirmacion.class);
									intent.putExtra("idServicio", idServicio);
									intent.putExtra("latOrigen", latOrigen);
									intent.putExtra("lonOrigen", lonOrigen);
									// The bean is passed whole as an extra, which the putExtra
									// overloads allow only for Parcelable or Serializable values.
									intent.putExtra("objetoTaxista", taxista);
									startActivity(intent);
									// Finishing after startActivity takes the list off the back
									// stack, so Back from the confirmation does not return here.
									finish();
									Log.d(TAG, "Servicio asignado");
								} else {
									String mensaje = jsonObjectResponse
											.getString(TAG_MENSAJE);
									showToastString(mensaje);
									Log.d(TAG, "Servicio no asignado");
								}
							} catch (JSONException e) {
							}
							// Placed after the try block, so a swallowed JSONException still
							// clears the blocking dialog, and on success it is dismissed even
							// though finish() has already been called.
							hideProgressDialog();
							Log.d(TAG, response);

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Error en la solicitud
							hideProgressDialog();
							showToast(R.string.msj_error_conexion);
						}
					}) {
				@Override
				protected Map<String, String> getParams() {
					// Parametros que se enviaran al servidor
					Map<String, String> params = new HashMap<String, String>();
					// The client id comes from the stored client preferences, which
					// LoginEmpresarial writes after a company login.
					params.put("idCliente", SPCliente.getIdCliente(ListaTaxistas.this));
					params.put("idServicio", idServicio);
					// Concatenating with "" turns the int into its decimal text, e.g. 17 becomes
					// "17".
					params.put("idConductor", idCon + "");
					params.put("latitud", latOrigen);
					params.put("longitud", lonOrigen);

					return params;
				}
			};
			// Agregar solicitud a la cola de peticiones
			postRequest.setRetryPolicy(new DefaultRetryPolicy(45000,
					DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			postRequest.setShouldCache(false);
			queue.add(postRequest);
		} else {
			AlertDialog.Builder alertDialog = new Dialogs().dialogoSalir(this);
			alertDialog.show();
		}
	}

	/**
	 * Llena la lista de taxistas en el layout
	 * 
	 * @param servicio tipo de servicio a mostrar, o "All" para todos
	 */
	private void llenarListaTaxistas(String servicio) {
		System.out.println("Llenando Conductores..");
		// Clearing first makes every call a full redraw, so switching filters never stacks rows
		// from the previous filter.
		lnlistataxista.removeAllViews();
		// For "All" each bean is added through the second branch, otherwise only beans whose
		// getServicio() equals the filter go through the first; e.g. with servicio values Remisse,
		// Estación, Remisse, "Remisse" shows rows 0 and 2. Each row's click sends the request for
		// its bean without going through the map.
		for (final TaxistaBean bean : taxistas) {
			if (bean.getServicio().equals(servicio)) {
				LinearTaxista items = new LinearTaxista(this, bean);
				LinearLayout layoutItem = (LinearLayout) items
						.findViewById(R.id.layoutItem);
				layoutItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mandarSolicitudTaxista(bean.getIdConductor(), bean);
					}
				});

				lnlistataxista.addView(items);
			}
			if ("All".equals(servicio)) {
				LinearTaxista items = new LinearTaxista(this, bean);
				LinearLayout layoutItem = (LinearLayout) items
						.findViewById(R.id.layoutItem);
				layoutItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mandarSolicitudTaxista(bean.getIdConductor(), bean);
					}
				});

				lnlistataxista.addView(items);
			}
		}

	}

	/**
	 * Builds the beans in array order and passes the loop index i as each bean's first value,
	 * tying a bean to its position; a missing key or wrong type throws JSONException and aborts
	 * the whole list.
	 */
	private ArrayList<TaxistaBean> llenarArrayList(JSONArray jsonArrayResponse)
			throws JSONException {
		ArrayList<TaxistaBean> taxistas = new ArrayList<TaxistaBean>();
		for (int i = 0; i < jsonArrayResponse.length(); i++) {
			JSONObject jsonConductor = jsonArrayResponse.getJSONObject(i);
			// calificacion is read as text and then parsed, so a rating sent as "4.5" becomes
			// 4.5f; celular is read with getInt, so the number must fit in an int.
			taxistas.add(new TaxistaBean(i, jsonConductor
					.getInt(TAG_ID_CONDUCTOR), jsonConductor
					.getString(TAG_NOMBRE_CONDUCTOR), jsonConductor
					.getString(TAG_FOTO), jsonConductor
					.getString(TAG_SERVICIO), jsonConductor
					.getString(TAG_PLACA), jsonConductor.getString(TAG_COLOR),
					Float.parseFloat(jsonConductor.getString(TAG_CALIFICACION)), jsonConductor
							.getDouble(TAG_LATITUD), jsonConductor
							.getDouble(TAG_LONGITUD), jsonConductor
							.getDouble(TAG_DISTANCIA), jsonConductor
							.getInt(TAG_CELULAR)));
		}
		return taxistas;
	}

}
