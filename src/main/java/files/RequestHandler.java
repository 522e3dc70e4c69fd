package files;

/**
 * Handler to manage the given request
 */
public interface RequestHandler {
	/**
	 * The mapper lets each handler turn request paths into readable paths.
	 */
	StatusCodes.ResponseCodes serve(String method, StatusCodes.Request request,PathMapper mapper) ;
}
