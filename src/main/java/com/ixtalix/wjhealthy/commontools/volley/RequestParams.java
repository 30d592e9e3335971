package com.ixtalix.wjhealthy.commontools.volley;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The fields of one request. A File or a List of Files is sent as file parts (the request then
 * goes as multipart), anything else as its String value; a null value is left out.
 */
public class RequestParams {
	private final Map<String, String> fields = new LinkedHashMap<String, String>();
	private final Map<String, List<File>> files = new LinkedHashMap<String, List<File>>();

	public RequestParams() {
	}

	public RequestParams(String key, Object value) {
		put(key, value);
	}

	public void put(String key, Object value) {
		// A key is held in one map only, so a new value replaces the old one whether it was a
		// field or files.
		fields.remove(key);
		files.remove(key);
		if (value instanceof File) {
			List<File> list = new ArrayList<File>();
			list.add((File) value);
			files.put(key, list);
		} else if (value instanceof List && !((List<?>) value).isEmpty()
				&& ((List<?>) value).get(0) instanceof File) {
			List<File> list = new ArrayList<File>();
			for (Object o : (List<?>) value) {
				// Every element must be a File; any later element that is not throws
				// ClassCastException.
				list.add((File) o);
			}
			files.put(key, list);
		} else if (value != null && !(value instanceof List)) {
			fields.put(key, String.valueOf(value));
		}
	}

	public Map<String, String> getFields() {
		return fields;
	}

	public Map<String, List<File>> getFiles() {
		return files;
	}

	public boolean hasFiles() {
		return !files.isEmpty();
	}
}
