/*
 * Counts each real invocation so that MvcConfigurerTest can tell cached answers from controller
 * runs.
 */
package system.application;

import java.util.Collections;
import java.util.Map;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class CacheTestController {

	/**
	 * Static, so tests can read it between requests; the pre-increments make the first call return
	 * 1.
	 */
	public static int calls;

	@RequestMapping("/cached/text")
	@ResponseBody
	public String text() {
		return "text " + ++calls;
	}

	/**
	 * Two paths share one counter, so the report.txt requests also raise calls.
	 */
	@RequestMapping({ "/cached/object", "/cached/report.txt" })
	@ResponseBody
	public Map<String, Integer> object() {
		return Collections.singletonMap("calls", ++calls);
	}

}
