/*
 * Shows a title-less dialog whose WebView holds fixed HTML describing two service types, with an
 * accept button that closes it. onCreate must request the window feature before setting content.
 * It then looks up the views, loads the HTML and wires the button. The HTML is built inline, so
 * changing the text means editing the string in cargarInformacion.
 */
package com.renrirex.panataxi.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

import com.renrirex.panataxi.cliente.R;
import com.renrirex.panataxi.cliente.Tabs;

public class DialogoInfo extends Dialog {
	
	private WebView webContenidoInfoTS;
	private Button btnAceptarInfo;
	Context context;
	Tabs mactivty;


	

	public DialogoInfo(Context context, Tabs activity) {
		super(context);	
		this.context = context;
		this.mactivty = activity;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android only accepts window features before setContentView, so this call has to stay
		// ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		/*** inflamos el dialogo ***/
		setContentView(R.layout.dialogo_informacion);

		webContenidoInfoTS = (WebView) findViewById(R.id.webContenidoInfoTS);
		btnAceptarInfo = (Button) findViewById(R.id.btnAceptarInfo);
		
		// This must run after the WebView lookup above, since cargarInformacion writes into
		// webContenidoInfoTS.
		cargarInformacion();
		
		btnAceptarInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Closing only hides the dialog; it stores nothing.
				dismiss();				
			}
		});			

	}
	
	private void cargarInformacion(){
		// Each paragraph is justified and styled inline at 11px, and the HTML entities are decoded
		// by the WebView when it renders.
		String mycustomwebpage="<head><body><p style='text-align: justify;'><span style='font-size:11px;'>El <strong>servicio Remisse </strong></span><span style='color: rgb(0, 0, 0); font-family: Arial, Helvetica, sans; font-size: 11px; line-height: 14px;'>lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua.</span></p>"  		
				+"<p style='text-align: justify;'><span style='font-size: 11px;'>El </span><strong style='font-size: 11px;'>servicio Estaci&oacute;n</strong><span style='font-size: 11px;'>&nbsp;</span><span style='color: rgb(0, 0, 0); font-family: Arial, Helvetica, sans; font-size: 11px; line-height: 14px;'>lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua.</span></p></body></head>";

		
		
		// The empty base and history URLs pass no location, and the data is declared as UTF-8
		// HTML.
		webContenidoInfoTS.loadDataWithBaseURL("", mycustomwebpage, "text/html", "UTF-8", "");

	}

}
