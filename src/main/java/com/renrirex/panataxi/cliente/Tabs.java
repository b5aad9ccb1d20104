/*
 * Hosts three tabs that share one content container and keeps a separate fragment stack per tab in
 * mStacks. Selecting a tab shows the top of its stack, creating the tab's first fragment on the
 * first visit. pushFragments adds screens, and the back key pops them until one remains, then
 * leaves the activity. onCreate also loads shared data once (places, the fare DAO, the stored fare
 * values and the location manager) and exposes it, with two ServicioBean drafts, as public fields.
 */
package com.renrirex.panataxi.cliente;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TabHost;

import com.renrirex.panataxi.bean.LugaresBean;
import com.renrirex.panataxi.bean.ServicioBean;
import com.renrirex.panataxi.dao.DaoLugares;
import com.renrirex.panataxi.dao.DaoTarifario;
import com.renrirex.panataxi.util.BaseFragment;
import com.renrirex.panataxi.util.SPCliente;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

/**
 * Pantalla principal: pestañas Servicio, Reservas y Contacto, cada una con su pila de fragmentos.
 */
public class Tabs extends FragmentActivity {

	public static final String TAB_SERVICIO = "Servicio";
	public static final String TAB_RESERVAS = "Reservas";
	public static final String TAB_CONTACTO = "Contacto";

	public ServicioBean servicioObjeto = new ServicioBean();
	public ServicioBean reservaObjeto = new ServicioBean();
	public DaoTarifario dbtarifa;
	public String tarifaValor;
	public String tarifaOperacion;
	public ArrayList<LugaresBean> mlugares;
	public LocationManager LocMan;

	private TabHost mTabHost;
	private HashMap<String, Stack<Fragment>> mStacks = new HashMap<String, Stack<Fragment>>();
	private String mCurrentTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabs);

		// Loaded once per creation. tarifaValor and tarifaOperacion are read from SPCliente now,
		// so a later change to the stored values is not seen until Tabs is created again.
		dbtarifa = new DaoTarifario(getApplicationContext());
		mlugares = new DaoLugares(getApplicationContext()).DAOcargarLugares();
		tarifaValor = SPCliente.getTarifaValorCliente(this);
		tarifaOperacion = SPCliente.getTarifaOperacionCliente(this);
		LocMan = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				mCurrentTab = tabId;
				// The first visit builds and pushes the root fragment. Later visits reshow the
				// stack's top without pushing it, so reselecting a tab never grows its stack.
				if (mStacks.get(tabId).isEmpty()) {
					pushFragments(tabId, primerFragmento(tabId), false, true);
				} else {
					pushFragments(tabId, mStacks.get(tabId).lastElement(), false, false);
				}
			}
		});
		agregarTab(TAB_SERVICIO);
		agregarTab(TAB_RESERVAS);
		agregarTab(TAB_CONTACTO);
		mTabHost.setCurrentTab(0);
	}

	private void agregarTab(String tab) {
		// The stack must exist before addTab: adding the first tab makes TabHost select it and
		// call onTabChanged at once, which reads this stack without a null check.
		mStacks.put(tab, new Stack<Fragment>());
		TabHost.TabSpec spec = mTabHost.newTabSpec(tab).setIndicator(tab);
		spec.setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				// Every tab returns the same realtabcontent view, so the tabs share one container
				// and only the fragment transactions decide what it shows.
				return findViewById(R.id.realtabcontent);
			}
		});
		mTabHost.addTab(spec);
	}

	private Fragment primerFragmento(String tab) {
		if (TAB_RESERVAS.equals(tab)) {
			return new TabReserva();
		} else if (TAB_CONTACTO.equals(tab)) {
			return new TabContacto();
		}
		return new TabServicioNew();
	}

	/**
	 * add false reshows a fragment already on a stack, as on a tab switch; add true pushes a new
	 * screen onto the given tab. Either way the fragment replaces whatever the shared container
	 * holds, and commit only schedules the change.
	 */
	public void pushFragments(String tab, Fragment fragment, boolean animate, boolean add) {
		if (add) {
			mStacks.get(tab).push(fragment);
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (animate) {
			ft.setCustomAnimations(R.anim.anim_in_fade, R.anim.anim_out_fade);
		}
		ft.replace(R.id.realtabcontent, fragment);
		ft.commit();
	}

	private void popFragments() {
		Stack<Fragment> pila = mStacks.get(mCurrentTab);
		pila.pop();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.realtabcontent, pila.lastElement());
		ft.commit();
	}

	@Override
	public void onBackPressed() {
		Stack<Fragment> pila = mStacks.get(mCurrentTab);
		// The top fragment is cast to BaseFragment, so every fragment pushed must extend it. If
		// its onBackPressed returns true, the key is consumed. Otherwise a stack [A, B] pops B and
		// shows A, while a stack [A] leaves the activity.
		if (!((BaseFragment) pila.lastElement()).onBackPressed()) {
			if (pila.size() == 1) {
				super.onBackPressed();
			} else {
				popFragments();
			}
		}
	}

	public void hideSoftKeyboard() {
		// Does nothing when no view has focus, since the window token is taken from the focused
		// view.
		if (getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}
}
