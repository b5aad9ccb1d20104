/*
 * Shows the client's reservations in a fragment: it labels the tab by client type, posts the
 * stored client id to the reservations service and fills the list with one row per returned entry,
 * or shows an empty-state panel or an error message instead. Requests carry the tag TAG_VOLLEY so
 * onDestroy can cancel any still pending. The add icon pushes TabReservaAgregarReserva onto the
 * "Reservas" stack of the hosting activity.
 */
package com.renrirex.panataxi.cliente;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renrirex.panataxi.adapter.TabReservaAdaptador;
import com.renrirex.panataxi.bean.ReservaListaBean;
import com.renrirex.panataxi.util.BaseFragment;
import com.renrirex.panataxi.util.Constantes;
import com.renrirex.panataxi.util.Dialogs;
import com.renrirex.panataxi.util.SPCliente;
import com.renrirex.panataxi.webservices.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabReserva extends BaseFragment {

	private ProgressBar pBar;
	private JSONArray jsonArrayResponse = null;
	private ArrayList<ReservaListaBean> reservas = new ArrayList<ReservaListaBean>();

	/**
	 * Keys read from each reservation entry; one missing key makes the whole list fail through
	 * JSONException.
	 */
	private static final String TAG_NOMBRE = "pasajero";
	private static final String TAG_HORA = "hora";
	private static final String TAG_FECHA = "fecha";
	private static final String TAG_ORIGEN = "origen";
	private static final String TAG_DESTINO = "destino";
	private static final String TAG_COSTO = "costo";

	private LinearLayout linearListaReservasVacia;
	private TextView lblMensajeListaReservas;
	private TextView lblServicioRotuloReserva;
	private ImageView imgAgregarReserva;
	private ListView listReservas;	
	private final String TAG = getClass().getSimpleName();
	/**
	 * Tag attached to the reservations request so that onDestroy can cancel it.
	 */
	private static final String TAG_VOLLEY = "volReservas";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.tabs_tab_reservas, container,
				false);

		lblServicioRotuloReserva = (TextView) view
				.findViewById(R.id.lblServicioRotuloReserva);
		imgAgregarReserva = (ImageView) view
				.findViewById(R.id.imgAgregarReserva);
		listReservas = (ListView)  view.findViewById(R.id.listReservas);
		linearListaReservasVacia = (LinearLayout) view.findViewById(R.id.linearListaReservasVacia);
		pBar = (ProgressBar) view.findViewById(R.id.progressListaReservas);
		lblMensajeListaReservas = (TextView)  view.findViewById(R.id.lblMensajeListaReservas);
		
		
		// Runs after every view is bound, since both methods write to those views.
		cargaDeDatosParEmp();
		listarReservas();

		imgAgregarReserva.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				mActivity.pushFragments("Reservas", new TabReservaAgregarReserva(), true, true);
				
			}
		});
		
		return view;
	}
	
	/**
	 * Cancels any reservations request still in the queue before the fragment is destroyed.
	 */
	public void onDestroy() {

		AppController.getInstance().getRequestQueue().cancelAll(TAG_VOLLEY);

		super.onDestroy();
	}

	/**
	 * Type "1" gets the private label and "2" the business label; a null or any other type leaves
	 * the text from the layout.
	 */
	private void cargaDeDatosParEmp() {
		if (SPCliente.getTipoCliente(getActivity().getApplicationContext()) != null) {
			if (SPCliente.getTipoCliente(getActivity().getApplicationContext()).equals("1")) {

				lblServicioRotuloReserva
						.setText(R.string.lbl_reserva_particular);

			} else if (SPCliente.getTipoCliente(
					getActivity().getApplicationContext()).equals("2")) {

				lblServicioRotuloReserva
						.setText(R.string.lbl_reserva_empresarial);

			}
		}

	}
	
	private void ocultarProgressBar() {
		pBar.clearAnimation();
		pBar.setVisibility(View.GONE);
	}
	
	/**
	 * Sends the request only when online; otherwise it shows the exit dialog and the list stays
	 * unfilled.
	 */
	private void listarReservas() {
		
		if (hasInternetConnection()) {
		
		
		final StringRequest postRequest = new StringRequest(
				Request.Method.POST,
				Constantes.LISTAR_RESERVAS,
				new Response.Listener<String>() {

					public void onResponse(String response) {
						
							try {
								// The reply must be a top-level JSON array; a JSON object or
								// non-JSON body throws JSONException and shows the connection
								// error text.
								jsonArrayResponse = new JSONArray(response);

								if (jsonArrayResponse.length() > 0) {

									reservas = llenarArrayList(jsonArrayResponse);
									TabReservaAdaptador adaptador = new TabReservaAdaptador(
											getActivity(), reservas, SPCliente
													.getTipoCliente(getActivity()));

									listReservas.setAdapter(adaptador);
								
								} else {

									linearListaReservasVacia.setVisibility(View.VISIBLE);

								}


								Log.d(TAG, "reservas recibidos");
							} catch (final JSONException e) {
								lblMensajeListaReservas.setVisibility(View.VISIBLE);
								lblMensajeListaReservas.setText(R.string.msj_error_conexion);
							}
							Log.d(TAG, response);
							// Runs after both the parsed and the JSONException paths, and the
							// error listener hides the bar too, so every delivered response
							// removes it.
							ocultarProgressBar();
					}

				},
				new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						ocultarProgressBar();
						lblMensajeListaReservas.setVisibility(View.VISIBLE);
						lblMensajeListaReservas.setText(R.string.msj_error_conexion);
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("idCliente", SPCliente.getIdCliente(getActivity()));
				return params;
			}

		};

		// 45 * 1000 gives a 45000 ms timeout per attempt with default retries and backoff.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(45 * 1000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		


		 postRequest.setShouldCache(false);
		AppController.getInstance().addToRequestQueue(postRequest, TAG_VOLLEY);
		
		}else{
			AlertDialog.Builder builder = new Dialogs().dialogoSalir(getActivity());
        	builder.show();
		}
		
		
		 
	}
	
	/**
	 * Uses the array position as each bean's first argument and prefixes the cost, so a costo of
	 * "25" becomes "S/. 25".
	 */
	private ArrayList<ReservaListaBean> llenarArrayList(JSONArray arrayList)
			throws JSONException {

		ArrayList<ReservaListaBean> reservas = new ArrayList<ReservaListaBean>();

		for (int i = 0; i < arrayList.length(); i++) {

			JSONObject c = arrayList.getJSONObject(i);
			reservas.add(new ReservaListaBean(i, c.getString(TAG_NOMBRE), c
					.getString(TAG_HORA), c.getString(TAG_FECHA), c
					.getString(TAG_ORIGEN), c.getString(TAG_DESTINO), "S/. " + c
					.getString(TAG_COSTO)));

		}

		return reservas;
	}

}
