/*
 * Builds a taxi reservation from a form: the user picks an origin and a destination from a
 * searchable list of places, types references, chooses time, date and service type, and marks the
 * pickup point on a map. Every choice is written into mActivity.reservaObjeto, the reservation
 * shared with the host activity, while the fields origen, destino, hora and fecha drive
 * validarDatos, which enables the submit button. Once both ends are known, calcularTarifa prices
 * the trip. Submitting needs map coordinates first. If they are missing, ElegirPosicion is opened
 * and its RESULT_OK_PEDIR result resumes through validarHoraYPedir. That method checks that the
 * moment is in the future before solicitarReserva posts everything with Volley.
 */
package com.renrirex.panataxi.cliente;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renrirex.panataxi.webservices.AppController;
import com.renrirex.panataxi.adapter.DialogoOriDesAdapter;
import com.renrirex.panataxi.bean.LugaresBean;
import com.renrirex.panataxi.util.BaseFragment;
import com.renrirex.panataxi.util.Constantes;
import com.renrirex.panataxi.util.DialogoInfo;
import com.renrirex.panataxi.util.DialogoSE_Reserva;
import com.renrirex.panataxi.util.Dialogs;
import com.renrirex.panataxi.util.SPCliente;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses mActivity, the toast helpers and hasInternetConnection, which are not declared here and so
 * come from BaseFragment or above.
 */
public class TabReservaAgregarReserva extends BaseFragment{
	
	private Button btnReservaOrigen,btnReservaDestino,btnReservaHora,btnReservaFecha;
	/**
	 * Public, unlike the other widgets, so code holding this fragment, which is handed to
	 * DialogoSE_Reserva, can reach it.
	 */
	public Button btnReservaTipoServicio;
	private EditText edtReservaOrigenReferencia,edtReservaDestinoReferencia;
	private ImageButton btnReservaOrigenMapa;
	private TextView edtReservaCosto,lblReservaRotulo;
	/**
	 * Kept as a plain View because only its click listener and enabled state are used.
	 */
	private View btnSolicitarReserva;
	private ImageView imgInfoReserva;
	
	/**
	 * Holds place ids (lug_id), not descriptions; the descriptions go to reservaObjeto. It stays
	 * null until a place is picked, which keeps submission disabled.
	 */
	private String origen = null;
	private String destino = null;
	/**
	 * hora is zero-padded "HH:mm", while fecha is unpadded "d/M/yyyy". Each stays null until
	 * chosen or, for fecha, after a rejected date.
	 */
	private String hora = null;
	private String fecha = null;
	
	private ProgressDialog pDialog;
	
	private JSONObject jsonObjectResponse = null;
	
	/**
	 * Compared with the result code from ElegirPosicion. -1 and 0 equal the platform's OK and
	 * canceled values. -2 means the point was chosen in the middle of a submit, so the request
	 * must continue.
	 */
	private final static int RESULT_OK = -1;
	private final static int RESULT_OK_PEDIR = -2;
	private final static int RESULT_CANCELED = 0;
	
	/**
	 * Keys read from the JSON answer of the reservation service.
	 */
	private static final String TAG_MENSAJE = "mensaje";

	private static final String TAG_SUCCESS = "success";
	
	private final String TAG = getClass().getSimpleName();
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(
				R.layout.tabs_tab_reservas_agregar_reserva, container, false);
		
		// Created once per view and reused for each request. It is not cancelable, so the user
		// cannot close it while a request is in flight.
		pDialog=new ProgressDialog(getActivity());
		pDialog.setMessage("...");
		pDialog.setCancelable(false);
		
		lblReservaRotulo = (TextView) view.findViewById(R.id.lblReservaRotulo);
		imgInfoReserva = (ImageView) view.findViewById(R.id.imgInfoReserva);
		btnReservaOrigen = (Button) view.findViewById(R.id.btnReservaOrigen);
		btnReservaDestino = (Button) view.findViewById(R.id.btnReservaDestino);
		btnReservaOrigenMapa = (ImageButton) view.findViewById(R.id.btnReservaOrigenMapa);
		edtReservaOrigenReferencia = (EditText) view.findViewById(R.id.edtReservaOrigenReferencia);
		edtReservaDestinoReferencia = (EditText) view.findViewById(R.id.edtReservaDestinoReferencia);
		btnReservaTipoServicio = (Button) view.findViewById(R.id.btnReservaTipoServicio);
		edtReservaCosto = (TextView) view.findViewById(R.id.edtReservaCosto);
		btnSolicitarReserva = view.findViewById(R.id.btnSolicitarReserva);
		btnReservaHora = (Button) view.findViewById(R.id.btnReservaHora);
		btnReservaFecha = (Button) view.findViewById(R.id.btnReservaFecha);
		
		// Sets the title for the client type, then resets the shared reservation. Clearing the
		// coordinates here forces every new reservation through the map step.
		cargaDeDatosParEmp();
		cargarOA_SE();
		
		btnReservaOrigen.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cargarOrigenes();
			}
		});
		
		btnReservaDestino.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cargarDestinos();
			}
		});
		
		btnReservaOrigenMapa.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActivity.hideSoftKeyboard();
				showToastLong(getActivity(), R.string.msj_punto_origen_click);
				Intent intent = new Intent(getActivity(),ElegirPosicion.class);
				// Request code 1 is not checked on return; only the result code decides whether
				// the point is just stored or the submit continues.
				intent.putExtra("pedir", "0");
				startActivityForResult(intent, 1);
			}
		});
		
		btnReservaTipoServicio.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The host activity must be a Tabs, or the cast throws ClassCastException.
				DialogoSE_Reserva serviciosEspeciales = new DialogoSE_Reserva(getActivity(), (Tabs) getActivity(), TabReservaAgregarReserva.this);
	            serviciosEspeciales.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	            serviciosEspeciales.show();
	            Log.d(TAG, "Servicios especiales...");
			}
		});
		
		edtReservaOrigenReferencia.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only the origin reference takes part in enabling the button, so it revalidates
				// on each keystroke.
				validarDatos();
				mActivity.reservaObjeto.setRefOrigen(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		edtReservaDestinoReferencia.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// No validarDatos here: the destination reference is optional and is only copied
				// into the reservation.
				mActivity.reservaObjeto.setRefDestino(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		imgInfoReserva.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogoInfo info = new DialogoInfo(getActivity(), (Tabs) getActivity());
				info.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				info.show();
			}
		});
		
		btnSolicitarReserva.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Coordinates are null from cargarOA_SE until the map returns a point, so the
				// first submit always goes through the map.
				if(mActivity.reservaObjeto.getLatOrigen() != null && mActivity.reservaObjeto.getLonOrigen() != null){
					Log.d(TAG, mActivity.reservaObjeto.toString());
					validarHoraYPedir();
				} else {
					mActivity.hideSoftKeyboard();
					showToastLong(getActivity(), R.string.msj_punto_origen_click);
					Intent intent = new Intent(getActivity(),ElegirPosicion.class);
					// With "1" the map screen is expected to answer RESULT_OK_PEDIR, which makes
					// onActivityResult continue the submit without a second tap.
					intent.putExtra("pedir", "1");
					startActivityForResult(intent, 1);
				}
			}
		});
		
		btnReservaHora.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				seleccionarHora();
			}
		});
		
		btnReservaFecha.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				seleccionarFecha();
			}
		});
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// data is read without a null check. A map reference fills the origin field only when the
		// user typed none, so typed text is never overwritten. setText also fires the origin
		// watcher, which stores the reference and revalidates.
		if(resultCode == RESULT_OK){
			mActivity.reservaObjeto.setLatOrigen(data.getStringExtra("latOrigen"));
			mActivity.reservaObjeto.setLonOrigen(data.getStringExtra("lonOrigen"));
			
			if(edtReservaOrigenReferencia.getText().length() <= 0){
				edtReservaOrigenReferencia.setText(data.getStringExtra("refOrigen"));
				mActivity.reservaObjeto.setRefOrigen(data.getStringExtra("refOrigen"));
			}
			
			Log.d(TAG, mActivity.reservaObjeto.toString());
			
		} else if(resultCode == RESULT_OK_PEDIR){
			
			mActivity.reservaObjeto.setLatOrigen(data.getStringExtra("latOrigen"));
			mActivity.reservaObjeto.setLonOrigen(data.getStringExtra("lonOrigen"));
			
			if(edtReservaOrigenReferencia.getText().length() <= 0){
				edtReservaOrigenReferencia.setText(data.getStringExtra("refOrigen"));
				mActivity.reservaObjeto.setRefOrigen(data.getStringExtra("refOrigen"));
			}
			
			Log.d(TAG, mActivity.reservaObjeto.toString());
			
			// Resumes the submit that was interrupted because coordinates were missing.
			validarHoraYPedir();
			
		}
	}
	
	private void showProgressDialog(){
		pDialog.show();
	}
	
	private void hideProgressDialog(){
		// Hidden only when showing. hide() keeps the same dialog instance for the next request.
		if(pDialog.isShowing())
			pDialog.hide();
	}
	
	/**
	 * Client type "1" shows the private label and "2" the business label. A null or any other
	 * value keeps the layout's default text.
	 */
	private void cargaDeDatosParEmp(){
		if (SPCliente.getTipoCliente(getActivity().getApplicationContext()) != null) {
			if (SPCliente.getTipoCliente(getActivity()
					.getApplicationContext()).equals("1")) {
				lblReservaRotulo.setText(R.string.lbl_reserva_particular);
			} else if (SPCliente.getTipoCliente(
					getActivity().getApplicationContext()).equals("2")) {
				lblReservaRotulo.setText(R.string.lbl_reserva_empresarial);
			}
		}
	}
	
	/**
	 * Resets only some fields: the client id, an empty destination reference and passenger,
	 * service type "1", and no coordinates. Origin, destination, time, date and cost are left to
	 * the pickers.
	 */
	private void cargarOA_SE(){
		
		mActivity.reservaObjeto.setIdCliente(SPCliente.getIdCliente(getActivity()));
		mActivity.reservaObjeto.setRefDestino("");
		mActivity.reservaObjeto.setPasajero("");
		mActivity.reservaObjeto.setTipoServicio("1");
		
		mActivity.reservaObjeto.setLatOrigen(null);
		mActivity.reservaObjeto.setLonOrigen(null);
	}
	
	/**
	 * Enabling needs an origin id, a non-empty origin reference, a destination id, a time and a
	 * date. For example, with everything but the date chosen, the button stays disabled.
	 */
	private void validarDatos(){
		
		if(origen == null || edtReservaOrigenReferencia.getText().length() <= 0 || destino == null || hora == null || fecha == null){
			btnSolicitarReserva.setEnabled(false);
		} else {
			btnSolicitarReserva.setEnabled(true);
		}
	}
	
	private void seleccionarHora(){
		
        // The picker starts at the current time in 24-hour mode, which matches the HH pattern
        // parsed later.
        Calendar mcurrentDate = Calendar.getInstance();
        
        int mHour = mcurrentDate.get(Calendar.HOUR_OF_DAY);
        int mMinute = mcurrentDate.get(Calendar.MINUTE);
        
        TimePickerDialog mTimePicker;
        
        mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timepicker, int selectedhour, int selectedminute) {
            	
            	// "00" pads both parts, so hour 9 and minute 5 give "09:05", the layout
            	// compararFecha expects.
            	DecimalFormat df = new DecimalFormat("00");
            	
                btnReservaHora.setText(df.format(selectedhour)+":"+df.format(selectedminute));
                hora = df.format(selectedhour)+":"+df.format(selectedminute);
                mActivity.reservaObjeto.setHora(hora); 
                validarDatos();
            }
        }, mHour, mMinute, true);
        
        mTimePicker.setTitle(R.string.lbl_escoger_hora);
        mTimePicker.show();
	}
	
	@SuppressLint("SimpleDateFormat")
	private void seleccionarFecha(){
		
		// Today's date is read once when the dialog opens. It serves both as the initial selection
		// and as the lower bound in onDateSet.
		Calendar today = Calendar.getInstance();
		final int vpAno = today.get(Calendar.YEAR);
		final int vpMes = today.get(Calendar.MONTH);
		final int vpDia = today.get(Calendar.DAY_OF_MONTH);
		
        DatePickerDialog mDatePicker;
        
        mDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				
				// Both strings are built unpadded, for example "5/4/…", but dd/MM/yyyy still
				// parses them, so the comparison is by whole day.
				SimpleDateFormat simplefechaActual = new SimpleDateFormat("dd/MM/yyyy");
				String fechaActual = vpDia+"/"+(vpMes+1)+"/"+vpAno;
				String fechaEscogida = dayOfMonth+"/"+(monthOfYear+1)+"/"+year;
				Date fechaAct = null;
				Date fechaEsc = null;
				
				try{
					fechaAct = simplefechaActual.parse(fechaActual);
					fechaEsc = simplefechaActual.parse(fechaEscogida);
				}catch(Exception e){
					
				}
				
				// The same day is accepted here (>=); whether the hour is still ahead is checked
				// only at submit.
				if(fechaEsc.compareTo(fechaAct) >= 0){
					btnReservaFecha.setText(dayOfMonth+"/"+(monthOfYear+1)+"/"+year );
					// monthOfYear is zero-based, hence +1. The stored form stays unpadded, and
					// compararFecha parses it the same way.
					fecha = dayOfMonth+"/"+(monthOfYear+1)+"/"+year;
				}else{
					showToastShort(getActivity(), R.string.lbl_diferencia_fecha);
					btnReservaFecha.setText(R.string.btn_fecha);
					fecha = null;
				}
				
				// A rejected date also pushes null to the reservation, so the stored value and the
				// disabled button agree.
				mActivity.reservaObjeto.setFecha(fecha);
				validarDatos();
			}
		},vpAno,vpMes,vpDia);
        
        mDatePicker.setTitle(R.string.lbl_escoger_fecha);
        mDatePicker.show();
	}
	
	private void validarHoraYPedir(){
		
		// Joins "d/M/yyyy" and "HH:mm" into the single string that the "dd/MM/yyyy HH:mm" pattern
		// parses.
		String tiempo = fecha+" "+hora;
		
		if(compararFecha(tiempo)){
			solicitarReserva();
		} else {
			showToastShort(getActivity(), R.string.lbl_diferencia_hora);
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private boolean compararFecha(String fechaIn){
		
		Calendar calendar = Calendar.getInstance();
		boolean resultado = false;
		
		SimpleDateFormat simpleFechaActual = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		
		try{
			
			Date fechaIngresada = simpleFechaActual.parse(fechaIn);
			// Formatting and reparsing now drops seconds and milliseconds, so the comparison is
			// per minute. For example, at 14:30:45 the bound is 14:30.
			String string = simpleFechaActual.format(calendar.getTimeInMillis());
			Date fechaActual = simpleFechaActual.parse(string);
			
			
			// The test is strictly later, so at 14:30:45 a choice of 14:30 is refused and 14:31
			// passes. Any parse failure leaves the result false, which shows the time-difference
			// toast.
			if(fechaIngresada.compareTo(fechaActual) > 0){
				resultado = true;
			}
		} catch (Exception e){
			
		}
		
		return resultado;
	}
	
	private void cargarOrigenes() {

		final Dialog dialogo = new Dialog(getActivity());
		dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogo.setContentView(R.layout.dialogo_ori_des);
		dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		ListView listaOrigenes = (ListView) dialogo.findViewById(R.id.listaUbicacion);
		
		// A new adapter is built for each dialog and filled from mActivity.mlugares, so the filter
		// text never carries over.
		final DialogoOriDesAdapter adaptador = new DialogoOriDesAdapter(
				getActivity());
		listaOrigenes.setAdapter(adaptador);
		adaptador.actualizarAdapter(mActivity.mlugares);

		EditText etCriterio = (EditText) dialogo.findViewById(R.id.etCriterio);

		etCriterio.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				// When user changed the Text
				Filter mFilter=adaptador.getFilter();
				// Filtering runs through the adapter's own Filter on every change of the
				// criterion.
				mFilter.filter(cs);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		listaOrigenes.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {

				mActivity.hideSoftKeyboard();

				LugaresBean lugar = (LugaresBean) adaptador.getItem(pos);

				// The id is kept for the fare lookup; the description is shown and sent to the
				// server.
				origen = lugar.getLug_id();
				mActivity.reservaObjeto.setOrigen(lugar.getLug_descripcion());
				btnReservaOrigen.setText(lugar.getLug_descripcion());
				
				// The fare is computed only when both ends are known. Whichever end is picked
				// second triggers it, and changing either end later recomputes it.
				if(destino != null)
					calcularTarifa();

				dialogo.dismiss();
				validarDatos();
			}

		});

		dialogo.show();
	}
	
	private void cargarDestinos() {

		final Dialog dialogo = new Dialog(getActivity());
		dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogo.setContentView(R.layout.dialogo_ori_des);
		dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		ListView listaDestinos = (ListView) dialogo.findViewById(R.id.listaUbicacion);
		final DialogoOriDesAdapter adaptador = new DialogoOriDesAdapter(
				getActivity());
		listaDestinos.setAdapter(adaptador);
		adaptador.actualizarAdapter(mActivity.mlugares);

		EditText etCriterio = (EditText) dialogo.findViewById(R.id.etCriterio);

		etCriterio.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				// When user changed the Text
				Filter mFilter=adaptador.getFilter();
				mFilter.filter(cs);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		listaDestinos.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {

				mActivity.hideSoftKeyboard();

				LugaresBean lugar = (LugaresBean) adaptador.getItem(pos);

				// Mirrors the origin picker; together they make the fare follow the latest pair of
				// place ids.
				destino = lugar.getLug_id();
				mActivity.reservaObjeto.setDestino(lugar.getLug_descripcion());
				btnReservaDestino.setText(lugar.getLug_descripcion());

				if(origen != null)
					calcularTarifa();

				dialogo.dismiss();
				validarDatos();
			}

		});

		dialogo.show();
	}
	
	private void calcularTarifa(){
		// An empty string from DAOcargarTarifa is treated as "no fare for this pair".
		String costo = mActivity.dbtarifa.DAOcargarTarifa(origen, destino);
		double cos;
		double val;
		double fin = 0.0;

		if(costo.equals("")){
			edtReservaCosto.setText(R.string.lbl_no_registro);
			// The cost is still set, to "0.00", so the request always carries a costo value.
			mActivity.reservaObjeto.setCosto("0.00");
		} else {
			cos = Double.parseDouble(costo);
			val = Double.parseDouble(mActivity.tarifaValor);
			
			// "S" adds tarifaValor and "M" multiplies by it; any other operation leaves fin at
			// 0.0. For example, base 10 with value 2 gives 12.0 for S and 20.0 for M.
			if (mActivity.tarifaOperacion.equals("S")) {
				fin = cos + val;
			}else if (mActivity.tarifaOperacion.equals("M")) {
				fin = cos * val;
			}
			
			// String.valueOf(double) prints one decimal or more, such as "12.0", not two fixed
			// decimals.
			edtReservaCosto.setText("S/. "+String.valueOf(fin));
			mActivity.reservaObjeto.setCosto(String.valueOf(fin));
		}
	}
	
	private void solicitarReserva(){
		
		mActivity.hideSoftKeyboard();
		
		if (hasInternetConnection()) {

			// Replaces the "..." placeholder set in onCreateView.
			pDialog.setMessage(getResources().getString(R.string.msj_solicitando_reserva));
			showProgressDialog();
			
			// Instantiate the RequestQueue.
			RequestQueue queue = AppController.getInstance().getRequestQueue();
			String url = Constantes.SOLICITAR_RESERVA;

			// Request a string response from the provided URL.
			StringRequest request = new StringRequest(Request.Method.POST, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
									
							try {
								
								jsonObjectResponse = new JSONObject(response);
								
								// success is compared as the text "true". On success onBackPressed
								// leaves the form; otherwise the server's mensaje is shown.
								if(jsonObjectResponse.getString(TAG_SUCCESS).equals("true")){
									mActivity.onBackPressed();
									Log.d(TAG, "Reserva guardada");
								} else {
									String mensaje = jsonObjectResponse.getString(TAG_MENSAJE);
									showToastString(getActivity(), mensaje);
									Log.d(TAG, "Reserva no guardada");
								}
								
							} catch (JSONException e) {
								// A body that is not the expected JSON is reported as a connection
								// error. The progress dialog is still hidden below.
								showToastShort(getActivity(), R.string.msj_error_conexion);
							}
							
							Log.d(TAG, response);
							
							hideProgressDialog();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							hideProgressDialog();
							showToastShort(getActivity(), R.string.msj_error_conexion);
						}
					}) {
				// Built when Volley sends the request, so it reads reservaObjeto as it is at that
				// moment. Origin and destination go out as descriptions, not ids.
				@Override
				protected Map<String, String> getParams() {

					Map<String, String> params = new HashMap<String, String>();
					params.put("idCliente", mActivity.reservaObjeto.getIdCliente());
					params.put("pasajero", mActivity.reservaObjeto.getPasajero());
					params.put("origen", mActivity.reservaObjeto.getOrigen());
					params.put("refOrigen", mActivity.reservaObjeto.getRefOrigen());
					params.put("latOrigen", mActivity.reservaObjeto.getLatOrigen());
					params.put("lonOrigen", mActivity.reservaObjeto.getLonOrigen());
					params.put("destino", mActivity.reservaObjeto.getDestino());
					params.put("refDestino", mActivity.reservaObjeto.getRefDestino());
					params.put("tipoServicio", mActivity.reservaObjeto.getTipoServicio());
					params.put("costo", mActivity.reservaObjeto.getCosto());
					params.put("hora", mActivity.reservaObjeto.getHora());
					params.put("fecha", mActivity.reservaObjeto.getFecha());
					return params;
				}
			};
			
			// Allows 45 seconds per attempt with Volley's default retry count and backoff.
			request.setRetryPolicy(new DefaultRetryPolicy(
					45 * 1000, // 45 seconds
					DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			// The POST response is not cached, so each reservation reaches the server.
			request.setShouldCache(false);
			
			queue.add(request);

		} else {
			// With no connection nothing is sent; only the dialog from Dialogs.dialogoSalir is
			// shown.
			AlertDialog.Builder builder = new Dialogs().dialogoSalir(getActivity());
			builder.show();
		}
	}
}
