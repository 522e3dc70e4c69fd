package io.path;

import java.io.File;

/**
 * Separator handling accepts both '/' and '\\', whatever the host system.
 */
public class FilenameUtils {
  public static final String EXTENSION_SEPARATOR_STR = Character.toString('.');

  private static final char SYSTEM_SEPARATOR = File.separatorChar;

  /**
   * The separator that is not native here: '/' on Windows, '\\' elsewhere.
   */
  private static final char OTHER_SEPARATOR = isSystemWindows() ? '/' : '\\';

  /**
   * Gets the extension of a filename, i.e. the text after the last dot.
   * <pre>
   * a/b/c.txt --&gt; txt
   * a.txt     --&gt; txt
   * a/b.c/d   --&gt; ""
   * a/b/c     --&gt; ""
   * </pre>
   *
   * @param filename the filename to query, null returns null
   *
   * @return the extension of the file, or an empty string if none exists.
   */
  public static String getName(final String filename) {
    String result;
    if (filename == null) {
      result = null;
    } else {
      int index = indexOfExtension(filename);
      if (index == -1) {
        result = "";
      } else {
        // Skips the dot itself: "a.txt" has index 1, giving "txt"; a trailing dot gives "".
        result = filename.substring(index + 1);
      }
    }
    return result;
  }

  /**
   * Returns the index of the last extension separator character, which is a dot.
   * <p>
   * This method also checks that there is no directory separator after the last dot.
   * To do this it uses {@link #indexOfLastSeparator(String)} which will
   * handle a file in either Unix or Windows format.
   * </p>
   * <p>
   * The output will be the same irrespective of the machine that the code is running on.
   * </p>
   *
   * @param filename the filename to find the last extension separator in, null returns -1
   *
   * @return the index of the last extension separator character, or -1 if there is no such character
   */
  public static int indexOfExtension(final String filename) {
    if (filename == null) {
      return -1;
    } else {
      final int extensionPos = filename.lastIndexOf('.');
      final int lastSeparator = indexOfLastSeparator(filename);
      // A separator after the dot means the dot belongs to a directory name, so there is no
      // extension.
      return lastSeparator > extensionPos ? -1 : extensionPos;
    }
  }

  /**
   * Returns the index of the last directory separator character.
   * <p>
   * This method will handle a file in either Unix or Windows format.
   * The position of the last forward or backslash is returned.
   * <p>
   * The output will be the same irrespective of the machine that the code is running on.
   * </p>
   *
   * @param filename the filename to find the last path separator in, null returns -1
   *
   * @return the index of the last separator character, or -1 if there is no such character
   */
  public static int indexOfLastSeparator(final String filename) {
    if (filename == null) {
      return -1;
    }

    final int lastUnixPos = filename.lastIndexOf('/');
    final int lastWindowsPos = filename.lastIndexOf('\\');
    // Takes whichever kind of separator comes last, giving the same result on every platform; -1
    // when neither occurs.
    return Math.max(lastUnixPos, lastWindowsPos);
  }

  static boolean isSystemWindows() {
    return SYSTEM_SEPARATOR == '\\';
  }
}
