package app.net.http.request;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/** Form fields and files of a multipart POST, in the order they were put. */
public class MultipartParams {

	private final Map<String, String> strings = new LinkedHashMap<String, String>();
	private final Map<String, File> files = new LinkedHashMap<String, File>();

	public void put(String key, String value) {
		strings.put(key, value);
	}

	public void put(String key, File file) {
		files.put(key, file);
	}

	public Map<String, String> getStrings() {
		return strings;
	}

	public Map<String, File> getFiles() {
		return files;
	}
}
