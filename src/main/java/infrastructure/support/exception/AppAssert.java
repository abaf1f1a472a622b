/*
 * Static guards that throw AppException with the caller's message when a check on an object or
 * collection fails.
 */
package infrastructure.support.exception;

import java.util.Collection;

/**
 * 断言并抛出<code>AppException</code>
 * 
 * 
 */
public class AppAssert {

	public static void isNull(Object obj, String message) {
		if (obj != null) {
			fail(message);
		}
	}

	public static void notNull(Object obj, String message) {
		if (obj == null) {
			fail(message);
		}
	}

	/**
	 * The target must be non-null, because equals is called on it.
	 */
	public static void equals(Object target, Object reference, String message) {
		if (!target.equals(reference)) {
			fail(message);
		}
	}

	public static void notEquals(Object target, Object reference, String message) {
		if (target.equals(reference)) {
			fail(message);
		}
	}

	/**
	 * Passes when either argument is null, and fails only when both are non-null and unequal.
	 */
	public static void nullOrEquals(Object target, Object reference,
			String message) {
		if (target != null && reference != null && !target.equals(reference)) {
			fail(message);
		}
	}

	public static void empty(Collection<?> collection, String message) {
		if (collection.size() > 0) {
			fail(message);
		}
	}

	private static void fail(String message) {
		throw new AppException(message);
	}

}
