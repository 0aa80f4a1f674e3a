package es.selmeria.libraries.activities;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import es.selmeria.libraries.utils.AtlActivityUtil;
import es.selmeria.libraries.utils.Log;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Base for tabbed screens. The styling methods read tabwidget, which only toggleOffBordeTab
 * assigns, so call addTab first, then toggleOffBordeTab, then the styling methods.
 */
public class AtlTabActivity extends TabActivity {
	
	protected AtlActivityUtil atlActivityUtil;
	
	// Este atributo afecta en todos los metodos!! modificar en check de todos si se modifica!!!
	FrameLayout tabcontent;
	
	// Este atributo afecta en todos los metodos!! modificar en check de todos si se modifica!!!
	TabWidget tabwidget;
	
	protected TabHost tabHost;
    
    Intent intent;
    protected TabHost.TabSpec spec;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	atlActivityUtil = new AtlActivityUtil(getApplicationContext());
        super.onCreate(savedInstanceState);
                
		// Only the title bar is removed. Unlike the other base activities, no fullscreen flag is
		// set here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
    }
    
    @Override
    protected void onResume() {
    	atlActivityUtil.onResume((ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE));
    	super.onResume();
    }
    
    /**
     * Anade un tab
     * @param c
     * @param sAlias
     * @param iTexto
     * @param iIcono
     * @param cActivity
     */
	protected void addTab(Context c, String sAlias, int iTexto, int iIcono, Class<?> cActivity){
		// Fetched lazily on the first addTab, and toggleOffBordeTab relies on it having been set.
		if(tabHost == null)
			tabHost = getTabHost();		
        // intent and spec are overwritten on each call and hold only the last tab added.
        intent = new Intent().setClass(c, cActivity);
        // A value of -1 means "not given" for iTexto and iIcono. If both are given, the tab gets
        // text and icon. If only iIcono is given, it gets an empty label with the icon. If neither
        // is given, no tab is added and only an error is logged.
        if(iIcono!=-1 && iTexto!=-1){
        	spec = tabHost.newTabSpec(sAlias).setIndicator(getString(iTexto),getResources().getDrawable(iIcono)).setContent(intent);
        	tabHost.addTab(spec);
        }else if(iTexto!=-1){
        	spec = tabHost.newTabSpec(sAlias).setIndicator(getString(iTexto)).setContent(intent);
        	tabHost.addTab(spec);
        }else if(iIcono!=-1){
        	spec = tabHost.newTabSpec(sAlias).setIndicator("",getResources().getDrawable(iIcono)).setContent(intent);
        	tabHost.addTab(spec);
        }else Log.e(this.getClass().getName(),"No se han especificado los datos minimos para crear el tab");
	}    
	
	/**
	 * Elimina el simbolo seleccionado en la barra de tabs
	 * @param valor
	 */
	public void toggleOffBordeTab(boolean valor) {
		if(valor){
			tabwidget = (TabWidget) tabHost.findViewById(android.R.id.tabs);			
			LinearLayout.LayoutParams paramsTW = new LinearLayout.LayoutParams(
									                 ViewGroup.LayoutParams.FILL_PARENT,
									                 ViewGroup.LayoutParams.WRAP_CONTENT);
			// A bottom margin of -3 pulls the content 3 px up over the strip's border, and false
			// restores 0. Both branches replace any existing layout params of the strip.
			paramsTW.bottomMargin = -3;
			tabwidget.setLayoutParams(paramsTW);
		}
		else{
			tabwidget = (TabWidget) tabHost.findViewById(android.R.id.tabs);
			LinearLayout.LayoutParams paramsTW = new LinearLayout.LayoutParams(
					 ViewGroup.LayoutParams.FILL_PARENT,
					 ViewGroup.LayoutParams.WRAP_CONTENT);
			paramsTW.bottomMargin = 0;
			tabwidget.setLayoutParams(paramsTW);
		}
	}

	/**
	 * Oculta la sombra del frame que contiene el contenido de la tab
	 * @param valor
	 */
	public void toggleOffSombraContent(boolean valor){
		// Se inicializa
		if(tabcontent == null)
			tabcontent = (FrameLayout) findViewById(android.R.id.tabcontent);
		// On/off
		if(valor)
			tabcontent.setPadding(0, -5, 0, 0);
		else
			tabcontent.setPadding(0, 0, 0, 0);
	}	

	/**
	 * Modifica el fondo los iconos que aparecen dentro de las pestanas de la actividad
	 * @param resoueceId
	 * @param padingLeft
	 * @param padingTop
	 * @param padingRight
	 * @param padingBottom
	 */
	public void setTabBackgroundResource(	int resoueceId,
											int padingLeft, int padingTop,
											int padingRight, int padingBottom){
		// Every tab indicator must contain an ImageView with android.R.id.icon, or the cast or
		// setPadding call fails.
		for(int i = 0; i < tabwidget.getChildCount(); i++){
			ImageView iv=(ImageView)tabwidget.getChildAt(i).findViewById(android.R.id.icon);
			iv.setPadding(	padingLeft, padingTop,
							padingRight, padingBottom);
			tabwidget.getChildAt(i).setBackgroundResource(resoueceId);
		}
	}
	
	
	/**
	 * Optencemos nuestro ImageView de la tab que deseamos cambiar
	 * @param resoueceId
	 * @param padingLeft
	 * @param padingTop
	 * @param padingRight
	 * @param padingBottom
	 * @param tabPos
	 */
	public void setTabBackgroundResource(	int resoueceId,
											int padingLeft, int padingTop,
											int padingRight, int padingBottom,
											int tabPos){
		// tabPos is a zero-based index into the tab strip's children.
		ImageView iv = (ImageView) tabwidget.getChildAt(tabPos).findViewById(android.R.id.icon);
		iv.setPadding(	padingLeft, padingTop,
						padingRight, padingBottom);
		tabwidget.getChildAt(tabPos).setBackgroundResource(resoueceId);
	}	

	/**
	 * Modifica el tamano de las pestanas
	 * @param margenLateral
	 * @param tabHeight
	 */
	public void setTabSize(int margenLateral, float tabHeight){
		for(int i = 0; i < tabwidget.getChildCount(); i++){
			// The height is scaled, not set: 60 px with tabHeight 0.5 gives 30, and a second call
			// halves it again. The margin is split per side with integer division, so 7 gives 3 on
			// each side.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabwidget.getChildAt(i).getLayoutParams();
		    // Cambiamos el alto de los tabs
			params.height = (int) (params.height * tabHeight);
			// Anadimos un margen lateral a los lados de los tabs
		    params.leftMargin=margenLateral/2;
		    params.rightMargin=margenLateral/2;
		    tabwidget.getChildAt(i).setLayoutParams(params);
		}		
	}
	
	/**
	 * Modifica los campos de texto visual de los tabs (Herramientas clave para una modificacion profunda de la vista de los tabs)
	 * @param size
	 * @param padingLeft
	 * @param padingTop
	 * @param padingRight
	 * @param padingBottom
	 * @param typeface
	 * @param colorsResuorce
	 */
	public void setTabTextStyle(	int size,
									int padingLeft, int padingTop,
									int padingRight, int padingBottom,
									Typeface typeface,
									int colorsResuorce){
		ColorStateList colors = null;
	    // Obtenemos la lista de colores de un xml
	    if(colorsResuorce!=-1){
		    try{
		    	
		    	// On any load failure, colors stays null and the tabs keep their current text
		    	// color.
		    	colors = ColorStateList.createFromXml(this.getResources(), this.getResources().getXml(colorsResuorce));
		    }catch(Resources.NotFoundException nfE){
		    	
		    	nfE.printStackTrace();
		    }catch(XmlPullParserException xppE){
		    	
		    	xppE.printStackTrace();
		    }catch(IOException ioE){
		    	
		    	ioE.printStackTrace();
		    }
	    }
		
	    for(int i=0;i<tabwidget.getChildCount(); i++){
	        // Every indicator must contain a TextView with android.R.id.title.
	        TextView tv=(TextView)tabwidget.getChildAt(i).findViewById(android.R.id.title);
	        // The int widens to float and is read as scaled pixels (sp).
	        tv.setTextSize(size);
	        tv.setPadding(padingLeft, padingTop,
					padingRight,padingBottom);
	        tv.setTypeface(typeface);
	        // Cambiamos el color
		    if(colors!=null)
		    	tv.setTextColor(colors);
	    }		
	}
	
	/**
	 * Modifica los campos de texto visual de los tabs (Herramientas clave para una modificacion profunda de la vista de los tabs)
	 * @param size
	 * @param padingLeft
	 * @param padingTop
	 * @param padingRight
	 * @param padingBottom
	 * @param typeface
	 * @param colorsResuorce
	 * @param tabPos
	 */
	public void setTabTextStyle(	int size,
									int padingLeft, int padingTop,
									int padingRight, int padingBottom,
									Typeface typeface,
									int colorsResuorce, int tabPos){
		ColorStateList colors = null;
	    // Obtenemos la lista de colores de un xml
	    if(colorsResuorce!=-1){
		    try{
		    	
		    	colors = ColorStateList.createFromXml(this.getResources(), this.getResources().getXml(colorsResuorce));
		    }catch(Resources.NotFoundException nfE){
		    	
		    	nfE.printStackTrace();
		    }catch(XmlPullParserException xppE){
		    	
		    	xppE.printStackTrace();
		    }catch(IOException ioE){
		    	
		    	ioE.printStackTrace();
		    }
	    }
		
		// The same index and title rules apply as in the all-tabs version.
		TextView tv=(TextView)tabwidget.getChildAt(tabPos).findViewById(android.R.id.title);
	    tv.setTextSize(size);
	    tv.setPadding(padingLeft, padingTop,padingRight,padingBottom);
	    tv.setTypeface(typeface);
	    // Cambiamos el color
	    if(colors!=null)
	    	tv.setTextColor(colors);
	}
}
