package com.renrirex.panataxi.cliente;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

public class ElegirPosicion	extends FragmentActivity implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

	//Codigos de resultado
	private static final int	RESULT_OK_PEDIR	= -2; //RESULT_OK, RESULT_CANCELED
		
	private GoogleMap mMap;
	
	private ImageButton btnLocalizar;
	private Button btnAceptarPosicion;
	private Marker marcadorUbicacion = null;
			
	private GoogleApiClient mLocationClient;	
	/**
	 * Zero in either coordinate means no position is known yet. A real fix on the equator or prime
	 * meridian would also read as unknown.
	 */
	private double latitudVaria = 0;
	private double longitudVaria = 0;
	
	/**
	 * Updates come every 10 seconds, and are accepted as often as every 6 if another client
	 * triggers them sooner.
	 */
	private static final LocationRequest REQUEST = LocationRequest.create()
			.setInterval(10000) 		// 10 Segundos
			.setFastestInterval(6000) 	// 6 Segundos
			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			
	private final String TAG = this.getClass().getSimpleName();		
	
	// Crea el cliente de ubicacion si no existe
	private void setUpLocationClientIfNeeded() {
		if (mLocationClient == null) {
			mLocationClient = new GoogleApiClient.Builder(this)
					.addApi(LocationServices.API)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.build();
		}
	}
	
	@Override
	protected void	onCreate (Bundle	savedInstanceState)	{
		super.onCreate	(savedInstanceState);
		setContentView(R.layout.elegir_posicion);
		
		btnLocalizar = (ImageButton) findViewById(R.id.btnLocalizar);
		btnAceptarPosicion = (Button) findViewById(R.id.btnAceptarPosicion);
		
		//Boton para viajar a su posicion actual
		btnLocalizar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Location updates only change these fields. The marker follows the device
				// position only here, on click, not on every fix.
				if (latitudVaria != 0 && longitudVaria != 0){
					marcadorUbicacion.setPosition(new LatLng(latitudVaria, longitudVaria));					
					camaraPosicion(latitudVaria, longitudVaria);
				}
				else
					Toast.makeText(getApplicationContext(), R.string.msj_buscando_ubicacion, Toast.LENGTH_SHORT).show();
			}
		});
		
		//Boton aceptar posicion del usuario
		btnAceptarPosicion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("latOrigen", String.valueOf(marcadorUbicacion.getPosition().latitude));				
				returnIntent.putExtra("lonOrigen", String.valueOf(marcadorUbicacion.getPosition().longitude));				
				returnIntent.putExtra("refOrigen", obtenerReferencia());
				
				// Any other value sets no result, so the caller receives RESULT_CANCELED.
				if ( getIntent().getStringExtra("pedir").equals("0")){
					//Llega desde el boton tomar taxi (No hay pedido)
					setResult (RESULT_OK, returnIntent);
				}
				else if ( getIntent().getStringExtra("pedir").equals("1")){
					//Llega desde el boton editar en la ventana pedir
					setResult	(RESULT_OK_PEDIR, returnIntent);
				}
				finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
						
		// The map must exist before localizar, which moves its camera and adds the marker.
		Log.d(TAG, "onResume");
		// Configura mapa si no esta configurado
		setUpMapIfNeeded();		
		// Configura location client si no esta configurado
		setUpLocationClientIfNeeded();
		// Conecta con Google Play Service
		mLocationClient.connect();
		// Localiza ubicacion
		localizar();
				
		//Marcador de pre-pedido a la ubicacion geografica
		mMap.setOnMapClickListener (new GoogleMap.OnMapClickListener() {			
			@Override
			public void onMapClick(LatLng point) {				
				// A tap moves the marker there, and the camera follows it.
				marcadorUbicacion.setPosition(point);
				camaraPosicion (point.latitude, point.longitude);
			}
		});		
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		if	(mLocationClient!= null){
			mLocationClient.disconnect();
		}
		super.onDestroy();
	}

	//Obtiene ultima localizacion en la memoria del telefono
	private void localizar(){
		// Runs only until a position is known. The fallback also sets non-zero values, so the
		// camera and marker are placed on the first resume only.
		if	(	latitudVaria == 0 || longitudVaria == 0){	
			//Obtien	el	recurso	de	administracion	de	ubicaciones
			LocationManager	lm = (LocationManager) getSystemService (Context.LOCATION_SERVICE);					
			//Obtiene	el	criterio	de	búsquedapara	las	coordenadas
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE); //Alta precision
			criteria.setAltitudeRequired	(true);
			//Obtiene el proveedor	de	las	coordenadas
			String provider	= lm.getBestProvider(criteria, true); //En true	solamente	los	providers que están	habilitados	
			Location location = (provider != null) ? lm.getLastKnownLocation(provider) : null;
			if	( location	!= null )	{
				latitudVaria = location.getLatitude();
				longitudVaria = location.getLongitude();
				Log.d(TAG, "Posicion encontrada");
			}
			else{
				//Utilizar posicion de lima como default
				latitudVaria =	-12.0123456789;
				longitudVaria = -77.0987654321;
				Log.d(TAG, "Posicion no encontrada");						
			}				
			camaraPosicion(latitudVaria, longitudVaria);	
			crearMarcador (latitudVaria, longitudVaria);
		}		
	}
	
	private void setUpMapIfNeeded()	{
		//Obtiene GoogleMap si no existe aun
		if	(mMap == null)	{
			mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapElegirPosicion)).getMap();
			if	(mMap != null) {
				//El mapa existe y esta disponible
				mMap.setMyLocationEnabled(false);
				mMap.getUiSettings().setZoomControlsEnabled(false);
			}
		}
	}
	
	private void crearMarcador(double lat, double lon){
		// Created once. Later calls keep the existing marker and ignore the coordinates.
		if (marcadorUbicacion == null){
			//Creamos un	nuevo marcador para el usuario 
			marcadorUbicacion = mMap.addMarker	(new MarkerOptions()
				.position(new LatLng(lat,lon))
				.title(getResources().getString(R.string.msj_usted_aqui))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.ico_user)));
			marcadorUbicacion.setDraggable(true);
		}
	}
	
	/**
	 * Every camera move resets the zoom to 16.
	 */
	private void camaraPosicion(double lat, double lon)	{
		CameraPosition cameraPosition = new CameraPosition.Builder()
			.target(new LatLng(lat, lon))
			.zoom(16).build();
		mMap.animateCamera(CameraUpdateFactory.newCameraPosition	(cameraPosition));
	}
	
	// Obtiene la referencia (nombre del lugar) de la posicion del marcador
	private String obtenerReferencia(){
		Geocoder geocoder;
		List<Address> addresses;
		geocoder = new Geocoder(this); 
		String referenciaObtenida = null;
		try{
		    addresses = geocoder.getFromLocation(marcadorUbicacion.getPosition().latitude, marcadorUbicacion.getPosition().longitude, 1);
		    // An empty list makes get(0) throw, which the catch turns into an empty string. A null
		    // list returns null.
		    if (addresses != null)
		    	referenciaObtenida = addresses.get(0).getFeatureName();
		}
		catch(Exception e){
			referenciaObtenida = ""; 
		}
		return referenciaObtenida;	
	}
	
	@Override
	public void onLocationChanged(Location location) {
		if(location != null){
			latitudVaria = location.getLatitude();				
			longitudVaria = location.getLongitude();
			Log.d(TAG, latitudVaria+" "+longitudVaria);
		}		
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

	/**
	 * Updates start only once the client connects. They feed onLocationChanged until onDestroy
	 * disconnects.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		/* Empieza la actualizacion de ubicacion del usuario. */
		LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, REQUEST, this);
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		setResult(RESULT_CANCELED); 
	}
}
