/*
 * Caches controller return values by request path and query string, with a lifetime chosen by
 * matching the path against configured Ant-style patterns. The constructor loads path-to-seconds
 * mappings from properties and starts a daemon timer that sweeps expired entries every 60 seconds
 * after a 10-second delay. Both request-based methods build the same key: the lookup path, plus
 * "?" and the query string when one is present. A read therefore finds only what a write stored
 * under an identical query. The entries map is a ConcurrentHashMap shared with the timer thread,
 * and destroy cancels that timer.
 */
package infrastructure.spring.web.cache;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.PathMatcher;
import org.springframework.web.util.UrlPathHelper;

public class ResponseBodyCacheManager implements DisposableBean {

	private Map<String, Integer> cacheMappings = new HashMap<String, Integer>();

	private Map<String, Element> cachedElements = new ConcurrentHashMap<String, Element>();

	private UrlPathHelper urlPathHelper = new UrlPathHelper();

	private PathMatcher pathMatcher = new AntPathMatcher();

	private Timer timer = new Timer(true);

	public ResponseBodyCacheManager(Properties cacheMappings) {
		this.cacheMappings.clear();
		Enumeration<?> propNames = cacheMappings.propertyNames();
		while (propNames.hasMoreElements()) {
			String path = (String) propNames.nextElement();

			// A non-numeric property value makes Integer.valueOf throw, which aborts construction.
			this.cacheMappings.put(path,
					Integer.valueOf(cacheMappings.getProperty(path)));
		}
		// task
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Catching everything keeps the shared Timer thread alive, since a java.util.Timer
				// stops running all later tasks once one of its tasks throws.
				try {
					clean();
				} catch (Throwable e) {
					// do nothing
				}
			}
		}, 10 * 1000, 60 * 1000);
	}

	public void addCacheMapping(String uri, int cacheSeconds) {
		if (uri == null || "".equals(uri.trim())) {
			return;
		}
		cacheMappings.put(uri.trim(), cacheSeconds);
	}

	public void cache(HttpServletRequest request, Object returnValue) {
		String lookupPath = urlPathHelper.getLookupPathForRequest(request);

		// 根据路径 长找缓存时间
		Integer cacheSeconds = lookupCacheSeconds(lookupPath);

		// 根据请求参数 决定缓存KEY
		if (cacheSeconds != null && cacheSeconds > 0 && returnValue != null) {
			String queryString = urlPathHelper
					.getOriginatingQueryString(request);
			String key = lookupPath;
			if (queryString != null && !"".equals(queryString)) {
				key = lookupPath + "?" + queryString;
			}
			cachedElements.put(key, new Element(returnValue, cacheSeconds));
		}
	}

	/**
	 * This overload skips the path mappings, so the entry is readable by getCachedReturnValue only
	 * if the key equals a request's derived key.
	 */
	public void cache(String key, Object returnValue, int cacheSeconds) {
		cachedElements.put(key, new Element(returnValue, cacheSeconds));
	}

	public Object getCachedReturnValue(HttpServletRequest request) {

		String lookupPath = urlPathHelper.getLookupPathForRequest(request);
		// 根据路径 长找缓存时间
		Integer cacheSeconds = lookupCacheSeconds(lookupPath);

		// 根据请求参数 决定缓存KEY
		if (cacheSeconds != null && cacheSeconds > 0) {
			String queryString = urlPathHelper
					.getOriginatingQueryString(request);
			String key = lookupPath;
			if (queryString != null && !"".equals(queryString)) {
				key = lookupPath + "?" + queryString;
			}
			// An expired entry is not returned, even before the next sweep removes it.
			Element cachedElement = cachedElements.get(key);
			return cachedElement == null || cachedElement.isExpired() ? null
					: cachedElement.getTarget();
		}

		return null;
	}

	/**
	 * 查找路径对应的缓存时间
	 * 
	 * @param urlPath
	 * @return
	 */
	private Integer lookupCacheSeconds(String urlPath) {
		Integer cacheSeconds = cacheMappings.get(urlPath);
		// An exact path wins first; otherwise every pattern is tried and the last match in HashMap
		// iteration order wins, and that order is unspecified.
		if (cacheSeconds == null) {
			// 找配匹
			for (String registeredPath : cacheMappings.keySet()) {
				if (pathMatcher.match(registeredPath, urlPath)) {
					cacheSeconds = cacheMappings.get(registeredPath);
				}
			}
			return cacheSeconds;
		} else {
			return cacheSeconds;
		}

	}

	/**
	 * Stops the sweep timer when the application context is closed.
	 */
	public void destroy() {
		timer.cancel();
	}

	/**
	 * 过期数据消除
	 */
	private void clean() {
		// Removing entries while walking the key set is allowed here because ConcurrentHashMap
		// iterators are weakly consistent.
		for (String key : cachedElements.keySet()) {
			if (cachedElements.get(key).isExpired()) {
				cachedElements.remove(key);
			}
		}
	}

}
