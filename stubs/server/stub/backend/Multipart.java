// Stand-in for the app's backend (the PHP servers behind the *.example host names): reads a multipart/form-data body
// (the avatar and file uploads of HttpFileUtil and RequestParams with files) into fields and files.
package stub.backend;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

final class Multipart {
	private Multipart() {
	}

	static void parse(Request request, String contentType, byte[] body) throws UnsupportedEncodingException {
		int at = contentType.indexOf("boundary=");
		if (at < 0) {
			return;
		}
		String boundary = contentType.substring(at + 9).trim();
		if (boundary.startsWith("\"")) {
			boundary = boundary.substring(1, boundary.indexOf('"', 1));
		}
		byte[] delimiter = ("--" + boundary).getBytes("ISO-8859-1");
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int partStart = start + delimiter.length;
			if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
				break;
			}
			partStart += 2; // CRLF after the delimiter
			int next = indexOf(body, delimiter, partStart);
			if (next < 0) {
				break;
			}
			int partEnd = next - 2; // CRLF before the next delimiter
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), partStart);
			if (headerEnd > 0 && headerEnd < partEnd) {
				String headers = new String(body, partStart, headerEnd - partStart, "UTF-8");
				byte[] content = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, partEnd));
				String name = attribute(headers, "name");
				String filename = attribute(headers, "filename");
				if (name != null) {
					if (filename != null) {
						request.files.put(name, new Request.Upload(filename, header(headers, "Content-Type"), content));
					} else {
						request.params.put(name, new String(content, "UTF-8"));
					}
				}
			}
			start = next;
		}
	}

	private static String attribute(String headers, String name) {
		String key = " " + name + "=\"";
		int at = headers.indexOf(key);
		if (at < 0) {
			key = ";" + name + "=\"";
			at = headers.indexOf(key);
		}
		if (at < 0) {
			return null;
		}
		int from = at + key.length();
		return headers.substring(from, headers.indexOf('"', from));
	}

	private static String header(String headers, String name) {
		for (String line : headers.split("\r\n")) {
			if (line.toLowerCase().startsWith(name.toLowerCase() + ":")) {
				return line.substring(name.length() + 1).trim();
			}
		}
		return "";
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
