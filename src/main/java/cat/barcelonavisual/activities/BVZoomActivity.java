/*
 * Full-screen photo viewer that pages through a list of photos, with panels for details, a map and
 * an opacity slider over the picture. onCreate wires the views and starts CargarDatosBackground,
 * which fetches the chosen photo's details into elementoInicial and retries on failure. On success
 * it starts CargarRestoImagenesBackground, which builds fotosCarrusel from the group, the
 * favourites or the whole set, places elementoInicial at its matching position and hands the list
 * to the ViewPager adapter. fotosCarrusel and the index currentview are the shared state that page
 * scrolls, buttons, the map and the slideshow chain of FlippingBackground tasks all read. Opening
 * any panel or pressing a photo action stops the slideshow.
 */
package cat.barcelonavisual.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cat.barcelonavisual.R;
import cat.barcelonavisual.adapters.FullScreenImageAdapter;
import cat.barcelonavisual.constants.BVConstants;
import cat.barcelonavisual.models.BVDatxidxlangModel;
import cat.barcelonavisual.models.BVFotoModel;
import cat.barcelonavisual.models.BVFotoxgrModel;
import cat.barcelonavisual.models.BVPortadaModel;
import cat.barcelonavisual.models.BVZoomFlipperFotoModel;
import cat.barcelonavisual.utils.BVDataBaseUtil;
import cat.barcelonavisual.utils.BVHttpUtil;
import cat.barcelonavisual.utils.BVTracking;
import cat.barcelonavisual.views.Preview;
import cat.barcelonavisual.views.TouchImageView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import es.selmeria.libraries.constants.AtlConstants;
import es.selmeria.libraries.maps.AtlMapPoint;
import es.selmeria.libraries.utils.AtlTextView;
import es.selmeria.libraries.utils.ColorUtil;
import es.selmeria.libraries.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The superclass provides the map hooks used here: mapa, supportMapFragment, setUpMapIfNeeded,
 * obtenerPosicionPropia and the loading and error dialogs. The preference-change callback this
 * class implements has an empty body.
 */
public class BVZoomActivity extends AbstractBarcelonavisualMapaActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * The photo the screen was opened for. CargarDatosBackground rebuilds it on each attempt,
     * first from the intent extras and then from the fetched row. CargarRestoImagenesBackground
     * reads it to pick the source list and inserts this same object into the carousel.
     */
    private BVZoomFlipperFotoModel elementoInicial;
    /**
     * Every use opens the database, runs one or two favourite or visited calls and closes it
     * again. The initial header fill does this on the UI thread while the loading task is still
     * running.
     */
    private BVDataBaseUtil bVDataBaseUtil;
    private BVHttpUtil bVHttpUtil;

    private FullScreenImageAdapter adapter;

    private TextView txtAyerHoy;
    private TextView txtGrupo;
    private TextView txtTitulo;
    private TextView txtNumTotalElementos;
    private TextView txtDescripcion;
    private TextView txtDetalleTitulo;
    private TextView txtDetalleGrupo;
    private TextView txtAutor;
    private TextView txtProcedencia;
    private TextView txtFecha;
    private TextView txtUrl1;
    private TextView txtUrl2;
    private TextView txtOpacidad;

    private ImageView imgPlay;
    private ImageView imgPause;
    private ImageView imgHome;
    private ImageView imgMapa;
    private ImageView imgInformacion;
    private ImageView imgBandera;
    private ImageView imgEstrella;
    private ImageView imgCompartir;
    private ImageView imgOpacidad;

    private View layoutDescripcion;

    private SeekBar opacityBar;

    // flipping
    private int currentview = 0;
    /**
     * Backs the pager adapter and is indexed by currentview. It is null until
     * CargarRestoImagenesBackground replaces it on its worker thread, so the flag, star and share
     * handlers check it for null and empty first.
     */
    private List<BVZoomFlipperFotoModel> fotosCarrusel;

    /**
     * True while the slideshow runs. It stays true through onStop, so onRestart can tell that the
     * chain needs restarting.
     */
    private boolean modoPresentacion = false;
    /**
     * The current link of the slideshow chain. Each finished link stores its successor here, so
     * cancel() must always go to this field and never to a saved reference.
     */
    private FlippingBackground flippingBackground = null;

    // mapa
    private boolean mapLoaded;
    /**
     * Rebuilt with a single point each time the marker is drawn.
     */
    private List<AtlMapPoint> puntos;
    private Marker marker;
    private RelativeLayout layoutMapa;
    
    // opacidad
    private Preview mPreview;
    
    /**
     * Holds the Preview that opacity mode adds and removes, with the pager stacked above it.
     */
    private RelativeLayout zoomView;
    
    /**
     * Token replaced by a photo's referencia inside url1 and url2. For example, a link
     * "x/numerodelafoto" with referencia "R7" becomes "x/R7".
     */
    private static final String NUMERO_DE_LA_FOTO = "numerodelafoto";

    private LinearLayout layoutCabecera;
    
    /**
     * Set when the intent carries a non-zero RA_PHOTO_ID. The carousel then holds just the initial
     * photo, swipeLeft does nothing and the play control is hidden.
     */
    private boolean desdeRA = false;
    
    private View layoutBotonera;
    
    private LinearLayout layoutOpacicyBar;
    
    private RelativeLayout layoutPlayPause;
    
    private ViewPager viewPager;
    
    private LinearLayout zoomViewContenedor;
    
    /**
     * The label text for full opacity. It matches progress 255, because 255 / 2.55 = 100.
     */
    private static final String MAX_OPACIDAD = "100";
    
    /**
     * Counts retries of CargarDatosBackground. With a limit of 10 the fetch runs at most 11 times:
     * the first attempt plus 10 retries. The eleventh failure finds reintentos == 10 and shows the
     * dialog instead of retrying.
     */
    private int reintentos;
    private static final int NUM_MAX_REINTENTOS = 10;
    
    /**
     * The order matters. Every view the load task touches, such as layoutPlayPause, imgOpacidad,
     * txtOpacidad and viewPager, is looked up before the task starts at the end of this method.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // A new activity gets the full retry budget.
        reintentos=0;
        
        // Runs before the layout is inflated, so strings resolved during inflation already use the
        // chosen language.
        cambiarIdioma(BVConstants.IDIOMA);
        
    	// Makes the first map opening go through setUpMapIfNeeded rather than drawing on a map
    	// that hasn't loaded yet.
    	mapLoaded = false;
        
    	zoomViewContenedor = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.zoom_workspace, null);
    	setContentView(zoomViewContenedor);

		zoomView = (RelativeLayout) zoomViewContenedor.findViewById(R.id.zoomView);

		// Para mostrar un Dialog indicando la carga de la Portada
        mostrarCargando(this);
        
        // Back cancels the loading dialog and closes the screen. Touches outside the dialog are
        // ignored.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
        
        // **** GPS LAYER ****
        AlertDialog.Builder builderGps = new AlertDialog.Builder(this);
        // The GPS prompt is only built and stored in alert here; it is not shown from this class.
        builderGps.setTitle(R.string.mapa_confirm_gps_title)
               .setMessage(R.string.mapa_confirm_gps_msg)
               .setCancelable(false)
               .setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int id) {
                showGpsOptions();
            }
        });
        
        builderGps.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int id) {
                 dialog.cancel();
            }
        });
        
        // The "never" button stores NO_PEDIR_GPS under the same key in the GpsPreferences file.
        // commit() writes it synchronously before the dialog closes.
        builderGps.setNeutralButton(R.string.mapa_gps_nunca, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int id) {
                 SharedPreferences prefs = getSharedPreferences("GpsPreferences", Context.MODE_PRIVATE);
                 SharedPreferences.Editor prefsEdit = prefs.edit();
                 prefsEdit.putString("NO_PEDIR_GPS", "NO_PEDIR_GPS");
                 prefsEdit.commit();
                 dialog.cancel();
            }
        });
        alert = builderGps.create();
        // **** GPS LAYER ****
                
        supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.atlMapZoom);

        bVDataBaseUtil = new BVDataBaseUtil(this);

        layoutCabecera = (LinearLayout) findViewById(R.id.layoutCabecera);
        // A click listener makes the view clickable, so taps on the header are consumed and do not
        // reach the views beneath. The handler itself only logs. The same applies to the map,
        // button bar and description panels below.
        layoutCabecera.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Log.d("BVZoomActivity", " *** ONCLICK - layoutCabecera *** ");
            }
        });

        // Tapping the play/pause area toggles the slideshow.
        layoutPlayPause = (RelativeLayout) findViewById(R.id.layoutPlayPause);
        layoutPlayPause.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                cambiarModoPresentacion();
                Log.d("BVZoomActivity", " *** ONCLICK - num elementos *** ");
            }
        });
        
        LinearLayout linearLayoutUbicacion = (LinearLayout) findViewById(R.id.linearLayoutUbicacion);
        // This label uses the same styling arguments as the "more information" label further down.
        AtlTextView tvUbicacion = new AtlTextView(this, 2, 2.0F, 25, "#000000", "#99CCFF", "#356ABC");
        tvUbicacion.setText(R.string.BVZoomActivity_ubicacion);        
        tvUbicacion.setShadow(true);
        
        linearLayoutUbicacion.addView(tvUbicacion);

        layoutMapa = (RelativeLayout) findViewById(R.id.miLayoutMapa);
        layoutMapa.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Log.d("BVZoomActivity", " *** ONCLICK - layoutMapa *** ");
            }
        });
        
        imgHome = (ImageView) findViewById(R.id.imgHome);
        imgHome.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	// The temporary HOME flag is set before finish(), so it is already stored when
            	// this screen closes.
            	atlActivityUtil.setBooleanConfigValue("HOME", true, AtlConstants.CONFIG_TEMP);
                finish();
            }
        });
        txtAyerHoy = (TextView) findViewById(R.id.txtAyerHoy);
        
        // The text is still set later by actualizarGUI and the loading task, but the view and its
        // separator stay hidden.
        txtAyerHoy.setVisibility(View.GONE);
        
        ImageView imgSeparador0 = (ImageView) findViewById(R.id.imgSeparador0);
        imgSeparador0.setVisibility(View.GONE);
        
        txtGrupo = (TextView) findViewById(R.id.txtGrupo);
        // Tapping the group name closes the viewer and returns to the previous screen.
        txtGrupo.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txtTitulo = (TextView) findViewById(R.id.txtTitulo);
        txtNumTotalElementos = (TextView) findViewById(R.id.txtNumTotalElementos);

        imgPlay = (ImageView) findViewById(R.id.imgPlay);
        // Starts in the stopped state. cambiarModoPresentacion swaps which of the two icons is
        // visible.
        imgPlay.setVisibility(View.VISIBLE);

        imgPause = (ImageView) findViewById(R.id.imgPause);
        imgPause.setVisibility(View.INVISIBLE);

        layoutBotonera = findViewById(R.id.botonera);
        layoutBotonera.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Log.d("BVZoomActivity", " *** ONCLICK - layoutBotonera *** ");
            }
        });
        
        layoutOpacicyBar = (LinearLayout) findViewById(R.id.layoutOpacicyBar);        
        
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        AtlTextView tv = new AtlTextView(this, 2, 2.0F, 25, "#000000", "#99CCFF", "#356ABC");
        tv.setText(R.string.BVZoomActivity_MasInformacion);        
        tv.setShadow(true);
        
        linearLayout.addView(tv);
        
        layoutDescripcion = findViewById(R.id.layoutDescripcion);
        layoutDescripcion.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
            }
        });
        txtDescripcion = (TextView) findViewById(R.id.txtDescripcion);
        
        txtDetalleTitulo = (TextView) findViewById(R.id.txtDetalleTitulo);
        txtDetalleGrupo = (TextView) findViewById(R.id.txtDetalleGrupo);
        txtAutor = (TextView) findViewById(R.id.txtAutor);
        txtProcedencia = (TextView) findViewById(R.id.txtProcedencia);
        txtFecha = (TextView) findViewById(R.id.txtFecha);
        txtUrl1 = (TextView) findViewById(R.id.txtUrl1);
        txtUrl2 = (TextView) findViewById(R.id.txtUrl2);

        imgInformacion = (ImageView) findViewById(R.id.imgInformacion);
        // Toggles the details panel. Before opening it, the opacity panel and the map are closed,
        // so at most one of the three overlays is open.
        imgInformacion.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (layoutDescripcion.getVisibility() == View.VISIBLE) {
                    ocultarInformacion();

                } else {
                    if (layoutOpacicyBar.getVisibility() == View.VISIBLE) {
                        ocultarOpacidad();
                    }
                    // This checks the map fragment's own view, while the map button checks
                    // layoutMapa.
                    if (supportMapFragment.getView().getVisibility() == View.VISIBLE) {
                        ocultarMapa();
                    }
                    mostrarInformacion();
                }
            }
        });

        imgMapa = (ImageView) findViewById(R.id.imgMapa);
        imgMapa.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (layoutMapa.getVisibility() != View.VISIBLE) {
                    if (layoutDescripcion.getVisibility() == View.VISIBLE) {
                        ocultarInformacion();
                    }
                    if (layoutOpacicyBar.getVisibility() == View.VISIBLE) {
                        ocultarOpacidad();
                    }
                    mostrarMapa();

                } else {
                    ocultarMapa();
                }
            }
        });

        imgBandera = (ImageView) findViewById(R.id.imgBandera);
        // Toggles the visited mark of the photo on screen, stopping any running slideshow first.
        // The tracking tag is sent only when marking, not when unmarking.
        imgBandera.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                if (modoPresentacion) {
                    cambiarModoPresentacion();
                }

                if (fotosCarrusel != null && fotosCarrusel.size() > 0) {
                    bVDataBaseUtil.open();
                    if (bVDataBaseUtil.isVisitado(fotosCarrusel.get(currentview).getId())) {
                        bVDataBaseUtil.deleteVisitado(fotosCarrusel.get(currentview).getId());
                        imgBandera.setImageResource(R.drawable.bandera);
                    } else {
                        bVDataBaseUtil.addVisitado(fotosCarrusel.get(currentview).getId());
                        imgBandera.setImageResource(R.drawable.bandera_on);
                        BVTracking.sendTag(BVZoomActivity.this, "GalleryDetail - Action - Set Visited");
                    }
                    bVDataBaseUtil.close();
                }
            }
        });

        imgEstrella = (ImageView) findViewById(R.id.imgEstrella);
        // Toggles the favourite mark the same way as the flag button, with the same rule for the
        // tracking tag.
        imgEstrella.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                if (modoPresentacion) {
                    cambiarModoPresentacion();
                }

                if (fotosCarrusel != null && fotosCarrusel.size() > 0) {
                    bVDataBaseUtil.open();
                    if (bVDataBaseUtil.isFavorito(fotosCarrusel.get(currentview).getId())) {
                        bVDataBaseUtil.deleteFavorito(fotosCarrusel.get(currentview).getId());
                        imgEstrella.setImageResource(R.drawable.estrella);
                    } else {
                        bVDataBaseUtil.addFavorito(fotosCarrusel.get(currentview).getId());
                        imgEstrella.setImageResource(R.drawable.estrella_on);
                        BVTracking.sendTag(BVZoomActivity.this, "GalleryDetail - Action - Set Favourited");
                    }
                    bVDataBaseUtil.close();

                }
            }
        });

        imgCompartir = (ImageView) findViewById(R.id.imgCompartir);
        // Shares plain text built from the current photo: "<title label>: T.\n<description label>:
        // D.\n<image URL>\n\n<closing line>". The system picks the receiving app.
        imgCompartir.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                if (modoPresentacion) {
                    cambiarModoPresentacion();
                }

                if (fotosCarrusel != null && fotosCarrusel.size() > 0) {
                    // TAG
                    BVTracking.sendTag(BVZoomActivity.this, "GalleryDetail - Action - Share");
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT,
                            getString(R.string.Email_titulo) + ": " + fotosCarrusel.get(currentview).getTitulo() + ".\n"
                                    + getString(R.string.Email_descripcion) + ": "
                                    + fotosCarrusel.get(currentview).getDescripcion() + ".\n"
                                    + fotosCarrusel.get(currentview).getUrl() + "\n\n"
                                    + getString(R.string.Email_imagenCompartida));

                    startActivity(intent);
                }
            }
        });

        // --------------- SEEKBAR OPACIDAD ----------
        opacityBar = (SeekBar) findViewById(R.id.opacityBar); 
        opacityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // SeekBar progress runs 0..255, the same range setImageAlpha takes, and the label
                // shows it as a percentage: 255 / 2.55 = 100, 128 / 2.55 ≈ 50.2, which rounds to
                // 50. The pager's children are not in page order, so the alpha goes on the image of
                // every page it holds, the one on screen among them.
                txtOpacidad.setText(String.valueOf(Math.round(progress/2.55)));
                for (int i = 0; i < viewPager.getChildCount(); i++) {
                    ((TouchImageView) ((RelativeLayout) viewPager.getChildAt(i)).findViewById(R.id.imgDisplay)).setImageAlpha(progress);
                }
            }
        });
        
        imgOpacidad = (ImageView) findViewById(R.id.imgOpacidad);        
        // Toggles opacity mode, closing the map and details panels before it opens. The control is
        // hidden unless the screen was opened with RA_PHOTO_ID.
        imgOpacidad.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (layoutOpacicyBar.getVisibility() != View.VISIBLE) {
                    
                    if (supportMapFragment.getView().getVisibility() == View.VISIBLE) {
                        ocultarMapa();
                    }
                    
                    if (layoutDescripcion.getVisibility() == View.VISIBLE) {
                        ocultarInformacion();
                    }
                    
                    mostrarOpacidad();
                } else {
                    ocultarOpacidad();
                }
            }
        });
        
        // Looked up before the load task runs, because that task's onPreExecute may hide this
        // label.
        txtOpacidad = (TextView) findViewById(R.id.txtOpacidad);
        
        // --------------- SEEKBAR OPACIDAD ----------
  
        // viewpager
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // ViewPager raises limits below 1 to 1. The pager therefore keeps up to one page on each
        // side of the current one, which is why the opacity loop can find several children.
        viewPager.setOffscreenPageLimit(0);
        
        // Must exist before the load task starts, since both background tasks fetch through it.
        bVHttpUtil = new BVHttpUtil();
        // *******************
        // Lanzamos la carga de datos del elemento inicial
        new CargarDatosBackground().execute(new BVPortadaModel[0]);
        
        //**************************************************
        // TRAKING: Open View - Gallery Detail.    
        //**************************************************
        BVTracking.sendTag(this, "GalleryDetail - Open View");
    }    
    
    @Override
    protected void onStop() {
        // A running slideshow pauses while the screen is not shown and goes on in onRestart.
        if (modoPresentacion) {
            // cancel(true) interrupts the sleep. doInBackground catches the interruption and
            // returns, and because the task is cancelled, onPostExecute is skipped, which ends the
            // chain. modoPresentacion is left true on purpose for onRestart.
            flippingBackground.cancel(true);
        }
        super.onStop();
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        // An AsyncTask can run only once, so resuming needs a new task. The first advance after
        // returning comes a full interval later.
        if (modoPresentacion && flippingBackground.isCancelled()) {
            Long[] intervalos = {new Long(BVConstants.ZOOM_SLIDE_INTERVALO)};
            flippingBackground = new FlippingBackground();
            flippingBackground.execute(intervalos);
        }
    }
    
    /**
     * Like the other panel show and hide methods, this stops a running slideshow before changing
     * the layout.
     */
    private void ocultarInformacion() {
        if (modoPresentacion) {
            cambiarModoPresentacion();
        }

        layoutDescripcion.setVisibility(View.GONE);
        imgInformacion.setImageResource(R.drawable.informacion);  
    }    
    

    private void mostrarInformacion() {
        if (modoPresentacion) {
            cambiarModoPresentacion();
        }

        // The z-order is set by calling order: the details panel goes on top, then the button bar
        // is raised above it when visible, so the buttons stay tappable.
        layoutDescripcion.setVisibility(View.VISIBLE);
        imgInformacion.setImageResource(R.drawable.informacion_on);
        layoutDescripcion.bringToFront();
        if(layoutBotonera.getVisibility()==View.VISIBLE)
        	layoutBotonera.bringToFront();
        
        //**************************************************
        // TRAKING: Action - Gallery Detail / Show Info.    
        //**************************************************
        BVTracking.sendTag(this, "GalleryDetail - Action - Show Info");
    }    
    
    private void ocultarMapa() {
        if (modoPresentacion) {
            cambiarModoPresentacion();
        }

        imgMapa.setImageResource(R.drawable.mapa);
        layoutMapa.setVisibility(View.GONE);
    }
    
    
    /**
     * Preconditions: mapa is set up and fotosCarrusel holds an entry at currentview. clear()
     * removes the previous photo's marker, so only the current one is shown. The marker hue comes
     * from the photo's colour through ColorUtil.colorToHue.
     */
    private void pintarPuntosMapa() {
            puntos = new ArrayList<AtlMapPoint>();
            puntos.add(new AtlMapPoint(fotosCarrusel.get(currentview).getLat_obj().floatValue(), fotosCarrusel.get(currentview).getLon_obj().floatValue()));
            
            mapa.clear();
            marker = mapa.addMarker(new MarkerOptions()
                    .position(new LatLng(fotosCarrusel.get(currentview).getLat_obj().floatValue(), fotosCarrusel.get(currentview).getLon_obj().floatValue()))
                    .title(fotosCarrusel.get(currentview).getTitulo())
                    .icon(BitmapDescriptorFactory.defaultMarker(ColorUtil.colorToHue(fotosCarrusel.get(currentview).getColor()))));   
            
            // The map icon is switched on here, once the marker exists, rather than when the panel
            // opens.
            imgMapa.setImageResource(R.drawable.mapa_on);
            
            // encuadre que incluye el marcador y, si se conoce, la posición propia
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            
            builder.include(marker.getPosition());
            
            // GPS LAYER
            Location myLocation = obtenerPosicionPropia();
            
            if (myLocation != null) {
            	builder.include(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
            }
            
            // margen de 20 píxeles alrededor del encuadre
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 20);
            mapa.animateCamera(cu);
    }

    /**
     * Raises the map, then the details panel if it is visible, then the buttons. If the map has
     * finished loading, the marker is drawn at once. Otherwise setUpMapIfNeeded is called, and the
     * onMapLoaded callback set in setUpMap sets mapLoaded and draws the marker.
     */
    private void mostrarMapa() {
        if (modoPresentacion) {
            cambiarModoPresentacion();
        }

        layoutMapa.setVisibility(View.VISIBLE);
        layoutMapa.bringToFront();
        if(layoutDescripcion.getVisibility()==View.VISIBLE)
        	layoutDescripcion.bringToFront();      
        layoutBotonera.bringToFront();
        
        if (mapLoaded) {                
        	pintarPuntosMapa();        	
        } else {
        	setUpMapIfNeeded();        	    
        }
        
        //**************************************************
        // TRAKING: Action - Gallery Detail / Show Map.    
        //**************************************************
        BVTracking.sendTag(this, "GalleryDetail - Action - Show Map");
    }
    
    /**
     * A new Preview is added to zoomView each time. The pager is raised above it, and the controls
     * and panels are raised above the pager. Progress goes to 255, so the photo starts fully
     * opaque over the Preview.
     */
    private void mostrarOpacidad() {
		if (modoPresentacion) {
			cambiarModoPresentacion();
		}
                
		imgOpacidad.setImageResource(R.drawable.opacidad_on);		
		
		    mPreview = new Preview(this);
		    mPreview.setVisibility(View.INVISIBLE);
            zoomView.addView(mPreview);
            
            mPreview.setVisibility(View.VISIBLE);		    
            
            viewPager.bringToFront();
		
		layoutOpacicyBar.setVisibility(View.VISIBLE);	
		
        layoutOpacicyBar.bringToFront(); 
        layoutBotonera.bringToFront();
        layoutCabecera.bringToFront();
        layoutDescripcion.bringToFront();		
        
        
        
        opacityBar.setProgress(255);
        txtOpacidad.setText(MAX_OPACIDAD);        
        
        if(layoutBotonera.getVisibility()==View.VISIBLE) {
        	layoutBotonera.bringToFront();
        }
	}
    
    /**
     * Needs mPreview from an earlier mostrarOpacidad. The toggle only hides after a show. If the
     * progress was below 255, setProgress(255) fires onProgressChanged and resets every page's
     * alpha before the Preview is removed.
     */
    private void ocultarOpacidad() {
        if (modoPresentacion) {
            cambiarModoPresentacion();
        }

        imgOpacidad.setImageResource(R.drawable.opacidad);
        
        mPreview.setVisibility(View.GONE);
        
		layoutOpacicyBar.setVisibility(View.GONE);
		opacityBar.setProgress(255);
		txtOpacidad.setText(MAX_OPACIDAD);
		
		zoomView.removeView(mPreview);   
        
    }    
    

    /**
     * Runs from onPageScrolled, so it runs on every scroll step. It reads the pager position into
     * currentview, closes the map because its marker belongs to the previous photo, and reloads
     * the texts and the star and flag state. The counter reads "position + 1, de-string, size":
     * for index 2 of 5 it shows 3 then 5.
     */
    private void actualizarGUI() {
        currentview = viewPager.getCurrentItem();

        if (layoutMapa.getVisibility() == View.VISIBLE) {
            ocultarMapa();
        }
        
        if(atlActivityUtil.getIntConfigValue("FAMILIA", AtlConstants.CONFIG_TEMP)==BVConstants.ID_FANILIA_BARCELONA_AYER) {
        	txtAyerHoy.setText(getString(R.string.BVPreInicioActivity_ayer));
        } else {
        	txtAyerHoy.setText(getString(R.string.BVPreInicioActivity_hoy));
        }

        txtGrupo.setText(fotosCarrusel.get(currentview).getNombreGrupo());
        txtTitulo.setText(fotosCarrusel.get(currentview).getTitulo());

        bVDataBaseUtil.open();
        if (bVDataBaseUtil.isFavorito(fotosCarrusel.get(currentview).getId())) {
            imgEstrella.setImageResource(R.drawable.estrella_on);
        } else {
            imgEstrella.setImageResource(R.drawable.estrella);
        }

        if (bVDataBaseUtil.isVisitado(fotosCarrusel.get(currentview).getId())) {
            imgBandera.setImageResource(R.drawable.bandera_on);
        } else {
            imgBandera.setImageResource(R.drawable.bandera);
        }
        bVDataBaseUtil.close();

        txtNumTotalElementos.setText(String.valueOf(currentview + 1) + " " + getString(R.string.BVZoomActivity_de) + " "
                + String.valueOf(fotosCarrusel.size()));

        txtDescripcion.setText(fotosCarrusel.get(currentview).getDescripcion());
        txtDetalleTitulo.setText(fotosCarrusel.get(currentview).getTitulo());
        txtDetalleGrupo.setText(fotosCarrusel.get(currentview).getNombreGrupo());
        txtAutor.setText(fotosCarrusel.get(currentview).getAutor());
        txtFecha.setText(fotosCarrusel.get(currentview).getFecha());
    
        txtProcedencia.setText(fotosCarrusel.get(currentview).getProcedencia());
        // A link label is shown only when its text is non-empty. INVISIBLE keeps its space in the
        // layout. The click handler reads currentview when tapped, so it opens the link of the
        // photo shown at that moment.
        if (fotosCarrusel.get(currentview).getTxtUrl1() != null && !fotosCarrusel.get(currentview).getTxtUrl1().equals("")) {
        	txtUrl1.setText(fotosCarrusel.get(currentview).getTxtUrl1());
        	txtUrl1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fotosCarrusel.get(currentview).getUrl1()));
                    startActivity(intent);
                }
            });
    
        	txtUrl1.setVisibility(View.VISIBLE);   
        } else {
        	txtUrl1.setText(null);
        	txtUrl1.setOnClickListener(null);
        	txtUrl1.setVisibility(View.INVISIBLE);
        }
       
        if (fotosCarrusel.get(currentview).getTxtUrl2() != null && !fotosCarrusel.get(currentview).getTxtUrl2().equals("")) { 
        	txtUrl2.setText(fotosCarrusel.get(currentview).getTxtUrl2());
	        txtUrl2.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fotosCarrusel.get(currentview).getUrl2()));
	                startActivity(intent);
	            }
	        });
	        txtUrl2.setVisibility(View.VISIBLE);
        } else {
        	txtUrl2.setText(null);
        	txtUrl2.setOnClickListener(null);
        	txtUrl2.setVisibility(View.INVISIBLE);
        }
        
        // If the slider had been moved, this setProgress fires the listener and restores full
        // alpha on the cached pages.
        opacityBar.setProgress(255);
        txtOpacidad.setText(MAX_OPACIDAD);  
        
    }

    /*
     * Bring the next item to the left
     */
    private void swipeLeft() {
        // Advances one photo and wraps from the last to the first: with 5 photos, index 4 becomes
        // 5, which is ≥ 5, so it becomes 0. Nothing happens before the list is loaded or when the
        // screen was opened with RA_PHOTO_ID.
        if (fotosCarrusel != null && !desdeRA) {

            if (layoutMapa.getVisibility() == View.VISIBLE) {
                ocultarMapa();
            }

            // next child
            currentview++;
            if (currentview >= fotosCarrusel.size()) {
                currentview = 0;
            }

            // Animated change. actualizarGUI then reads the pager's position back into
            // currentview.
            viewPager.setCurrentItem(currentview, true);
            actualizarGUI();  
            
            opacityBar.setProgress(255);
            txtOpacidad.setText(MAX_OPACIDAD);        
        }
    }

    /**
     * The UI changes go through runOnUiThread because this method is also called from
     * CargarRestoImagenesBackground.doInBackground. Called on the UI thread, the block runs at
     * once, while modoPresentacion still holds its old value, so the hide calls inside do not
     * toggle back.
     */
    private void cambiarModoPresentacion() {
        if (modoPresentacion) {
            runOnUiThread(new Runnable() {
                public void run() {
                    imgPause.setVisibility(View.INVISIBLE);
                    imgPlay.setVisibility(View.VISIBLE);
                }
            });
            // Stops the link currently stored in the field. Its onPostExecute is then skipped, so
            // no new link is scheduled.
            flippingBackground.cancel(true);

            modoPresentacion = false;

        } else {

            runOnUiThread(new Runnable() {
                public void run() {
                    imgPause.setVisibility(View.VISIBLE);
                    imgPlay.setVisibility(View.INVISIBLE);
                    layoutBotonera.setVisibility(View.VISIBLE);
                    layoutBotonera.bringToFront();
                    
                    if (layoutMapa.getVisibility() == View.VISIBLE) {
                        ocultarMapa();
                    }

                    if (layoutDescripcion.getVisibility() == View.VISIBLE) {
                        ocultarInformacion();
                    }
                }
            });

            // A new chain starts. The first advance comes after one interval.
            flippingBackground = new FlippingBackground();
            Long[] intervalos = {new Long(BVConstants.ZOOM_SLIDE_INTERVALO)};
            flippingBackground.execute(intervalos);

            modoPresentacion = true;
        }
    }


    /**
     * One link of the slideshow. It sleeps for the given milliseconds off the UI thread, then
     * onPostExecute advances a page and starts the next link. The Integer result is always null
     * and unused.
     */
    private class FlippingBackground extends AsyncTask<Long, Float, Integer> {

        @Override
        protected Integer doInBackground(Long... intervalos) {
            try {
                Thread.sleep(intervalos[0]);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // With a single photo, swipeLeft moves from index 0 to 1, wraps back to 0 and stays on
            // the same page.
            swipeLeft();
            Long[] intervalos = {new Long(BVConstants.ZOOM_SLIDE_INTERVALO)};
            flippingBackground = new FlippingBackground();
            flippingBackground.execute(intervalos);
        }
    }

    /**
     * Sets the JVM default locale and the base context's resource configuration to the given
     * language, then stores its id under "Idioma" in IdiomaPrefs with a synchronous commit.
     */
    private void cambiarIdioma(String idIdioma) {

        String languageToLoad  = idIdioma; // your language
        Locale locale = new Locale(languageToLoad); 
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, 
            getBaseContext().getResources().getDisplayMetrics());

        SharedPreferences preferences = 
                getSharedPreferences("IdiomaPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        
        editor.putString("Idioma", idIdioma);
        editor.commit();
    }
    
 
    /**
     * Clase asíncrona AsyncTask.
     * Carga las fotos del grupo del elemento inicial (o todas las fotos)
     * para construir el carrusel del zoom.
     */
    private class CargarRestoImagenesBackground extends AsyncTask<BVPortadaModel, Float, Integer> {
        
        /**
         * Result codes checked in onPostExecute.
         */
        private static final int ERROR_NINGUNO = 0;
        private static final int ERROR = 1;
        
        /**
         * Shows the loading dialog again for the second stage. The first stage hides nothing on
         * success.
         */
        protected void onPreExecute() {
			Log.d("BVZoomActivity", "CargarRestoImagenesBackground onPre");
            // Configurar parametros iniciales de la tarea
        	// Para mostrar un Dialog indicando la carga de la Portada
            mostrarCargando(BVZoomActivity.this);
            super.onPreExecute();
        }
        
        /**
         * Picks the source by the initial photo's group: 0 means the whole set, or only the
         * initial photo when opened with RA_PHOTO_ID; -2 means the stored favourites; any other
         * value means that group. Rows are converted in order, and the row whose id matches the
         * initial photo is replaced by elementoInicial itself. For ids [7, 3, 9] and initial id 3,
         * the carousel becomes [7, initial, 9] and currentview is 1.
         */
        protected Integer doInBackground(BVPortadaModel... portadas) {
        	// A fresh list replaces the old one, so a retried load never appends to a previous
        	// result.
        	fotosCarrusel = new ArrayList<BVZoomFlipperFotoModel>();
        	
        	List<BVFotoxgrModel> fotosgrupo;
        	
        	// Bundle.getInt returns 0 for a missing GRUPO, so zoom launches without a group also
        	// take the all-photos branch.
        	if (!new Integer(0).equals(elementoInicial.getIdGrupo())) {
	        	if (new Integer(-2).equals(elementoInicial.getIdGrupo())) {
	                fotosgrupo = new ArrayList<BVFotoxgrModel>();
	        		
	            	bVDataBaseUtil.open();
	            	// The favourite ids come from the local database. Each one is then fetched
	            	// over the network.
	            	List<Integer> favoritosId = bVDataBaseUtil.getFavoritos();
	            	bVDataBaseUtil.close();
	            	
	            	if (favoritosId != null && !favoritosId.isEmpty()) {
	            		for (Integer favoritoId : favoritosId) {
	            			BVFotoxgrModel bvFotoxgrModel = new BVFotoxgrModel();
	            			BVDatxidxlangModel bVDatxidxlangModel;
							// A failed fetch, or an empty result whose get(0) throws, aborts the
							// whole load with ERROR.
							try {
								bVDatxidxlangModel = bVHttpUtil.getDatxidxlang(favoritoId, String.valueOf(atlActivityUtil.getIntConfigValue("FAMILIA", AtlConstants.CONFIG_TEMP))).get(0);
							} catch (Exception e) {
								return ERROR;
							}
	            			// The fields are copied into the group-row model, so the shared loop
	            			// below handles favourites and group photos alike.
	            			bvFotoxgrModel.setId(bVDatxidxlangModel.getId());
	            			bvFotoxgrModel.setGrupo(bVDatxidxlangModel.getGrupo());
	            			bvFotoxgrModel.setNomgrupo(bVDatxidxlangModel.getNomgrupo());
	            			bvFotoxgrModel.setTitulo(bVDatxidxlangModel.getTitulo());
	            			bvFotoxgrModel.setNombre(bVDatxidxlangModel.getNombre());
	            			bvFotoxgrModel.setDescrip(bVDatxidxlangModel.getDescrip());
	            			bvFotoxgrModel.setAutor(bVDatxidxlangModel.getAutor());
	            			bvFotoxgrModel.setProcedencia(bVDatxidxlangModel.getProcedencia());
	            			bvFotoxgrModel.setFecha(bVDatxidxlangModel.getFecha());
	            			bvFotoxgrModel.setColor(bVDatxidxlangModel.getColor());
	            			bvFotoxgrModel.setLat_obj(bVDatxidxlangModel.getLat_obj());
	            			bvFotoxgrModel.setLon_obj(bVDatxidxlangModel.getLon_obj());
	            			bvFotoxgrModel.setUrl1(bVDatxidxlangModel.getUrl1());
	            			bvFotoxgrModel.setTxt1url1(bVDatxidxlangModel.getTxturl1());
	            			bvFotoxgrModel.setUrl2(bVDatxidxlangModel.getUrl2());
	            			bvFotoxgrModel.setTxturl2(bVDatxidxlangModel.getTxturl2());
	            			bvFotoxgrModel.setReferencia(bVDatxidxlangModel.getReferencia());
	            			fotosgrupo.add(bvFotoxgrModel);
	            		}
	            	}
	            															        		
	        	} else {
					try {
						fotosgrupo = bVHttpUtil.getFotoxgr(elementoInicial.getIdGrupo().toString(), 
									String.valueOf(atlActivityUtil.getIntConfigValue("FAMILIA", AtlConstants.CONFIG_TEMP)));
					} catch (Exception e) {
						return ERROR;
					}
	        	}
	        	
	        	// If the list is null or empty, the carousel stays empty and no header fill is
	        	// scheduled.
	        	if (fotosgrupo != null && !fotosgrupo.isEmpty()) {
	        		for (int i=0;i<fotosgrupo.size();i++) {
	        			// The comparison is on int ids. If no row matches, elementoInicial is left
	        			// out and currentview keeps its earlier value.
	        			if (fotosgrupo.get(i).getId() != elementoInicial.getId().intValue()) {
	        				BVZoomFlipperFotoModel foto = new BVZoomFlipperFotoModel();
	        				foto.setId(fotosgrupo.get(i).getId());
		                	foto.setNombreGrupo(fotosgrupo.get(i).getNomgrupo());
		                	
		                	foto.setDescripcion(fotosgrupo.get(i).getDescrip());
		                	foto.setAutor(fotosgrupo.get(i).getAutor());
		                	foto.setFecha(fotosgrupo.get(i).getFecha());
		                	
		                	foto.setProcedencia(fotosgrupo.get(i).getProcedencia());
		                	// Placeholder replacement happens once, at build time. A null URL
		                	// stays null.
		                	if (fotosgrupo.get(i).getUrl1() != null) {
		                		foto.setUrl1(fotosgrupo.get(i).getUrl1().replace(NUMERO_DE_LA_FOTO, fotosgrupo.get(i).getReferencia()));
		                	} else {
		                		foto.setUrl1(null);
		                	}
		                	foto.setTxtUrl1(fotosgrupo.get(i).getTxt1url1());
		                	if (fotosgrupo.get(i).getUrl2() != null) {
		                		foto.setUrl2(fotosgrupo.get(i).getUrl2().replace(NUMERO_DE_LA_FOTO, fotosgrupo.get(i).getReferencia()));
		                	} else {
		                		foto.setUrl2(null);
		                	}
		                	foto.setTxtUrl2(fotosgrupo.get(i).getTxturl2());
		                	
		                	foto.setTitulo(fotosgrupo.get(i).getTitulo());
		                	// Uses the same "URL_FOTO + nombre" form as elementoInicial's URL,
		                	// which is what lets onPostExecute find the initial photo by URL.
		                	foto.setUrl(BVConstants.URL_FOTO + fotosgrupo.get(i).getNombre());
		                	foto.setColor(fotosgrupo.get(i).getColor());
		                	foto.setLat_obj(fotosgrupo.get(i).getLat_obj());
		                	foto.setLon_obj(fotosgrupo.get(i).getLon_obj());
		                	fotosCarrusel.add(foto);        				
		                } else {
		                    // establecemos el elemento primero
		                    currentview = i;
		                    
		                    // Final copies for the Runnable. It runs later, on the UI thread,
		                    // while this loop keeps going.
		                    final int indice = i;
		                    final List<BVFotoxgrModel> list = fotosgrupo;
		                    
		                    // our primary use of runOnUiThread is to allow UI updates from background tasks
		                    runOnUiThread(new Runnable() {
		                        public void run() {
		                        	if (atlActivityUtil.getIntConfigValue("FAMILIA", AtlConstants.CONFIG_TEMP) == BVConstants.ID_FANILIA_BARCELONA_AYER) {
		                        		txtAyerHoy.setText(getString(R.string.BVPreInicioActivity_ayer));
		                        	} else {
		                        		txtAyerHoy.setText(getString(R.string.BVPreInicioActivity_hoy));
		                        	}
		                        	
		                            // The group name comes from elementoInicial, while the other
		                            // fields come from the fetched row.
		                            txtGrupo.setText(elementoInicial.getNombreGrupo());
		                            txtDescripcion.setText(list.get(indice).getDescrip());
		                            txtDetalleTitulo.setText(list.get(indice).getTitulo());
		                            txtDetalleGrupo.setText(list.get(indice).getNomgrupo());
		                            txtAutor.setText(list.get(indice).getAutor());
		                            txtFecha.setText(list.get(indice).getFecha());
		                            
		                            txtProcedencia.setText(list.get(indice).getProcedencia());
		                            if (list.get(indice).getTxt1url1() != null && !list.get(indice).getTxt1url1().equals("")) {
		                            	txtUrl1.setText(list.get(indice).getTxt1url1());
		                            	txtUrl1.setOnClickListener(new OnClickListener() {
		                                    @Override
		                                    public void onClick(View v) {
		                                        // These rows hold the raw URL, so the placeholder is
		                                        // replaced when the link is tapped.
		                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(list.get(indice).getUrl1().replace(NUMERO_DE_LA_FOTO, list.get(indice).getReferencia())));
		                                        startActivity(intent);
		                                    }
		                                });
		                        
		                            	txtUrl1.setVisibility(View.VISIBLE);   
		                            } else {
		                            	txtUrl1.setText(null);
		                            	txtUrl1.setOnClickListener(null);
		                            	txtUrl1.setVisibility(View.INVISIBLE);
		                            }
		                           
		                            if (list.get(indice).getTxturl2() != null && !list.get(indice).getTxturl2().equals("")) { 
		                            	txtUrl2.setText(list.get(indice).getTxturl2());
		                	            txtUrl2.setOnClickListener(new OnClickListener() {
		                	                @Override
		                	                public void onClick(View v) {
		                	                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(list.get(indice).getUrl2().replace(NUMERO_DE_LA_FOTO, list.get(indice).getReferencia())));
		                	                    startActivity(intent);
		                	                }
		                	            });
		                	            txtUrl2.setVisibility(View.VISIBLE);
		                            } else {
		                            	txtUrl2.setText(null);
		                            	txtUrl2.setOnClickListener(null);
		                            	txtUrl2.setVisibility(View.INVISIBLE);
		                            }
		                            
		                            txtTitulo.setText(list.get(indice).getTitulo());
		                            
		                            // Counts against the fetched list, whose size equals the final
		                            // carousel's size, because each row adds exactly one entry.
		                            txtNumTotalElementos.setText(String.valueOf(indice + 1) + " " + getString(R.string.BVZoomActivity_de) + " "
		                                    + String.valueOf(list.size()));
		                            
		    
		                            bVDataBaseUtil.open();
		                            if (bVDataBaseUtil.isFavorito(list.get(indice).getId())) {
		                                imgEstrella.setImageResource(R.drawable.estrella_on);
		                            } else {
		                                imgEstrella.setImageResource(R.drawable.estrella);
		                            }
		                            
		                            if (bVDataBaseUtil.isVisitado(list.get(indice).getId())) {
		                                imgBandera.setImageResource(R.drawable.bandera_on);
		                            } else {
		                                imgBandera.setImageResource(R.drawable.bandera);
		                            }
		                            bVDataBaseUtil.close();
		                        }
		                    });
		                    
		    				// Añadimos la imagen inicial seleccionada por el usuario al zoom
		                	fotosCarrusel.add(elementoInicial);        				
		                }	        			
	        		}
	        	}
        	} else {
        		List<BVFotoModel> todasFotos;
        		
        		// Wraps the initial photo in the all-photos row model, so the loop below matches
        		// it and produces a one-photo carousel.
        		if (desdeRA) {
        		    BVFotoModel bvFotoModel = new BVFotoModel();
                    bvFotoModel.setId(elementoInicial.getId());
                    bvFotoModel.setTitulo(elementoInicial.getTitulo());
                    bvFotoModel.setNomgrupo(elementoInicial.getNombreGrupo());
                    
                    bvFotoModel.setDescrip(elementoInicial.getDescripcion());
                    bvFotoModel.setAutor(elementoInicial.getAutor());
                    bvFotoModel.setFecha(elementoInicial.getFecha());
                    bvFotoModel.setProcedencia(elementoInicial.getProcedencia());
                    bvFotoModel.setUrl1(elementoInicial.getUrl1());
                    bvFotoModel.setTxturl1(elementoInicial.getTxtUrl1());
                    bvFotoModel.setUrl2(elementoInicial.getUrl2());
                    
                    bvFotoModel.setTxturl2(elementoInicial.getTxtUrl2());
                    
                    bvFotoModel.setLat_obj(elementoInicial.getLat_obj());
                    bvFotoModel.setLon_obj(elementoInicial.getLon_obj());
                    bvFotoModel.setColor(elementoInicial.getColor());
                    
                    todasFotos = new ArrayList<BVFotoModel>();                    
                    todasFotos.add(bvFotoModel);
        		} else {
        			try {
						todasFotos = bVHttpUtil.getFotos(String.valueOf(atlActivityUtil.getIntConfigValue("FAMILIA", AtlConstants.CONFIG_TEMP)));
					} catch (Exception e) {
						return ERROR;
					}
				}
        		 
            	if (todasFotos != null && !todasFotos.isEmpty()) {
            		for (int i=0;i<todasFotos.size();i++) {
	        			// Same conversion as the group branch, except that colour and position are
	        			// set first. Matching works the same way.
	        			if (todasFotos.get(i).getId() != elementoInicial.getId().intValue()) {
	        				BVZoomFlipperFotoModel foto = new BVZoomFlipperFotoModel();
	        				foto.setId(todasFotos.get(i).getId());
	        				
		                	foto.setColor(todasFotos.get(i).getColor());
		                	foto.setLat_obj(todasFotos.get(i).getLat_obj());
		                	foto.setLon_obj(todasFotos.get(i).getLon_obj());
	        				
		                	foto.setNombreGrupo(todasFotos.get(i).getNomgrupo());
		                	
		                	foto.setDescripcion(todasFotos.get(i).getDescrip());
		                	foto.setAutor(todasFotos.get(i).getAutor());
		                	foto.setFecha(todasFotos.get(i).getFecha());
		                	
		                	foto.setProcedencia(todasFotos.get(i).getProcedencia());
		                	if (todasFotos.get(i).getUrl1() != null) {
		                		foto.setUrl1(todasFotos.get(i).getUrl1().replace(NUMERO_DE_LA_FOTO, todasFotos.get(i).getReferencia()));
		                	} else {
		                		foto.setUrl1(null);
		                	}
		                	foto.setTxtUrl1(todasFotos.get(i).getTxturl1());
		                	if (todasFotos.get(i).getUrl2() != null) {
		                		foto.setUrl2(todasFotos.get(i).getUrl2().replace(NUMERO_DE_LA_FOTO, todasFotos.get(i).getReferencia()));
		                	} else {
		                		foto.setUrl2(null);
		                	}
		                	foto.setTxtUrl2(todasFotos.get(i).getTxturl2());
		                	foto.setTitulo(todasFotos.get(i).getTitulo());
		                	foto.setUrl(BVConstants.URL_FOTO + todasFotos.get(i).getNombre());
		                	
		                	fotosCarrusel.add(foto);        		
	                	} else {
	                		// establecemos el elemento primero
		                    currentview = i;
		                    
		                    final int indice = i;
		                    final List<BVFotoModel> todasFotosFinal = todasFotos;
		                    
		                    // our primary use of runOnUiThread is to allow UI updates from background tasks
		                    runOnUiThread(new Runnable() {
		                        public void run() {
		                        	if (atlActivityUtil.getIntConfigValue("FAMILIA", AtlConstants.CONFIG_TEMP) == BVConstants.ID_FANILIA_BARCELONA_AYER) {
		                        		txtAyerHoy.setText(getString(R.string.BVPreInicioActivity_ayer));
		                        	} else {
		                        		txtAyerHoy.setText(getString(R.string.BVPreInicioActivity_hoy));
		                        	}
		                        	
		                            // In this branch the group name comes from the fetched row
		                            // rather than from elementoInicial.
		                            txtGrupo.setText(todasFotosFinal.get(indice).getNomgrupo());
		                            txtDescripcion.setText(todasFotosFinal.get(indice).getDescrip());
		                            txtDetalleTitulo.setText(todasFotosFinal.get(indice).getTitulo());
		                            txtDetalleGrupo.setText(todasFotosFinal.get(indice).getNomgrupo());
		                            
		                            txtAutor.setText(todasFotosFinal.get(indice).getAutor());
		                            txtFecha.setText(todasFotosFinal.get(indice).getFecha());
		                            txtProcedencia.setText(todasFotosFinal.get(indice).getProcedencia());
		                            
		                            if (todasFotosFinal.get(indice).getTxturl1() != null && !todasFotosFinal.get(indice).getTxturl1().equals("")) {
		                            	txtUrl1.setText(todasFotosFinal.get(indice).getTxturl1());
		                            	txtUrl1.setOnClickListener(new OnClickListener() {
		                                    @Override
		                                    public void onClick(View v) {
		                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(todasFotosFinal.get(indice).getUrl1().replace(NUMERO_DE_LA_FOTO, todasFotosFinal.get(indice).getReferencia())));
		                                        startActivity(intent);
		                                    }
		                                });
		                        
		                            	txtUrl1.setVisibility(View.VISIBLE);   
		                            } else {
		                            	txtUrl1.setText(null);
		                            	txtUrl1.setOnClickListener(null);
		                            	txtUrl1.setVisibility(View.INVISIBLE);
		                            }
		                           
		                            if (todasFotosFinal.get(indice).getTxturl2() != null && !todasFotosFinal.get(indice).getTxturl2().equals("")) { 
		                            
		                            	txtUrl2.setText(todasFotosFinal.get(indice).getTxturl2());
		                	            txtUrl2.setOnClickListener(new OnClickListener() {
		                	                @Override
		                	                public void onClick(View v) {
		                	                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(todasFotosFinal.get(indice).getUrl2().replace(NUMERO_DE_LA_FOTO, todasFotosFinal.get(indice).getReferencia())));
		                	                    startActivity(intent);
		                	                }
		                	            });
		                	            txtUrl2.setVisibility(View.VISIBLE);
		                            } else {
		                            	txtUrl2.setText(null);
		                            	txtUrl2.setOnClickListener(null);
		                            	txtUrl2.setVisibility(View.INVISIBLE);
		                            }
		                            
		                            txtTitulo.setText(todasFotosFinal.get(indice).getTitulo());
		                            
		                            txtNumTotalElementos.setText(String.valueOf(indice + 1) + " " + getString(R.string.BVZoomActivity_de) + " "
		                                    + String.valueOf(todasFotosFinal.size()));
		                            
		    
		                            bVDataBaseUtil.open();
		                            if (bVDataBaseUtil.isFavorito(todasFotosFinal.get(indice).getId())) {
		                                imgEstrella.setImageResource(R.drawable.estrella_on);
		                            } else {
		                                imgEstrella.setImageResource(R.drawable.estrella);
		                            }
		                            
		                            if (bVDataBaseUtil.isVisitado(todasFotosFinal.get(indice).getId())) {
		                                imgBandera.setImageResource(R.drawable.bandera_on);
		                            } else {
		                                imgBandera.setImageResource(R.drawable.bandera);
		                            }
		                            bVDataBaseUtil.close();
		                        }
		                    });
		                    
		                    // Añadimos la imagen inicial seleccionada por el usuario al zoom
		                	fotosCarrusel.add(elementoInicial);
	                	}
            		}
            	}
        	}
        	
        	// getBoolean is false for a missing PLAY extra. When it is set, the slideshow starts
        	// here, before the adapter exists. The first advance comes one interval later.
        	if (getIntent() != null && getIntent().getExtras() !=null && getIntent().getExtras().getBoolean("PLAY")) {
        	    cambiarModoPresentacion();
        	}
        	return ERROR_NINGUNO;
        }
        
        protected void onPostExecute(Integer result) {
			Log.d("BVZoomActivity", "CargarRestoImagenesBackground onPre");
            super.onPostExecute(result);
            
            // On error the pager gets no adapter and the error dialog is shown.
            if (result == ERROR) {
                ocultarCargando();
                mostrarError(getString(R.string.splash_intente), BVZoomActivity.this);
                return;
            }
            
            adapter = new FullScreenImageAdapter(BVZoomActivity.this, fotosCarrusel);

            // onPageScrolled, not onPageSelected, drives the header, so it refreshes during drags
            // and animated moves too.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                
                @Override
                public void onPageSelected(int position) {                    
                }

                @Override
                public void onPageScrolled(int position,
                        float positionOffset, int positionOffsetPixels) {
                    actualizarGUI();
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                                        
                }
            });
           
            viewPager.setAdapter(adapter);
            // Finds the first carousel entry with the initial photo's URL and jumps to it without
            // animation. For the [7, initial, 9] example this is setCurrentItem(1, false), the
            // same index as currentview.
            if (elementoInicial != null && elementoInicial.getUrl() != null) {
                int elementoAMostrar = -1;
                for (int i=0; i<fotosCarrusel.size(); i++ ) {
                    if (elementoInicial.getUrl().equals(fotosCarrusel.get(i).getUrl())) {
                        elementoAMostrar = i;
                        break;
                    }
                }
                if (elementoAMostrar > -1) {
                    viewPager.setCurrentItem(elementoAMostrar, false);
                }
            }
            ocultarCargando();
            
            // Fires the slider listener only if the progress was not already 255.
            opacityBar.setProgress(255);
        }  
    }
    
    
    /**
     * Carga los datos del elemento inicial; reintenta si falla.
     */
    private class CargarDatosBackground extends AsyncTask<BVPortadaModel, Float, Integer> {
        
        /**
         * Any non-zero result makes onPostExecute retry.
         */
        private static final int ERROR_NINGUNO = 0;
        private static final int ERROR_DATOS_FOTO = 1;
        
        /**
         * A fresh elementoInicial is built on each attempt. A non-zero RA_PHOTO_ID selects that
         * photo with group 0, hides play/pause and shows the buttons. Otherwise ZOOM_ID, GRUPO and
         * GROUP_NAME are used and the opacity controls are hidden.
         */
        protected void onPreExecute() {
			Log.d("BVZoomActivity", "CargarDatosBackground onPre");

			// Para mostrar un Dialog indicando la carga de la Portada
            mostrarCargando(BVZoomActivity.this);
            
            super.onPreExecute();
            
            elementoInicial = new BVZoomFlipperFotoModel();
            
            if (getIntent() != null && getIntent().getExtras() != null) {
                // Bundle.getInt gives 0 when the key is absent, so normal zoom launches take the
                // else branch.
                Integer raPhotoId = getIntent().getExtras().getInt("RA_PHOTO_ID");
                if (!raPhotoId.equals(new Integer(0))) {
                    desdeRA = true;
                    elementoInicial.setId(raPhotoId);
                    elementoInicial.setIdGrupo(0);
                    
                    layoutPlayPause.setVisibility(View.INVISIBLE);
                    
                    layoutBotonera.setVisibility(View.VISIBLE);
                } else {
                    elementoInicial.setId(getIntent().getExtras().getInt("ZOOM_ID"));
                    
                    elementoInicial.setIdGrupo(getIntent().getExtras().getInt("GRUPO"));
                    elementoInicial.setNombreGrupo(getIntent().getExtras().getString("GROUP_NAME"));
                    
                    imgOpacidad.setVisibility(View.INVISIBLE);
                    txtOpacidad.setVisibility(View.INVISIBLE);
                }
            }
        }
        
        /**
         * Runs off the UI thread. Any exception leaves datsidxlang null, so a failed request and
         * an empty answer both give ERROR_DATOS_FOTO. Only the first row is used.
         */
        protected Integer doInBackground(BVPortadaModel... portadas) {
            Integer error = ERROR_NINGUNO;
            List<BVDatxidxlangModel> datsidxlang = null;
            try {
                datsidxlang = bVHttpUtil.getDatxidxlang(elementoInicial.getId(), String.valueOf(atlActivityUtil.getIntConfigValue("FAMILIA", AtlConstants.CONFIG_TEMP)));
            } catch (Exception e) {
                // sin datos: se trata como error más abajo
            }
            if (datsidxlang != null && !datsidxlang.isEmpty()) {
                elementoInicial.setUrl(BVConstants.URL_FOTO + datsidxlang.get(0).getNombre());
                elementoInicial.setColor(datsidxlang.get(0).getColor());
                elementoInicial.setLat_obj(datsidxlang.get(0).getLat_obj());
                elementoInicial.setLon_obj(datsidxlang.get(0).getLon_obj());
                elementoInicial.setDescripcion(datsidxlang.get(0).getDescrip());
                elementoInicial.setAutor(datsidxlang.get(0).getAutor());
                elementoInicial.setFecha(datsidxlang.get(0).getFecha());
                elementoInicial.setProcedencia(datsidxlang.get(0).getProcedencia());
                if (datsidxlang.get(0).getUrl1() != null) {
                    elementoInicial.setUrl1(datsidxlang.get(0).getUrl1().replace(NUMERO_DE_LA_FOTO, datsidxlang.get(0).getReferencia()));
                } else {
                    elementoInicial.setUrl1(null);
                }
                elementoInicial.setTxtUrl1(datsidxlang.get(0).getTxturl1());
                
                if (datsidxlang.get(0).getUrl2() != null) {
                    elementoInicial.setUrl2(datsidxlang.get(0).getUrl2().replace(NUMERO_DE_LA_FOTO, datsidxlang.get(0).getReferencia()));
                } else {
                    elementoInicial.setUrl2(null);
                }
                elementoInicial.setTxtUrl2(datsidxlang.get(0).getTxturl2());
                elementoInicial.setTitulo(datsidxlang.get(0).getTitulo());
                // Replaces the GROUP_NAME extra with the name from the fetched row.
                elementoInicial.setNombreGrupo(datsidxlang.get(0).getNomgrupo());
            } else {
                error = ERROR_DATOS_FOTO;
            }
            
            return error;
        }
        
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            
			Log.d("BVZoomActivity", "CargarDatosBackground onPost");

            // A retry starts at once, with no delay. Success moves on to the second stage, which
            // needs the elementoInicial filled above.
            if (!result.equals(ERROR_NINGUNO)) {
                if (reintentos>=NUM_MAX_REINTENTOS) {
                    
                    // Ocultamos el mensaje de cargando
                    ocultarCargando();

                    AlertDialog.Builder builder = new AlertDialog.Builder(BVZoomActivity.this);
                    builder.setTitle(getString(R.string.BVInternetRequired_title));
                    builder.setMessage(R.string.BVInternetRequired_info);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.BVInternetRequired_ok, new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int id) {
                               dialog.dismiss();
                        	   finish();
                           }
                       });
                    // A local dialog, separate from the GPS dialog stored in the field of the same
                    // name. Confirming it closes the screen.
                    AlertDialog alert = builder.create();
                    alert.show();
                    
                } else {                    
                    reintentos++;
                    new CargarDatosBackground().execute(new BVPortadaModel[0]);
                }
                
            } else {
                new CargarRestoImagenesBackground().execute(new BVPortadaModel[0]);
            }
        }
    }
    
    /**
     * @see android.content.SharedPreferences.OnSharedPreferenceChangeListener#onSharedPreferenceChanged(android.content.SharedPreferences, java.lang.String)
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {

    }
    
    /**
     * Installs a custom info window, enables the location layer and the UI controls, and waits for
     * the map's first full load before drawing the marker.
     */
    @Override
    protected void setUpMap() {
    	
		mapa = supportMapFragment.getMap();
		
		mapa.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
			
			// Vista propia del globo
			@Override
			public View getInfoWindow(Marker invMarker) {
				// getInfoWindow returns a view, so the map never asks getInfoContents. The markers
				// here set no snippet, so the snippet line is empty.
				View v = getLayoutInflater().inflate(R.layout.balloon_overlay, null);
				
				// title
				TextView balloon_item_title = (TextView) v
						.findViewById(R.id.balloon_item_title);
				// snippet
				TextView balloon_item_snippet = (TextView) v
						.findViewById(R.id.balloon_item_snippet);

				balloon_item_title.setText(invMarker.getTitle());
				balloon_item_snippet.setText(invMarker.getSnippet());
				
				return v;
			}

			// Defines the contents of the InfoWindow
			@Override
			public View getInfoContents(Marker arg0) {

				return null;
			}
		});

		mapa.setMyLocationEnabled(true);
		
		mapa.getUiSettings().setMyLocationButtonEnabled(true);
		mapa.getUiSettings().setCompassEnabled(true);
		mapa.getUiSettings().setZoomControlsEnabled(true);

		mapa.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
			
			@Override
			public void onMapLoaded() {
				// Clearing the callback makes it fire once. Later map openings see mapLoaded and
				// draw directly.
				mapa.setOnMapLoadedCallback(null);
				mapLoaded = true;
				pintarPuntosMapa();				
			}
		});
    }
    
    
}
