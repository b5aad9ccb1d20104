/*
 * Completes sign-up for a client whose name, surname and email arrive as intent extras. The form
 * is prefilled with those values, and the email is also used as the user name. On the register
 * button the fields are validated, then POSTed to the registration endpoint. A successful
 * registration immediately POSTs the same user name and password to the login endpoint. A
 * successful login stores the client id, type and fare values through SPCliente and opens Tabs as
 * a fresh task. One ProgressDialog spans both requests, and its message is switched between the
 * steps.
 */
package com.renrirex.panataxi.cliente;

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

public class RegistroClienteDesdeFacebook extends AbstractBaseActivity {

	private final String TAG = getClass().getSimpleName();
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_MENSAJE = "mensaje";
	private EditText edtNombres, edtApellidos, edtCorreo, edtCelular, edtUsuario, edtContrasenha, edtConfirmarContrasenha;
	private Button btnRegistrar;
	/**
	 * JSON keys read from a successful login response; their values go into the fields below and
	 * then into SPCliente.
	 */
	private static final String TAG_ID_CLIENTE = "idCliente";
	private static final String TAG_TARIFA_VALOR = "tarifaValor";
	private static final String TAG_TARIFA_OPERACION = "tarifaOperacion";
	/**
	 * Parsed registration and login responses; each is only read inside the callback that parsed
	 * it.
	 */
	private JSONObject jsonObjectResponse = null;
	private JSONObject jsonObjectResponseLogin = null;
	private ProgressDialog pDialog;
	private String nombres, apPaterno, correo;
	private String idCliente;
	private String tarifaValor;
	private String tarifaOperacion;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registrar_cliente);
		// Created once here and reused by both requests; it is not cancelable, so back cannot
		// dismiss it while a request is pending.
		pDialog = new ProgressDialog(RegistroClienteDesdeFacebook.this);
		pDialog.setMessage("...");
		pDialog.setCancelable(false);
		// Must run before llenarValores, which copies these extras into the views; a missing extra
		// is null, and setText then leaves the field empty.
		recibirValores();
		edtNombres = (EditText) findViewById(R.id.edtNombres);
		edtApellidos = (EditText) findViewById(R.id.edtApellidos);
		edtCorreo = (EditText) findViewById(R.id.edtCorreo);
		edtCelular = (EditText) findViewById(R.id.edtCelular);
		edtUsuario = (EditText) findViewById(R.id.edtUsuario);
		edtContrasenha = (EditText) findViewById(R.id.edtContrasenha);
		edtConfirmarContrasenha = (EditText) findViewById(R.id.edtConfirmarContrasenha);
		// Runs after findViewById, since it writes into the views looked up above.
		llenarValores();
		btnRegistrar = (Button) findViewById(R.id.btnRegistrar);
		btnRegistrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				validacionCampos();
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
	
	private void recibirValores(){
		nombres = getIntent().getStringExtra("nombres");
		apPaterno = getIntent().getStringExtra("apPaterno");
		correo = getIntent().getStringExtra("correo");
	}
	
	private void llenarValores(){
		edtNombres.setText(nombres);
		edtApellidos.setText(apPaterno);
		edtCorreo.setText(correo);
		// The email is proposed as the user name; the user may still edit it.
		edtUsuario.setText(correo);
		showToast(R.string.msj_completar_datos);
	}
	
	private void validacionCampos(){		
		// Name and surname are checked untrimmed, so text made only of spaces passes, while the
		// other five fields are trimmed first. The checks run in order, and only the first
		// failure's toast is shown.
		if((!edtNombres.getText().toString().equals("")) && (!edtApellidos.getText().toString().equals("")) && (!edtCorreo.getText().toString().trim().equals("")) && (!edtCelular.getText().toString().trim().equals("")) && (!edtUsuario.getText().toString().trim().equals("")) && (!edtContrasenha.getText().toString().trim().equals("")) && (!edtConfirmarContrasenha.getText().toString().trim().equals(""))){
			boolean isEmailFormat = Patterns.EMAIL_ADDRESS.matcher(edtCorreo.getText().toString().trim()).matches();
			if(isEmailFormat){
				if(edtContrasenha.getText().toString().trim().equals(edtConfirmarContrasenha.getText().toString().trim())){
					// Needs more than 8 characters after trimming: "12345678" is rejected, while
					// "123456789" is accepted.
					if(edtCelular.getText().toString().trim().length() > 8){
						registrar();
					}else{
						showToast(R.string.msj_celular_incorrecto);
					}
				}else{
					showToast(R.string.msj_contrasenhas);
				}
			}else{
				showToast(R.string.msj_email_incorrecto);
			}
		}else{
			showToast(R.string.msj_campo_vacio);
		}		
	}
	
	private void registrar(){
		hideSoftKeyboard();
		// Without a connection, the exit dialog is shown and nothing is sent.
		if (hasInternetConnection()) {
			pDialog.setMessage(getResources().getString(
					R.string.dlg_registrando));
			showProgressDialog();
			RequestQueue queue = AppController.getInstance().getRequestQueue();
			StringRequest postRequest = new StringRequest(Request.Method.POST, Constantes.REGISTRAR_CLIENTE, new Response.Listener<String>() {
			    @Override
			    public void onResponse(String response) {
			    	try {
			    		jsonObjectResponse = new JSONObject(response);
			    		// Android's getString converts the value, so a JSON true or the string
			    		// "true" both pass; a missing key throws into the catch below.
			    		if (jsonObjectResponse.getString(TAG_SUCCESS).equals("true")) {
							// The progress dialog stays showing on success; loginParticular reuses
							// it with a new message, and its callbacks hide it.
							loginParticular();
							Log.d(TAG, "Cliente registrado");
						} else {
			    			String mensaje = jsonObjectResponse.getString(TAG_MENSAJE);
			    			showToastString(mensaje);
			    			hideProgressDialog();
			    			Log.d(TAG, "Cliente no registrado");
			    		}	
			    		Log.d(TAG, response);
			        } catch (JSONException e) {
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
			        params.put("nombres", edtNombres.getText().toString());
			        params.put("apellidos", edtApellidos.getText().toString());
			        params.put("correo", edtCorreo.getText().toString().trim());
			        params.put("celular", edtCelular.getText().toString().trim());
			        params.put("usuario", edtUsuario.getText().toString().trim());
			        params.put("clave", edtContrasenha.getText().toString().trim());
			        return params;  
			    }
			};
			// 45 s timeout with one retry; with multiplier 1.0, the retry's timeout grows to 45000
			// + 45000 × 1.0 = 90 s.
			postRequest.setRetryPolicy(new DefaultRetryPolicy(45000, 1, 1.0f));
			// Bypasses Volley's cache so every POST reaches the server.
			postRequest.setShouldCache(false);
			queue.add(postRequest);
		}else{
			AlertDialog.Builder dialogoSalir = new Dialogs().dialogoSalir(RegistroClienteDesdeFacebook.this);
			dialogoSalir.show();
		}
	}
	
	/**
	 * Called only from a successful registration response, it logs in with the credentials just
	 * registered. Unlike registrar, it does not call showProgressDialog, because the dialog is
	 * still open.
	 */
	private void loginParticular() {
		hideSoftKeyboard();
		if (hasInternetConnection()) {
			pDialog.setMessage(getResources().getString(
					R.string.dlg_iniciando_sesion));
			RequestQueue queue = AppController.getInstance().getRequestQueue();
			StringRequest postRequest = new StringRequest(Request.Method.POST, Constantes.INICIAR_SESION_PARTICULAR, new Response.Listener<String>() {
			    @Override
			    public void onResponse(String response) {
			    	try {
			    		jsonObjectResponseLogin = new JSONObject(response);
			    		if (jsonObjectResponseLogin.getString(TAG_SUCCESS).equals("true")) {
			    			idCliente = jsonObjectResponseLogin.getString(TAG_ID_CLIENTE);
			    			tarifaValor = jsonObjectResponseLogin.getString(TAG_TARIFA_VALOR);
			    			tarifaOperacion = jsonObjectResponseLogin.getString(TAG_TARIFA_OPERACION);
			    			
			    			SPCliente.setIdCliente(getApplicationContext(), idCliente);
			    			// Accounts created on this screen are recorded with client type "1".
			    			SPCliente.setTipoCliente(getApplicationContext(), "1");
			    			SPCliente.setTarifaValorCliente(getApplicationContext(), tarifaValor);
			    			SPCliente.setTarifaOperacionCliente(getApplicationContext(), tarifaOperacion);
			    			
			    			Intent intent = new Intent(getApplicationContext(),Tabs.class);
							// NEW_TASK with CLEAR_TASK removes this screen and the rest of the
							// back stack, so Tabs becomes the root and back does not return here.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
			    			Log.d(TAG, "Sesion iniciada");
						} else {
			    			String mensaje = jsonObjectResponseLogin.getString(TAG_MENSAJE);
			    			showToastString(mensaje);
			    			Log.d(TAG, "Sesion no iniciada");
			    		}	
			    		Log.d(TAG, response);
			        } catch (JSONException e) {
			        	showToast(R.string.msj_error_conexion);
			        }	        	
			    	// Runs after success, a server refusal or a parse failure alike, closing the
			    	// dialog that registrar opened.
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
			        params.put("usuario", edtUsuario.getText().toString().trim());
			        params.put("clave", edtContrasenha.getText().toString().trim());
			        return params;  
			    }
			};
			postRequest.setRetryPolicy(new DefaultRetryPolicy(45000, 1, 1.0f));
			postRequest.setShouldCache(false);
			queue.add(postRequest);
		}else{
			AlertDialog.Builder dialogoSalir = new Dialogs().dialogoSalir(RegistroClienteDesdeFacebook.this);
			dialogoSalir.show();
		}
	}

	private void hideSoftKeyboard(){
		// With no focused view there is no window token to pass, so the keyboard is left as is.
		if (getCurrentFocus() != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
		}
	}
}
