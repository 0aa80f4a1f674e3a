/*
 * Downloads files and images over HTTP and keeps a disk cache of decoded images under a folder on
 * external storage. The constructor walks that folder and fills a synchronized map from remote URL
 * to local path by swapping the storage root for the URL prefix. The cached getters look a URL up
 * in the map and load the local file on a hit; on a miss they call a static fetcher, return the
 * bitmap at once and hand it to a background thread that writes a PNG and only then adds the map
 * entry, so a repeat request before that write finishes downloads again.
 */
package es.selmeria.libraries.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import es.selmeria.libraries.activities.AtlActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Descargas de ficheros por http.
 * 
 */
public class AtlFileUtil {
	
	/**
	 * Absolute cache root, the external storage directory plus the constructor's folder; cache
	 * keys and paths are translated between this and PATH_URL by plain string replacement.
	 */
	private String PATH_SD;
	/**
	 * Prefix the cached getters expect at the start of their URLs; if it is absent the replace
	 * leaves the URL unchanged and that string becomes the save path, which estaEnDirectorio then
	 * checks against the cache root.
	 */
	private String PATH_URL;

	/**
	 * Synchronized because SaveSD's threads add entries while callers read; keys are URLs, values
	 * absolute local paths.
	 */
	private final Map<String, String> imagenesMap;
	
	/**
	 * Largest side in pixels kept after decoding; anything wider or taller is shrunk by
	 * getResizedBitmap.
	 */
	private final static int MAX_FOTO = 2048;

	public AtlFileUtil(String downloadPATH,String urlPATH) {
		
		this.PATH_SD  = Environment.getExternalStorageDirectory() + "/"+ downloadPATH;
		this.PATH_URL = urlPATH;
		imagenesMap = Collections.synchronizedMap(new HashMap<String, String>());
		// Filling the map here lets a cached lookup right after construction hit files saved in
		// earlier runs without downloading.
		actualizaMap();
	}

	/**
	 * The target is path + nombreFichero concatenated as is, so path needs its trailing separator;
	 * IO errors are only logged and the caller gets no signal.
	 */
	public void downloadFile (String urlfichero, String path,String nombreFichero) {
		Log.v(this.getClass().getName(),"Descargando fichero: "+urlfichero);
		try {
			URL url = new URL(urlfichero);
			File file = new File(path +nombreFichero);
			// The old file is removed before the request is made, so a failed download leaves the
			// empty file created on the next line in its place.
			file.delete();
			file.createNewFile();
			Log.i(this.getClass().getName(), "filePath: " + file.getAbsolutePath());

			long startTime = System.currentTimeMillis();
			Log.i(this.getClass().getName(), "download begining");
			Log.i(this.getClass().getName(), "download url:" + url);
			Log.i(this.getClass().getName(), "downloaded file name:" + nombreFichero);
			/* Open a connection to that URL. */
			URLConnection ucon = url.openConnection();

			/*
			 * Define InputStreams to read from the URLConnection.
			 */
			InputStream is = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);

			/*
			 * Read bytes to the Buffer until there is nothing more to read(-1).
			 */
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			// The whole body is read byte by byte into memory, growing from 50 bytes, before
			// anything is written to disk.
			int current = 0;
			try {
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
			} finally {
				bis.close();
			}

			/* Write the bytes read to the file. */
			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(baf.toByteArray());
			} finally {
				fos.close();
			}
			// Elapsed time is integer division, so downloads under one second report 0.
			Log.i(this.getClass().getName(), "download ready in"
					+ ((System.currentTimeMillis() - startTime) / 1000)
					+ " sec");
		} catch (IOException e) {
			Log.e(this.getClass().getName(), "Error: " + e);
		}
	}

    /**
     * Same steps as downloadFile, but the name is built as baseName + "_icon." + mimeType (e.g.
     * "logo" and "png" give "logo_icon.png") and appended to PATH_SD with no separator added; the
     * file is not deleted first, and the output stream truncates an existing one. The result is
     * not added to the cache map.
     */
    public void DownloadFromUrl(String imageURL, String baseName, String mimeType) {
        try {
            String fileName = new String(baseName+"_icon"+"."+mimeType);
            URL url = new URL(imageURL);
            Log.i(this.getClass().getName(), PATH_SD+fileName);
            File file = new File(PATH_SD + fileName);

            file.createNewFile();
            Log.i(this.getClass().getName(), "filePath: " + file.getAbsolutePath());

            long startTime = System.currentTimeMillis();
            Log.i(this.getClass().getName(), "download begining");
            Log.i(this.getClass().getName(), "download url:" + url);
            Log.i(this.getClass().getName(), "downloaded file name:" + fileName);
			/* Open a connection to that URL. */
            URLConnection ucon = url.openConnection();

			/*
             * Define InputStreams to read from the URLConnection.
			 */
            InputStream is = ucon.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);

			/*
			 * Read bytes to the Buffer until there is nothing more to read(-1).
			 */
            ByteArrayBuffer baf = new ByteArrayBuffer(50);
            int current = 0;
            try {
                while ((current = bis.read()) != -1) {
                    baf.append((byte) current);
                }
            } finally {
                bis.close();
            }

			/* Write the bytes read to the file. */
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(baf.toByteArray());
            } finally {
                fos.close();
            }
            Log.d(this.getClass().getName(), "download ready in"
					+ ((System.currentTimeMillis() - startTime) / 1_000)
                    + " sec");

        } catch (IOException e) {
            Log.e(this.getClass().getName(), "Error: " + e);
        }
    }

	/**
	 * @param myImage
	 *            , url de descarga de la imagen
	 * @param numReintentos
	 *            , numero de reintentos
	 * @param inSampleSize
	 *            , factor que divide el tamaño de la foto
	 * @return Bitmap de la imagen.
	 */
    public static Bitmap obtenerImagen(String myImage, final int numReintentos, final int inSampleSize) {
		// With numReintentos of zero or less the loop never runs and null is returned without
		// connecting.
		Bitmap myBitmap = null;
		InputStream input = null;
		HttpURLConnection connection = null;

		// An IOException or a stream that does not decode to a bitmap starts another attempt; a
		// malformed URL ends the loop at once since retrying cannot help.
		for (int intentos = 0; intentos < numReintentos; intentos++) {
			try {
				final URL myImageURL = new URL(myImage);
				connection = (HttpURLConnection) myImageURL.openConnection();

				connection.setDoInput(true);
				connection.connect();
				input = connection.getInputStream();
				final BitmapFactory.Options options = new BitmapFactory.Options();
				// A value of 2 decodes a 4000x3000 image as 2000x1500, which is under MAX_FOTO, so
				// no resize follows.
				options.inSampleSize = inSampleSize;
				myBitmap = BitmapFactory.decodeStream(input, null, options);

                if (myBitmap != null) {
                    // With sample size 1, a 4000x3000 image has ratio 1.33 and becomes 2048x1536.
                    if (myBitmap.getHeight() > MAX_FOTO || myBitmap.getWidth() > MAX_FOTO) {
                        myBitmap = getResizedBitmap(myBitmap, MAX_FOTO);
                    }
                    break;
                }
			} catch (final MalformedURLException e) {
				e.printStackTrace();
				break;
			} catch (final IOException e) {
				e.printStackTrace();
			} finally {
				// This runs for every attempt, including the one that breaks out, so stream and
				// connection are closed before returning; the bitmap is already decoded by then.
				if (input != null) {
					try {
						input.close();
					} catch (final IOException e) {
						e.printStackTrace();
					}
				}
				if (connection != null) {
					connection.disconnect();
				}
			}

		}
		return myBitmap;
	}
	
	/**
	 * @param myImage
	 *            , url de descarga de la imagen
	 * @param numReintentos
	 *            , numero de reintentos
	 * @return Bitmap de la imagen.
	 */
	public static Bitmap obtenerImagenParaTamanyo(String myImage, final int numReintentos, final int maxWidth, final int maxHeight) {
		// Each attempt makes two requests: the first reads only the image bounds, the second
		// decodes with the chosen sample size. The loop stops after the first attempt without an
		// IOException, even if that decode returned null.
		HttpURLConnection connection1 = null;
		HttpURLConnection connection2 = null;
		Bitmap myBitmap = null;

		for (int intentos = 0; intentos < numReintentos; intentos++) {
			try {
				final URL myImageURL = new URL(myImage);
				connection1 = (HttpURLConnection) myImageURL.openConnection();

				connection1.setDoInput(true);
				connection1.connect();
				InputStream input1 = connection1.getInputStream();
				
				BitmapFactory.Options o = new BitmapFactory.Options();
			    o.inJustDecodeBounds = true;
			    BitmapFactory.decodeStream(input1, null, o);
			    
			    int REQUIRED_SIZE = maxWidth;
			    int width_tmp = o.outWidth, height_tmp = o.outHeight;
			    int scale = 1;
			    // maxWidth and maxHeight must be non-negative, since halving bottoms out at zero.
			    // Example: 3000x2000 with limits 800x600 halves to 1500x1000, then to 750x500,
			    // which fits, giving scale 4.
			    while(true){
			        if( width_tmp> REQUIRED_SIZE || height_tmp > maxHeight) { 
			            width_tmp /=2;
			            height_tmp /=2;
			            scale *=2;
			        } else {
			            break;
			        }
			    }
			    
			    BitmapFactory.Options o2 = new BitmapFactory.Options();
			    o2.inSampleSize = scale;
			    // The first stream was consumed by the bounds pass, so a new connection is opened
			    // for the real decode.
			    connection2 = (HttpURLConnection) myImageURL.openConnection();

				connection2.setDoInput(true);
				connection2.connect();
				InputStream input2 = connection2.getInputStream();
			    myBitmap = BitmapFactory.decodeStream(input2, null, o2);
			    break;

			} catch (final MalformedURLException e) {
				e.printStackTrace();
				break;
			} catch (final IOException e) {
				e.printStackTrace();
			} finally {
				if (connection1 != null) {
					connection1.disconnect();
				}
				if (connection2 != null) {
					connection2.disconnect();
				}
			}

		}
		return myBitmap;
	}

	public Bitmap obtenerImagenCacheada(final String nombreURL, final int numReintentos) {
		// Full-size variant: sample size 1, so downloads are shrunk only by the MAX_FOTO limit.
		return obtenerImagenCacheada(nombreURL, numReintentos, 1);
	}

	public boolean isInCache(String nombre_url) {
		return imagenesMap.containsKey(nombre_url);
	}

	/**
	 * 
	 * @param nombreURL
	 * @return true si esta cacheada, false e.o.c
	 */
	public boolean isImagenCacheada(String nombreURL) {
		// The map is final and assigned in the constructor, so the null test always passes and
		// this answers the same as isInCache.
		return (imagenesMap != null && imagenesMap.containsKey(nombreURL));
	}

    /**
     * Fits the longer side to maxSize, keeping the ratio; a square image takes the else branch.
     * Example: 3000x4000 has ratio 0.75 and becomes 1536x2048. The source is recycled, so callers
     * must not use the bitmap they passed in.
     */
    private static Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float)width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        final Bitmap resized = Bitmap.createScaledBitmap(image, width, height, true);
        image.recycle();

        return resized;
    }

	/**
	 * @param nombreURL
	 *            , nombre de la imagen.
	 * @param numReintentos
	 *            , numero de reintentos.
	 * @param inSampleSize
	 *            , si el parametro es 2 el tamano se divide por 2
	 * @return Bitmap de la imagen cacheada.
	 */
	public Bitmap obtenerImagenCacheada(String nombreURL,
			final int numReintentos, final int inSampleSize) {
		// On a hit the stored file is loaded and shrunk to MAX_FOTO, and inSampleSize is ignored;
		// any exception on that path, such as a file that does not load as a bitmap drawable, is
		// logged and the method falls through to a download.
		Bitmap myImage = null;
		try {
			Log.d("Cacheo", "Obteniendo imagen:" + nombreURL);
			if (imagenesMap.containsKey(nombreURL)) {
				Log.d("Cacheo", "Devolviendo la imagen almacenada en la SD");
				Log.d("Cacheo", "" + imagenesMap.get(nombreURL));
				final Drawable drawable = Drawable.createFromPath(new File(
						imagenesMap.get(nombreURL)).getAbsolutePath());
				myImage = ((BitmapDrawable) drawable).getBitmap();
				if (myImage != null) {
					if (myImage.getHeight() > MAX_FOTO
							|| myImage.getWidth() > MAX_FOTO) {
						myImage = getResizedBitmap(myImage, MAX_FOTO);
					}
				}
				return myImage;
			}
		} catch (final Exception e) {
			Log.e("Cacheo", "Error obtiendo imagen de la SD", e);
		}

		try {
			myImage = obtenerImagen(nombreURL, numReintentos, inSampleSize);
			Log.d("Cacheo", "Descargando imagen");
			String nombrePath = nombreURL.replace(PATH_URL, PATH_SD);
			// The save runs on its own thread; the bitmap is returned straight away, and a null
			// from a failed download is returned without saving.
			SaveSD(myImage, nombrePath, nombreURL);
		} catch (final Exception e1) {
			Log.e("Cacheo", "obtenerImagen failed", e1);
			myImage = null;
		}
		return myImage;
	}
	
	/**
	 * @param nombreURL
	 *            , nombre de la imagen.
	 * @param numReintentos
	 *            , numero de reintentos.
	 * @param maxWidth
	 *            , ancho maximo de la imagen
	 * @param maxHeight
	 *            , alto maximo de la imagen
	 * @return Bitmap de la imagen cacheada.
	 */
	public Bitmap obtenerImagenCacheadaParaTamanyo(String nombreURL,final int numReintentos, final int maxWidth, final int maxHeight) {
		// Same cache flow as obtenerImagenCacheada, but a hit returns the stored bitmap as it is:
		// the size limits and MAX_FOTO are applied only to downloads.
		Bitmap myImage = null;
		try {
			Log.d("Cacheo", "Obtiendo imagen:" + nombreURL);
			if (imagenesMap.containsKey(nombreURL)) {
				Log.d("Cacheo", "Devolviendo la imagen almacenada en la SD");
				Log.d("Cacheo", "" + imagenesMap.get(nombreURL));
				final Drawable drawable = Drawable.createFromPath(
						new File(imagenesMap.get(nombreURL)).getAbsolutePath());
				myImage = ((BitmapDrawable) drawable).getBitmap();
				return myImage;
			}
		} catch (final Exception e) {
			Log.e("Cacheo", "Error obtiendo imagen de la SD", e);
		}

		try {
			myImage = obtenerImagenParaTamanyo(nombreURL, numReintentos, maxWidth, maxHeight);
			Log.d("Cacheo", "Descargando imagen");
			String nombrePath = nombreURL.replace(PATH_URL, PATH_SD);
			SaveSD(myImage, nombrePath, nombreURL);
		} catch (final Exception e1) {
			Log.e("Cacheo", "obtenerImagen failed", e1);
			myImage = null;
		}
		return myImage;
	}

	/**
	 * Es suficiente con llamar a este metodo al inicio de la aplicacion para
	 * cachear todas las imagenes.
	 */
	private void actualizaMap() {
		// A missing folder is neither a directory nor a file, so nothing is added. Any exception
		// ends the whole scan and keeps the entries added so far.
		try {
			final File dir = new File(PATH_SD);
			obtieneFiles(dir);
		} catch (final Exception e) {
			Log.e("Cacheo", e.toString());
		}
	}

	/**
	 * Depth-first walk; each regular file becomes an entry whose key is its absolute path with
	 * PATH_SD replaced by PATH_URL, the reverse of the mapping the cached getters use.
	 */
	private void obtieneFiles(final File f) {
		if (f.isDirectory()) {
			Log.d("Cacheo", "Directorio: " + f.getName());
			final File[] files = f.listFiles();
			for (int i = 0; i < files.length; i++) {
				obtieneFiles(files[i]);
			}
		} else if (f.isFile()) {
			Log.d("Cacheo", "Archivo: " + f.getName());

			final String nombrePath = f.getAbsolutePath();
			String nombreURL = nombrePath.replace(PATH_SD, PATH_URL);
			imagenesMap.put(nombreURL, nombrePath);
		}
	}

	/**
	 * Encodes as lossless PNG whatever the URL's extension, on a new thread for each call; the map
	 * entry is added only after the stream is closed, so readers never get a path to a
	 * half-written file.
	 */
	private void SaveSD(final Bitmap myBitmap, final String fileName, final String nombreURL) {
		if (myBitmap != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						final File file = new File(fileName);
						// Rejects paths whose canonical form lies outside PATH_SD, for example a
						// URL whose ".." segments climb out after the prefix swap.
						if (!estaEnDirectorio(file)) {
							Log.e("Cacheo", "Ruta fuera del directorio de cache: " + fileName);
							return;
						}
						if (creaDirectorios(fileName)) {
							final OutputStream fOut = new FileOutputStream(file);
							try {
								myBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
								fOut.flush();
							} finally {
								fOut.close();
							}

							imagenesMap.put(nombreURL, fileName);
						}
					} catch (final Exception e) {
						Log.e("Cacheo", "Error salvando en SD", e);
					}

				}
			}).start();
		}
	}

	/**
	 * Canonical paths resolve ".." and links before the comparison; the trailing separator keeps a
	 * sibling such as "/sdcard/cache2" from counting as inside "/sdcard/cache".
	 */
	private boolean estaEnDirectorio(final File file) throws IOException {
		final String base = new File(PATH_SD).getCanonicalPath();
		final String destino = file.getCanonicalPath();
		final String prefijo = base.endsWith(File.separator) ? base : base + File.separator;
		return destino.startsWith(prefijo);
	}

	/**
	 * Creates each parent directory by splitting on "/" and skipping the last segment, the file
	 * name. An absolute input starts with an empty segment, so prefixes are built as "/", then
	 * "//sdcard" and so on, which File normalizes. It returns false only when an exception is
	 * thrown, not when mkdirs fails.
	 */
	private boolean creaDirectorios(final String pathCompleto) {
		try {
			final String[] directorios = pathCompleto.split("/");
			String directorio = "";
			for (int i = 0; i < directorios.length - 1; i++) {
				directorio += "/" + directorios[i];
				File f = new File(directorio);
				f.mkdirs();
			}
			return true;
		} catch (final Exception e) {
			Log.e("Error", "Error creando directorios", e);
			return false;
		}
	}

	/**
	 * Copies every asset under pathAssets whose name contains ".jpg" or ".png" to the same
	 * relative path on external storage, re-encoded as PNG; files that already exist are skipped.
	 * The first exception stops the copy and the method returns false.
	 */
	public static boolean fromAssetsToSD(AtlActivity myActivity, String pathSD,
			String pathAssets) {
		boolean ok = true;
		try {
			String[] ficheros = myActivity.getApplicationContext().getAssets()
					.list(pathAssets);
			for (int i = 0; i < ficheros.length; i++) {
				if (ficheros[i].contains(".jpg") || ficheros[i].contains(".png")) {
					Log.d("Assets", "Guardando de assets la imagen " + ficheros[i]);
					final Bitmap myBitmap;
					String pathFile = pathAssets + "/" + ficheros[i];
					String fileName = Environment.getExternalStorageDirectory()
							+ "/" + pathFile;
					File file = new File(fileName);

					Log.d("Assets", "Ya existe el fichero? " + file.exists());

					if (!file.exists()) {
						final InputStream input = myActivity.getApplicationContext()
								.getAssets().open(pathFile);
						final BitmapFactory.Options options = new BitmapFactory.Options();
						try {
							// A file that does not decode leaves myBitmap null; the compress call
							// below then throws, the exception is caught and false is returned.
							myBitmap = BitmapFactory.decodeStream(input, null, options);
						} finally {
							input.close();
						}
						Log.d("Assets", "Guardandola en " + fileName);
						new File(Environment.getExternalStorageDirectory() + "/"
								+ pathAssets).mkdirs();

						file.createNewFile();
						final OutputStream fOut = new FileOutputStream(fileName);
						try {
							myBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
							fOut.flush();
						} finally {
							fOut.close();
						}
					}
				}

			}
		} catch (final Exception e) {
			Log.e("Error", "Error obteniendo archivos de assets", e);
			ok = false;
		}
		return ok;
	}

}
