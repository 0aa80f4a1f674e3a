package cat.barcelonavisual.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import cat.barcelonavisual.constants.BVConstants;
import cat.barcelonavisual.utils.BVZoomUtil;

/**
 * ImageView de las paginas del zoom: muestra la foto ajustada y centrada, se amplia con dos dedos,
 * se arrastra cuando esta ampliada y un doble toque alterna entre FLIPPER_FACTOR_ZOOM_IN y
 * FLIPPER_FACTOR_ZOOM_OUT de la escala ajustada. Cada cambio pasa por BVZoomUtil.corregirMatrix,
 * que limita la escala a ZOOM_MAX_ZOOM y mantiene la foto dentro de la pantalla.
 */
public class TouchImageView extends ImageView {

	private Bitmap bitmap;
	private Matrix matrix = new Matrix();
	private float[] valores = new float[9];
	private float[] ultimaMatriz = new float[9];
	private boolean ampliada = false;

	private ScaleGestureDetector detectorEscala;
	private GestureDetector detectorGestos;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		iniciar(context);
	}

	private void iniciar(Context context) {
		setScaleType(ScaleType.MATRIX);

		detectorEscala = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				corregir();
				return true;
			}
		});

		detectorGestos = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanciaX, float distanciaY) {
				if (detectorEscala.isInProgress()) {
					return false;
				}
				matrix.postTranslate(-distanciaX, -distanciaY);
				corregir();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Alterna entre la foto ajustada ampliada por el factor de ampliar, alrededor del
				// toque, y por el de reducir
				float factor = ampliada ? BVConstants.FLIPPER_FACTOR_ZOOM_OUT : BVConstants.FLIPPER_FACTOR_ZOOM_IN;
				matrix.set(BVZoomUtil.calcularMatrixCentradaParaZoomFlipper(bitmap, getHeight(), getWidth()));
				matrix.getValues(ultimaMatriz);
				matrix.postScale(factor, factor, e.getX(), e.getY());
				corregir();
				ampliada = !ampliada;
				return true;
			}
		});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		bitmap = bm;
		centrar();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		centrar();
	}

	/**
	 * Foto ajustada y centrada en la vista.
	 */
	private void centrar() {
		if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		matrix.set(BVZoomUtil.calcularMatrixCentradaParaZoomFlipper(bitmap, getHeight(), getWidth()));
		ampliada = false;
		setImageMatrix(matrix);
	}

	private void corregir() {
		matrix.getValues(valores);
		BVZoomUtil.corregirMatrix(valores, ultimaMatriz, bitmap.getWidth(), bitmap.getHeight(), getWidth(), getHeight());
		matrix.setValues(valores);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			return super.onTouchEvent(event);
		}
		// Matriz antes de este toque, a la que vuelve corregirMatrix cuando se sale de los limites
		matrix.getValues(ultimaMatriz);
		detectorEscala.onTouchEvent(event);
		detectorGestos.onTouchEvent(event);
		return true;
	}

	/**
	 * Ampliada y con foto fuera de la pantalla por ese lado, el arrastre es de la foto y no del
	 * ViewPager que la contiene.
	 */
	@Override
	public boolean canScrollHorizontally(int direction) {
		if (bitmap == null) {
			return false;
		}
		matrix.getValues(valores);
		float izquierda = valores[Matrix.MTRANS_X];
		float derecha = izquierda + bitmap.getWidth() * valores[Matrix.MSCALE_X];
		if (direction < 0) {
			return izquierda < -1;
		}
		return derecha > getWidth() + 1;
	}
}
