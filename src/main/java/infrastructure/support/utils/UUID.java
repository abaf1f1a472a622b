/*
 * Returns a random JDK UUID in its 36-character text form.
 */
package infrastructure.support.utils;

public class UUID {
	/**
	 * 产生新的uuid。
	 * 
	 * @return
	 */
	public static String generate() {
		return java.util.UUID.randomUUID().toString();
	}

}
