package files;

/**
 * PathMapper interface allows you to provide your implementation to convert a document path into readable paths
 */
public interface PathMapper {
	/**
	 * Gives the MIME type of a request path; mapPath gives its file under the document root.
	 */
	public String normalizePath(String path);
	public String mapPath(StatusCodes.Request request, String path);
}
