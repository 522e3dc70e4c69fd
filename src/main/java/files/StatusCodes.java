package files;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Requests, responses, methods and the task runner of the local web server (WebServer).
 */
public class StatusCodes {

	public enum HttpMethod {
		GET, POST, PUT, DELETE, HEAD, OPTIONS
	}

	/**
	 * Runs the server's connections.
	 */
	public interface TaskRunner {
		void execute(Runnable r);

		void stop();
	}

	/**
	 * An HTTP response: a status, a MIME type, extra headers and a body from a stream, a text or a
	 * file.
	 */
	public static class ResponseCodes {

		public enum ResultCode {
			OK(200, "OK"), FORBIDDEN(403, "Forbidden"), NOT_FOUND(404, "Not Found"),
			INTERNAL_ERROR(500, "Internal Server Error");

			private final int code;
			private final String description;

			ResultCode(int code, String description) {
				this.code = code;
				this.description = description;
			}

			public int getCode() {
				return code;
			}

			public String getDescription() {
				return description;
			}
		}

		final ResultCode status;
		final String mimeType;
		final Map<String, String> headers = new LinkedHashMap<>();
		InputStream data;
		/**
		 * -1 means the length is unknown: no Content-Length is sent and byte ranges are not
		 * answered.
		 */
		long length = -1;
		File file;

		public ResponseCodes(ResultCode status, String mimeType, InputStream data) {
			this.status = status;
			this.mimeType = mimeType;
			this.data = data;
		}

		public ResponseCodes(ResultCode status, String mimeType, String text) {
			this(status, mimeType, (InputStream) null);
			byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
			this.data = new ByteArrayInputStream(bytes);
			// The length counts UTF-8 bytes, not characters: "é" counts as 2.
			this.length = bytes.length;
		}

		public ResponseCodes(ResultCode status, String mimeType, File file) {
			// The data stays null here; the server opens the file only when it sends the response.
			this(status, mimeType, (InputStream) null);
			this.file = file;
			this.length = file.length();
		}

		public void addHeader(String name, String value) {
			// A repeated name replaces the earlier value.
			headers.put(name, value);
		}
	}

	/**
	 * An HTTP request as the server read it: method, decoded path, raw query string, headers
	 * (names in lower case) and the unread body.
	 */
	public static class Request {
		final HttpMethod method;
		final String uri;
		final String queryString;
		final Map<String, String> headers;
		final InputStream body;

		Request(HttpMethod method, String uri, String queryString, Map<String, String> headers, InputStream body) {
			this.method = method;
			this.uri = uri;
			this.queryString = queryString;
			this.headers = headers;
			this.body = body;
		}

		public String getQueryString() {
			return queryString;
		}

		public HttpMethod getMethod() {
			return method;
		}

		/**
		 * Reads the body (Content-Length bytes) and puts its text under "postData".
		 */
		public void parseBody(Map<String, String> files) throws IOException {
			String length = headers.get("content-length");
			// Without Content-Length the body counts as empty. A value that is not a number throws
			// NumberFormatException.
			byte[] bytes = new byte[length == null ? 0 : Integer.parseInt(length.trim())];
			int read = 0;
			while (read < bytes.length) {
				int n = body.read(bytes, read, bytes.length - read);
				// When the stream ends early, only the bytes already read are kept.
				if (n < 0) {
					break;
				}
				read += n;
			}
			// This replaces any earlier "postData" entry in files.
			files.put("postData", new String(bytes, 0, read, StandardCharsets.UTF_8));
		}
	}
}
