/*
 * Shows an accepted service. It reads the driver object and the client's origin from the launching
 * Intent, puts one marker for each on the map and centres the camera on the origin. It then fills
 * in the driver's name, plate, colour, service, rating and photo. The rate button opens
 * CalificarTaxista with the driver id and finishes this screen, so going back from rating does not
 * return here.
 */
package com.renrirex.panataxi.cliente;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.renrirex.panataxi.bean.TaxistaBean;
import com.renrirex.panataxi.util.Constantes;
import com.renrirex.panataxi.webservices.AppController;

/**
 * Servicio aceptado: el origen del cliente y el taxi en el mapa, con los datos del conductor.
 */
public class MapaServicio extends FragmentActivity {

	private GoogleMap mMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapa_servicio);

		// The Intent must carry "objetoTaxista" as a serialized TaxistaBean, plus "latOrigen" and
		// "lonOrigen" as decimal strings such as "-12.05". A missing coordinate or non-numeric
		// text makes Double.parseDouble throw during onCreate.
		final TaxistaBean taxista = (TaxistaBean) getIntent().getSerializableExtra("objetoTaxista");
		LatLng origen = new LatLng(Double.parseDouble(getIntent().getStringExtra("latOrigen")),
				Double.parseDouble(getIntent().getStringExtra("lonOrigen")));

		mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapServicio)).getMap();
		mMap.addMarker(new MarkerOptions().position(origen)
				.title(getResources().getString(R.string.msj_usted_aqui))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.ico_user)));
		mMap.addMarker(new MarkerOptions().position(new LatLng(taxista.getLatitud(), taxista.getLongitud()))
				.title(taxista.getNombreConductor())
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.ico_taxi)));
		// The camera targets the client's origin at zoom 15, not the taxi, so a distant taxi
		// marker can fall outside the first view.
		mMap.animateCamera(CameraUpdateFactory.newCameraPosition(
				new CameraPosition.Builder().target(origen).zoom(15).build()));

		((TextView) findViewById(R.id.lblChofer)).setText(taxista.getNombreConductor());
		((TextView) findViewById(R.id.lblPlaca)).setText(taxista.getPlacaTaxi());
		((TextView) findViewById(R.id.lblColor)).setText(taxista.getColorTaxi());
		((TextView) findViewById(R.id.lblServicio)).setText(taxista.getServicio());
		((RatingBar) findViewById(R.id.rbRankChofer)).setRating(taxista.getCalificacion());
		NetworkImageView imgConductor = (NetworkImageView) findViewById(R.id.imgConductor);
		// The bundled conductor image is shown while the photo is being loaded.
		imgConductor.setDefaultImageResId(R.drawable.conductor);
		// The photo address is the URL_IMAGENES base followed by the driver's foto value. It is
		// fetched through the ImageLoader shared from AppController.
		imgConductor.setImageUrl(Constantes.URL_IMAGENES + taxista.getFoto(), AppController.getInstance().getImageLoader());

		findViewById(R.id.btnCalificar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), CalificarTaxista.class);
				// The id goes as a string extra, so CalificarTaxista has to read it with
				// getStringExtra, not getIntExtra.
				intent.putExtra("idConductor", String.valueOf(taxista.getIdConductor()));
				startActivity(intent);
				finish();
			}
		});
	}
}
