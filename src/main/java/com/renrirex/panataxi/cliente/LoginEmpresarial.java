/*
 * Signs a company user in: the user name and company code are checked locally, then the three
 * fields are posted to the company login endpoint. On success the returned client id and fare
 * values are stored through SPCliente with client type "2", and Tabs is started as the root of a
 * new task; on refusal the server's message is shown as a toast. The shared ProgressDialog is
 * shown before the request is queued and hidden on every response path.
 */
package com.renrirex.panataxi.cliente;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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

public class LoginEmpresarial extends AbstractBaseActivity {

	// Tags de Respuesta
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_MENSAJE = "mensaje";
	private static final String TAG_TARIFA_VALOR = "tarifaValor";
	private static final String TAG_TARIFA_OPERACION = "tarifaOperacion";
	private static final String TAG_ID_CLIENTE = "idCliente";

	private JSONObject jsonObjectResponse = null;
	private String tarifaValor;
	private String tarifaOperacion;
	private String idCliente;

	/**
	 * One dialog reused for the login request; not cancelable, so input is blocked until a
	 * callback hides it.
	 */
	private ProgressDialog pDialog; // ProgressDialog
	private final String TAG = getClass().getSimpleName();

	// Variables
	private EditText edtUsuarioLoginEmp;
	private EditText edtCodigoEmpresaLoginEmp;
	private EditText edtPassEmpresaLoginEmp;
	private Button btnIniciarSesion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_empresarial);

		// ProgressDialog
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("...");
		pDialog.setCancelable(false);

		// finds
		edtUsuarioLoginEmp = (EditText) findViewById(R.id.edtUsuarioLoginEmp);
		edtCodigoEmpresaLoginEmp = (EditText) findViewById(R.id.edtCodigoEmpresaLoginEmp);
		edtPassEmpresaLoginEmp = (EditText) findViewById(R.id.edtPassEmpresaLoginEmp);
		btnIniciarSesion = (Button) findViewById(R.id.btnIniciarSesion);

		// Validation and the request both start from this single button.
		btnIniciarSesion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				validarCampos();
			}
		});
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
		// Only dismisses when the dialog is visible, so each response path can call this without
		// checking first.
		if (pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}

	private void validarCampos() {
		// Only the user and company code are required here, and values are trimmed, so "   "
		// counts as empty; the password is not checked, so an empty one is sent as an empty
		// string.
		if (edtUsuarioLoginEmp.getText().toString().trim().equals("")) {
			showToast(R.string.msj_usuario_vacio_emp);
		} else if (edtCodigoEmpresaLoginEmp.getText().toString().trim()
				.equals("")) {
			showToast(R.string.msj_codigo_empresa_vacio_emp);
		} else {
			loginEmpresarial();
		}
	}

	/**
	 * Inicio de sesion empresarial con usuario, codigo de empresa y clave
	 */
	private void loginEmpresarial() {
		// The keyboard is hidden before the connectivity check, so it closes whichever branch
		// runs.
		hideSoftKeyboard();
		if (hasInternetConnection()) {
			pDialog.setMessage(getResources().getString(
					R.string.dlg_iniciando_sesion));
			showProgressDialog();
			// Creando objeto para enviar solicitud a la URL y la cola de
			// peticiones
			RequestQueue queue = AppController.getInstance().getRequestQueue();
			// Creand la solicitud del tipo Post
			StringRequest postRequest = new StringRequest(Request.Method.POST,
					Constantes.INICIAR_SESION_EMPRESARIAL,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// Respuesta del Servidor
							try {
								jsonObjectResponse = new JSONObject(response);
								// Only the exact text "true" counts as success; any other value
								// shows the server's mensaje and keeps the form open for another
								// try.
								if (jsonObjectResponse.getString(TAG_SUCCESS)
										.equals("true")) {
									// obteniendo datos de login empresarial
									idCliente = jsonObjectResponse
											.getString(TAG_ID_CLIENTE);
									tarifaValor = jsonObjectResponse
											.getString(TAG_TARIFA_VALOR);
									tarifaOperacion = jsonObjectResponse
											.getString(TAG_TARIFA_OPERACION);
									SPCliente
											.setIdCliente(
													getApplicationContext(),
													idCliente);
									// The client type is stored as the fixed text "2" for every
									// company login.
									SPCliente
											.setTipoCliente(
													getApplicationContext(),
													"2");
									SPCliente
											.setTarifaValorCliente(
													getApplicationContext(),
													tarifaValor);
									SPCliente
											.setTarifaOperacionCliente(
													getApplicationContext(),
													tarifaOperacion);
									// iniciando menu principal y cerrando esta
									// actividad
									Intent intent = new Intent(
											getApplicationContext(),
											Tabs.class);
									// CLEAR_TASK together with NEW_TASK starts Tabs in a fresh
									// task and removes this screen and any earlier ones, so Back
									// cannot return to the login; that is why finish() is not
									// called.
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
											| Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
									Log.d(TAG, "Sesion empresarial iniciada");
								} else {
									String mensaje = jsonObjectResponse
											.getString(TAG_MENSAJE);
									showToastString(mensaje);
									Log.d(TAG, "Sesion empresarial no iniciada");
								}
								Log.d(TAG, response);
							} catch (JSONException e) {
								// A malformed body is reported with the same connection-error
								// toast as a network failure.
								showToast(R.string.msj_error_conexion);
							}
							// Runs after the success branch, the refusal branch and a parse error
							// alike.
							hideProgressDialog();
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
					// Volley calls getParams when it builds the request body, so the fields are
					// read and trimmed at that moment, not when the button was pressed.
					params.put("usuario", edtUsuarioLoginEmp.getText()
							.toString().trim());
					params.put("codigo", edtCodigoEmpresaLoginEmp.getText()
							.toString().trim());
					params.put("clave", edtPassEmpresaLoginEmp.getText()
							.toString().trim());
					return params;
				}
			};
			// Agregar solicitud a la cola de peticiones
			postRequest.setRetryPolicy(new DefaultRetryPolicy(45000,
					DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			// Same 45000 ms timeout, default retries and disabled cache as the requests in
			// ListaTaxistas.
			postRequest.setShouldCache(false);
			queue.add(postRequest);
		} else {
			AlertDialog.Builder alertDialog = new Dialogs().dialogoSalir(this);
			alertDialog.show();
		}
	}

	private void hideSoftKeyboard() {
		// getCurrentFocus() is null when no view has focus; then there is no window token to pass
		// and the keyboard is left alone.
		if (getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
		}
	}
}
