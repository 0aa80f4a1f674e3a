/*
 * Integer codes for config persistence and address formats, plus two string tags; the DIRECCION_
 * codes pick which Address fields AtlMapsUtils.convert joins.
 */
package es.selmeria.libraries.constants;

public class AtlConstants {	
	public final static int CONFIG_TEMP = 0;
	public final static int CONFIG_PERSIST = 1;
	
	/**
	 * Each DIRECCION_ value is one case in AtlMapsUtils.convert, and any other value falls back to
	 * its common field set.
	 */
	public final static int DIRECCION_CORTA = 0;
	public final static int DIRECCION_MEDIA = 1;
	public final static int DIRECCION_LARGA = 2;
	public final static int DIRECCION_COMPLETA = 3;
	public final static int DIRECCION_LUGAR = 4;
	public final static int DIRECCION_LUGAR_COMPLETA = 5;
	
	public static final String TAG_LOCATION = "location";
	public static final String TAG_CONFIG_LOCATION = "estaLocalizado";
	
}
