package app.net.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import app.config.AppConfig;
import app.config.HttpResult;
import streams.StreamUtils;

/**
 * A multipart/form-data request carrying files, one part per field.
 */
public class MultipartRequest {

    private final String url;
    private final String charset;
    private final HttpMethod method;
    /**
     * Parts go out in the order the fields were added. Adding a field name again replaces its
     * file.
     */
    private final Map<String, File> files = new LinkedHashMap<>();

    public MultipartRequest(String url, String charset, HttpMethod method) {
        this.url = url;
        this.charset = charset;
        this.method = method;
    }

    public void addFile(String fieldName, File file) {
        files.put(fieldName, file);
    }

    /**
     * Sends the parts; the result holds the status and the body the server answered with.
     */
    public HttpResult send() throws IOException {
        String boundary = "----" + Long.toHexString(System.nanoTime());
        // Byte-array keys compare by identity, so two identical heads still stay separate parts.
        Map<byte[], File> parts = new LinkedHashMap<>();
        long length = 0;
        for (Map.Entry<String, File> file : files.entrySet()) {
            byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
                    + "\"; filename=\"" + file.getValue().getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(charset);
            parts.put(head, file.getValue());
            // Each part is its head, the file bytes and a closing CRLF. A 100-byte head and a
            // 1000-byte file add 1102.
            length += head.length + file.getValue().length() + 2;
        }
        byte[] tail = ("--" + boundary + "--\r\n").getBytes(charset);
        length += tail.length;

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method.name());
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setConnectTimeout(12000);
            connection.setReadTimeout(30000);
            // The declared length must equal the bytes written. If a file changes size after
            // sizing, writing a different count fails the request.
            connection.setFixedLengthStreamingMode(length);
            connection.setRequestProperty("User-Agent", AppConfig.getInstance().getConfig("useragentdetail"));
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = connection.getOutputStream();
            try {
                for (Map.Entry<byte[], File> part : parts.entrySet()) {
                    out.write(part.getKey());
                    InputStream in = new FileInputStream(part.getValue());
                    try {
                        StreamUtils.copy(in, out);
                    } finally {
                        in.close();
                    }
                    out.write("\r\n".getBytes(charset));
                }
                out.write(tail);
            } finally {
                out.close();
            }
            int status = connection.getResponseCode();
            // Statuses of 400 and up are read from the error stream. That stream may be null, and
            // then the body is empty.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try {
                    StreamUtils.copy(in, body);
                } finally {
                    in.close();
                }
            }
            return new HttpResult(status, body.toString(charset));
        } finally {
            // Runs even when writing or reading throws.
            connection.disconnect();
        }
    }
}
