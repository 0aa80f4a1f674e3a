package cat.barcelonavisual.RA;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import cat.barcelonavisual.R;

/**
 * Pantalla de presentacion: se muestra un momento, abre startIntent (que fija la subclase antes
 * de llamar a onCreate) y se cierra.
 */
public class Splash extends Activity {

	/** Tiempo que se muestra la presentacion, en milisegundos */
	protected static final int TIEMPO_SPLASH = 2000;

	protected Intent startIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(startIntent);
				finish();
			}
		}, TIEMPO_SPLASH);
	}
}
