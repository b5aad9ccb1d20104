package com.renrirex.panataxi.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.renrirex.panataxi.cliente.Tabs;

/**
 * Base Fragment used as super of all the fragment created in the app
 */
public class BaseFragment extends Fragment {
	
	/** Activity parent of the fragment */
	public Tabs mActivity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		 
		mActivity = (Tabs) getActivity();
	}
	
	/**
	 * Inherited classes must override this method in order to tell
	 * its parent activity (Tabs) that the back button was pressed.
	 * @return Boolean indicating if the back button event was consumed in the 
	 * fragment or if it should exit the application.
	 */
	public boolean onBackPressed() {
		return false;
	}
	
	/**
	 * Shows the specified message for a short time
	 * @param context The context of the activity to which the toast will be displayed
	 * @param msg The message to be displayed.
	 */
	protected void showToastShort(Context context, int msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.show();
    }
	
	/**
	 * Shows the specified message for a long time
	 * @param context The context of the activity to which the toast will be displayed
	 * @param msg The message to be displayed.
	 */
	protected void showToastLong(Context context, int msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.show();
    }
	
	/**
	 * Shows the specified message for a short time
	 * @param context The context of the activity to which the toast will be displayed
	 * @param msg The message to be displayed.
	 */
	protected void showToastString(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.show();
    }
	
	protected boolean hasInternetConnection() {
		ConnectivityManager cm = (ConnectivityManager) 
        		getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		
		return ConnectionUtil.isOnline(cm);
	}
}
