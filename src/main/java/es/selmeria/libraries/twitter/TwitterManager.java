package es.selmeria.libraries.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import es.selmeria.libraries.utils.Log;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Login en Twitter (OAuth 1.0a) dentro del WebView dado y publicación de tweets. La clave de la
 * aplicación y las URL del servicio salen de la configuración propia de twitter4j (por ejemplo
 * las propiedades de sistema twitter4j.oauth.consumerKey y twitter4j.oauth.consumerSecret).
 * Tras el login se llama al método mostrarPostear de la clase dada; si el login se rechaza o
 * falla, a su método cerrar.
 */
public class TwitterManager {

	private static final String TAG = "TwitterManager";
	/** Preferencias donde se guardan el token de acceso y el userId. */
	private static final String PREFS = "LGPrefsFile";
	/** URL de retorno del login: el WebView no la carga, la recoge este gestor. */
	private static final String CALLBACK_URL = "twittermanager://callback";

	private final Activity actividad;
	private final Class<?> clase;
	private final WebView webview;
	private final SharedPreferences prefs;
	private final Twitter twitter;
	private volatile RequestToken requestToken;

	public TwitterManager(Activity actividad, Class<?> clase, WebView webview) {
		this.actividad = actividad;
		this.clase = clase;
		this.webview = webview;
		this.prefs = actividad.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		this.twitter = new TwitterFactory().getInstance();
		if (estaConectado()) {
			twitter.setOAuthAccessToken(new AccessToken(prefs.getString("accessToken", ""), prefs.getString("accessTokenSecret", "")));
		}
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith(CALLBACK_URL)) {
					return false;
				}
				recibirCallback(Uri.parse(url));
				return true;
			}
		});
	}

	public boolean estaConectado() {
		return !prefs.getString("accessToken", "").equals("") && !prefs.getString("userId", "").equals("");
	}

	/**
	 * Pide el request token fuera del hilo de la interfaz y muestra la página de autorización en
	 * el WebView.
	 */
	public void Conectar() {
		new Thread(new Runnable() {
			public void run() {
				try {
					requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
					final String url = requestToken.getAuthorizationURL();
					actividad.runOnUiThread(new Runnable() {
						public void run() {
							webview.loadUrl(url);
						}
					});
				} catch (Exception e) {
					Log.e(TAG, "No se pudo iniciar el login", e);
					llamar("cerrar");
				}
			}
		}).start();
	}

	/** Publica el tweet fuera del hilo de la interfaz. */
	public void publicarTweet(final String texto) {
		new Thread(new Runnable() {
			public void run() {
				try {
					twitter.updateStatus(texto);
				} catch (Exception e) {
					Log.e(TAG, "No se pudo publicar el tweet", e);
				}
			}
		}).start();
	}

	/** Cambia el verifier del callback por el token de acceso, lo guarda y avisa a la actividad. */
	private void recibirCallback(Uri callback) {
		final String verifier = callback.getQueryParameter("oauth_verifier");
		if (verifier == null || requestToken == null) {
			// Login rechazado (denied=...) o callback sin login pedido.
			llamar("cerrar");
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					AccessToken token = twitter.getOAuthAccessToken(requestToken, verifier);
					prefs.edit()
							.putString("accessToken", token.getToken())
							.putString("accessTokenSecret", token.getTokenSecret())
							.putString("userId", String.valueOf(token.getUserId()))
							.commit();
					llamar("mostrarPostear");
				} catch (Exception e) {
					Log.e(TAG, "No se pudo obtener el token de acceso", e);
					llamar("cerrar");
				}
			}
		}).start();
	}

	/**
	 * Llama, en el hilo de la interfaz, al método sin parámetros de la clase dada: estático, o
	 * sobre la actividad.
	 */
	private void llamar(final String metodo) {
		actividad.runOnUiThread(new Runnable() {
			public void run() {
				try {
					Method m = clase.getMethod(metodo);
					m.invoke(Modifier.isStatic(m.getModifiers()) ? null : actividad);
				} catch (Exception e) {
					Log.e(TAG, "No se pudo llamar a " + metodo, e);
				}
			}
		});
	}
}
