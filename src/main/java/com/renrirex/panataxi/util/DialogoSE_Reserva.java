/*
 * Dialog for choosing one of two service types for the reservation held in the Tabs activity's
 * reservaObjeto. On open it checks the radio matching the stored tipoServicio. On accept it writes
 * "1" or "0" back and relabels the reservation tab's type button, then closes.
 */
package com.renrirex.panataxi.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;

import com.renrirex.panataxi.cliente.R;
import com.renrirex.panataxi.cliente.TabReservaAgregarReserva;
import com.renrirex.panataxi.cliente.Tabs;

public class DialogoSE_Reserva extends Dialog{

	private RadioButton radio0, radio1;
	private Button btnAceptarSE;
	Context context;
	Tabs mactivty;
	TabReservaAgregarReserva tReserva;
	
	public DialogoSE_Reserva(Context context, Tabs activity, TabReservaAgregarReserva taReservaAgregarReserva) {
		super(context);
		
		this.context = context;
		this.mactivty = activity;
		this.tReserva = taReservaAgregarReserva;
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		/*** inflamos el dialogo ***/
		setContentView(R.layout.tabs_tab_servicio_se);
		
		radio0 = (RadioButton) findViewById(R.id.radio0);
		radio1 = (RadioButton) findViewById(R.id.radio1);
		btnAceptarSE = (Button) findViewById(R.id.btnAceptarSE);
		
		// Runs after the radios are found, so it can check the one matching the saved value.
		getEstados();	
		
		btnAceptarSE.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setEstados();
				dismiss();
			}
		});
	}
	
	//para dibujar las opciones ya guardadas si el usuario las habia 
	//seleccionado anteriormente
	private void getEstados() {
		// "1" checks radio0 and "0" checks radio1. Any other value leaves the layout's default
		// state, and getTipoServicio must not be null, since equals is called on it.
		if (mactivty.reservaObjeto.getTipoServicio().equals("1")) {
			radio0.setChecked(true);
		} else if (mactivty.reservaObjeto.getTipoServicio().equals("0")) {
			radio1.setChecked(true);
		} 
	}
	
	private void setEstados() {
		// If neither radio is checked, nothing is written, but the dialog still closes.
		if (radio0.isChecked()) {
			mactivty.reservaObjeto.setTipoServicio("1");
			// radio0 maps to code "1" and the estacion label; radio1 maps to "0" and the remisse
			// label.
			tReserva.btnReservaTipoServicio.setText(R.string.lbl_servicio_estacion);
		} else if (radio1.isChecked()) {
			mactivty.reservaObjeto.setTipoServicio("0");
			tReserva.btnReservaTipoServicio.setText(R.string.lbl_servicio_remisse);
		} 
	}



}
