/* Stand-in de Google Play services (mapas y ubicacion fusionada) para correr la app sin Play services: solo los miembros que la app llama. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/** Mapa sin dibujo: guarda sus marcadores y su camara; un toque o un arrastre llama a sus escuchas. */
public class GoogleMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	private final List<Marker> marcadores = new ArrayList<Marker>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition cameraPosition;
	private OnMapClickListener onMapClickListener;
	private OnMarkerClickListener onMarkerClickListener;
	private OnMarkerDragListener onMarkerDragListener;

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		marcadores.add(marker);
		return marker;
	}

	public List<Marker> getMarcadores() {
		return marcadores;
	}

	public void animateCamera(CameraUpdate update) {
		// Moves at once, unlike Play services, which animates over time.
		cameraPosition = update.getCameraPosition();
	}

	public CameraPosition getCameraPosition() {
		// Null before any animateCamera, unlike Play services.
		return cameraPosition;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/**
	 * Ignored; Play services throws SecurityException without location permission.
	 */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		onMarkerDragListener = listener;
	}

	/** Toque en un punto del mapa sin marcador. */
	public void tocarMapa(LatLng punto) {
		if (onMapClickListener != null) {
			onMapClickListener.onMapClick(punto);
		}
	}

	/** Toque sobre un marcador. */
	public void tocarMarcador(Marker marker) {
		if (onMarkerClickListener != null) {
			onMarkerClickListener.onMarkerClick(marker);
		}
	}

	/** Arrastre de un marcador hasta el punto. */
	public void arrastrarMarcador(Marker marker, LatLng punto) {
		marker.setPosition(punto);
		if (onMarkerDragListener != null) {
			onMarkerDragListener.onMarkerDragStart(marker);
			onMarkerDragListener.onMarkerDrag(marker);
			onMarkerDragListener.onMarkerDragEnd(marker);
		}
	}
}
