/*
 * Shows the client and nearby drivers on a Google map and hands the chosen driver back to the
 * activity that started it. onCreate sizes fonts from the screen width and obtains the map. It
 * then builds markers from the "taxistas" JSON and the "latOrigen"/"lonOrigen" extras of the
 * starting intent. Each driver marker carries its data in a slash-separated snippet, and tapping
 * the marker unpacks that snippet into the info panel. Tapping the panel returns the driver id and
 * list index with RESULT_OK, while the client's own marker, titled "0", hides the panel instead.
 */
package com.renrirex.panataxi.cliente;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.renrirex.panataxi.util.Constantes;
import com.renrirex.panataxi.bean.TaxistaBean;
import com.renrirex.panataxi.webservices.AppController;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapaTaxistas extends FragmentActivity {
	
	// JSON Node names
	private static final String TAG_ID_CONDUCTOR = "idConductor";
	/**
	 * Keys read from each driver object by llenarArrayList; if any key is missing, JSONException
	 * is thrown and no markers are drawn at all, not even the client's.
	 */
	private static final String TAG_NOMBRE_CONDUCTOR = "conductor";
	private static final String TAG_FOTO = "foto";
	private static final String TAG_SERVICIO = "servicio";
	private static final String TAG_PLACA = "placaTaxi";
	private static final String TAG_COLOR = "colorTaxi";
	private static final String TAG_CALIFICACION = "calificacion";
	private static final String TAG_DISTANCIA = "distancia";
	private static final String TAG_CELULAR = "celular";
	private static final String TAG_LATITUD = "latitud";
	private static final String TAG_LONGITUD = "longitud";
	
	// JSONArray
	private JSONArray jsonArrayTaxistas = null;
	/**
	 * Raw JSON text from the "taxistas" intent extra, still held after parsing.
	 */
	private String taxistasString;
	
	//ArrayList Taxistas
	private ArrayList<TaxistaBean> taxistas = new ArrayList<TaxistaBean>();
	
	/**
	 * Created only once; the null check in crearMarcadores keeps a repeat call from adding a
	 * second client marker.
	 */
	private Marker marcadorCliente;
	
	//Diseño
	public static int sizeFont = 0;
	
	/**
	 * Driver info panel, hidden by map taps and client-marker taps, and shown and filled by the
	 * marker listener.
	 */
	private LinearLayout linearTaxista;
	
	/**
	 * Client coordinates as text from the intent; crearMarcadores gets them through
	 * Double.parseDouble, so they must hold numeric text.
	 */
	private String latOrigen = null; 
	private String lonOrigen = null;	
    
    /** Mapa de Google*/
    private GoogleMap mMap;
    
    /**
     * The map must be obtained first; if it is null the method returns before any markers or
     * listeners are set up.
     */
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapa_taxistas);
		
		//Resolucion de dispositivo
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);			
		// Base text size in pixels, one twenty-fifth of the screen width with integer division;
		// for example, 1080 px wide gives 43 px, and the driver name later gets 48.
		sizeFont = metrics.widthPixels / 25;
		
		linearTaxista = (LinearLayout) findViewById(R.id.linearTaxista);
		
		setUpMapIfNeeded();
		if (mMap == null) return;
		
		llenarArrayTaxistasYDatos();
		
		mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			
			@Override
			public void onMapClick(LatLng arg0) {
				// Tapping empty map closes the driver panel.
				linearTaxista.setVisibility(View.GONE);	
			}
		});
		
		//Escuchador de Marcadores
		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {            
            @Override
            public boolean onMarkerClick(final Marker markerActivo) {            	
                            	            	
            	// crearMarcadores titles the client marker "0" and every driver "Conductor", so
            	// the title tells them apart.
            	if("0".equalsIgnoreCase(markerActivo.getTitle())){
            		linearTaxista.setVisibility(View.GONE);
            	}
            	else{            		
            		linearTaxista.setVisibility(View.VISIBLE);		
                	
            		NetworkImageView imgConductor = (NetworkImageView) findViewById(R.id.imgConductor);
                    TextView lblChofer = (TextView) findViewById(R.id.lblChofer);
                    TextView lblPlaca = (TextView) findViewById(R.id.lblPlaca);
                    TextView lblColor = (TextView) findViewById(R.id.lblColor);
                    TextView lblServicio = (TextView) findViewById(R.id.lblServicio);
                    RatingBar rbRankChofer = (RatingBar) findViewById(R.id.rbRankChofer);
                    lblChofer.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeFont + 5);
                    
                    // Every view tagged "text" anywhere under the panel is given the base size.
                    ArrayList<View> todosLosViews = getViewsByTag(linearTaxista, "text");      					
                    for (View eachtext : todosLosViews)
                    {
                    	((TextView) eachtext).setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeFont);
                    }
                    // Fields follow the order set in crearMarcadores: 0 driver id, 1 name, 2
                    // service, 3 plate, 4 colour, 5 rating, 6 photo file, 7 list index; the split
                    // only lines up while no field text contains a slash.
                    String[] parts = markerActivo.getSnippet().split("/");
            		
                    lblChofer.setText(parts[1]);
            		lblServicio.setText(parts[2]);
            		lblPlaca.setText(parts[3]);
            		lblColor.setText(parts[4]);
    				
    				// The rating was written into the snippet as text, so it is parsed back; for
    				// example, "4.5" gives four and a half stars.
    				float calificacion = Float.parseFloat(parts[5]);
    				rbRankChofer.setRating(calificacion);            		
            		
            		ImageLoader imageLoader = AppController.getInstance().getImageLoader();
        			// The photo URL is the base from Constantes plus the file name, loaded through
        			// the shared Volley image loader.
        			imgConductor.setImageUrl(Constantes.URL_IMAGENES + parts[6], imageLoader);
        			imgConductor.setDefaultImageResId(R.drawable.conductor);
        			
        			// The listener is replaced on each driver tap, so the panel always returns the
        			// most recently tapped driver.
        			linearTaxista.setOnClickListener(new View.OnClickListener() {                         
                        @Override
                        public void onClick(View v) {                              
                        	Intent returnIntent = new Intent();
                        	// The caller receives the driver id and the driver's index in the
                        	// parsed list, both as strings.
                        	returnIntent.putExtra("idConductor", parts[0]);
                        	returnIntent.putExtra("idObjeto", parts[7]);
                        	setResult(RESULT_OK,returnIntent);
                    		finish();                            
                        }
                        
                    });
            	}            	            
                
                // Returning true consumes the tap, so the map skips its default marker behaviour.
                return true;
            }
        });
		
	}
	
	/**
	 * Collects descendants whose tag equals the given string, searching depth-first. A nested
	 * group's matches are added before the group itself is checked, and root is never included.
	 */
	private ArrayList<View> getViewsByTag(ViewGroup root, String tag) {
		 ArrayList<View> views = new ArrayList<View>();
		 final int childCount = root.getChildCount();
		 for (int i = 0; i < childCount; i++) {
			 final View child = root.getChildAt(i);
			 if (child instanceof ViewGroup) {
				 views.addAll(getViewsByTag((ViewGroup) child, tag));
			 }

			 final Object tagObj = child.getTag();
			 if (tagObj != null && tagObj.equals(tag)) {
				 views.add(child);
			 }
		 }
		 return views;
	 }
    
    /*Mapa Google Maps*/
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
        	//Obtenemos mapa
        	mMap = ((SupportMapFragment) getSupportFragmentManager()
        			.findFragmentById(R.id.mapTaxistas)).getMap();
        
            // Check if we were successful in obtaining the map.
            if (mMap != null) {
            	// Desactivamos localizacion del usuario
            	mMap.setMyLocationEnabled(false);
            	//Desaparecemos los controles de zoom predeterminado de Google Maps
            	mMap.getUiSettings().setZoomControlsEnabled(false);
            }
        }
    }
    
    /**
     * Reads the three extras, parses the list and draws the markers; a JSONException is swallowed,
     * leaving the map without markers.
     */
    private void llenarArrayTaxistasYDatos(){		
		
    	taxistasString = getIntent().getStringExtra("taxistas");
		latOrigen = getIntent().getStringExtra("latOrigen");
		lonOrigen = getIntent().getStringExtra("lonOrigen");
				
		try {
			// Getting JSON Array from the Intent extra
			jsonArrayTaxistas = new JSONArray(taxistasString);
						
			taxistas = llenarArrayList(jsonArrayTaxistas);
			
			crearMarcadores(taxistas, Double.parseDouble(latOrigen), Double.parseDouble(lonOrigen));
									
		} catch (JSONException je) {}				
	}
    
    /**
     * Adds the client marker, then one marker per driver with its fields joined by "/" in the
     * snippet, and finally centres the camera on the client.
     */
    private void crearMarcadores(ArrayList<TaxistaBean> taxistas, double latCliente, double lonCliente){
		
    	if(marcadorCliente == null){
			marcadorCliente = mMap.addMarker(new MarkerOptions()
			.position(new LatLng(latCliente, lonCliente))
			.title("0")
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.ico_user))
			);
		}		
							
		for(TaxistaBean c : taxistas){	
			mMap.addMarker(new MarkerOptions()					
			.position(new LatLng(c.getLatitud(), c.getLongitud()))
			.title("Conductor")
			.snippet(
					c.getIdConductor() + "/" + 
					c.getNombreConductor() + "/" +
					c.getServicio() + "/" +
					c.getPlacaTaxi() + "/" + 
					c.getColorTaxi() + "/" +
					c.getCalificacion() + "/" +
					c.getFoto() + "/" + 
					c.getIdObjeto())
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.ico_taxi))
			);			
		}	
		
		// The camera moves only after all markers are added.
		camaraPosicion(latCliente,lonCliente);
	}
	
	/**
	 * Animates to the given point at a fixed zoom of 14.
	 */
	private void camaraPosicion(double lat, double lon){		
		CameraPosition cameraPosition = new CameraPosition.Builder()
	    .target(new LatLng(lat, lon))      // LatLng
	    .zoom(14)// Establecemos zoom
	    .build();                   // Creamos objeto CameraPosition
	   	    
		mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
	}
	
	/**
	 * Builds beans in array order; the first constructor argument is the array index, which later
	 * comes back as "idObjeto". The rating arrives as a string and is parsed to float.
	 */
	private ArrayList<TaxistaBean> llenarArrayList(JSONArray arrayList) throws JSONException {
		
		ArrayList<TaxistaBean> taxistas = new ArrayList<TaxistaBean>();
		// looping through all taxistas
		for (int i = 0; i < arrayList.length(); i++) {
			JSONObject c = arrayList.getJSONObject(i);
			
			// idObjeto toma el indice i
			taxistas.add(new TaxistaBean(i, 
					c.getInt(TAG_ID_CONDUCTOR),
					c.getString(TAG_NOMBRE_CONDUCTOR),
					c.getString(TAG_FOTO),
					c.getString(TAG_SERVICIO),
					c.getString(TAG_PLACA),
					c.getString(TAG_COLOR),
					Float.parseFloat(c.getString(TAG_CALIFICACION)),
					c.getDouble(TAG_LATITUD),
					c.getDouble(TAG_LONGITUD),
					c.getDouble(TAG_DISTANCIA),
					c.getInt(TAG_CELULAR)
					));	
		}
		
		return taxistas;
	}
		
	public void onBackPressed() {		
		super.onBackPressed();
		
		// Reports RESULT_CANCELED so the caller knows no driver was chosen.
		setResult(RESULT_CANCELED);
		
	}
		
}
