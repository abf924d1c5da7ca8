/*
 * Returns its argument unchanged, giving null for null.
 */
package dradelor.sdk.support.record.utils;

public final class ObjectUtils {

	public static <T> T passThrough(T callback) {
		return callback == null ? null : callback;
	}
}
