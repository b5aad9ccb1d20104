/*
 * Builds one list row for a driver by inflating the driver item layout into this view, then
 * filling it from the TaxistaBean. The constructor stores the context and bean before calling
 * inflate(), which needs the bean to fill the labels. Text sizes come from the shared
 * ListaTaxistas.sizeFont, and the photo loads through the app-wide Volley ImageLoader.
 */
package com.renrirex.panataxi.componentes;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.renrirex.panataxi.bean.TaxistaBean;
import com.renrirex.panataxi.cliente.ListaTaxistas;
import com.renrirex.panataxi.util.Constantes;
import com.renrirex.panataxi.cliente.R;
import com.renrirex.panataxi.webservices.AppController;

import java.util.ArrayList;

public class LinearTaxista  extends LinearLayout {
	
	Context mcontext;
	TaxistaBean mbean;

	private TextView nomChofer ;
	private TextView placaChofer ;
	private TextView colorChofer; 
	private TextView servChofer ;
	private RatingBar rbRankChofer ;
    private NetworkImageView imagen;
	public LinearLayout mlinearLayout;

    public LinearTaxista(Context context, TaxistaBean mbean) {

        super(context);

        this.mcontext=context;
        this.mbean=mbean;

        inflate();

    }

     
    
    private void inflate() {
        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         mlinearLayout = new LinearLayout(getContext());
        
		// Passing this as root attaches the layout's views directly to this LinearLayout, so the
		// findViewById calls below search them.
		inflater.inflate(R.layout.item_servicio_conductores, this);	
		
		nomChofer = (TextView)findViewById(R.id.lblChofer);
		placaChofer = (TextView)findViewById(R.id.lblPlaca);
		colorChofer = (TextView)findViewById(R.id.lblColor); 
		servChofer = (TextView)findViewById(R.id.lblServicio);
		rbRankChofer = (RatingBar)findViewById(R.id.rbRankChofer);
		imagen = (NetworkImageView) findViewById(R.id.imgConductor);



        int sizeFont=ListaTaxistas.sizeFont;
        // The name label is 5 px larger than the base size, e.g. sizeFont 20 gives 25 px.
        nomChofer.setTextSize(TypedValue.COMPLEX_UNIT_PX,sizeFont+5);
        
        // This runs after the name label is sized, so if that label also carries the "text" tag it
        // ends up at sizeFont.
        ArrayList<View> listaTextView=getViewsByTag(this,"text") ;
        
        for(View view:listaTextView){
        	((TextView)view).setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeFont);
        }
		
		
		nomChofer.setText(mbean.getNombreConductor());
		colorChofer.setText(mbean.getColorTaxi());
		placaChofer.setText(mbean.getPlacaTaxi());
		servChofer.setText(mbean.getServicio());
		rbRankChofer.setRating(mbean.getCalificacion());

        ImageLoader imageLoader = AppController.getInstance().getImageLoader();
        // The URL is the Constantes.URL_IMAGENES prefix followed by the bean's photo name.
        imagen.setImageUrl(Constantes.URL_IMAGENES+mbean.getFoto(),imageLoader);
        imagen.setDefaultImageResId(R.drawable.conductor);

    }
    
    
    /**
     * Depth-first search that collects each descendant whose tag equals the string, listing a
     * group's matching children before the group itself. The result is an empty list when nothing
     * matches.
     */
    private ArrayList<View> getViewsByTag(ViewGroup root, String tag) {
        ArrayList<View> views = new ArrayList<View>();
        final int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                views.addAll(getViewsByTag((ViewGroup) child, tag));
            }

            final Object tagObj = child.getTag();
            if (tagObj != null && tagObj.equals(tag)) {
                views.add(child);
            }

        }
        return views;
    }        
}
