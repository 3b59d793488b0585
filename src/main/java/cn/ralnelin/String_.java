/*
 * Treats both null and a zero-length string as empty.
 */
package cn.ralnelin;

public class String_ {

	public static boolean isEmpty(String string) {
		return string == null || string.length() == 0;
	}
}
