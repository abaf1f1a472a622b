/*
 * Decorates a Spring return-value handler so that every value a controller returns is first stored
 * by the cache manager, keyed by the servlet request, and then written by the wrapped handler.
 * ResponseBodyCacheInterceptor reads the same manager, so a later matching request can be answered
 * before the controller runs.
 */
package infrastructure.spring.web.cache.support;

import infrastructure.spring.web.cache.ResponseBodyCacheManager;

import javax.servlet.http.HttpServletRequest;

import org.springframework.core.MethodParameter;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodReturnValueHandler;
import org.springframework.web.method.support.ModelAndViewContainer;

/**
 * Hands each return value to the cache manager, then lets the wrapped handler write it.
 */
public class ResponseBodyCacheHandler implements HandlerMethodReturnValueHandler {

	private HandlerMethodReturnValueHandler returnValueHandler;

	private ResponseBodyCacheManager responseBodyCacheManager;

	public ResponseBodyCacheHandler(HandlerMethodReturnValueHandler returnValueHandler,
			ResponseBodyCacheManager responseBodyCacheManager) {
		this.returnValueHandler = returnValueHandler;
		this.responseBodyCacheManager = responseBodyCacheManager;
	}

	/**
	 * Supports exactly the types the wrapped handler supports, so wrapping does not change which
	 * handler Spring picks.
	 */
	public boolean supportsReturnType(MethodParameter returnType) {
		return returnValueHandler.supportsReturnType(returnType);
	}

	public void handleReturnValue(Object returnValue, MethodParameter returnType,
			ModelAndViewContainer mavContainer, NativeWebRequest webRequest)
			throws Exception {
		// The value is stored before it is written, so the entry exists even if writing fails.
		responseBodyCacheManager.cache(
				webRequest.getNativeRequest(HttpServletRequest.class), returnValue);
		returnValueHandler.handleReturnValue(returnValue, returnType,
				mavContainer, webRequest);
	}

}
