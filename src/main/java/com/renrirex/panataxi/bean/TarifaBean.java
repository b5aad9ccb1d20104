/*
 * Read-only row of the fare table, set once in the constructor, with an id, origin, destination,
 * amount, tar_mod and tar_estado. The amount stays text, so any arithmetic on it needs parsing
 * first.
 */
package com.renrirex.panataxi.bean;

public class TarifaBean {

	private String tar_id;
	private String tar_origen;
	private String tar_destino;
	private String tar_monto;
	private String tar_mod;
	private String tar_estado;

	public TarifaBean(String tar_id, String tar_origen, String tar_destino, String tar_monto,
			String tar_mod, String tar_estado) {
		this.tar_id = tar_id;
		this.tar_origen = tar_origen;
		this.tar_destino = tar_destino;
		this.tar_monto = tar_monto;
		this.tar_mod = tar_mod;
		this.tar_estado = tar_estado;
	}

	public String getTar_id() {
		return tar_id;
	}

	public String getTar_origen() {
		return tar_origen;
	}

	public String getTar_destino() {
		return tar_destino;
	}

	public String getTar_monto() {
		return tar_monto;
	}

	public String getTar_mod() {
		return tar_mod;
	}

	public String getTar_estado() {
		return tar_estado;
	}
}
