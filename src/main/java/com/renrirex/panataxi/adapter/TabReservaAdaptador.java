/*
 * Binds a list of reservations, given once at construction, to rows of the item_reserva layout:
 * date and time joined by a space, origin, destination and cost. The passenger label shows only
 * when the client type string equals "2". Any other value, null included, hides it. The list is
 * kept as passed, and this class never calls notifyDataSetChanged itself.
 */
package com.renrirex.panataxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrirex.panataxi.bean.ReservaListaBean;
import com.renrirex.panataxi.cliente.R;

import java.util.ArrayList;

/**
 * Lista de reservas del cliente. El pasajero solo se muestra al cliente empresarial ("2").
 */
public class TabReservaAdaptador extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<ReservaListaBean> reservas;
	private String tipoCliente;

	public TabReservaAdaptador(Context context, ArrayList<ReservaListaBean> reservas, String tipoCliente) {
		this.inflater = LayoutInflater.from(context);
		this.reservas = reservas;
		this.tipoCliente = tipoCliente;
	}

	@Override
	public int getCount() {
		return reservas.size();
	}

	@Override
	public Object getItem(int position) {
		return reservas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_reserva, parent, false);
		}
		ReservaListaBean reserva = reservas.get(position);

		TextView lblPasajero = (TextView) convertView.findViewById(R.id.lblPasajero);
		lblPasajero.setText(reserva.getPasajero());
		// Visibility is set on every bind, both ways, because a recycled row would otherwise keep
		// the setting of the reservation it showed before. "2".equals gives false instead of
		// throwing when tipoCliente is null.
		lblPasajero.setVisibility("2".equals(tipoCliente) ? View.VISIBLE : View.GONE);
		((TextView) convertView.findViewById(R.id.lblFecha)).setText(reserva.getFecha() + " " + reserva.getHora());
		((TextView) convertView.findViewById(R.id.lblOrigen)).setText(reserva.getOrigen());
		((TextView) convertView.findViewById(R.id.lblDestino)).setText(reserva.getDestino());
		((TextView) convertView.findViewById(R.id.lblCosto)).setText(reserva.getCosto());
		return convertView;
	}
}
