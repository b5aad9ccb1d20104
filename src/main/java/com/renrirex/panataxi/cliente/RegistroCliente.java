/*
 * Registers a new client from a form and, on success, logs in with the same username and password
 * and opens Tabs. The button calls validacionCampos, which checks the fields in order and shows a
 * toast for the first failure. registrar posts the form to REGISTRAR_CLIENTE through Volley, and a
 * "true" success chains into loginParticular. That method posts the credentials, stores the client
 * id, type "1" and tariff data in SPCliente, then starts Tabs on a cleared task. The progress
 * dialog opened by registrar stays up across both requests and is hidden by whichever response
 * ends the flow.
 */
package com.renrirex.panataxi.cliente;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renrirex.panataxi.webservices.AppController;
import com.renrirex.panataxi.util.Dialogs;
import com.renrirex.panataxi.util.Constantes;
import com.renrirex.panataxi.util.SPCliente;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistroCliente extends AbstractBaseActivity{
	
	/**
	 * Keys of the server's JSON replies; "success" is compared as the string "true".
	 */
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_ID_CLIENTE = "idCliente";
	private static final String TAG_TARIFA_VALOR = "tarifaValor";
	private static final String TAG_TARIFA_OPERACION = "tarifaOperacion";
	private static final String TAG_MENSAJE = "mensaje";
	
	//Vistas
	private EditText edtNombres;
	private EditText edtApellidos;
	private EditText edtCorreo;
	private EditText edtCelular;
	private EditText edtUsuario;
	private EditText edtContrasenha;
	private EditText edtConfirmarContrasenha;
	private Button btnRegistrar;
	
	/**
	 * Last parsed replies of the registration and login requests.
	 */
	private JSONObject jsonObjectResponse = null;
	private JSONObject jsonObjectResponseLogin = null;
	
	//ProgressDialog
	private ProgressDialog pDialog;
	
	//Datos Cliente Particular
	private String tarifaValor;
	/**
	 * Tariff data from the login reply, saved to SPCliente.
	 */
	private String tarifaOperacion;
	private String idCliente;
	
	//DEBUG
	private final String TAG = this.getClass().getSimpleName();
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registrar_cliente);
		
		//Progress Dialog
		pDialog = new ProgressDialog(RegistroCliente.this);
		// Placeholder text; registrar and loginParticular set the real message. The dialog is not
		// cancelable, so the user cannot dismiss it while a request runs.
		pDialog.setMessage("...");
		pDialog.setCancelable(false);
		
		//Referenciamos objetos
		edtNombres = (EditText) findViewById(R.id.edtNombres);
		edtApellidos = (EditText) findViewById(R.id.edtApellidos);
		edtCorreo = (EditText) findViewById(R.id.edtCorreo);
		edtCelular = (EditText) findViewById(R.id.edtCelular);
		edtUsuario = (EditText) findViewById(R.id.edtUsuario);
		edtContrasenha = (EditText) findViewById(R.id.edtContrasenha);
		edtConfirmarContrasenha = (EditText) findViewById(R.id.edtConfirmarContrasenha);
		btnRegistrar = (Button) findViewById(R.id.btnRegistrar);
		
		btnRegistrar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				validacionCampos();
				
			}
		});
		
	}
	
	private void showProgressDialog() {        
	        pDialog.show();
	}
	 
	private void hideProgressDialog() {
	    // Guarded because several response paths call this, and the dialog may already be closed.
	    if (pDialog.isShowing())
	    	pDialog.dismiss();
	}
	
	/**
	 * Checks run in order: all fields non-empty, email pattern, matching passwords, then phone
	 * length. The first failure shows its toast and stops. Names and surnames are not trimmed
	 * here, so text of only spaces passes for them but not for the others.
	 */
	private void validacionCampos(){
		
		if(!edtNombres.getText().toString().equals("") && !edtApellidos.getText().toString().equals("") && 
				!edtCorreo.getText().toString().trim().equals("") && !edtCelular.getText().toString().trim().equals("") &&
				!edtUsuario.getText().toString().trim().equals("") && !edtContrasenha.getText().toString().trim().equals("") && 
				!edtConfirmarContrasenha.getText().toString().trim().equals("")){
			
			boolean isEmailFormat = Patterns.EMAIL_ADDRESS.matcher(edtCorreo.getText().toString().trim()).matches();
			
			if(isEmailFormat){
				
				// Both passwords are trimmed before comparing, so surrounding spaces do not cause
				// a mismatch.
				if(edtContrasenha.getText().toString().trim().equals(edtConfirmarContrasenha.getText().toString().trim())){					
												
					// The phone must exceed 8 characters after trimming; "12345678" fails and
					// "123456789" passes.
					if(edtCelular.getText().toString().trim().length() > 8){
						registrar();
					}
					else{
						showToast(R.string.msj_celular_incorrecto);
					}					
					
				}
				else{
					showToast(R.string.msj_contrasenhas);
				}	
				
			}
			else{
				showToast(R.string.msj_email_incorrecto);
			}
			
		}
		else{
			showToast(R.string.msj_campo_vacio);
		}
		
	}
	
	/**
	 * Hides the keyboard, checks connectivity, then posts the form; with no connection nothing is
	 * sent.
	 */
	private void registrar(){
		
		//Oculta teclado 
		hideSoftKeyboard();
		if(hasInternetConnection()){
			//Cambiamos mensaje de ProgressDialog
			pDialog.setMessage(getResources().getString(R.string.dlg_registrando));
			showProgressDialog();
			
			RequestQueue queue = AppController.getInstance().getRequestQueue();	
			StringRequest str = new StringRequest(Request.Method.POST, Constantes.REGISTRAR_CLIENTE,
					new Response.Listener<String>() {
	
				@Override
				public void onResponse(String response) {
	
					try {
						jsonObjectResponse = new JSONObject(response);
	
						String sResponse = jsonObjectResponse.getString(TAG_SUCCESS);
						
						// On success the dialog is left open and loginParticular takes over,
						// changing only its message.
						if(sResponse.equals("true")){
							loginParticular();
							Log.d(TAG, "Cliente registrado");
						}else{
							// The server's own message is shown as the toast.
							String mensaje = jsonObjectResponse.getString(TAG_MENSAJE);
							
							showToastString(mensaje);				
							hideProgressDialog();
							Log.d(TAG, "Cliente no registrado");	
						}
						Log.d(TAG, response);					
	
					} catch (JSONException je) {
						hideProgressDialog();
						showToast(R.string.msj_error_conexion);
					}
				}
	
			}, new Response.ErrorListener() {				
				@Override
				public void onErrorResponse(VolleyError error) {					
					hideProgressDialog();
					showToast(R.string.msj_error_conexion);
				}
			}) {
	
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
	
					params.put("nombres",edtNombres.getText().toString());
					params.put("apellidos",edtApellidos.getText().toString());
					params.put("correo",edtCorreo.getText().toString().trim());
					params.put("celular",edtCelular.getText().toString().trim());
					params.put("usuario",edtUsuario.getText().toString().trim());
					params.put("clave",edtContrasenha.getText().toString().trim());		
	
					return params;
				}
			};
			
			// 45-second timeout per attempt, with Volley's default retry count and backoff
			// multiplier.
			str.setRetryPolicy(new DefaultRetryPolicy(45000,
					DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			// Caching is off, so each registration goes to the server.
			str.setShouldCache(false);
			queue.add(str);	
		}else{
			// Without a connection, the dialog built by Dialogs is shown instead of sending.
			AlertDialog.Builder builder = new Dialogs().dialogoSalir(this);			
			builder.show();	
		}			
	}

	/**
	 * Logs in with the username and password just registered; it is reached only from a successful
	 * registration, with the progress dialog already showing.
	 */
	private void loginParticular(){
		//Oculta teclado 
		hideSoftKeyboard();
		if(hasInternetConnection()){
			pDialog.setMessage(getResources().getString(R.string.dlg_iniciando_sesion));
			
			RequestQueue queue = AppController.getInstance().getRequestQueue();	
			StringRequest str = new StringRequest(Request.Method.POST, Constantes.INICIAR_SESION_PARTICULAR,
					new Response.Listener<String>() {
	
				@Override
				public void onResponse(String response) {				
					
					try {
						jsonObjectResponseLogin = new JSONObject(response);
						String sResponse = jsonObjectResponseLogin.getString(TAG_SUCCESS);
						
						if(sResponse.equals("true")){
							// All three values are read before anything is stored, so a missing
							// key jumps to the catch with nothing saved.
							idCliente = jsonObjectResponseLogin.getString(TAG_ID_CLIENTE);
							tarifaValor = jsonObjectResponseLogin.getString(TAG_TARIFA_VALOR);
							tarifaOperacion = jsonObjectResponseLogin.getString(TAG_TARIFA_OPERACION);
							
							//Guardamos idCliente
							SPCliente.setIdCliente(getApplicationContext(), idCliente);	
							// Type code "1" is stored for clients created through this screen.
							SPCliente.setTipoCliente(getApplicationContext(), "1");	
							
							//Guardar datos tarifa
							SPCliente.setTarifaValorCliente(getApplicationContext(), tarifaValor);	
							SPCliente.setTarifaOperacionCliente(getApplicationContext(), tarifaOperacion);						
							
							//Hacemos login
							Intent intent = new Intent(getApplicationContext(), Tabs.class);
							// Starts Tabs on a new task and clears the old one, so Back does not
							// return to registration.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
							
							Log.d(TAG, "Sesion iniciada");
						}else{
							String mensaje = jsonObjectResponseLogin.getString(TAG_MENSAJE);
							
							showToastString(mensaje);
							
							Log.d(TAG, "Sesion no iniciada");
						}
						
						Log.d(TAG, response);					
	
					} catch (JSONException je) {
						showToast(R.string.msj_error_conexion);
					}
					
					// Reached after success, a server refusal or a parse error, closing the dialog
					// in each case.
					hideProgressDialog();
				}
	
			}, new Response.ErrorListener() {				
				@Override
				public void onErrorResponse(VolleyError error) {					
					hideProgressDialog();
					showToast(R.string.msj_error_conexion);
				}
			}) {
	
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
	
					params.put("usuario",edtUsuario.getText().toString().trim());
					params.put("clave",edtContrasenha.getText().toString().trim());		
	
					return params;
				}
			};
			
			// Same timeout and retry settings as the registration request.
			str.setRetryPolicy(new DefaultRetryPolicy(45000,
					DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			str.setShouldCache(false);
			queue.add(str);	
		}else{
			AlertDialog.Builder builder = new Dialogs().dialogoSalir(this);			
			builder.show();	
		}	
		
	}
	
	private void hideSoftKeyboard(){

		// The window token comes from the focused view, so nothing is done when no view has focus.
		if(getCurrentFocus()!=null){
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}				
	}
	
}
