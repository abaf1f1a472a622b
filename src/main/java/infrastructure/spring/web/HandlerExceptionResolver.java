package infrastructure.spring.web;

import infrastructure.support.exception.AppException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

/**
 * Answers an AppException with status 400 and its message as a UTF-8 text body; any other
 * exception is left to Spring.
 */
public class HandlerExceptionResolver implements
		org.springframework.web.servlet.HandlerExceptionResolver {

	public ModelAndView resolveException(HttpServletRequest request,
			HttpServletResponse response, Object handler, Exception ex) {
		if (!(ex instanceof AppException)) {
			return null;
		}
		try {
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			response.setContentType("text/plain;charset=UTF-8");
			response.getWriter().write(ex.getMessage());
			response.getWriter().flush();
		} catch (IOException e) {
			return null;
		}
		return new ModelAndView();
	}

}
