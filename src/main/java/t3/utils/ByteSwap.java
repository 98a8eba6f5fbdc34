/*
 * Reverses a byte range, either in place or on a copy, and offers emptiness and single-element
 * checks for arrays and collections that accept null.
 */
package t3.utils;

import java.util.Arrays;
import java.util.Collection;

public class ByteSwap {
	public static void reverse(byte[] array, int start, int length) {
		int k = start+length-1; // last element to exchange
		// A range running past the end is clipped: for an array of 5, start 2 and length 10 give k
		// = 4, so only bytes 2 and 4 swap.
		if(k >= array.length)
			k = array.length-1;

		for(int i = 0; i < (k-start+1)/2; i++) {
			byte t = array[k-i];
			array[k-i] = array[start+i];
			array[start+i] = t;
		}
	}

	public static byte[] reversedCopy(byte[] array, int start, int length) {
		byte[] copy = Arrays.copyOf(array, array.length);
		reverse(copy, start, length);
		return copy;
	}

	public static boolean isEmptyArray(Object[] array) {
		return array == null || array.length == 0;
	}

	public static boolean isEmptyCollection(Collection coll) {
		return coll == null || coll.isEmpty();
	}

	public static boolean isSingleElement(Object[] array) {
		return array != null && array.length == 1;
	}

}
