/*
 * Lets a client rate a driver. Each rating-bar change posts the client id, the driver id from the
 * launching intent and the star value to the rating endpoint through the shared Volley queue. A
 * non-cancelable progress dialog stays up while the request runs. On success the Tabs screen opens
 * and this one finishes; a server refusal shows the returned message, and a network error shows a
 * connection toast. Without connectivity an exit dialog is shown instead, and the back key is
 * blocked.
 */
package com.renrirex.panataxi.cliente;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RatingBar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renrirex.panataxi.util.Dialogs;
import com.renrirex.panataxi.util.Constantes;
import com.renrirex.panataxi.util.SPCliente;
import com.renrirex.panataxi.webservices.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CalificarTaxista extends AbstractBaseActivity{
	
	//JSON Response Node Names
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_MENSAJE = "mensaje";	
	
	private RatingBar rbCalificarTaxista;
	private ProgressDialog pDialog;
	private JSONObject jsonObjectResponse = null;
	
	private String idConductor = null;
		
	private final String TAG = this.getClass().getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calificar_taxista);
		
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("...");
		pDialog.setCancelable(false);
		
		//Recibe idConductor del intent.
		Intent i = getIntent();
		// Read once here and captured by getParams, so every rating request sent from this screen
		// carries the same driver id.
		idConductor = i.getStringExtra("idConductor");
				
		rbCalificarTaxista = (RatingBar) findViewById(R.id.rbCalificaTaxista);		
		rbCalificarTaxista.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// fromUser is ignored, so any rating change sends a new request, even one not made
				// by the user.
				calificarTaxista(rating);				
			}
		});
	}
	
	private void showProgressDialog() {
		pDialog.show();
	}

	private void hideProgressDialog() {
		if (pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}
	
	private void calificarTaxista (final float puntuacion) {
		//Verifica si hay conexion a Internet.
		if (hasInternetConnection()) {
		
			pDialog.setMessage(getResources().getString(R.string.lbl_calificando));
			showProgressDialog();
	
			final RequestQueue queue = AppController.getInstance().getRequestQueue();
			StringRequest str = new StringRequest(Request.Method.POST,Constantes.CALIFICAR_TAXISTA,
					new Response.Listener<String>() {
				
						@Override
						public void onResponse (String response){
							
							String msg = "";
							try {
								jsonObjectResponse = new JSONObject(response);
								
								// Success is tested as the string "true". A missing key throws
								// JSONException, which is caught below, so nothing is shown but
								// the dialog still closes.
								if (jsonObjectResponse.getString(TAG_SUCCESS).equals("true")) {
									startActivity(new Intent(getApplicationContext(),	Tabs.class));
									CalificarTaxista.this.finish();				                     	
			                     	Log.d(TAG, "Taxista calificado");
								}
								else {
									msg   = jsonObjectResponse.getString(TAG_MENSAJE);
									showToastString(msg);
									Log.d(TAG, "Taxista no calificado");
								} 
								Log.d(TAG, response);
							}
							catch	(JSONException e)	{
								//Respuesta no valida, se ignora
							}
							// Reached after success, refusal or a parse failure, so the dialog
							// closes on every response that is not a network error.
							hideProgressDialog();
						}
					},new Response.ErrorListener() {
					
						@Override
						public void onErrorResponse (VolleyError error)	{	
							hideProgressDialog();
							showToast(R.string.msj_error_conexion);
						}
				}) {
						
					@Override
					protected Map<String,String> getParams(){
						Map<String,String> params = new HashMap<String,String> ();
						params.put("idCliente", SPCliente.getIdCliente(CalificarTaxista.this));
						params.put("idConductor", idConductor);
						// The float is sent in Java's decimal form, for example 3.5 stars becomes
						// "3.5".
						params.put("calificacion", String.valueOf(puntuacion));		
						
						return params;
					}
				};
				// Each attempt may wait 45 seconds before timing out, with Volley's default retry
				// count and backoff multiplier.
				str.setRetryPolicy(new DefaultRetryPolicy(45000,	DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
				// Caching is turned off so that each rating is sent to the server.
				str.setShouldCache(false);
				queue.add(str);							
		}
		else{
			//No hay conexion a Internet.
			final AlertDialog.Builder builder = new Dialogs().dialogoSalir (CalificarTaxista.this);
			builder.show();	            	
        }
	}		
	
	/* Capturar evento boton back del dispositivo */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // The first back key event returns true without calling super, so the activity stays open
	    // until a rating succeeds. Repeated events fall through to super.
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
}
