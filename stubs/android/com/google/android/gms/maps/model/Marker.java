/* Stand-in de Google Play services (mapas y ubicacion fusionada) para correr la app sin Play services: solo los miembros que la app llama. */
package com.google.android.gms.maps.model;

public class Marker {

	private LatLng position;
	private final String title;
	private final String snippet;

	public Marker(MarkerOptions options) {
		this.position = options.position;
		this.title = options.title;
		this.snippet = options.snippet;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setDraggable(boolean draggable) {
	}
}
