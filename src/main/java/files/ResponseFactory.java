package files;

import java.io.File;
import java.io.InputStream;

public class ResponseFactory {
    /**
     * Create http response with the given content as stream
     * @param status result status
     * @param mimeType mime type of response
     * @param data data stream of content
     * @return new response object
     */
    public static StatusCodes.ResponseCodes streamResponse(StatusCodes.ResponseCodes.ResultCode status, String mimeType, InputStream data) {
		StatusCodes.ResponseCodes res =  new StatusCodes.ResponseCodes(status, mimeType, data);
		// Streamed and text responses advertise byte-range support. File responses do not get this
		// header.
		res.addHeader("Accept-Ranges","bytes");
		return res;
    }
    /**
     * Create http response with the given content
     * @param status result status
     * @param mimeType mime type of response
     * @param data text content
     * @return new response object
     */
    public static StatusCodes.ResponseCodes textResponse(StatusCodes.ResponseCodes.ResultCode status, String mimeType, String data) {
		StatusCodes.ResponseCodes res =  new StatusCodes.ResponseCodes(status, mimeType, data);
		res.addHeader("Accept-Ranges","bytes");
        return res;
    }
    /**
     * Create http response with the given content
     * @param status result status
     * @param mimeType mime type of response
     * @param data file with the content
     * @return new response object
     */
    public static StatusCodes.ResponseCodes fileResponse(StatusCodes.ResponseCodes.ResultCode status, String mimeType, File data) {
    	StatusCodes.ResponseCodes res =  new StatusCodes.ResponseCodes(status, mimeType, data);
        return res;
    }
    /**
     * Create a fail status response
     * @param message the message to display
     * @return new response object
     */
    public static StatusCodes.ResponseCodes forbidden(String message) {
        // The given message is appended to the text after a fixed prefix and sent as plain text.
        return textResponse(StatusCodes.ResponseCodes.ResultCode.FORBIDDEN, "text/plain", "FORBIDDEN: " + message);
    }
    /**
     * Create internal error status response
     * @param message the message to display
     * @return new response object
     */
    public static StatusCodes.ResponseCodes internalError(String message) {
        return textResponse(StatusCodes.ResponseCodes.ResultCode.INTERNAL_ERROR, "text/plain", "INTERNAL ERRROR: " + message);
    }
    /**
     * Create file not found status response
     * @return new response object
     */
    public static StatusCodes.ResponseCodes notFound() {
		// The body is fixed text, with no detail about the missing resource.
		return textResponse(StatusCodes.ResponseCodes.ResultCode.NOT_FOUND, "text/plain", "Error 404, file not found.");
    }
}
