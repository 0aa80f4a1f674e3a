package cat.barcelonavisual.RA;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import cat.barcelonavisual.RA.Types.GenericLayer;
import cat.barcelonavisual.RA.Types.GeoNode;
import cat.barcelonavisual.RA.Types.Photo;
import cat.barcelonavisual.RA.Utils.AsyncTasks.AsyncLGSNodes;
import cat.barcelonavisual.RA.Utils.sdk.BitmapUtils;
import cat.barcelonavisual.activities.BVZoomActivity;
import cat.barcelonavisual.views.Preview;

import es.selmeria.libraries.activities.AtlActivityLocation;
import es.selmeria.libraries.utils.AtlActivityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Vista RA: sobre la imagen de la camara dibuja las fotos del grupo que quedan delante del
 * usuario segun su posicion y la orientacion del dispositivo. Se abre desde la galeria con
 * GROUP_ID, GROUP_NAME y GROUP_COLOR; un toque sobre una foto la abre en el zoom en modo RA.
 */
public class ARviewer extends AtlActivityLocation implements SensorEventListener {

	// Leidos por AsyncLGSNodes
	public boolean locationLoad = false;
	public int idGrupo;
	public String nombreGrupo;
	public String colorGrupo;
	/** Posicion de la ultima carga de puntos */
	public Location posicionAnterior = null;
	/** El de AtlActivity, visible desde AsyncLGSNodes */
	public AtlActivityUtil atlActivityUtil;

	private GenericLayer capa = new GenericLayer();
	/** Puntos de la ultima carga terminada, los que se dibujan */
	private List<GeoNode> nodos = new ArrayList<GeoNode>();
	private Location miPosicion = null;
	/** Grados respecto al norte hacia los que mira la camara */
	private float rumbo = 0;

	private SensorManager sensorManager;
	private float[] gravedad = null;
	private float[] geomagnetico = null;

	private Preview mPreview;
	private VistaPuntos vistaPuntos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		atlActivityUtil = super.atlActivityUtil;

		idGrupo = getIntent().getIntExtra("GROUP_ID", -1);
		nombreGrupo = getIntent().getStringExtra("GROUP_NAME");
		colorGrupo = getIntent().getStringExtra("GROUP_COLOR");

		FrameLayout contenedor = new FrameLayout(this);
		mPreview = new Preview(this);
		contenedor.addView(mPreview);
		vistaPuntos = new VistaPuntos(this);
		contenedor.addView(vistaPuntos);
		setContentView(contenedor);

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Se busca la posicion en cada vuelta, aunque otra pantalla ya la obtuviera
		buscarPosicion();
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onPause() {
		sensorManager.unregisterListener(this);
		super.onPause();
	}

	@Override
	public void onLocationChanged(Location location) {
		super.onLocationChanged(location);
		miPosicion = location;
		// Los puntos se cargan con la primera posicion y otra vez tras alejarse mas de
		// METROS_RECARGA_PUNTOS_SERVIDOR de la ultima carga
		if (posicionAnterior == null || posicionAnterior.distanceTo(location) > Constants.METROS_RECARGA_PUNTOS_SERVIDOR) {
			posicionAnterior = location;
			locationLoad = true;
			new AsyncLGSNodes(this, capa, location, new AsyncLGSNodes.OnExecutionFinishedListener() {
				@Override
				public void onFinish() {
					nodos = new ArrayList<GeoNode>(capa.getNodes());
					new CargarMiniaturas(nodos).execute();
					vistaPuntos.invalidate();
				}
			}).execute();
		}
		vistaPuntos.invalidate();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			gravedad = event.values.clone();
		} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			geomagnetico = event.values.clone();
		}
		if (gravedad != null && geomagnetico != null) {
			float[] rotacion = new float[9];
			if (SensorManager.getRotationMatrix(rotacion, null, gravedad, geomagnetico)) {
				// Con el dispositivo vertical, el rumbo es el del eje de la camara (-Z)
				float[] rotacionCamara = new float[9];
				SensorManager.remapCoordinateSystem(rotacion, SensorManager.AXIS_X, SensorManager.AXIS_Z, rotacionCamara);
				float[] orientacion = new float[3];
				SensorManager.getOrientation(rotacionCamara, orientacion);
				rumbo = (float) Math.toDegrees(orientacion[0]);
				vistaPuntos.invalidate();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Posicion horizontal en pantalla del punto, segun el angulo entre su rumbo desde el usuario y
	 * el de la camara; la pantalla abarca +-GRADOS_POSICIONADO. Null si queda fuera.
	 */
	private Float posicionX(GeoNode nodo, int ancho) {
		if (miPosicion == null) {
			return null;
		}
		float angulo = miPosicion.bearingTo(nodo.getLocation()) - rumbo;
		while (angulo > 180) {
			angulo -= 360;
		}
		while (angulo < -180) {
			angulo += 360;
		}
		if (Math.abs(angulo) > Constants.GRADOS_POSICIONADO) {
			return null;
		}
		return ancho / 2f + angulo * (ancho / 2f) / Constants.GRADOS_POSICIONADO;
	}

	/**
	 * Capa transparente sobre la camara con las fotos que quedan delante.
	 */
	private class VistaPuntos extends View {

		private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		public VistaPuntos(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float radio = ARUtils.transformPixInDip(getContext(), Constants.RADIO_SELECCIONABLE);
			float y = getHeight() / 2f;
			paint.setTextSize(ARUtils.transformPixInDip(getContext(), 14));
			paint.setTextAlign(Paint.Align.CENTER);
			for (GeoNode nodo : nodos) {
				Float x = posicionX(nodo, getWidth());
				if (x == null) {
					continue;
				}
				Photo foto = (Photo) nodo;
				RectF marco = new RectF(x - radio, y - radio, x + radio, y + radio);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.parseColor(foto.getColorGrupo()));
				canvas.drawRect(marco, paint);
				Bitmap imagen = foto.getImagen();
				if (imagen != null) {
					RectF interior = new RectF(marco);
					interior.inset(3, 3);
					canvas.drawBitmap(imagen, null, interior, paint);
				}
				canvas.drawText(foto.getTitulo(), x, marco.bottom + paint.getTextSize() + 4, paint);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				float radioToque = ARUtils.transformPixInDip(getContext(), Constants.RADIO_POSICION);
				float y = getHeight() / 2f;
				GeoNode pulsado = null;
				float distanciaPulsado = 0;
				for (GeoNode nodo : nodos) {
					Float x = posicionX(nodo, getWidth());
					if (x == null) {
						continue;
					}
					float distancia = (float) Math.hypot(event.getX() - x, event.getY() - y);
					if (distancia <= radioToque && (pulsado == null || distancia < distanciaPulsado)) {
						pulsado = nodo;
						distanciaPulsado = distancia;
					}
				}
				if (pulsado != null) {
					Intent intent = new Intent(ARviewer.this, BVZoomActivity.class);
					intent.putExtra("RA_PHOTO_ID", pulsado.getId().intValue());
					startActivity(intent);
				}
			}
			return true;
		}
	}

	/**
	 * Miniaturas de las fotos cargadas, fuera del hilo de la interfaz.
	 */
	private class CargarMiniaturas extends AsyncTask<Void, Void, Void> {

		private List<GeoNode> lista;

		public CargarMiniaturas(List<GeoNode> lista) {
			this.lista = lista;
		}

		@Override
		protected Void doInBackground(Void... params) {
			for (GeoNode nodo : lista) {
				Photo foto = (Photo) nodo;
				if (foto.getImagen() == null) {
					foto.setImagen(BitmapUtils.loadBitmap(foto.getUrlImgPreview()));
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			vistaPuntos.invalidate();
		}
	}
}
