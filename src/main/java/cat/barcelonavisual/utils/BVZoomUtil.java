/*
 * Computes transform values for a zoomable picture, working on the nine Android Matrix values.
 * calcularMatrixCentradaParaZoomFlipper builds a starting matrix that fits and centres a bitmap.
 * corregirMatrix takes the matrix a gesture produced plus the one before it and pulls scale and
 * translation back into bounds, often falling back to the previous values first.
 */
package cat.barcelonavisual.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import cat.barcelonavisual.constants.BVConstants;

public class BVZoomUtil {
	
	/**
	 * Takes the screen height before the width. Fits the image by its wider side: a 2000x1000
	 * bitmap on a screen 1080 wide and 1920 high gives escala 1080/2000 = 0.54, a scaled height of
	 * 540 and vertical round((1920 - 540) / 2) = 690. Square and portrait images fit by height
	 * instead; a null bitmap yields the identity matrix.
	 */
	public static Matrix calcularMatrixCentradaParaZoomFlipper(final Bitmap bitmap,
			int scrHeight, int scrWidth){
		
		Matrix m = new Matrix();
        if (bitmap != null) {
            final int imageHeight = bitmap.getHeight();
            final int imageWidth = bitmap.getWidth();
            final float[] matrixValues = new float[9];
            m.getValues(matrixValues);
            float escala;
            int horizontal = 0;
            int vertical = 0;

            if (imageWidth > imageHeight) {
                escala = new Float(scrWidth) / new Float(imageWidth);
                // Can be negative when the scaled side overflows the screen, which still centres
                // the image along that axis.
                float diferencia = scrHeight - imageHeight * escala;
                vertical = Math.round(diferencia / 2);
            } else {
                escala = new Float(scrHeight) / new Float(imageHeight);
                float diferencia = scrWidth - imageWidth * escala;
                horizontal = Math.round(diferencia / 2);
            }
            matrixValues[Matrix.MSCALE_X] = escala;
            matrixValues[Matrix.MSCALE_Y] = escala;
            matrixValues[Matrix.MTRANS_X] = horizontal;
            matrixValues[Matrix.MTRANS_Y] = vertical;
            m.setValues(matrixValues);
        }
		return m;
	}
	
	// Limits the zoom to 4x and keeps the image centered or inside the screen edges
	public static float[] corregirMatrix(float[] matriz, float[] ultimaMatriz,
			int imageWidth, int imageHeight, int screenWidth, int screenHeight) {
		
		// Caps zoom at ZOOM_MAX_ZOOM and keeps the previous translation in place of the one
		// computed for the larger scale.
		if (matriz[Matrix.MSCALE_X] > BVConstants.ZOOM_MAX_ZOOM){
			matriz[Matrix.MSCALE_X] = BVConstants.ZOOM_MAX_ZOOM;
			matriz[Matrix.MSCALE_Y] = BVConstants.ZOOM_MAX_ZOOM;
			matriz[Matrix.MTRANS_X] = ultimaMatriz[Matrix.MTRANS_X]; 
			matriz[Matrix.MTRANS_Y] = ultimaMatriz[Matrix.MTRANS_Y];
		}
		
		// When the image would be smaller than the screen in both directions, the zoom-out is
		// undone by restoring the previous scale and the image is centred; the X scale serves both
		// axes because scaling is uniform.
		if ((imageHeight * matriz[Matrix.MSCALE_X] < screenHeight)
				&& (imageWidth * matriz[Matrix.MSCALE_X] < screenWidth)) {
            matriz[Matrix.MSCALE_X] = ultimaMatriz[Matrix.MSCALE_X];
            matriz[Matrix.MSCALE_Y] = ultimaMatriz[Matrix.MSCALE_Y];
			matriz[Matrix.MTRANS_X] = (screenWidth - imageWidth
					* matriz[Matrix.MSCALE_X]) / 2f;
			matriz[Matrix.MTRANS_Y] = (screenHeight - imageHeight
					* matriz[Matrix.MSCALE_X]) / 2f;
		}

        // Images wider than tall treat X as the long axis and Y as the short one; square and
        // taller images take the else branch with the axes swapped.
        if (imageWidth > imageHeight) {
            if (imageWidth * matriz[Matrix.MSCALE_X] < screenWidth) {
                matriz[Matrix.MTRANS_X] = (screenWidth - imageWidth
                        * matriz[Matrix.MSCALE_X]) / 2f;
            } else {
                // A gap at the right edge first tries the previous X translation, then pins the
                // right edge. With screen 1080, scaled width 2000 and both translations at -1000,
                // the right edge sits at 1000, so MTRANS_X becomes 1080 - 2000 = -920.
                if (matriz[Matrix.MTRANS_X] + imageWidth * matriz[Matrix.MSCALE_X] < screenWidth) {
                	matriz[Matrix.MTRANS_X] = ultimaMatriz[Matrix.MTRANS_X];
                	if (matriz[Matrix.MTRANS_X] + imageWidth * matriz[Matrix.MSCALE_X] < screenWidth){
                		matriz[Matrix.MTRANS_X] = screenWidth - imageWidth
                                    * matriz[Matrix.MSCALE_X];
                	}
                }
                // A gap at the left edge likewise tries the previous value and otherwise pins the
                // left edge at 0.
                if (matriz[Matrix.MTRANS_X] > 0) {
                	matriz[Matrix.MTRANS_X] = ultimaMatriz[Matrix.MTRANS_X];
                    if (matriz[Matrix.MTRANS_X] > 0) {
                    	matriz[Matrix.MTRANS_X] = 0;
                    }
                }

            }
            if (imageHeight * matriz[Matrix.MSCALE_X] < screenHeight) {
                matriz[Matrix.MTRANS_Y] = (screenHeight - imageHeight
                        * matriz[Matrix.MSCALE_X]) / 2f;
            } else {
                // On the short axis, an overflowing image snaps to the top when it has moved down,
                // or to the bottom when its bottom edge has risen above the screen's.
                if (matriz[Matrix.MTRANS_Y] > 0 && matriz[Matrix.MTRANS_Y] + imageHeight
                        * matriz[Matrix.MSCALE_Y] > screenHeight) {
                	matriz[Matrix.MTRANS_Y] = 0;
                }
                if (matriz[Matrix.MTRANS_Y] < 0 && matriz[Matrix.MTRANS_Y] + imageHeight
                        * matriz[Matrix.MSCALE_Y] < screenHeight) {
                	matriz[Matrix.MTRANS_Y] = screenHeight - imageHeight
                            * matriz[Matrix.MSCALE_Y];
                }
            }
        } else {
            if (imageHeight * matriz[Matrix.MSCALE_X] < screenHeight) {
                matriz[Matrix.MTRANS_Y] = (screenHeight - imageHeight
                        * matriz[Matrix.MSCALE_X]) / 2.0f;
            } else {
                if (matriz[Matrix.MTRANS_Y] + imageHeight * matriz[Matrix.MSCALE_X] < screenHeight) {
                	matriz[Matrix.MTRANS_Y] = ultimaMatriz[Matrix.MTRANS_Y];
                	if (matriz[Matrix.MTRANS_Y] + imageHeight * matriz[Matrix.MSCALE_X] < screenHeight){
                		matriz[Matrix.MTRANS_Y] = screenHeight - imageHeight
                                    * matriz[Matrix.MSCALE_X];
                	}
                }
                if (matriz[Matrix.MTRANS_Y] > 0) {
                	matriz[Matrix.MTRANS_Y] = ultimaMatriz[Matrix.MTRANS_Y];
                    if (matriz[Matrix.MTRANS_Y] > 0) {
                    	matriz[Matrix.MTRANS_Y] = 0;
                    }
                }
            }
            if (imageWidth * matriz[Matrix.MSCALE_X] < screenWidth) {
                matriz[Matrix.MTRANS_X] = (screenWidth - imageWidth
                        * matriz[Matrix.MSCALE_X]) / 2.0f;
            } else {
                if (matriz[Matrix.MTRANS_X] > 0 && matriz[Matrix.MTRANS_X] + imageWidth
                        * matriz[Matrix.MSCALE_X] > screenWidth) {
                	matriz[Matrix.MTRANS_X] = 0;
                }
                if (matriz[Matrix.MTRANS_X] < 0 && matriz[Matrix.MTRANS_X] + imageWidth
                        * matriz[Matrix.MSCALE_X] < screenWidth) {
                	matriz[Matrix.MTRANS_X] = screenWidth - imageWidth
                            * matriz[Matrix.MSCALE_X];
                }
            }
        }

		// The input array is changed in place, and the returned reference is that same array.
		return matriz;
	}
	
}
