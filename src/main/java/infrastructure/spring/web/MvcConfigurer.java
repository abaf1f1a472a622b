/*
 * Extends Spring MVC setup at container startup by scanning controller packages, registering
 * response-body cache beans, and changing the request adapter's return-value handling. The
 * registry phase only adds bean definitions. The factory phase then fills in their constructor
 * arguments and creates them in dependency order: cache manager, then interceptor, then
 * path-mapped interceptor. That same cache manager is given to a wrapper around each @ResponseBody
 * processor, so the interceptor and the wrappers share it.
 */
package infrastructure.spring.web;

import infrastructure.spring.web.cache.ResponseBodyCacheManager;
import infrastructure.spring.web.cache.support.ResponseBodyCacheHandler;
import infrastructure.spring.web.cache.support.ResponseBodyCacheInterceptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.servlet.ServletContext;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanDefinitionRegistryPostProcessor;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.ClassPathBeanDefinitionScanner;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.context.ServletContextAware;
import org.springframework.web.method.support.HandlerMethodReturnValueHandler;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;
import org.springframework.web.servlet.handler.MappedInterceptor;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerAdapter;
import org.springframework.web.servlet.mvc.method.annotation.RequestResponseBodyMethodProcessor;

public class MvcConfigurer implements BeanDefinitionRegistryPostProcessor,
		ApplicationContextAware, ServletContextAware {

	/**
	 * The setter appends to this prefix instead of replacing it, so system.application is always
	 * scanned; for example, setBasePackage("com.foo") yields "system.application, com.foo", which
	 * splits into two packages.
	 */
	private String basePackage = "system.application, ";

	/**
	 * Becomes the only constructor argument of the cache manager, and stays null if its setter is
	 * never called.
	 */
	private Properties cacheMappings;

	private ApplicationContext applicationContext;

	private ServletContext servletContext;

	public void setBasePackage(String basePackage) {
		this.basePackage += basePackage;
	}

	public void setCacheMappings(Properties cacheMappings) {
		this.cacheMappings = cacheMappings;
	}

	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext = applicationContext;
	}

	public void setServletContext(ServletContext servletContext) {
		this.servletContext = servletContext;
	}

	/**
	 * Spring runs this before postProcessBeanFactory, so the definitions registered here already
	 * exist when that method fills in their arguments.
	 */
	public void postProcessBeanDefinitionRegistry(
			BeanDefinitionRegistry registry) throws BeansException {
		ClassPathBeanDefinitionScanner scanner = new ClassPathBeanDefinitionScanner(
				registry);
		scanner.addIncludeFilter(new AnnotationTypeFilter(Controller.class));
		scanner.setResourceLoader(this.applicationContext);
		// Splits on comma, semicolon, space, tab and newline, and drops the empty token left by
		// the prefix's trailing separator.
		scanner.scan(StringUtils.tokenizeToStringArray(basePackage, ",; \t\n"));
		// These three definitions have no constructor arguments yet; postProcessBeanFactory must
		// add them before each bean is first requested.
		registry.registerBeanDefinition("responseBodyCacheManager",
				new RootBeanDefinition(ResponseBodyCacheManager.class));
		registry.registerBeanDefinition("responseBodyCacheInterceptor",
				new RootBeanDefinition(ResponseBodyCacheInterceptor.class));
		registry.registerBeanDefinition("mappedResponseBodyCacheInterceptor",
				new RootBeanDefinition(MappedInterceptor.class));
	}

	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory)
			throws BeansException {
		beanFactory.registerSingleton("handlerExceptionResolver",
				new HandlerExceptionResolver());

		CommonsMultipartResolver commonsMultipartResolver = new CommonsMultipartResolver(
				servletContext);
		// 10 * 1024 * 1024 = 10,485,760 bytes are held in memory per uploaded item before it goes
		// to disk; the upload cap, 1024^3 = 1,073,741,824 bytes, still fits in int.
		commonsMultipartResolver.setMaxInMemorySize(10 * 1024 * 1024);
		commonsMultipartResolver.setMaxUploadSize(1024 * 1024 * 1024);
		// Defers parsing the multipart body until the controller reads files or parameters.
		commonsMultipartResolver.setResolveLazily(true);
		beanFactory.registerSingleton("multipartResolver",
				commonsMultipartResolver);

		// 创建缓存管理器
		BeanDefinition responseBodyCacheManagerBD = beanFactory
				.getBeanDefinition("responseBodyCacheManager");
		// Arguments must be set before the first getBean, because the singleton is built only
		// once.
		responseBodyCacheManagerBD.getConstructorArgumentValues()
				.addIndexedArgumentValue(0, cacheMappings);
		ResponseBodyCacheManager responseBodyCacheManager = (ResponseBodyCacheManager) beanFactory
				.getBean("responseBodyCacheManager");
		// 创建缓存拦截器
		BeanDefinition responseBodyCacheInterceptorBD = beanFactory
				.getBeanDefinition("responseBodyCacheInterceptor");
		responseBodyCacheInterceptorBD.getConstructorArgumentValues()
				.addIndexedArgumentValue(0, responseBodyCacheManager);
		ResponseBodyCacheInterceptor responseBodyCacheInterceptor = (ResponseBodyCacheInterceptor) beanFactory
				.getBean("responseBodyCacheInterceptor");

		// 创建匹配映射的缓存拦截器
		BeanDefinition mappedResponseBodyCacheInterceptorBD = beanFactory
				.getBeanDefinition("mappedResponseBodyCacheInterceptor");
		// Includes every path but excludes any whose last segment contains a dot, so /user/list
		// goes through the cache interceptor while /css/site.css does not.
		mappedResponseBodyCacheInterceptorBD.getConstructorArgumentValues()
				.addIndexedArgumentValue(0, new String[] { "/**" });
		mappedResponseBodyCacheInterceptorBD.getConstructorArgumentValues()
				.addIndexedArgumentValue(1, new String[] { "/**/*.*" });
		mappedResponseBodyCacheInterceptorBD.getConstructorArgumentValues()
				.addIndexedArgumentValue(2, responseBodyCacheInterceptor);

		// The result is discarded; the call only creates the singleton now, and handler mappings
		// find MappedInterceptor beans by type.
		beanFactory.getBean("mappedResponseBodyCacheInterceptor");

		RequestMappingHandlerAdapter requestMappingHandlerAdapter = beanFactory
				.getBean(RequestMappingHandlerAdapter.class);
		List<HandlerMethodReturnValueHandler> enhancedHandlers = new ArrayList<HandlerMethodReturnValueHandler>();
		// The list is rebuilt in its original order, so each wrapper takes the place of the
		// processor it wraps and handler precedence stays the same.
		for (HandlerMethodReturnValueHandler returnValueHandler : requestMappingHandlerAdapter
				.getReturnValueHandlers()) {
			// Only @ResponseBody processors are wrapped, each with the cache manager the
			// interceptor also uses; every other handler passes through unchanged.
			if (returnValueHandler instanceof RequestResponseBodyMethodProcessor) {
				ResponseBodyCacheHandler responseBodyCacheHandler = new ResponseBodyCacheHandler(
						returnValueHandler, responseBodyCacheManager);
				enhancedHandlers.add(responseBodyCacheHandler);
			} else {
				enhancedHandlers.add(returnValueHandler);
			}
		}
		requestMappingHandlerAdapter.setReturnValueHandlers(enhancedHandlers);

	}
}
