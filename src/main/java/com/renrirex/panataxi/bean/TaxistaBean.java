/*
 * Carries one driver and taxi as the client sees them: ids, name, photo file, service, plate,
 * colour, rating, position and distance, all set only through the constructor. It is Serializable
 * so the whole object can travel as an Intent extra, as MapaServicio reads it under
 * "objetoTaxista".
 */
package com.renrirex.panataxi.bean;

import java.io.Serializable;

public class TaxistaBean implements Serializable {

	/**
	 * An explicit version id, so Java serialization does not derive one from the class shape. It
	 * only needs changing when a field change makes earlier serialized objects unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private int idObjeto;
	private int idConductor;
	private String nombreConductor;
	private String foto;
	private String servicio;
	private String placaTaxi;
	private String colorTaxi;
	/**
	 * A float, which MapaServicio passes directly to RatingBar.setRating.
	 */
	private float calificacion;
	private double latitud;
	private double longitud;
	private double distancia;
	private int celular;

	public TaxistaBean(int idObjeto, int idConductor, String nombreConductor, String foto, String servicio,
			String placaTaxi, String colorTaxi, float calificacion, double latitud, double longitud,
			double distancia, int celular) {
		this.idObjeto = idObjeto;
		this.idConductor = idConductor;
		this.nombreConductor = nombreConductor;
		this.foto = foto;
		this.servicio = servicio;
		this.placaTaxi = placaTaxi;
		this.colorTaxi = colorTaxi;
		this.calificacion = calificacion;
		this.latitud = latitud;
		this.longitud = longitud;
		this.distancia = distancia;
		this.celular = celular;
	}

	public int getIdObjeto() {
		return idObjeto;
	}

	public int getIdConductor() {
		return idConductor;
	}

	public String getNombreConductor() {
		return nombreConductor;
	}

	public String getFoto() {
		return foto;
	}

	public String getServicio() {
		return servicio;
	}

	public String getPlacaTaxi() {
		return placaTaxi;
	}

	public String getColorTaxi() {
		return colorTaxi;
	}

	public float getCalificacion() {
		return calificacion;
	}

	public double getLatitud() {
		return latitud;
	}

	public double getLongitud() {
		return longitud;
	}
}
