package files;

import app.config.CommonUtils;
import app.crypto.CryptoFactory;
import app.crypto.CryptoUtils;
import app.task.TaskExecutor;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The local HTTP server that feeds the WebView. Each request goes to the registered handlers in
 * order, and the first response wins; when none answers, the file under the document root is
 * served (decrypted when it is stored encrypted), with byte ranges for bodies of known length.
 */
public class WebServer {

	private final String host;
	private final int port;
	private final String documentRoot;
	private final String encryptedFileList;
	/**
	 * A copy-on-write list lets handlers be added while requests are going through it.
	 */
	private final List<RequestHandler> handlers = new CopyOnWriteArrayList<>();
	private ServerSocket serverSocket;
	private StatusCodes.TaskRunner taskRunner;

	/**
	 * Handlers get the MIME type of a path from normalizePath and its file under the document
	 * root from mapPath.
	 */
	private final PathMapper mapper = new PathMapper() {
		@Override
		public String normalizePath(String path) {
			String mime = URLConnection.guessContentTypeFromName(path);
			return mime == null ? "application/octet-stream" : mime;
		}

		@Override
		public String mapPath(StatusCodes.Request request, String path) {
			String root = CommonUtils.normalizePath(documentRoot);
			// This avoids a doubled slash: a root of "/a/" or "/a" joined with "/x" both give
			// "/a/x".
			return root.endsWith("/") && path.startsWith("/") ? root + path.substring(1) : root + path;
		}
	};

	/**
	 * @param host the address to listen on, null for loopback
	 * @param port the port, 0 for any free one
	 * @param documentRoot the folder served when no handler answers
	 * @param encryptedFileList regular expression of the files stored encrypted, "" for none
	 * @param unused BootstrapManager passes ""; nothing reads it
	 */
	public WebServer(String host, int port, String documentRoot, String encryptedFileList, String unused) {
		this.host = host;
		this.port = port;
		this.documentRoot = documentRoot;
		// Null counts as "", which means no file is treated as encrypted.
		this.encryptedFileList = encryptedFileList == null ? "" : encryptedFileList;
	}

	public void addHandler(RequestHandler handler) {
		handlers.add(handler);
	}

	/**
	 * Binds the port (throws if it can't) and accepts connections on a background thread; each
	 * connection runs on a TaskExecutor.
	 */
	public void start() throws IOException {
		// With a null host, only the device itself can connect.
		InetAddress address = host == null ? InetAddress.getLoopbackAddress() : InetAddress.getByName(host);
		serverSocket = new ServerSocket();
		// Address reuse lets a restarted server bind a port that is still in TIME_WAIT.
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(address, port));
		taskRunner = new TaskExecutor();
		Thread acceptor = new Thread(new Runnable() {
			@Override
			public void run() {
				acceptConnections();
			}
		}, "WebServer");
		// As a daemon, the acceptor thread does not keep the process alive.
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getPort() {
		// With port 0 the real port is known only after binding.
		return serverSocket == null ? port : serverSocket.getLocalPort();
	}

	private void acceptConnections() {
		while (!serverSocket.isClosed()) {
			try {
				final Socket socket = serverSocket.accept();
				taskRunner.execute(new Runnable() {
					@Override
					public void run() {
						handle(socket);
					}
				});
			} catch (IOException e) {
				// Closing the socket makes accept throw, which ends the loop. Any other
				// IOException is followed by another accept.
				if (serverSocket.isClosed()) {
					break;
				}
			}
		}
		taskRunner.stop();
	}

	/**
	 * Serves one request on the connection, then closes it.
	 */
	private void handle(Socket socket) {
		try (Socket s = socket) {
			// An idle connection (such as a browser's preconnect) gives its thread back.
			s.setSoTimeout(30000);
			InputStream in = new BufferedInputStream(s.getInputStream());
			// The request line looks like "GET /path?x HTTP/1.1". A line with fewer than two parts
			// closes the connection without a reply.
			String[] requestLine = readLine(in).split(" ");
			if (requestLine.length < 2) {
				return;
			}
			Map<String, String> headers = new HashMap<>();
			// Headers are read up to the empty line. At end of stream readLine also returns "",
			// which ends the loop.
			for (String line = readLine(in); line.length() > 0; line = readLine(in)) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					// Names are lower-cased because lookups use "range" and "content-length". When
					// a header repeats, its last value is kept.
					headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
				}
			}
			String target = requestLine[1];
			int q = target.indexOf('?');
			// Plus signs are escaped first so that URLDecoder keeps them as "+" instead of turning
			// them into spaces: "a+b.mp4" stays "a+b.mp4".
			String uri = URLDecoder.decode((q < 0 ? target : target.substring(0, q)).replace("+", "%2B"), "UTF-8");
			// An unknown method such as PATCH makes valueOf throw, so the connection closes
			// without a reply.
			StatusCodes.Request request = new StatusCodes.Request(
					StatusCodes.HttpMethod.valueOf(requestLine[0].toUpperCase(Locale.ROOT)), uri,
					q < 0 ? null : target.substring(q + 1), headers, in);

			StatusCodes.ResponseCodes response = null;
			// Handlers are tried in the order they were added, and the first non-null response is
			// used.
			for (RequestHandler handler : handlers) {
				response = handler.serve(uri, request, mapper);
				if (response != null) {
					break;
				}
			}
			if (response == null) {
				response = serveDocument(uri, request);
			}
			send(response, request, s.getOutputStream());
		} catch (Exception e) {
			if (LoggerHolder.getLogger() != null) {
				LoggerHolder.getLogger().getLogger().logError("WebServer request failed " + e.getMessage());
			}
		}
	}

	/**
	 * The file under the document root, as the app's own readers open it: through the decrypting
	 * input when it is stored encrypted.
	 */
	private StatusCodes.ResponseCodes serveDocument(String uri, StatusCodes.Request request) throws IOException {
		String path = mapper.mapPath(request, uri);
		File file = FileUtils.resolveDocumentFile(FileUtils.toEncodedPath(path));
		// Folders and missing paths both get 404.
		if (!file.isFile()) {
			return ResponseFactory.notFound();
		}
		String mimeType = mapper.normalizePath(uri);
		// The pool thread may still hold the app profile of an earlier /app/ request.
		CryptoUtils.initSettings("content");
		// Decryption applies only when the list is non-empty and the path is listed as encrypted.
		if (encryptedFileList.length() > 0 && CommonUtils.isEncryptedFile(path)) {
			InputStream in = CryptoFactory.openEncryptedInput(path, file.getAbsolutePath());
			if (in == null) {
				return ResponseFactory.internalError("Failed to decrypt " + uri);
			}
			StatusCodes.ResponseCodes response = ResponseFactory.streamResponse(StatusCodes.ResponseCodes.ResultCode.OK, mimeType, in);
			// the plain length, so that ranges are answered
			response.length = in.available();
			return response;
		}
		return ResponseFactory.fileResponse(StatusCodes.ResponseCodes.ResultCode.OK, mimeType, file);
	}

	/**
	 * Writes the response; a body of known length (file or text) answers a "Range: bytes=a-b"
	 * request with 206 and that part, or 416 when the range lies outside it.
	 */
	private void send(StatusCodes.ResponseCodes response, StatusCodes.Request request, OutputStream out) throws IOException {
		int code = response.status.getCode();
		String reason = response.status.getDescription();
		InputStream body = response.data;
		long length = response.length;
		Map<String, String> headers = new HashMap<>(response.headers);
		String range = request.headers.get("range");
		// With a known length, ranges apply and the body is cut to them. With an unknown length,
		// the body is copied until its stream ends.
		if (length >= 0) {
			long total = length;
			long start = 0;
			long end = total - 1;
			// Ranges apply only to 200 responses, and only the first range of a list is used.
			if (range != null && range.startsWith("bytes=") && code == 200) {
				// The -1 limit keeps the empty end part: "100-" gives ["100", ""].
				String[] bounds = range.substring(6).split(",")[0].split("-", -1);
				try {
					if (bounds[0].trim().isEmpty()) {
						// A suffix range counts from the end: "bytes=-500" of 2000 bytes gives
						// 1500-1999. A suffix longer than the file starts at 0.
						start = Math.max(0, total - Long.parseLong(bounds[1].trim()));
					} else {
						start = Long.parseLong(bounds[0].trim());
						if (!bounds[1].trim().isEmpty()) {
							// The end is capped at the last byte: "0-5000" of 2000 bytes gives
							// 0-1999.
							end = Math.min(end, Long.parseLong(bounds[1].trim()));
						}
					}
				} catch (RuntimeException e) {
					// A range that cannot be parsed, such as one with no dash, sets start past the
					// end, which yields 416.
					start = total;
				}
				if (start > end) {
					code = 416;
					reason = "Range Not Satisfiable";
					headers.put("Content-Range", "bytes */" + total);
					// These bounds make the Content-Length 0, so no body is sent.
					start = 0;
					end = -1;
				} else {
					code = 206;
					reason = "Partial Content";
					headers.put("Content-Range", "bytes " + start + "-" + end + "/" + total);
				}
			}
			// File bodies are opened only here, so a response that is never sent holds no open
			// file.
			if (response.file != null) {
				body = new FileInputStream(response.file);
			}
			long skipped = 0;
			// skip may skip fewer bytes than asked, so it is repeated until start is reached.
			while (skipped < start) {
				skipped += body.skip(start - skipped);
			}
			// For example, bytes 100-199 give a length of 100.
			length = end - start + 1;
		}
		StringBuilder head = new StringBuilder("HTTP/1.1 " + code + " " + reason + "\r\n");
		head.append("Content-Type: ").append(response.mimeType).append("\r\n");
		for (Map.Entry<String, String> header : headers.entrySet()) {
			head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
		}
		if (length >= 0) {
			head.append("Content-Length: ").append(length).append("\r\n");
		}
		// Only one request is served per connection, and this header tells the client so.
		head.append("Connection: close\r\n\r\n");
		out.write(head.toString().getBytes(StandardCharsets.UTF_8));
		try {
			if (body != null && request.method != StatusCodes.HttpMethod.HEAD) {
				byte[] buffer = new byte[16384];
				long left = length < 0 ? Long.MAX_VALUE : length;
				int n;
				// Reads are capped at the bytes left, so no more than Content-Length is written.
				while (left > 0 && (n = body.read(buffer, 0, (int) Math.min(buffer.length, left))) > 0) {
					out.write(buffer, 0, n);
					left -= n;
				}
			}
			out.flush();
		} finally {
			// The body is closed even when writing fails.
			if (body != null) {
				body.close();
			}
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		// Bytes are read up to LF and CR is dropped. At end of stream, whatever was read is
		// returned.
		for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
			if (c != '\r') {
				line.write(c);
			}
		}
		// The bytes are decoded only once the line is whole, so multi-byte UTF-8 characters are
		// not split.
		return line.toString("UTF-8");
	}
}
