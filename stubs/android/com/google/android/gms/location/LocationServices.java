/* Stand-in de Google Play services (mapas y ubicacion fusionada) para correr la app sin Play services: solo los miembros que la app llama. */
package com.google.android.gms.location;

public class LocationServices {

	public static final Object API = new Object();

	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
