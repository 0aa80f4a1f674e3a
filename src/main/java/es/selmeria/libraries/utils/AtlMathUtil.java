package es.selmeria.libraries.utils;

import java.util.Random;

/**
 * Small numeric helpers.
 */
public class AtlMathUtil {

	private static final Random random = new Random();

	/**
	 * Shuffles the array in place (Fisher-Yates), so every order is equally likely. A null or
	 * one-element array is left as it is.
	 * @param array Array que se desordena
	 */
	public static <T> void arrayRandomOrder(T[] array) {
		if (array == null) {
			return;
		}
		for (int i = array.length - 1; i > 0; i--) {
			int j = random.nextInt(i + 1);
			T aux = array[i];
			array[i] = array[j];
			array[j] = aux;
		}
	}
}
