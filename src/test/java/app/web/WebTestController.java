/*
 * Test controller for MvcConfigurerTest: /check greets a given name or fails its assertion with a
 * 400, and /upload echoes the uploaded file's name and size.
 */
package app.web;

import infrastructure.support.exception.AppAssert;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
public class WebTestController {

	@RequestMapping("/check")
	@ResponseBody
	public String check(@RequestParam(required = false) String name) {
		AppAssert.notNull(name, "name is required");
		return "hello " + name;
	}

	@RequestMapping("/upload")
	@ResponseBody
	public String upload(@RequestParam MultipartFile file) {
		// The size has no unit, so a five-byte a.txt gives "a.txt 5".
		return file.getOriginalFilename() + " " + file.getSize();
	}

}
