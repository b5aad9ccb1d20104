/*
 * Feeds a list view with places, one description per row, and narrows the rows to those whose
 * description contains the typed text. actualizarAdapter sets the full list and the shown list to
 * the same given list, so all places show before any search. The Filter always searches the full
 * list and replaces only the shown list, so each new search starts again from every place rather
 * than from the previous result.
 */
package com.renrirex.panataxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.renrirex.panataxi.bean.LugaresBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lista de lugares del dialogo de origen/destino, filtrable por el texto escrito.
 */
public class DialogoOriDesAdapter extends BaseAdapter implements Filterable {

	private LayoutInflater inflater;
	private List<LugaresBean> lugares = new ArrayList<LugaresBean>();
	/**
	 * The rows actually displayed: getCount, getItem and getView read this list, never lugares.
	 */
	private List<LugaresBean> lugaresFiltrados = new ArrayList<LugaresBean>();

	public DialogoOriDesAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void actualizarAdapter(List<LugaresBean> lista) {
		lugares = lista;
		lugaresFiltrados = lista;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return lugaresFiltrados.size();
	}

	@Override
	public Object getItem(int position) {
		return lugaresFiltrados.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The root of simple_list_item_1 is a TextView, which is why the new or recycled row
			// is cast straight to TextView below.
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(lugaresFiltrados.get(position).getLug_descripcion());
		return convertView;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence criterio) {
				// Matching is a case-insensitive substring test: "cen" keeps a place described
				// "Centro". Empty text is contained in every string, so it brings back all places.
				String texto = criterio.toString().toLowerCase(Locale.getDefault());
				List<LugaresBean> encontrados = new ArrayList<LugaresBean>();
				for (LugaresBean lugar : lugares) {
					if (lugar.getLug_descripcion().toLowerCase(Locale.getDefault()).contains(texto)) {
						encontrados.add(lugar);
					}
				}
				FilterResults resultados = new FilterResults();
				resultados.values = encontrados;
				resultados.count = encontrados.size();
				return resultados;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence criterio, FilterResults resultados) {
				// Android runs publishResults on the UI thread, so swapping the shown list and
				// notifying here is what the list view picks up.
				lugaresFiltrados = (List<LugaresBean>) resultados.values;
				notifyDataSetChanged();
			}
		};
	}
}
