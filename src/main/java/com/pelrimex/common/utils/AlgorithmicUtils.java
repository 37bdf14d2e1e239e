/*
 * Static helpers for emptiness checks, array search, a minimum and binomial coefficients.
 */
package com.pelrimex.common.utils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * 常用的判断与计算方法。
 */
public class AlgorithmicUtils {

	/**
	 * null, a blank text, an empty collection or map, or a zero-length array is empty.
	 */
	public static boolean isEmpty(Object obj) {
		if (obj == null) {
			return true;
		} else if (obj instanceof CharSequence) {
			// Whitespace-only text such as "  " counts as empty.
			return obj.toString().trim().length() == 0;
		} else if (obj instanceof Collection) {
			return ((Collection<?>) obj).isEmpty();
		} else if (obj instanceof Map) {
			return ((Map<?, ?>) obj).isEmpty();
		} else if (obj.getClass().isArray()) {
			return Array.getLength(obj) == 0;
		}
		// Any other object, numbers included, is never empty.
		return false;
	}

	/**
	 * 任一参数为空时返回true
	 */
	public static boolean hasEmpty(Object... objs) {
		// With no arguments the loop does not run and the result is false.
		for (Object obj : objs) {
			if (isEmpty(obj)) {
				return true;
			}
		}
		return false;
	}

	public static <T> boolean arrayContains(T[] arr, T value) {
		if (arr == null) {
			return false;
		}
		for (T item : arr) {
			// Uses equals, so equal but distinct objects match; a null item matches only a null
			// value.
			if (item == null ? value == null : item.equals(value)) {
				return true;
			}
		}
		return false;
	}

	public static int getMin(Integer[] values) {
		// values must be non-empty and hold no null, or this throws.
		int min = values[0];
		for (Integer value : values) {
			if (value < min) {
				min = value;
			}
		}
		return min;
	}

	/**
	 * 组合数：从n个中取k个
	 */
	public static long C(int n, int k) {
		if (k < 0 || k > n) {
			return 0;
		}
		long result = 1;
		for (int i = 1; i <= k; i++) {
			// Multiplying before dividing keeps each step exact, since after step i result equals
			// C(n-k+i, i). Example C(5,2): 1*4/1 = 4, then 4*5/2 = 10.
			result = result * (n - k + i) / i;
		}
		return result;
	}
}
