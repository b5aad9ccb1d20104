package com.renrirex.panataxi.bean;

/**
 * Vertice del poligono de un lugar. Los nombres de los campos son las
 * claves del JSON "coords" que llena Gson.
 */
public class CoordenadasBean {

	private double latitud;
	private double longitud;

	public CoordenadasBean(double latitud, double longitud) {
		this.latitud = latitud;
		this.longitud = longitud;
	}

	public double getLatitud() {
		return latitud;
	}

	public double getLongitud() {
		return longitud;
	}
}
