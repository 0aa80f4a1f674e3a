package cat.barcelonavisual.RA.Utils.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cat.barcelonavisual.constants.BVConstants;

import es.selmeria.libraries.utils.AtlFileUtil;
import es.selmeria.libraries.utils.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtils
{
    private static final String TAG = "BitmapUtils";
    private static final int IO_BUFFER_SIZE = 4 * 1024;
    // Intenta cargar el Bitmap (si no lo tiene guardado lo carga desde la url)
    private static AtlFileUtil fileManager = new AtlFileUtil(BVConstants.PATH_FOTOS, BVConstants.URL_FOTO);

    /**
     * Load an image specified by the given URL.
     *
     * @param imageUrl
     *            The URL pointing to the image that will be loaded.
     */
    public static Bitmap loadBitmap(final String imageUrl)
    {
        // The cache lookup and the download from fileManager's base URL both happen inside
        // AtlFileUtil, and the second argument is passed to it unchanged.
        return fileManager.obtenerImagenCacheada(imageUrl, BVConstants.NUM_REINTENTOS_FOTO);
    }

    /**
     * Loads a Bitmap from a given file.
     *
     * @param imagePath
     *            Path to the image file.
     * @return The decoded Bitmap, or {@code null} if the file could not be read.
     */
    public static Bitmap loadBitMapFromFile(final String imagePath)
    {
        Bitmap bitmap = null;
        InputStream in = null;
        BufferedOutputStream out = null;

        try
        {

            // Create an input stream to read from the file
            in = new FileInputStream(imagePath);

            // Create a new Bitmap object
            final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            out = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
            copy(in, out);
            // The flush is needed because up to 4096 bytes can still sit in the buffered stream.
            // Without it, a file smaller than 4 KB would give toByteArray() an empty array.
            out.flush();

            final byte[] data = dataStream.toByteArray();
            // decodeByteArray returns null for bytes it cannot decode, so a readable file that is
            // not an image also ends as null.
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        catch (final FileNotFoundException e)
        {
            // A missing file is only printed, and the method then returns null.
            e.printStackTrace();
        }
        catch (final IOException ioException)
        {
            Log.e(TAG, "Could not load Bitmap from: " + imagePath);
        }
        finally
        {
            // This runs on every path, so the file handle is released even when reading or
            // decoding fails.
            closeStream(in);
        }

        return bitmap;
    }

    private static void closeStream(final Closeable stream)
    {
        if (stream != null)
        {
            try
            {
                stream.close();
            }
            catch (final IOException e)
            {
                // Close failures are logged and swallowed, so callers never see them.
                android.util.Log.e(TAG, "Could not close stream", e);
            }
        }
    }

    /**
     * Copies until end of stream in 4 KB chunks and leaves both streams open. Closing them is the
     * caller's job.
     */
    public static void copy(final InputStream in, final OutputStream out) throws IOException
    {
        final byte[] b = new byte[IO_BUFFER_SIZE];
        int read;
        while ((read = in.read(b)) != -1)
        {
            // Only the bytes actually read are written, so a short last chunk is not padded with
            // stale buffer data.
            out.write(b, 0, read);
        }
    }
}
