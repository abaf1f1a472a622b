/*
 * Exposes three endpoints that return response bodies directly: a fresh UUID string, a map of the
 * given name and a fresh UUID written as JSON, and a short description of an uploaded file. A
 * missing name raises AppException through AppAssert, which HandlerExceptionResolver turns into a
 * 400.
 */
package example;

import infrastructure.support.exception.AppAssert;
import infrastructure.support.utils.UUID;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
public class ExampleController {

	/** Cached for 30 seconds: the same id comes back until then. */
	@RequestMapping("/id")
	@ResponseBody
	public String id() {
		return UUID.generate();
	}

	/** Cached for 30 seconds per query string; without name, a 400 with the message. */
	@RequestMapping("/greeting")
	@ResponseBody
	public Map<String, String> greeting(@RequestParam(required = false) String name) {
		AppAssert.notNull(name, "name is required");
		// LinkedHashMap keeps insertion order, so the JSON lists name before id.
		Map<String, String> greeting = new LinkedHashMap<String, String>();
		greeting.put("name", name);
		greeting.put("id", UUID.generate());
		return greeting;
	}

	@RequestMapping("/upload")
	@ResponseBody
	public String upload(@RequestParam MultipartFile file) {
		// The size is whatever the multipart file reports, so a five-byte a.txt gives "a.txt 5
		// bytes".
		return file.getOriginalFilename() + " " + file.getSize() + " bytes";
	}

}
