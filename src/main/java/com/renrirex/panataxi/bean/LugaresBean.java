/*
 * Holds one place as strings: an id, the description that the place list shows and filters on,
 * lug_mod, lug_estado, and a centre latitude and longitude. It also holds the list of coordinate
 * points in coords.
 */
package com.renrirex.panataxi.bean;

import java.util.ArrayList;
import java.util.List;

public class LugaresBean {

	private String lug_id;
	private String lug_descripcion;
	private String lug_mod;
	private String lug_estado;
	private String latCentro;
	private String lonCentro;
	/**
	 * Starts empty, so a place built with the no-argument constructor returns an empty list from
	 * getCoords, not null. The full constructor replaces it with whatever list is passed, null
	 * included.
	 */
	private List<CoordenadasBean> coords = new ArrayList<CoordenadasBean>();

	public LugaresBean() {
	}

	public LugaresBean(String lug_id, String lug_descripcion, String lug_mod, String lug_estado,
			String latCentro, String lonCentro, List<CoordenadasBean> coords) {
		this.lug_id = lug_id;
		this.lug_descripcion = lug_descripcion;
		this.lug_mod = lug_mod;
		this.lug_estado = lug_estado;
		this.latCentro = latCentro;
		this.lonCentro = lonCentro;
		this.coords = coords;
	}

	public String getLug_id() {
		return lug_id;
	}

	public void setLug_id(String lug_id) {
		this.lug_id = lug_id;
	}

	public String getLug_descripcion() {
		return lug_descripcion;
	}

	public void setLug_descripcion(String lug_descripcion) {
		this.lug_descripcion = lug_descripcion;
	}

	public String getLug_mod() {
		return lug_mod;
	}

	public void setLug_mod(String lug_mod) {
		this.lug_mod = lug_mod;
	}

	public String getLug_estado() {
		return lug_estado;
	}

	public void setLug_estado(String lug_estado) {
		this.lug_estado = lug_estado;
	}

	public List<CoordenadasBean> getCoords() {
		return coords;
	}
}
