/*
 * Runs the splash screen: when a connection is available it refreshes the locally stored places
 * and tariffs from the server, fetches the fare factor for a stored client of type "2", and after
 * a fixed three-second delay opens MenuCliente and closes itself. The places request is sent
 * first, and its success or error callback starts the tariffs request, so the two always run in
 * that order. Each successful reply is parsed into beans that the DAO objects created in
 * sincronizacion insert into the local database. Without a connection only an exit dialog is shown
 * and no navigation happens.
 */
package com.renrirex.panataxi.cliente;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.Window;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renrirex.panataxi.webservices.AppController;
import com.renrirex.panataxi.bean.LugaresBean;
import com.renrirex.panataxi.bean.TarifaBean;
import com.renrirex.panataxi.dao.DaoLugares;
import com.renrirex.panataxi.util.Constantes;
import com.renrirex.panataxi.dao.DaoTarifario;
import com.renrirex.panataxi.util.Dialogs;
import com.renrirex.panataxi.util.SPCliente;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends AbstractBaseActivity   {
	
	
	
	
	/**
	 * Filled by the parse helpers and then handed to the DAOs; each successful response replaces
	 * the whole list rather than appending to it.
	 */
	private ArrayList<LugaresBean> mlistaLugares = new ArrayList<LugaresBean>();
	private ArrayList<TarifaBean> mlistaTarifas = new ArrayList<TarifaBean>();
	/**
	 * Created in sincronizacion before any request is queued, because the sync helpers and the
	 * stored-marker reads use them.
	 */
	private DaoLugares dbLugares;
	private DaoTarifario dbTarifa;
	
	
	/**
	 * Hold the most recently parsed replies; they are written only from the Volley response
	 * listeners below.
	 */
	private JSONObject jsonObjectResponseLugares = null;
	private JSONArray jsonArrayResponseLugares = null;
	private JSONObject jsonObjectResponseTarifas = null;
	private JSONArray jsonArrayResponseTarifas = null;
	private JSONObject jsonObjectResponseFactorTarifario = null;

	/**
	 * JSON keys expected in the server replies; getString throws JSONException when a key is
	 * absent, which aborts parsing of the whole reply.
	 */
	private static final String TAG_LUGARES = "Lugares";
	private static final String TAG_ID_LUGAR = "idLugar";
	private static final String TAG_LUGAR = "lugar";
	private static final String TAG_ESTADO = "estado";

	/**
	 * Shared by place entries and tariff entries.
	 */
	private static final String TAG_MOD = "mod";

	private static final String TAG_TARIFAS = "Tarifario";
	private static final String TAG_ID_TARIFA = "idTarifa";
	private static final String TAG_ORIGEN = "origen";
	private static final String TAG_DESTINO = "destino";
	private static final String TAG_MONTO = "monto";
	
	
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_MENSAJE = "mensaje";
	private static final String TAG_TARIFA_OPERACION = "tarifaOperacion";
	private static final String TAG_TARIFA_VALOR = "tarifaValor";
	
	/**
	 * Markers read from the local tables before any request is sent; modTarifas is split on "-"
	 * into the cantidad and mod parameters of the tariffs request.
	 */
	private String modLugares;
	private String modTarifas;
	private final String TAG = getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		
			// Sync and the delayed launch start only when online; the fare factor request is
			// queued right after the places request.
			if (hasInternetConnection()) {
				sincronizacion();
				hayPersistenciaDatosEmpresarial();
			}else{
				AlertDialog.Builder builder = new Dialogs().dialogoSalir(this);
	        	builder.show();
			}
			
			
	}
	/**
	 * Only a stored client whose type is "2" triggers the fare factor request; with no stored id
	 * nothing is sent.
	 */
	private void hayPersistenciaDatosEmpresarial() {
		if (SPCliente.getIdCliente(Splash.this) != null) {
			if (SPCliente.getTipoCliente(Splash.this).equals("2")) {
				sincronizarFactorTarifario();
			}
		}
	}
	
	/**
	 * DAOs must exist before the markers are read, and modTarifas must be set before the tariffs
	 * request builds its parameters.
	 */
	private void sincronizacion() {
		
		Handler handler = new Handler();
		this.dbTarifa = new DaoTarifario(getApplicationContext());
		this.dbLugares = new DaoLugares(getApplicationContext());
		
		modLugares = dbLugares.DAOverificarRegistro();
		modTarifas = dbTarifa.DAOverificarRegistro();
		

		
		sincronizarLugares();
		

		// Logs a Base64 SHA digest of each signing certificate to the debug log; lookup or
		// algorithm failures are ignored and startup continues.
		try {    
	        PackageInfo info = getPackageManager().getPackageInfo(getPackageName(),
	                PackageManager.GET_SIGNATURES);
	        for (Signature signature : info.signatures) {
	            MessageDigest md = MessageDigest.getInstance("SHA");
	            md.update(signature.toByteArray());
	            Log.d("KeyHash: ",
	                    Base64.encodeToString(md.digest(), Base64.DEFAULT));
	           
	        }
	    } catch (PackageManager.NameNotFoundException e) {

	    } catch (NoSuchAlgorithmException e) {

	    }

		// The 3000 ms launch does not wait for any of the sync requests to finish.
		handler.postDelayed(getRunnableStartApp(), 3000);
	}

	/**
	 * finish() drops the splash from the back stack, and the fade transition is applied after
	 * startActivity so it replaces the default animation.
	 */
	private Runnable getRunnableStartApp() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {					

					Intent i = new Intent(getApplicationContext(), MenuCliente.class);
					startActivity(i);
					finish();
					overridePendingTransition(R.anim.anim_in_fade, R.anim.anim_out_fade);
				
			}
		};
		return runnable;
	}
	
	/**
	 * Posts the stored client id and, on success, saves the returned tarifaValor and
	 * tarifaOperacion in the client preferences.
	 */
	private void sincronizarFactorTarifario() {
		
		
		RequestQueue queue = AppController.getInstance().getRequestQueue();
				
		final StringRequest postRequest = new StringRequest(
				Request.Method.POST,
				Constantes.SINCRONIZAR_FACTOR_TARIFARIO,
				new Response.Listener<String>() {

					public void onResponse(String response) {
						
							try {
								jsonObjectResponseFactorTarifario = new JSONObject(
										response);

								// The success flag is compared as the string "true"; a malformed
								// reply raises JSONException, which is swallowed and leaves the
								// stored factor unchanged.
								if (jsonObjectResponseFactorTarifario.getString(
										TAG_SUCCESS).equals("true")) {
									
									SPCliente.setTarifaValorCliente(Splash.this, jsonObjectResponseFactorTarifario.getString(TAG_TARIFA_VALOR));
									SPCliente.setTarifaOperacionCliente(Splash.this, jsonObjectResponseFactorTarifario.getString(TAG_TARIFA_OPERACION));
									
									Log.d(TAG, "Factor tarifario recibido");
								} else {									
									
									String mensaje = jsonObjectResponseFactorTarifario
											.getString(TAG_MENSAJE);									
									showToastString(mensaje);
									
									Log.d(TAG, "Factor tarifario no recibido");
									
									Log.d(TAG, "Factor tarifario no sincronizado");
								}


							} catch (final JSONException e) {

							}
							Log.d(TAG, response);
					}

				},
				new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {

					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("idCliente", SPCliente.getIdCliente(Splash.this));
				return params;
			}

		};

		// 180 * 1000 gives a 180000 ms timeout per attempt with Volley's default retry count and
		// backoff; caching is off so each launch queries the server.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(180 * 1000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		postRequest.setShouldCache(false);
		queue.add(postRequest);		
	}
	
	/**
	 * Fetches every place and, whatever the outcome, chains into sincronizarTarifas.
	 */
	private void sincronizarLugares(){
		
		RequestQueue queue = AppController.getInstance().getRequestQueue();
		
		final StringRequest postRequest = new StringRequest(
				Request.Method.POST,
				Constantes.SINCRONIZAR_LUGARES + "?cantidad=0&mod=0",
				new Response.Listener<String>() {

					public void onResponse(String response) {
						Log.v("RESPONSE LUGARES","value" + response);
				
						try {
							jsonObjectResponseLugares = new JSONObject(response);
								if (jsonObjectResponseLugares.getString(TAG_SUCCESS).equals("true")) {						
									jsonArrayResponseLugares = jsonObjectResponseLugares.getJSONArray(TAG_LUGARES);		
									mlistaLugares = llenarArrayListLugares(jsonArrayResponseLugares);
									sincronizarDBLugares();														
									Log.d(TAG, "Lugares recibidos");
								} else {
									
									String mensaje = jsonObjectResponseLugares.getString(TAG_MENSAJE);									
									showToastString(mensaje);
									
									Log.d(TAG, "Lugares no recibidos");									
									Log.d(TAG, "Lugares no sincronizados");				
								}
					
				
					} catch (Exception e) {
						Log.e(TAG, e.toString());
					}
						
					// Placed after the try/catch so tariffs still sync when the places reply is
					// unsuccessful or malformed; the error listener also calls it.
					sincronizarTarifas();
					Log.d(TAG, response);
				}

				},
				new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, error.toString());
						sincronizarTarifas();
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				return params;
			}

		};

		postRequest.setRetryPolicy(new DefaultRetryPolicy(180 * 1000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		postRequest.setShouldCache(false);
		queue.add(postRequest);
		
		System.out.println(postRequest);
		System.out.println("da");
	}

	/**
	 * Requests tariffs using the local marker, parses them into beans and inserts them through
	 * dbTarifa.
	 */
	private void sincronizarTarifas() {
	
		
		RequestQueue queue = AppController.getInstance().getRequestQueue();
				
		final StringRequest postRequest = new StringRequest(
				Request.Method.POST,
				Constantes.SINCRONIZAR_TARIFAS,
				new Response.Listener<String>() {

					public void onResponse(String response) {
						Log.v("RESPONSE ","value : " + response);
						
						
						try {
							jsonObjectResponseTarifas = new JSONObject(response);

								if (jsonObjectResponseTarifas.getString(TAG_SUCCESS).equals("true")) {
									
									jsonArrayResponseTarifas = jsonObjectResponseTarifas
											.getJSONArray(TAG_TARIFAS);
																	
									mlistaTarifas = llenarArrayListTarifas(jsonArrayResponseTarifas);
									sincronizarDBTarifas();									
									Log.d(TAG, "Tarifas recibidas");
									
								} else {
		
									
									String mensaje = jsonObjectResponseTarifas
											.getString(TAG_MENSAJE);									
									showToastString(mensaje);
									
									Log.d(TAG, "Tarifas no sincronizados");
								}


							} catch (final Exception e) {
								Log.e(TAG, e.toString());
							}
							Log.d(TAG, response);
					}

				},
				new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {

					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				// For a marker of "12-3" this sends cantidad "12" and mod "3"; the map is built
				// only when Volley prepares the request body.
				params.put("cantidad", modTarifas.split("-")[0]);
				params.put("mod", modTarifas.split("-")[1]);
				return params;
			}

		};

		postRequest.setRetryPolicy(new DefaultRetryPolicy(180 * 1000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		postRequest.setShouldCache(false);
		queue.add(postRequest);		
		
	}
	

	
	/**
	 * Saves the raw array to preferences before parsing, so a malformed later entry throws after
	 * the save, leaving preferences updated while the database insert is skipped.
	 */
	private ArrayList<LugaresBean> llenarArrayListLugares(
			JSONArray lugaresList) throws JSONException {
		ArrayList<LugaresBean> lugares = new ArrayList<LugaresBean>();
		
		SPCliente.setLugares(getApplicationContext(), lugaresList.toString());
		for (int i = 0; i < lugaresList.length(); i++) {
			JSONObject c = lugaresList.getJSONObject(i);

			
			// Every entry needs idLugar, lugar, mod, estado, latCentro and lonCentro; each bean
			// starts with an empty list as its last argument.
			lugares.add(new LugaresBean(c
					.getString(TAG_ID_LUGAR), c.getString(TAG_LUGAR), c
					.getString(TAG_MOD), c.getString(TAG_ESTADO), c
					.getString("latCentro"), c
					.getString("lonCentro"), new ArrayList()));
		}
		return lugares;
	}
	
	private ArrayList<TarifaBean> llenarArrayListTarifas(
			JSONArray tarifasList) throws JSONException {
		ArrayList<TarifaBean> tarifas = new ArrayList<TarifaBean>();
		
		for (int i = 0; i < tarifasList.length(); i++) {
			JSONObject c = tarifasList.getJSONObject(i);
			tarifas.add(new TarifaBean(c
					.getString(TAG_ID_TARIFA), c.getString(TAG_ORIGEN), c
					.getString(TAG_DESTINO), c.getString(TAG_MONTO), c
					.getString(TAG_MOD), c.getString(TAG_ESTADO)));
		}
		return tarifas;
	}

	/**
	 * An empty or null list skips the insert and keeps the existing rows; the log line is written
	 * in both cases.
	 */
	private void sincronizarDBLugares() {
		if (mlistaLugares != null && mlistaLugares.size() != 0) {
			this.dbLugares.DAOinsertarRegistros(mlistaLugares);
		}
		Log.d(TAG, "Lugares sincronizados");

	}
	
	private void sincronizarDBTarifas() {
		if (mlistaTarifas != null && mlistaTarifas.size() != 0) {
			this.dbTarifa.DAOinsertarRegistros(mlistaTarifas);
		}
		Log.d(TAG, "Tarifas sincronizados");

	}
}
