/*
 * Unchecked exception carrying an assertion's message, which HandlerExceptionResolver sends back
 * with status 400.
 */
package infrastructure.support.exception;

/**
 * 断言失败时抛出的运行时异常，携带断言给出的消息。
 */
public class AppException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public AppException(String message) {
		super(message);
	}

}
