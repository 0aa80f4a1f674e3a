package es.selmeria.libraries.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import es.selmeria.libraries.application.AtlApplication;
import es.selmeria.libraries.constants.AtlConstants;

/**
 * Config values and connection state for an activity. Mode AtlConstants.CONFIG_TEMP (0) keeps a
 * value in the AtlApplication maps for as long as the process lives; mode
 * AtlConstants.CONFIG_PERSIST (1) keeps it in the SharedPreferences file "&lt;package&gt;_config".
 * Any other mode is taken as CONFIG_TEMP. Missing values read as in AtlApplication: -1 for
 * numbers, "" for strings, false for booleans and null for objects.
 */
public class AtlActivityUtil {

	private static final String PREFS_SUFIJO = "_config";

	private Context context;
	private AtlApplication atlApplication;
	private ConnectivityManager connectivityManager;

	/**
	 * @param context Context de la aplicacion, an AtlApplication
	 */
	public AtlActivityUtil(Context context) {
		this.context = context.getApplicationContext();
		atlApplication = (AtlApplication) this.context;
	}

	/**
	 * Called from the base activities' onResume with the activity's ConnectivityManager, which
	 * later connection checks use.
	 */
	public void onResume(ConnectivityManager connectivityManager) {
		this.connectivityManager = connectivityManager;
	}

	/**
	 * True when there is an active network and it is connected. Asked afresh on every call, so it
	 * also works before the first onResume.
	 */
	public boolean isConectadoInternet() {
		ConnectivityManager cm = connectivityManager;
		if (cm == null) {
			cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private boolean esPersistente(int mode) {
		return mode == AtlConstants.CONFIG_PERSIST;
	}

	private SharedPreferences getPreferencias() {
		return context.getSharedPreferences(context.getPackageName() + PREFS_SUFIJO, Context.MODE_PRIVATE);
	}

	public void setIntConfigValue(String tagReference, int value, int mode) {
		if (esPersistente(mode)) {
			getPreferencias().edit().putInt(tagReference, value).commit();
		} else {
			atlApplication.setIntConfigValue(tagReference, value);
		}
	}

	public int getIntConfigValue(String tagReference, int mode) {
		if (esPersistente(mode)) {
			return getPreferencias().getInt(tagReference, -1);
		}
		return atlApplication.getIntConfigValue(tagReference);
	}

	public void setLongConfigValue(String tagReference, long value, int mode) {
		if (esPersistente(mode)) {
			getPreferencias().edit().putLong(tagReference, value).commit();
		} else {
			atlApplication.setLongConfigValue(tagReference, value);
		}
	}

	public long getLongConfigValue(String tagReference, int mode) {
		if (esPersistente(mode)) {
			return getPreferencias().getLong(tagReference, -1);
		}
		return atlApplication.getLongConfigValue(tagReference);
	}

	public void setStringConfigValue(String tagReference, String value, int mode) {
		if (esPersistente(mode)) {
			getPreferencias().edit().putString(tagReference, value).commit();
		} else {
			atlApplication.setStringConfigValue(tagReference, value);
		}
	}

	public String getStringConfigValue(String tagReference, int mode) {
		if (esPersistente(mode)) {
			return getPreferencias().getString(tagReference, "");
		}
		return atlApplication.getStringConfigValue(tagReference);
	}

	public void setBooleanConfigValue(String tagReference, boolean value, int mode) {
		if (esPersistente(mode)) {
			getPreferencias().edit().putBoolean(tagReference, value).commit();
		} else {
			atlApplication.setBooleanConfigValue(tagReference, value);
		}
	}

	public boolean getBooleanConfigValue(String tagReference, int mode) {
		if (esPersistente(mode)) {
			return getPreferencias().getBoolean(tagReference, false);
		}
		return atlApplication.getBooleanConfigValue(tagReference);
	}

	/**
	 * Objects are kept in memory only (CONFIG_TEMP), for as long as the process lives.
	 */
	public void setObjectConfigValue(String tagReference, Object value) {
		atlApplication.setObjectConfigValue(tagReference, value);
	}

	/**
	 * Null when nothing was stored under tagReference; the caller casts the result.
	 */
	public Object getObjectConfigValue(String tagReference) {
		return atlApplication.getObjectConfigValue(tagReference);
	}
}
