/*
 * Carries a status code and message; besides HTTP codes, HttpHelper uses -1 (NONE, from empty())
 * for no result, 210 for paused, and 0 for a caught exception.
 */
package app.config;

public class HttpResult {

  public static int NONE = -1;
  public static int OK = 200;
  public static int CREATED = 201;
  public static int PARTIAL_CONTENT = 206;
  public static int CODE_103 = 103;
  public static int CODE_104 = 104;
  public static int PAUSED = 210;
  public static int BAD_REQUEST = 400;
  public static int NOT_FOUND = 404;
  public static int SERVER_ERROR = 500;
  public static String EMPTY_MESSAGE = "";

  private int code;
  private String message;

  public HttpResult(int code, String message) {
    this.code = code;
    this.message = message;
  }

  /**
   * Starting value in HttpHelper methods, returned when they end without a response.
   */
  public static HttpResult empty() {
    return new HttpResult(NONE, EMPTY_MESSAGE);
  }


  public String getMessage() {
    return message;
  }

  public int getCode() {
    return code;
  }


}
