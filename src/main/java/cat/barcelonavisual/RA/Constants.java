package cat.barcelonavisual.RA;

/**
 * Non-final fields are mutable statics that any class can change at runtime. Final ones are
 * compile-time constants copied into callers, so changing them needs recompiling those callers.
 */
public class Constants {
	
	/**
	 * These values equal the platform API levels, so they can be compared with
	 * Build.VERSION.SDK_INT. Don't renumber them.
	 */
	public final static int ANDROID_BASE = 1;
	public final static int ANDROID_BASE_1_1 = 2;
	public final static int ANDROID_CUPCAKE = 3;
	public final static int ANDROID_DONUT = 4;
	public final static int ANDROID_ECLAIR = 5;
	public final static int ANDROID_ECLAIR_0_1 = 6;
	public final static int ANDROID_ECLAIR_MR1 = 7;
	public final static int ANDROID_FROYO = 8;
	public final static int ANDROID_GINGERBREAD = 9;
	
	// Nombre del archivo donde se guardan preferencias de usuario
	public static final String PREFS_NAME = "cat.barcelonavisual";
	
	/** Si activado, simula la posicion GPS en la raton de los dedos, sino simula la posicion
	 * en los bordes del circulo inicial */
	public static boolean MODE_DEBUG_SIMULATE_LOCATION = false;
	
	/** Si activado simula una basede datos con unos puntos hard coded */
	public static boolean MODE_DEBUG_SIMULATE_POINTS = false;
	
	/** Si activado permite acceder al menu de opciones que permite elegir entre las diferentes camaras que existen */
	public static boolean MODE_DEBUG_ENABLE_MENU = false;
	
	/** Si activo, se conecta con los webservices de geonames para obtener la altura de la ubicacion */
	public static boolean OBTENER_ATURA_GEONAMES = false;
	
	/** Distancia inicial de los puntos al centro de la pantalla si NO se usan las coordenadas reales */
	public static int DEFAULT_DISTANCE_FILTER = 500;
	
	/** Escalado de los elesentos del circulo interior excepto el icono SELECCIONADOR*/
	public static float DEFAULT_SCALE_FILTER_CIRCULO_INTERIOR = 0.55f;
	
	/** Radio de deteccion de puntos pulsados en el centro del radar de deteccion de la ayuda */
	public static int RADIO_CENTRAR_PUNTO_RADAR = 40;
	
	////////////////CONSTRAINT	
	/** Metros de desplazamiento minimos para actualizar la posicion GPS.
	 *  OJO! cuidado cambiar el calculo de iconoSeleccionador en Pratica y UtilOperacion.centrarPosicion()*/
	 public static int METROS_ACTUALIZACION_POSICION = 1;
	
	/** Tamaño del radio de deteccion de pulsaciones de los puntos */
	public static int RADIO_POSICION = 40;
	/**Tamaño de de la seleccion de los puntos*/
	public static final int RADIO_SELECCIONABLE = 50;
	/**
	 * Radii grow in steps of 25 from RADIO_SELECCIONABLE: level n is 50 + 25*n, so level 4 is 150.
	 */
	public static final int RADIO_SELECCIONABLE_1 = 75;
	public static final int RADIO_SELECCIONABLE_2 = 100;
	public static final int RADIO_SELECCIONABLE_3 = 125;
	public static final int RADIO_SELECCIONABLE_4 = 150;
	public static final int RADIO_SELECCIONABLE_5 = 175;
	public static final int RADIO_SELECCIONABLE_6 = 200;
	public static final int RADIO_SELECCIONABLE_7 = 225;
	public static final int RADIO_SELECCIONABLE_8 = 250;
	public static final int RADIO_SELECCIONABLE_9 = 275;
	
	/**Grados de un punto para considerarse posicionado en frente suyo
	 * ya que la pantalla solo contempla +- esta cantidad cuando el punto pasa por encima*/
	public static final int GRADOS_POSICIONADO = 90;	
	
	/** Metros de deplazamiento minimos
	 * para recargar los puntos desde la base de datos remota */
	public static int METROS_RECARGA_PUNTOS_SERVIDOR = 100000;
	
	/** Margenes de satelites para escoger metodo para obtener la posicion */
	public static int SATELITES_MIN = 3;
	public static int SATELITES_OPTIMO = 6;
	/**
	 * These are declared out of order. By value the tiers run OPTIMO 40, BUENO 70, NORMAL 100,
	 * BAJO 150, MINIMO 250.
	 */
	public static int SATELITES_ACCURACY_BUENO = 70;
	public static int SATELITES_ACCURACY_NORMAL = 100;
	public static int SATELITES_ACCURACY_OPTIMO = 40;
	public static int SATELITES_ACCURACY_BAJO = 150;
	public static int SATELITES_ACCURACY_MINIMO = 250;
	
	/** Time out de la peticion HTTP */
	public static int TIME_OUT_CONN = 10000;
	/**
	 * This has the same value as TIME_OUT_CONN, but the two limits are kept separate.
	 */
	public static int TIME_OUT_DATA = 10000;
	
	}
