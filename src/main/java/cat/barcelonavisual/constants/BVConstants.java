/*
 * Holds app-wide settings: feed and web-service URL roots, a photo retry count, timing values in
 * milliseconds, database name and version, zoom and gesture thresholds, and view-mode codes.
 * Nearly all are compile-time constants. Three of them (IDIOMA, PATH_FOTOS, DB_PATH) are mutable
 * static fields, so they act as shared process-wide state.
 */
package cat.barcelonavisual.constants;

public class BVConstants {
    
	public static final String RSS_URL_CA 						= "http://barcelonacultura.bcn.cat/rss";
	public static final String RSS_URL_ES 						= "http://barcelonacultura.bcn.cat/es/rss";
	public static final String RSS_URL_EN 						= "http://barcelonacultura.bcn.cat/en/rss";
	
	public static final int	   NUM_REINTENTOS_FOTO				= 5;
	public static final boolean  ACTIVADO_BARCELONA_HOY			= false;
	
	public static final int    ID_FANILIA_BARCELONA_AYER        = 1;
	public static final int	   ID_FANILIA_BARCELONA_HOY         = 2;
	
	/**
	 * Milliseconds: 5 * 1000 = 5000, the same span as ZOOM_SLIDE_INTERVALO below.
	 */
	public static final int    INTERVALO_CARROUSELL             = 5 * 1000; // 1000 = Un segundo
		
	public static final String IDIOMA_PREFERENCES               = "IdiomaPrefs";	
	
	public static final String DATABASE_NAME					= "barcelonavisual.db";
	public static final int    DATABASE_VERSION					= 1;
	
	public static final float  FLIPPER_SENSIBILIDAD_ZOOM		= 10;
	public static final float  FLIPPER_FACTOR_ZOOM_IN			= 2.0F;
	public static final float  FLIPPER_FACTOR_ZOOM_OUT			= 1.0F;
	public static final int    FLIPPER_MARGIN_FLIP              = 400;
	public static final int	   FLIPPER_MARGIN_TAP               = 10;
	public static final int	   FLIPPER_MILISEGS_FLIP_TAP        = 500;
	public static final float  ZOOM_MAX_ZOOM                    = 4.0F;
	public static final long   ZOOM_SLIDE_INTERVALO             = 5000; // 5 segundos
	
	/**
	 * The three view modes are plain ints 0, 1 and 2, so only their distinct values keep the modes
	 * apart.
	 */
	public static final int 	VISTA_MOSAICO					= 0;
	public static final int 	VISTA_LISTA						= 1;
	public static final int 	VISTA_MAPA						= 2;
	
	public static final int	 	TIEMPO_FOTO_ES_NUEVA			= 15;
			
	public static final boolean USE_LOG 						= false;	
		
	/**
	 * Unlike the rest, these three are not final, so any code can reassign them and the new value
	 * is shared process-wide; IDIOMA starts as "es".
	 */
	public static String     	IDIOMA							= "es";
	public static String     	PATH_FOTOS 						= "bcnvisual/";
	public static String     	DB_PATH							= "/data/data/cat.barcelonavisual/";
	
	/**
	 * Private root; URL_WS and URL_FOTO are built from it by concatenation, so changing it moves
	 * both and every photo URL below.
	 */
	private static final String URL_BASE			= "http://bcnvisual.bcn.cat/";
	public static final String  URL_WS         	    = URL_BASE + "webservice/";
    public static final String  URL_FOTO       	    = URL_BASE + "foto/";	
	// URL para las fotos
	public final static String  URL_FOTOMOSAICO     = URL_FOTO + "minimosaico/";
	/**
	 * Each of these is URL_FOTO plus a fixed subfolder ending in a slash, so appending a path
	 * segment needs no extra separator.
	 */
	public final static String  URL_FOTOLIST	    = URL_FOTO + "minilist/";
    public final static String  URL_FOTOGRUPO       = URL_FOTO + "grupo/"; 
    public final static String  URL_FOTOCARRUSELINTERIOR = URL_FOTO + "carrusel/interior/";
    public final static String  URL_FOTOCARRUSELPORTADA  = URL_FOTO + "carrusel/portada/";
    public final static String  URL_FOTOCARRUSELFAMILIA  = URL_FOTO + "carrusel/familia/";
           
}
