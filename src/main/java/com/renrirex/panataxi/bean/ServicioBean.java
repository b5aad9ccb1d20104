/*
 * Mutable draft of a taxi request or reservation, filled field by field through setters. It holds
 * the client id, passenger, origin with its reference and coordinates, destination with its
 * reference, service type, cost, time and date, all as strings.
 */
package com.renrirex.panataxi.bean;

/**
 * Datos del servicio (taxi ahora) o de la reserva que el cliente va armando.
 */
public class ServicioBean {

	private String idCliente;
	private String pasajero;
	private String origen;
	private String refOrigen;
	/**
	 * Only the origin carries latitude and longitude as text. The destination is kept as a name
	 * and a reference only.
	 */
	private String latOrigen;
	private String lonOrigen;
	private String destino;
	private String refDestino;
	/**
	 * The service type starts as "1" rather than null, so a draft that never calls setTipoServicio
	 * still reports type "1". Every other field stays null until it is set.
	 */
	private String tipoServicio = "1";
	private String costo;
	private String hora;
	private String fecha;

	public String getIdCliente() {
		return idCliente;
	}

	public void setIdCliente(String idCliente) {
		this.idCliente = idCliente;
	}

	public String getPasajero() {
		return pasajero;
	}

	public void setPasajero(String pasajero) {
		this.pasajero = pasajero;
	}

	public String getOrigen() {
		return origen;
	}

	public void setOrigen(String origen) {
		this.origen = origen;
	}

	public String getRefOrigen() {
		return refOrigen;
	}

	public void setRefOrigen(String refOrigen) {
		this.refOrigen = refOrigen;
	}

	public String getLatOrigen() {
		return latOrigen;
	}

	public void setLatOrigen(String latOrigen) {
		this.latOrigen = latOrigen;
	}

	public String getLonOrigen() {
		return lonOrigen;
	}

	public void setLonOrigen(String lonOrigen) {
		this.lonOrigen = lonOrigen;
	}

	public String getDestino() {
		return destino;
	}

	public void setDestino(String destino) {
		this.destino = destino;
	}

	public String getRefDestino() {
		return refDestino;
	}

	public void setRefDestino(String refDestino) {
		this.refDestino = refDestino;
	}

	public String getTipoServicio() {
		return tipoServicio;
	}

	public void setTipoServicio(String tipoServicio) {
		this.tipoServicio = tipoServicio;
	}

	public String getCosto() {
		return costo;
	}

	public void setCosto(String costo) {
		this.costo = costo;
	}

	public String getHora() {
		return hora;
	}

	public void setHora(String hora) {
		this.hora = hora;
	}

	public String getFecha() {
		return fecha;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}
}
