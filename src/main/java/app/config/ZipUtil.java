/*
 * Writes one file or a directory tree into a zip archive at zipPath, copying each file through a
 * 2048-byte buffer.
 */
package app.config;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

  /**
   * Recurses into subfolders and adds an entry only for files, so empty folders leave no entry.
   */
  private void addDirectory(ZipOutputStream zout, File fileSource, int sourcePathLength) throws IOException {

    //get sub-folder/files list
    File[] files = fileSource.listFiles();

    for (File file : files) {

      if (file.isDirectory()) {
        addDirectory(zout, file, sourcePathLength);
        continue;
      }

      //write the zip file
      byte[] buffer = new byte[2048];
      String filePath = file.getPath();

      // Entry names are paths with the zipped folder's parent path cut off, keeping the separator:
      // zipping /data/logs makes /data/logs/a/b.txt the entry /logs/a/b.txt.
      String path = filePath.substring(sourcePathLength);
      FileInputStream fis = new FileInputStream(filePath);
      BufferedInputStream origin = new BufferedInputStream(fis, 2048);

      zout.putNextEntry(new ZipEntry(path));

      int count;
      while ((count = origin.read(buffer, 0, 2048)) != -1) {
        zout.write(buffer, 0, count);
      }

      origin.close();

    }

  }

  public String getFileName(String path) {

    String[] part = path.split("/");
    // split drops trailing empty parts, so a/b/ gives b and a path of only slashes gives an empty
    // name.
    if (part.length == 0) return "";
    return part[part.length - 1];
  }

  /**
   * Returns false after printing the stack trace if any step throws, true otherwise.
   */
  public boolean zipFile(String filePath, String zipPath) {
    boolean isSuccess = true;
    File fileToZip = new File(filePath);
    try {
      FileOutputStream fos = new FileOutputStream(zipPath);
      ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(fos));

      if (fileToZip.isDirectory()) {
        addDirectory(zipOut, fileToZip, fileToZip.getParent().length());
      } else {
        byte[] buffer = new byte[2048];
        FileInputStream fis = new FileInputStream(filePath);
        BufferedInputStream origin = new BufferedInputStream(fis, 2048);

        zipOut.putNextEntry(new ZipEntry(getFileName(filePath)));

        int count;

        while ((count = origin.read(buffer, 0, 2048)) != -1) {
          zipOut.write(buffer, 0, count);
        }

        origin.close();
      }

      // Closing writes the archive's central directory and closes the file stream.
      zipOut.close();

    } catch (Exception e) {

      e.printStackTrace();
      isSuccess = false;
    }
    return isSuccess;
  }
}
