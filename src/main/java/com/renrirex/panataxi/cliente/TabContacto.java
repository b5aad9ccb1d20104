/*
 * Builds a contact tab with two buttons: one opens a chooser of email apps pre-filled with a
 * recipient and subject from string resources, the other calls a phone number taken from
 * resources. Both click handlers read resources when clicked, so they rely on the fragment still
 * being attached.
 */
package com.renrirex.panataxi.cliente;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renrirex.panataxi.util.BaseFragment;

public class TabContacto extends BaseFragment {

	private Button btnEnviarCorreo;
	private Button btnLlamar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The attachToRoot flag is false because the fragment manager adds the returned view to
		// the container itself.
		View view = inflater.inflate(R.layout.tabs_tab_contactenos, container,
				false);

		btnEnviarCorreo = (Button) view.findViewById(R.id.btnEnviarCorreo);
		btnLlamar = (Button) view.findViewById(R.id.btnLlamar);

		btnEnviarCorreo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_SEND);
				// The message/rfc822 type limits the chooser to apps that handle email.
				i.setType("message/rfc822");
				// EXTRA_EMAIL takes an array of addresses, even for a single recipient.
				i.putExtra(Intent.EXTRA_EMAIL, new String[] { getResources()
						.getString(R.string.btn_correo) });
				i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(
						R.string.msj_correo_subject));
				try {
					startActivity(Intent.createChooser(i, getResources()
							.getString(R.string.msj_correo_titulo)));
				} catch (ActivityNotFoundException ex) {
					showToastShort(getActivity(),
							R.string.msj_correo_no_cliente);
				}

			}
		});

		btnLlamar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The resource number is prefixed with the tel: scheme so Uri.parse gives a phone
				// URI.
				startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ getResources().getString(R.string.lbl_numero_svico)))); // Automatically
																					// starts
																					// calling.

			}
		});

		return view;
	}

}
