/* Stand-in de Google Play services (mapas y ubicacion fusionada) para correr la app sin Play services: solo los miembros que la app llama. */
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

/** Pasa al LocationManager de Android: ultima ubicacion conocida y actualizaciones del GPS. */
public class FusedLocationProviderApi {

	public Location getLastLocation(GoogleApiClient client) {
		return client.getLocationManager().getLastKnownLocation(LocationManager.GPS_PROVIDER);
	}

	public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
		android.location.LocationListener escucha = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		client.agregarEscucha(escucha);
		client.getLocationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0, escucha);
	}
}
