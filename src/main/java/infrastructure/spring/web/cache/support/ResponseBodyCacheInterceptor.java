package infrastructure.spring.web.cache.support;

import infrastructure.spring.web.cache.ResponseBodyCacheManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.http.server.ServletServerHttpResponse;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * Answers a request from the cache when the manager holds a value for it, writing a String as
 * text and any other object as JSON, so the controller does not run.
 */
public class ResponseBodyCacheInterceptor implements HandlerInterceptor {

	private ResponseBodyCacheManager responseBodyCacheManager;

	private StringHttpMessageConverter stringConverter = new StringHttpMessageConverter();

	private MappingJackson2HttpMessageConverter jsonConverter = new MappingJackson2HttpMessageConverter();

	public ResponseBodyCacheInterceptor(ResponseBodyCacheManager responseBodyCacheManager) {
		this.responseBodyCacheManager = responseBodyCacheManager;
	}

	public boolean preHandle(HttpServletRequest request,
			HttpServletResponse response, Object handler) throws Exception {
		Object cachedValue = responseBodyCacheManager.getCachedReturnValue(request);
		if (cachedValue == null) {
			return true;
		}
		ServletServerHttpResponse outputMessage = new ServletServerHttpResponse(response);
		if (cachedValue instanceof String) {
			stringConverter.write((String) cachedValue, null, outputMessage);
		} else {
			jsonConverter.write(cachedValue, null, outputMessage);
		}
		return false;
	}

}
