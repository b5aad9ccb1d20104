/*
 * Shows an untitled dialog whose two radio buttons mirror the service type held in the
 * servicioObjeto of the Tabs activity. Its accept button only shows a fixed toast and closes the
 * dialog.
 */
package com.renrirex.panataxi.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

import com.renrirex.panataxi.cliente.R;
import com.renrirex.panataxi.cliente.TabServicio;
import com.renrirex.panataxi.cliente.Tabs;

public class DialogoSE_Servicio extends Dialog{

	private RadioButton radio0, radio1;
	private Button btnAceptarSE;
	Context context;
	Tabs mactivty;
	TabServicio tServicio;
	
	public DialogoSE_Servicio(Context context, Tabs activity, TabServicio tabServicio) {
		super(context);
		
		this.context = context;
		this.mactivty = activity;
		this.tServicio = tabServicio;
		
		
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
		
		// Must run after findViewById has assigned radio0 and radio1.
		getEstados();	
		btnAceptarSE.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The radio selection is not read before dismissing.
				Toast.makeText(getContext(), "CODIGO COMENTADO", Toast.LENGTH_SHORT).show();
				dismiss();				
			}
		});
	}
	
	private void getEstados() {
		// Type 1 checks radio0, type 0 checks radio1, and any other value leaves both unchecked.
		// getTipoServicio must not return null, since equals is called on its result.
		if (mactivty.servicioObjeto.getTipoServicio().equals("1")) {
			radio0.setChecked(true);
		} else if (mactivty.servicioObjeto.getTipoServicio().equals("0")) {
			radio1.setChecked(true);
		}
	}



}
