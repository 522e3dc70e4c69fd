package files;

/**
 * PathMapper interface allows you to provide your implementation to convert a document path into readable paths
 */
public interface PathMapper {
	/**
	 * Turns a request path into a path form handlers can use.
	 */
	public String normalizePath(String path);
	public String mapPath(StatusCodes.Request request, String path);
}
