/*
 * Decides before any layout is set. A stored client id sends the user to Tabs and closes this
 * screen. Otherwise three buttons each start a different activity without finishing this one, so
 * back from any of them returns here.
 */
package com.renrirex.panataxi.cliente;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.facebook.CuentaFacebook;
import com.google.gson.Gson;
import com.renrirex.panataxi.dao.FbResponse;
import com.renrirex.panataxi.util.SPCliente;

/**
 * Primera pantalla despues del Splash: registro, login empresarial o registro desde Facebook.
 * Si ya hay un cliente guardado pasa directo a Tabs.
 */
public class MenuCliente extends AbstractBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (SPCliente.getIdCliente(this) != null) {
			startActivity(new Intent(getApplicationContext(), Tabs.class));
			finish();
			// The return keeps setContentView and the button wiring from running for an activity
			// that is already finishing.
			return;
		}
		setContentView(R.layout.menu_cliente);

		findViewById(R.id.btnRegistrarse).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), RegistroCliente.class));
			}
		});

		findViewById(R.id.btnLoginEmpresarial).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), LoginEmpresarial.class));
			}
		});

		findViewById(R.id.btnFacebook).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				registrarDesdeFacebook();
			}
		});
	}

	/**
	 * Parses the stored Facebook profile JSON into an FbResponse with Gson and passes name, last
	 * name and email as extras to RegistroClienteDesdeFacebook. With no stored profile it only
	 * shows a message. Gson leaves fields that are missing from the JSON unset, so the matching
	 * extras can arrive empty.
	 */
	private void registrarDesdeFacebook() {
		String perfil = CuentaFacebook.getPerfil();
		if (perfil == null) {
			showToast(R.string.msj_sin_cuenta_facebook);
			return;
		}
		FbResponse fbResponse = new Gson().fromJson(perfil, FbResponse.class);
		Intent intent = new Intent(getApplicationContext(), RegistroClienteDesdeFacebook.class);
		intent.putExtra("nombres", fbResponse.name);
		intent.putExtra("apPaterno", fbResponse.last_name);
		intent.putExtra("correo", fbResponse.email);
		startActivity(intent);
	}
}
