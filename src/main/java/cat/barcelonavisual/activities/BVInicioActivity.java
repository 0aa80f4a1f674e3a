/*
 * Builds the home screen for the family id stored under the temporary config key FAMILIA: a
 * flipping carousel of that family's photos, a grid of all families, each with its first photo,
 * and a grid of groups that starts with two fixed entries. onCreate, and onResume after a language
 * change, call cargarControles, which sets the layout and, when online, starts cargarDatos.
 * cargarDatos runs obtenerDatos on a plain thread and passes the result to a main-looper Handler,
 * which shows it through mostrarDatos or reports the failure. Picking a family stores its id and
 * reloads; picking a group opens the gallery with its id, name and colour.
 */
package cat.barcelonavisual.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cat.barcelonavisual.R;
import cat.barcelonavisual.adapters.BVInicioItemFamiliaAdapter;
import cat.barcelonavisual.adapters.BVInicioItemGruposAdapter;
import cat.barcelonavisual.constants.BVConstants;
import cat.barcelonavisual.dialogs.BVProgressDialog;
import cat.barcelonavisual.models.BVFamiliaModel;
import cat.barcelonavisual.models.BVFamilyModel;
import cat.barcelonavisual.models.BVGrupoModel;
import cat.barcelonavisual.models.BVInicioFamiliaItem;
import cat.barcelonavisual.models.BVInicioGruposItem;
import cat.barcelonavisual.utils.BVHttpUtil;

import es.selmeria.libraries.activities.AtlActivity;
import es.selmeria.libraries.constants.AtlConstants;
import es.selmeria.libraries.utils.AtlFileUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Pantalla de inicio: el carrusel de la familia guardada en FAMILIA, las familias y los grupos de
 * esa familia, con "todas" y "favoritos". Un grupo abre la galeria; una familia recarga la
 * pantalla con ella.
 */
public class BVInicioActivity extends AtlActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Values of msg.what: success, or any exception thrown in the loading thread.
	 */
	private static final int ERROR_NINGUNO = 0;
	private static final int ERROR = 1;
	/**
	 * Negative GROUP_ID values sent for the fixed "all" and "favourites" entries, which come from
	 * no server group.
	 */
	private static final int ID_GROUP_TODAS = -1;
	private static final int ID_GROUP_FAVORITOS = -2;

	/**
	 * Replaced on each load; the old one is dismissed first, and the last one is dismissed in
	 * onDestroy.
	 */
	private BVProgressDialog atlProgressDialog;
	private BVHttpUtil bVHttpUtil;
	private AtlFileUtil atlFileUtil;

	private ViewFlipper viewFlipperCarrousell;
	private GridView gridViewFamilias;
	private GridView gridViewGrupos;

	/**
	 * Null until the first successful load; onItemClick looks up the tapped position in its lists.
	 */
	private Datos datos;
	// Cada carga lleva su numero; el Handler descarta lo que llega de una carga anterior.
	private int numCarga;

	/** Lo que carga el hilo de fondo para una familia. */
	private static class Datos {
		List<Bitmap> carrusel = new ArrayList<Bitmap>();
		ArrayList<BVInicioFamiliaItem> familias = new ArrayList<BVInicioFamiliaItem>();
		ArrayList<BVInicioGruposItem> grupos = new ArrayList<BVInicioGruposItem>();
		List<Integer> idsGrupos = new ArrayList<Integer>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The language goes first so that setContentView in cargarControles inflates strings in
		// that locale.
		aplicarIdioma();
		cargarControles();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Los ajustes ponen RESTART tras un cambio de idioma: la pantalla se rehace en el nuevo.
		if (atlActivityUtil.getBooleanConfigValue("RESTART", AtlConstants.CONFIG_TEMP)) {
			// The flag is cleared before rebuilding so that one language change rebuilds the
			// screen only once.
			atlActivityUtil.setBooleanConfigValue("RESTART", false, AtlConstants.CONFIG_TEMP);
			aplicarIdioma();
			cargarControles();
		}

		// The dialog only informs: dismissing it starts no load, and cargarControles has already
		// skipped loading while offline.
		if (!atlActivityUtil.isConectadoInternet()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.BVInternetRequired_title));
			builder.setMessage(R.string.BVInternetRequired_info);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.BVInternetRequired_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}

	@Override
	protected void onDestroy() {
		// Null when onDestroy runs before any layout was set.
		if (viewFlipperCarrousell != null) {
			viewFlipperCarrousell.stopFlipping();
		}
		if (atlProgressDialog != null) {
			atlProgressDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Pone el layout, sus controles y, si hay conexion, lanza la carga.
	 */
	private void cargarControles() {
		// Can run more than once (from onCreate and after RESTART), so it rebuilds the views,
		// listeners and helper objects each time.
		setContentView(R.layout.inicio_workspace);
		cargaBarraTitulo();

		bVHttpUtil = new BVHttpUtil();
		atlFileUtil = new AtlFileUtil(BVConstants.PATH_FOTOS, BVConstants.URL_FOTO);

		viewFlipperCarrousell = (ViewFlipper) findViewById(R.id.viewFlipperCarrousellInicio);
		viewFlipperCarrousell.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.flipinalpha));
		viewFlipperCarrousell.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.flipoutalpha));
		gridViewFamilias = (GridView) findViewById(R.id.gridViewFamilias);
		gridViewFamilias.setOnItemClickListener(this);
		gridViewGrupos = (GridView) findViewById(R.id.gridViewGrupos);
		gridViewGrupos.setOnItemClickListener(this);
		findViewById(R.id.buttonAjustes).setOnClickListener(this);
		findViewById(R.id.buttonNoticias).setOnClickListener(this);

		if (atlActivityUtil.isConectadoInternet()) {
			cargarDatos();
		}
	}

	/**
	 * Carga en un hilo, tras el dialogo de progreso, los datos de la familia guardada en FAMILIA.
	 */
	private void cargarDatos() {
		// Pre-increment gives each load its own number. Example: tap family A (load 1), then
		// family B (load 2); if load 1 returns last, its arg1 of 1 differs from numCarga 2 and the
		// Handler drops it.
		final int carga = ++numCarga;
		// Read on the UI thread before the thread starts, so a later change of FAMILIA does not
		// affect this load.
		final int idfam = atlActivityUtil.getIntConfigValue("FAMILIA", AtlConstants.CONFIG_TEMP);

		if (atlProgressDialog != null) {
			atlProgressDialog.dismiss();
		}
		atlProgressDialog = new BVProgressDialog(this, getString(R.string.BVInicioActivity_dialogLoading));

		// Bound to the main looper so that handleMessage, which touches views and dialogs, runs on
		// the UI thread.
		final Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Also drops results that arrive while the activity is closing.
				if (msg.arg1 != numCarga || isFinishing()) {
					return;
				}
				// Only hidden here; it is dismissed on the next load or in onDestroy.
				atlProgressDialog.hide();
				if (msg.what == ERROR_NINGUNO) {
					mostrarDatos((Datos) msg.obj);
				} else {
					mostrarErrorCarga();
				}
			}
		};

		new Thread() {
			public void run() {
				// arg1 carries this load's number; what starts as success and the catch block
				// overwrites it.
				Message msg = handler.obtainMessage(ERROR_NINGUNO, carga, 0);
				try {
					msg.obj = obtenerDatos(idfam);
				} catch (Exception e) {
					// Any exception counts as a failed load; obj stays null because the assignment
					// never finished, so no partial data reaches the screen.
					msg.what = ERROR;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Hilo de fondo: fotos del carrusel, familias con su primera foto y grupos con la suya.
	 */
	private Datos obtenerDatos(int idfam) throws IOException {
		// Runs on the background thread and makes every network and image request of a load; any
		// IOException reaches the catch in cargarDatos.
		Datos d = new Datos();

		// The current family's photo list is fetched once and reused for its own grid entry below.
		List<BVFamilyModel> carrusel = bVHttpUtil.getFamilies(String.valueOf(idfam));
		for (BVFamilyModel foto : carrusel) {
			Bitmap bitmap = obtenerFoto(BVConstants.URL_FOTOCARRUSELFAMILIA + foto.getFoto());
			// Photos whose image cannot be obtained are skipped, so the carousel may end up with
			// fewer pages than the list, or none.
			if (bitmap != null) {
				d.carrusel.add(bitmap);
			}
		}

		for (BVFamiliaModel familia : bVHttpUtil.getFamilias()) {
			// That family is left out of the grid unless the feature flag is on.
			if (familia.getId() == BVConstants.ID_FANILIA_BARCELONA_HOY && !BVConstants.ACTIVADO_BARCELONA_HOY) {
				continue;
			}
			List<BVFamilyModel> fotos = familia.getId() == idfam ? carrusel : bVHttpUtil.getFamilies(String.valueOf(familia.getId()));
			BVInicioFamiliaItem item = new BVInicioFamiliaItem();
			item.setId(familia.getId());
			item.setFamilia(familia.getId());
			item.setNombre(familia.getNombre());
			Bitmap bitmap = null;
			// The first photo of a family is its thumbnail; a family with no photos keeps no photo
			// name.
			if (!fotos.isEmpty()) {
				item.setFoto(fotos.get(0).getFoto());
				bitmap = obtenerFoto(BVConstants.URL_FOTOCARRUSELFAMILIA + item.getFoto());
			}
			// El adaptador necesita un bitmap: sin foto, uno vacio deja ver el fondo del item.
			item.setBitmap(bitmap != null ? bitmap : Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
			d.familias.add(item);
		}

		// "Todas" y "favoritos" con el nombre y el color que les da la galeria.
		anadirGrupo(d, ID_GROUP_TODAS, getString(R.string.BVInicioActivity_todas), "#CC0d8ed1", null, false);
		anadirGrupo(d, ID_GROUP_FAVORITOS, getString(R.string.BVInicioActivity_favoritos), "#CC2e2602", null, false);
		// Only groups of the current family are listed, after the two fixed entries.
		for (BVGrupoModel grupo : bVHttpUtil.getGrupos(String.valueOf(idfam))) {
			// Each group's image is fetched here; a null result is stored as is in the item.
			anadirGrupo(d, grupo.getId(), grupo.getNombre(), grupo.getColor(),
					obtenerFoto(BVConstants.URL_FOTOGRUPO + grupo.getFoto()), esNuevo(grupo.getFechaMod()));
		}
		return d;
	}

	/**
	 * Gets the image through the file cache, retrying up to NUM_REINTENTOS_FOTO times; callers
	 * treat null as no image.
	 */
	private Bitmap obtenerFoto(String url) {
		return atlFileUtil.obtenerImagenCacheada(url, BVConstants.NUM_REINTENTOS_FOTO);
	}

	/**
	 * Adds to grupos and idsGrupos together, so both lists share each position; onItemClick relies
	 * on that to find the id of the tapped group.
	 */
	private static void anadirGrupo(Datos d, int id, String nombre, String color, Bitmap bitmap, boolean nuevo) {
		BVInicioGruposItem item = new BVInicioGruposItem();
		item.setNombre(nombre);
		item.setColor(color);
		item.setBitmap(bitmap);
		item.setNuevo(nuevo);
		d.grupos.add(item);
		d.idsGrupos.add(id);
	}

	/**
	 * Nuevo mientras no han pasado TIEMPO_FOTO_ES_NUEVA dias enteros desde la fecha; sin fecha, no.
	 */
	private static boolean esNuevo(Date fechaMod) {
		if (fechaMod == null) {
			return false;
		}
		// Milliseconds since the date, divided by milliseconds per day and rounded down. Example:
		// 2.9 days gives 2, so with a limit of 3 the group is new, and at 3.0 days it is not. A
		// future date gives a negative count and so counts as new.
		double dias = Math.floor((new Date().getTime() - fechaMod.getTime()) / (1000.0 * 60 * 60 * 24));
		return dias < BVConstants.TIEMPO_FOTO_ES_NUEVA;
	}

	private void mostrarDatos(Datos d) {
		datos = d;

		// Stopping and clearing first makes a reload replace the previous family's pages instead
		// of adding to them.
		viewFlipperCarrousell.stopFlipping();
		viewFlipperCarrousell.removeAllViews();
		for (Bitmap bitmap : d.carrusel) {
			View vista = getLayoutInflater().inflate(R.layout.splash_single, viewFlipperCarrousell, false);
			((ImageView) vista.findViewById(R.id.imgTest)).setImageBitmap(bitmap);
			viewFlipperCarrousell.addView(vista);
		}
		// Flips only with two or more pages; with one or none the flipper stays still.
		if (d.carrusel.size() > 1) {
			viewFlipperCarrousell.setFlipInterval(BVConstants.INTERVALO_CARROUSELL);
			viewFlipperCarrousell.startFlipping();
		}

		// The adapters get the same lists that datos keeps, so grid positions and list indexes
		// match.
		gridViewFamilias.setAdapter(new BVInicioItemFamiliaAdapter(this, R.layout.inicio_item_familia, d.familias, getLayoutInflater()));
		gridViewGrupos.setAdapter(new BVInicioItemGruposAdapter(this, R.layout.inicio_item_grupos, d.grupos, getLayoutInflater()));
	}

	private void mostrarErrorCarga() {
		// Built on a fixed Holo light dialog theme instead of the activity's own theme.
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
		builder.setMessage(getString(R.string.splash_intente))
		.setCancelable(false)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				// Confirming closes the home screen; this dialog offers no retry.
				BVInicioActivity.this.finish();
			}
		}).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonAjustes:
			startActivity(new Intent(this, BVAjustesActivity.class));
			break;
		case R.id.buttonNoticias:
			startActivity(new Intent(this, BVRSSActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Any other grid is treated as the group grid.
		if (parent.getId() == R.id.gridViewFamilias) {
			// Stores the new family and loads its data again; the layout itself is not rebuilt.
			atlActivityUtil.setIntConfigValue("FAMILIA", datos.familias.get(position).getId(), AtlConstants.CONFIG_TEMP);
			cargarDatos();
		} else {
			BVInicioGruposItem grupo = datos.grupos.get(position);
			Intent intent = new Intent(this, BVGalleryPreviewActivity.class);
			// Same position in idsGrupos as in grupos, which gives -1 or -2 for the fixed entries.
			intent.putExtra("GROUP_ID", datos.idsGrupos.get(position).intValue());
			intent.putExtra("GROUP_NAME", grupo.getNombre());
			intent.putExtra("GROUP_COLOR", grupo.getColor());
			startActivity(intent);
		}
	}

	/**
	 * Pone el idioma de BVConstants.IDIOMA en los recursos de esta pantalla.
	 */
	private void aplicarIdioma() {
		Locale locale = new Locale(BVConstants.IDIOMA);
		// Also changes the default locale of the whole process, not only this screen.
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		// Only text read from resources after this call comes out in the new language, which is
		// why onResume rebuilds the controls.
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	}

	/**
	 * Carga la letra de los titulos en la barra de titulo.
	 */
	private boolean cargaBarraTitulo() {
		// Any failure, such as a missing font asset or text view, is logged and returns false;
		// cargarControles ignores the result.
		try {
			Typeface typeFace = Typeface.createFromAsset(getAssets(), "HelveticaNeueLTStd-Bd.otf");
			((TextView) findViewById(R.id.textobarra)).setTypeface(typeFace);
			((TextView) findViewById(R.id.textobcn)).setTypeface(typeFace);
			((TextView) findViewById(R.id.textocat)).setTypeface(typeFace);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
