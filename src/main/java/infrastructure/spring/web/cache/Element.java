/*
 * Holds one cached value together with its lifetime in seconds, timed from the moment the element
 * is built.
 */
package infrastructure.spring.web.cache;

public class Element {

	private Object target;

	private Integer cacheSeconds;

	private long createTimeMillis;

	public Element(Object target, Integer cacheSeconds) {
		super();
		this.target = target;
		this.cacheSeconds = cacheSeconds;
		this.createTimeMillis = System.currentTimeMillis();
	}

	public boolean isExpired() {
		// With 30 cache seconds, the element counts as expired once 30000 ms or more have passed
		// since construction.
		if (System.currentTimeMillis() - createTimeMillis >= cacheSeconds * 1000L) {
			return true;
		}
		return false;
	}

	public Object getTarget() {
		return target;
	}

}
