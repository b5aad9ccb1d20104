/*
 * Waiting screen shown after a taxi request: it polls the service status every 15 seconds, shows a
 * 46-second countdown and lets the client cancel. Polling starts in onCreate through a Handler
 * runnable that launches an AsyncTask. Its result is parsed in onPostExecute: "acepto" opens
 * MapaServicio with the service id, origin coordinates and driver object received in the intent,
 * and "rechazo" closes the screen with a toast. The countdown starts in onResume and closes the
 * screen when it ends. onDestroy stops both the polling and the countdown, so leaving the screen
 * ends them.
 */
package com.renrirex.panataxi.cliente;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renrirex.panataxi.util.Constantes;
import com.renrirex.panataxi.bean.TaxistaBean;
import com.renrirex.panataxi.util.SPCliente;
import com.renrirex.panataxi.webservices.AppController;
import com.renrirex.panataxi.webservices.WebServices;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Actividad que es mostrada al cliente mientras el conductor no responda el pedido de servicio
 *
 */
public class ServicioConfirmacion extends AbstractBaseActivity implements View.OnClickListener{

	/**Tags*/
	private final String TAG = getClass().getSimpleName();
	/**Objeto para recibir el response del servidor */
	private JSONObject jsonObjectResponse = null;
	/**Handler para programar y detener la consulta periodica al servidor */
	private Handler mHandler = new Handler();
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_ESTADO = "estado";
    private Button btnCancelarServicio;
    int contadorSegundos = 0;
    /**Idicador de respuesta del servidor */
    boolean respuestaWS = false;
    
    private TextView lblTimer;
    /**Formato del tiempo mostrado en el cronometro */
    SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
    /**
     * True while no countdown runs. It starts true so the first onResume creates one, turns false
     * on the first tick and true again at onFinish, so resuming mid-countdown does not start a
     * second timer.
     */
    Boolean cuentaDetenida = true;
    public ProgressDialog pDialog;
    /**Cuenta regresiva de la espera, se cancela al cerrar la pantalla */
    private CountDownTimer cuentaRegresiva;
    /**Task para comunicar con el servidor preguntando el estado de solicitud */
    public class consultarEstadoTaxista extends AsyncTask<String, Void, String>{
		/**
		 * Filled by doInBackground and read by onPostExecute; doInBackground itself returns null,
		 * so the result argument carries nothing.
		 */
		private String respuesta; 
			
		@Override
		protected String doInBackground(String... params) {
			// Blocking HTTP call on the background thread; the value is null when an IO or
			// protocol error was caught.
			respuesta = consultarEstadoTaxistaWS();
					 
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);				
			if (respuesta != null) {		
				// Once an acceptance has been handled, later polls are not parsed, so MapaServicio
				// is launched only once.
				if (!respuestaWS) {
				try{
					jsonObjectResponse = new JSONObject(respuesta);					
					String success = jsonObjectResponse.getString(TAG_SUCCESS);
					if (success.equals("true")) {
						String estado = jsonObjectResponse.getString(TAG_ESTADO);
						if (estado.equals("acepto")) {			
							Log.d(TAG, "taxi acepto");
							respuestaWS = true;	
																	
						    Intent intent = new Intent(getApplicationContext(),MapaServicio.class);
						    // Clearing the task destroys this screen, and its onDestroy then stops
						    // the polling and the countdown.
						    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						    intent.putExtra("idServicio", idServicio);
				    		intent.putExtra("latOrigen", latOrigen);
				    		intent.putExtra("lonOrigen", lonOrigen);
				    		intent.putExtra("objetoTaxista", taxista);
						    startActivity(intent);
						}else if (estado.equals("rechazo")) {
							Log.d(TAG, "Taxi rechazo");
							Toast.makeText(getApplicationContext(), "El conductor se encuentra ocupado.", Toast.LENGTH_SHORT).show();
							finish();
						}else{
							Log.d(TAG, "taxi : " + estado);
						}
						Log.d(TAG, "Estado conductor recibido");
						
					}else if (success.equals("false")) {
						Log.d(TAG, "Estado conductor no recibido");
					}	
				}catch (JSONException e) {					
				}
				}
				Log.d(TAG, respuesta);
			}
		}
    }
    
    /**
     * Self-rescheduling poll: each run starts one status query and posts itself again 15000 ms
     * later. The query runs in the AsyncTask, so the runnable returns at once.
     */
    private Runnable timer = new Runnable() {
        public void run() {
            new consultarEstadoTaxista().execute("");
            // Drops any other pending copy before reposting, so only one run stays queued.
            mHandler.removeCallbacks(timer);
            mHandler.postDelayed(this, 15000);       
        }            
    }; 
    
	private TaxistaBean taxista;
	private String idServicio = null;
	private String latOrigen = null;
	private String lonOrigen = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.esperando_confirmacion);		
		recibirDatosIntent();
		unLockScreenCPU();
		
		pDialog = new ProgressDialog(ServicioConfirmacion.this);
		pDialog.setMessage("...");
		pDialog.setCancelable(false);
		
		lblTimer = (TextView) findViewById(R.id.lblTimer);	
		// UTC stops the formatter adding the local offset when the remaining millis are shown as a
		// Date: 45000 ms shows as 00:45.
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		btnCancelarServicio = (Button) findViewById(R.id.btnCancelarServicio);
		btnCancelarServicio.setOnClickListener(this);
		
		// Delay 0 runs the first query as soon as the main thread is free; later runs follow every
		// 15 s.
		mHandler.postDelayed(timer, 0);
		
	}
	
	protected void onDestroy() {
		// Without this, the handler would keep polling after the screen is gone.
		mHandler.removeCallbacks(timer);
		if (cuentaRegresiva != null) cuentaRegresiva.cancel();
		super.onDestroy();
		
	}

	protected void onResume() {
		super.onResume();
		if (cuentaDetenida) {
			// 46000 ms with 1 s ticks; since mm:ss drops the milliseconds of values just under
			// 46000, the label counts down from about 00:45.
			cuentaRegresiva = new CountDownTimer(46000, 1000) {

				public void onTick(long millisUntilFinished) {
					cuentaDetenida = false;
					lblTimer.setText(formatter.format(new Date(millisUntilFinished)));
					
				}

				public void onFinish() {
					cuentaDetenida = true;
					// Time ran out without an acceptance: the screen closes, and onDestroy stops
					// the polling.
					finish();
				}
			}.start();
		}
	}
	
	private void recibirDatosIntent(){
		idServicio = getIntent().getStringExtra("idServicio");
		latOrigen = getIntent().getStringExtra("latOrigen");
		lonOrigen = getIntent().getStringExtra("lonOrigen");
		// The driver object is later read by onClick and the accept path, which forwards it to
		// MapaServicio.
		taxista = (TaxistaBean) getIntent().getSerializableExtra("objetoTaxista");		
	}
		
	/**
	 * Metodo para consultar el estado del servicio en el servidor
	 * @return respuesta del servidor (String)
	 */
	private String consultarEstadoTaxistaWS(){
		// Posts only idServicio; returns the raw body, or null when WebServices throws.
		String respuesta = null;		
		List<NameValuePair> parametros = new ArrayList<NameValuePair>(1);     
		Log.v("Request Servicio ", idServicio + "" );
        parametros.add(new BasicNameValuePair("idServicio", idServicio));
		String url = Constantes.CONSULTAR_ESTADO_CONDUCTOR;  
        try {
			respuesta = WebServices.Servicio_http(url, parametros, null);
		} catch (ClientProtocolException e) {			
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();			
		}
        return respuesta;					
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // The first back event is consumed, so back does not close this screen; repeat events from
	    // a held key fall through to super.
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	        return true;
	    }	 
	    return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		
		Log.v("-------------Id cliente",SPCliente.getIdCliente(getApplicationContext())+ "" );
		Log.v("-------------Id cOnductor",taxista.getIdConductor()+ "" );
		Log.v("-------------Id servicio",idServicio+ "" );
		Log.v("-------------LAtitud ",latOrigen+ "" );
		Log.v("-------------Longitud",lonOrigen+ "" );
		
		// Dismissed in both callbacks; being not cancelable, it holds the user until the cancel
		// request ends.
		pDialog.show();
		
		RequestQueue queue = AppController.getInstance().getRequestQueue();
		StringRequest postRequest = new StringRequest(Request.Method.POST, Constantes.CANCERLAR_SERVICIO, new Response.Listener<String>() {
		    @Override
		    public void onResponse(String response) {
		    	try {
		    		jsonObjectResponse = new JSONObject(response);
		    		if (jsonObjectResponse.getString(TAG_SUCCESS).equals("true")) {		    				    				    				    			
						// Closing the screen triggers onDestroy, which stops the polling and the
						// countdown; on a refusal the screen stays and keeps waiting.
						finish();				    			
		    		} else {		    			
		    			String mensaje = jsonObjectResponse.getString("mensaje");
		    			showToastString(mensaje);
		    		}	
		    		
		        } catch (JSONException e) {
		        	showToast(R.string.msj_error_conexion);
		        }	 
		    	pDialog.dismiss();
				Log.d(TAG, response);
		    }
		}, new Response.ErrorListener() {
		    @Override
		    public void onErrorResponse(VolleyError error) {
		    	pDialog.dismiss();
		    	showToast(R.string.msj_error_conexion);
		    }
		}) {
		    @Override
		    protected Map<String, String> getParams() {  
		        Map<String, String> params = new HashMap<String, String>();
		        params.put("idCliente", SPCliente.getIdCliente(getApplicationContext()));
		        // Appending "" turns the driver id into a String for the parameter map.
		        params.put("idConductor", taxista.getIdConductor() +"");
		        params.put("idServicio", idServicio);
		        params.put("latitud", latOrigen);
		        params.put("longitud", lonOrigen);
		        return params;  
		    }
		};
		// 45 s timeout and one retry, whose timeout grows to 90 s with multiplier 1.0; caching is
		// off so the cancel always reaches the server.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(45000, 1, 1.0f));
		postRequest.setShouldCache(false);
		queue.add(postRequest);
			
	}
}
