/*
 * One row of the reservation list, fixed in the constructor with no setters. Date and time stay
 * separate strings, and the cost is kept as text rather than a number.
 */
package com.renrirex.panataxi.bean;

public class ReservaListaBean {

	private int id;
	private String pasajero;
	private String hora;
	private String fecha;
	private String origen;
	private String destino;
	private String costo;

	public ReservaListaBean(int id, String pasajero, String hora, String fecha, String origen,
			String destino, String costo) {
		this.id = id;
		this.pasajero = pasajero;
		this.hora = hora;
		this.fecha = fecha;
		this.origen = origen;
		this.destino = destino;
		this.costo = costo;
	}

	public String getPasajero() {
		return pasajero;
	}

	public String getHora() {
		return hora;
	}

	public String getFecha() {
		return fecha;
	}

	public String getOrigen() {
		return origen;
	}

	public String getDestino() {
		return destino;
	}

	public String getCosto() {
		return costo;
	}
}
