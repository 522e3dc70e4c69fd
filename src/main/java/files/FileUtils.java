package files;

import app.config.AppConfig;
import app.config.CommonUtils;
import app.crypto.CryptoUtils;
import app.crypto.FileNameEncoder;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * This is common util functions for all ops on physical files entries
 */
public class FileUtils {

	private static AppConfig config = AppConfig.getInstance();
	/**
	 * Log Tag to use in logger object
	 */
	private static String logTag = "FileUtils";

	/**
	 * Write a single file into the zip stream, close the zip stream and delete
	 * the source file.
	 */
	public static void addFileToZip(String zipname, ZipOutputStream compressFile) {
		try {
			System.out.println("Writing '" + zipname + "' to zip file");
			File file = new File(zipname);

			FileInputStream in = new FileInputStream(file);
			compressFile.putNextEntry(new ZipEntry(file.getName()));

			int len;
			byte buffer[] = new byte[1024];
			// With a non-empty buffer, read returns -1 only at end of stream, so the >= 0 test
			// still ends the loop.
			while ((len = in.read(buffer)) >= 0) {
				compressFile.write(buffer, 0, len);
			}
			compressFile.closeEntry();
			// The zip stream is closed here, so only one file can be added per stream. Any
			// exception is swallowed and the source file is kept.
			compressFile.close();
			in.close();
			if (file.isFile()) {
				file.delete();
			}

		} catch (Exception e) {
		}
	}

	public static void copyPath(File src, File dest) {
		try {
			if (src.isDirectory()) {
				copyDirectory(src, dest);
			} else {
				copyFile(src, dest);
			}
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
			throw new RuntimeException(ex);
		}
	}

	public static void copyDirectory(File src, File dest) {
		if (!dest.exists()) {
			dest.mkdir();
		}
		// list returns null when src is not a readable folder, and the loop then throws.
		String[] files = src.list();
		for (String file : files) {
			File srcFile = new File(src, file);
			if (srcFile.isDirectory()) {
				copyDirectory(new File(src, file), new File(dest, file));
			} else {
				copyPath(new File(src, file), new File(dest, file));
			}
		}
	}

	public static void copyFile(File sourceFile, File destFile) {
		try {
			InputStream in = new FileInputStream(sourceFile);
			OutputStream out = new FileOutputStream(destFile);

			byte[] buf = new byte[1024];
			int len;

			// Streams are not closed if read or write throws partway.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}

			in.close();
			out.close();
		} catch (Exception IoEx) {
			IoEx.printStackTrace();
			LoggerHolder.getLogger().getLogger().logError(logTag + " Exception in copy file " + IoEx.getMessage());
		}
	}

	/**
	 * Creat parent directory for a file path if it does not exists
	 *
	 * @param path
	 * @return
	 */
	public static boolean createParentDirs(String path) {
		path = CommonUtils.normalizePath(path);
		File f = null;
		f = new File(path);

		if (path.lastIndexOf("/") > 0) {

			// baseName keeps the leading slash, for example "/a.txt" from "/d/a.txt". A dot there
			// marks the last part as a file, so only "/d" is created.
			String baseName = path.substring(path.lastIndexOf("/"), path.length());

			if (baseName.length() > 0 && baseName.contains(".")) {
				path = path.substring(0, path.lastIndexOf("/"));
			}

			try {
				f = new File(path);
				if (!f.exists() && !f.mkdirs()) {
					// mkdirs can fail when another thread creates the folder first, so existence
					// is checked again before reporting failure.
					return new File(path).exists();
				}
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		// A path with no "/", or only a leading one, creates nothing and returns false.
		return false;
	}

	/**
	 * Createa a file if does not exist.
	 *
	 * @param path
	 * @return
	 */
	public static boolean createFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			return true;
		} else {
			try {
				return file.createNewFile();
			} catch (Exception ex) {
				LoggerHolder.getLogger().getLogger().logError(logTag + " Create file failure " + ex.getMessage());
			}
		}
		return false;
	}

	/**
	 * Recursively delete a file or a folder.
	 *
	 * @param file
	 */
	public static void deleteRecursive(File file) {
		// listFiles returns null for plain files, so children are visited first and each folder is
		// empty before it is deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursive(child);
			}
		}
		file.delete();
	}

	/**
	 * Decrypt the source file into the destination file.
	 */
	public static boolean copyFileVerified(String srcFileName, String destFileName) {
		if (CryptoUtils.decryptFile(srcFileName, destFileName) == true) {
			return true;
		}
		return false;
	}

	/**
	 * Write temp file to actual filename
	 *
	 * @param path
	 */
	public static void commitTempFile(String path) {
		// This locks on the path String instance. Two calls only exclude each other when they pass
		// the same object, not merely equal text.
		synchronized (path) {
			File fp = new File(path);
			if (fp.exists() == false) {
				return;
			}
			if (fp.isDirectory()) {
				File dirs[] = fp.listFiles();
				if (dirs != null && dirs.length > 0) {
					for (File dir : dirs) {
						// Recursion passes absolute paths, which are new String objects, so nested
						// calls do not share the outer lock.
						commitTempFile(dir.getAbsolutePath());
					}
				}

			} else {
				// process when file is encrypted
				if (CommonUtils.isEncryptedFile(fp.getAbsolutePath())) {

					File temp = new File(fp.getAbsolutePath() + ".temp");

					// .len files keep track of file length
					File fpLen = new File(fp.getAbsolutePath() + ".len");
					File fpTemp = new File(fp.getAbsolutePath() + ".temp.len");

					File original = new File(fp.getAbsolutePath());

					// The decrypted copy goes to "<name>.temp" first. The original is deleted and
					// replaced only after decryption succeeds, so a failure leaves the encrypted
					// file untouched.
					if (copyFileVerified(fp.getAbsolutePath(), temp.getAbsolutePath())) {

						// now we will rename the files
						// 1 - delete original
						fp.delete();
						// rename temp file to orginal one
						temp.renameTo(original);

						// A "<name>.temp.len" length file is promoted to "<name>.len" only when
						// present, so an old .len stays if none was written.
						if (fpTemp.exists()) {
							fpTemp.renameTo(fpLen);
						}

					} else {
						// in case of failure , we will delete the temp file
						// without
						// touching the original one
						CommonUtils.deleteRecursively(temp.getAbsolutePath());
					}
				}
			}
		}

	}

	/**
	 * Write the current zip entry to the given file path.
	 */
	private static void writeZipEntry(ZipInputStream zipIn, String filePath) throws IOException {
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath));
		byte[] buffer = new byte[4096];
		int read = 0;
		while ((read = zipIn.read(buffer)) != -1) {
			bos.write(buffer, 0, read);
		}
		bos.close();
	}

	/**
	 * Recursively get list of files and folders from a folder path
	 *
	 * @param rootFolder
	 * @return
	 */
	public static List<File> listFilesRecursive(String rootFolder) {
		File rFile = new File(rootFolder);
		List<File> fList = new ArrayList<File>();
		File children[] = rFile.listFiles();
		fList.addAll(Arrays.asList(children));
		for (File child : children) {
			if (child.isFile() == false) {
				if (child.isDirectory()) {
					fList.addAll(listFilesRecursive(child.getAbsolutePath()));
				}
			}
		}
		return fList;
	}

	/**
	 * This function will map real document root to encoded document root by
	 * encoding each file and folder name of the path
	 *
	 * @param docPath
	 * @return
	 */
	public static String encodeDocumentPath(String docPath) {
		// Paths of length 0 or 1, such as "" or "/", are returned unchanged without normalizing.
		if (docPath.length() <= 1) {
			return docPath;
		}
		docPath = CommonUtils.normalizePath(docPath);
		String newPath = "";

		try {
			String prefix = "";
			String docRoot = "";
			if (docPath.startsWith(config.getConfig("documentroot"))) {
				docRoot = config.getConfig("documentroot");
				// replace removes every occurrence of the root text, not just the leading one.
				prefix = docPath.replace(docRoot, "");
			} else if (docPath.startsWith(config.getConfig("sdcarddocumentroot"))) {
				docRoot = config.getConfig("sdcarddocumentroot");
				prefix = docPath.replace(docRoot, "");
			} else {
				prefix = docPath;
			}

			// add folder names
			String[] arrayPath = prefix.split("/");

			for (int i = 0; i < arrayPath.length; i++) {
				// Empty parts, as from a leading "/" or "//", add a bare "/" so the separators are
				// kept. The trailing "/" is then cut after the loop.
				if (arrayPath[i].length() <= 0) {
					newPath += "/";
				} else {
					newPath += FileNameEncoder.encodeComponent(arrayPath[i]) + "/";
				}
			}
			newPath = newPath.substring(0, newPath.lastIndexOf("/"));

		} catch (Exception e) {
			LoggerHolder.getLogger().getLogger().logError(e.getMessage());
		}
		// The root matching the normalized path is put back before the encoded rest. Paths outside
		// both roots come back encoded without a root.
		if (docPath.startsWith(config.getConfig("documentroot"))) {
			return config.getConfig("documentroot") + newPath;
		} else if (docPath.startsWith(config.getConfig("sdcarddocumentroot"))) {
			return config.getConfig("sdcarddocumentroot") + newPath;
		}
		return newPath;
	}

	/**
	 * This function will map normalize path to encoded names.
	 **/
	public static String toEncodedPath(String docPath) {
		if (docPath.length() <= 1) {
			return docPath;
		}
		docPath = CommonUtils.normalizePath(docPath);

		if (CommonUtils.needsPathEncoding(docPath) == false) {
			return docPath;
		}
		String newPath = "";
		String baseName = "";

		try {
			File file = new File(docPath);

			// get fole name out of this when doc path ends with . means it has
			// extension
			if (docPath.lastIndexOf("/") > 0 && docPath.contains(".") && file.isFile() == true) {
				baseName = docPath.substring(docPath.lastIndexOf("/"));
			}

			String prefix = "";
			String docRoot = "";
			if (docPath.startsWith(config.getConfig("documentroot"))) {
				docRoot = config.getConfig("documentroot");
				prefix = docPath.replace(docRoot, "");
			} else if (docPath.startsWith(config.getConfig("sdcarddocumentroot"))) {
				docRoot = config.getConfig("sdcarddocumentroot");
				prefix = docPath.replace(docRoot, "");
			} else {
				prefix = docPath;
			}

			// add folder names
			String[] arrayPath = prefix.split("/");

			for (int i = 0; i < arrayPath.length; i++) {
				if (arrayPath[i].length() <= 0) {
					newPath += "/";
				} else {
					newPath += FileNameEncoder.encodeName(arrayPath[i]) + "/";
				}
			}
			newPath = newPath.substring(0, newPath.lastIndexOf("/"));

		} catch (Exception e) {
			LoggerHolder.getLogger().getLogger().logError(e.getMessage());
		}
		// This check has no effect on the returned path.
		if (baseName != null && !baseName.contains("&iqp=true")) {
			baseName.contains("?iqp=true");
		}
		if (docPath.startsWith(config.getConfig("documentroot"))) {
			return config.getConfig("documentroot") + newPath;
		} else if (docPath.startsWith(config.getConfig("sdcarddocumentroot"))) {
			return config.getConfig("sdcarddocumentroot") + newPath;
		}
		return newPath;
	}

	/**
	 * Resolve a document path under the document root, falling back to the
	 * sdcard document root
	 *
	 * @param docPath
	 * @return
	 */
	public static File resolveDocumentFile(String docPath) {
		// Both roots are removed so a path under either one maps to the same relative part, which
		// is tried under documentroot first.
		String rPath = CommonUtils.normalizePath(docPath).replace(config.getConfig("sdcarddocumentroot"), "")
				.replace(config.getConfig("documentroot"), "");
		rPath = config.getConfig("documentroot") + rPath;

		File original = new File(rPath);
		File out = new File(rPath);

		if (original.exists()) {
			return original;
		} else {
			rPath = rPath.replace(config.getConfig("sdcarddocumentroot"), "").replace(config.getConfig("documentroot"),
					"");
			rPath = config.getConfig("sdcarddocumentroot") + rPath;
			File sd = new File(rPath);
			if (sd.exists()) {
				return sd;
			} else {
				// When neither location exists, the documentroot candidate is still returned, so
				// callers must check exists().
				return out;
			}
		}
	}

	public static void replaceFile(String fpath) {

		File fp = new File(fpath);

		if (fp.exists() == false) {
			return;
		}
		// If the platform separator is missing or at index 0, "/" is tried instead. If neither is
		// found the index stays -1 and substring throws.
		int seperatorIndex = fpath.lastIndexOf(File.separator);
		// now to get appropriate fpath
		if (seperatorIndex < 1) {
			seperatorIndex = fpath.lastIndexOf("/");
		}
		String tempDir = fpath.substring(0, seperatorIndex);
		// The zip is extracted beside itself into its own parent folder, and the zip is deleted
		// right after whether or not extraction worked.
		boolean unzipped = unzipFile(fpath, tempDir);
		long zipLength = fp.length();

		// now remove the raw zip file
		CommonUtils.deleteRecursively(fpath);

		String encodedPath = null;
		// now try to decrypt the unzipped files
		if (unzipped) {
			commitTempFile(tempDir);

			// we now know how much bytes we have written to file
			// lets cread .len file with actual bytes
			File fpLen = new File(fpath + ".len");
			createFile(fpLen.getAbsolutePath());

			if (fpLen.exists()) {
				// This is called with append=true, so running it again on the same path adds
				// another number to the .len file instead of replacing it. The length is the zip's,
				// read before the zip was deleted.
				writeStringToFile(fpLen.getAbsolutePath(), zipLength + "", true);
			}
		}
		// The encoded target is derived from the parent folder. Anything already there is wiped
		// before tempDir is copied in.
		encodedPath = toEncodedPath(new File(fpath).getParent());
		boolean samePath = new File(encodedPath).getAbsolutePath().equals(new File(tempDir).getAbsolutePath());
		if (!samePath) {
			CommonUtils.deleteRecursively(encodedPath);
			createParentDirs(encodedPath);
			copyPath(new File(tempDir), new File(encodedPath));
		}

		if (Boolean.parseBoolean(AppConfig.getInstance().getConfig("PATH_ENCODE"))) {
			encodeFileNames(new File(encodedPath));
		}

		// remove the temp folder now
		if (!samePath) {
			CommonUtils.deleteRecursively(tempDir);
		}
	}

	/**
	 * MNove any path to encoded path
	 *
	 * @param path
	 */
	public static void relocateEncoded(String path) {
		try {
			if (CommonUtils.needsPathEncoding(path) == false) {
				return;
			}
			String encodedPath = toEncodedPath(path);
			CommonUtils.deleteRecursively(encodedPath);
			createParentDirs(encodedPath);
			copyPath(new File(path), new File(encodedPath));
			encodeFileNames(new File(encodedPath));
			// remove the temp folder now
			CommonUtils.deleteRecursively(path);
		} catch (Exception ex) {

		}
	}

	public static String readStreamToString(InputStream ips) {

		StringBuilder sb = new StringBuilder();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(ips));
			char[] buffer = new char[1024];
			int nRead = 0;
			do {
				nRead = br.read(buffer, 0, 1024);
				if (nRead > 0) {
					sb.append(buffer, 0, nRead);

				}
			} while (nRead >= 0);
			// The caller's stream is closed on success or failure. An error returns "" and drops
			// any text already read.
			if (ips != null) {
				ips.close();
			}

		} catch (Exception ex) {
			LoggerHolder.getLogger().getLogger().logError("file to string to data convestion failed" + ex.getMessage());
			return "";
		} finally {
			try {
				if (br != null) {
					br.close();
				}

				if (ips != null) {
					ips.close();
				}
			} catch (Exception ex) {
				LoggerHolder.getLogger().getLogger().logError("file to string to data convestion failed" + ex.getMessage());
			}
		}
		return (sb.toString());
	}

	/**
	 * Read complete streamm as string till EOF
	 *
	 * @param path
	 * @return
	 */
	public static String readFileToString(String path) {
		File file = new File(path);
		StringBuilder sb = new StringBuilder();
		BufferedReader br = null;
		InputStream ips = null;
		try {
			if (file.exists()) {
				ips = new FileInputStream(file);
			} else {
				// A missing file gives "", the same result as an empty file or a read error.
				return "";
			}
			br = new BufferedReader(new InputStreamReader(ips));
			char[] buffer = new char[1024];
			int nRead = 0;
			do {
				nRead = br.read(buffer, 0, 1024);
				if (nRead > 0) {
					sb.append(buffer, 0, nRead);
				}
			} while (nRead >= 0);
			ips.close();
		} catch (Exception ex) {
			LoggerHolder.getLogger().getLogger().logError("file to string to data convestion failed" + ex.getMessage());
			return "";
		} finally {
			try {
				if (br != null) {
					br.close();
				}

				if (ips != null) {
					ips.close();
				}
			} catch (Exception ex) {
				LoggerHolder.getLogger().getLogger().logError("file to string to data convestion failed" + ex.getMessage());
			}
		}
		return (sb.toString());
	}

	/**
	 * Scan folder and encode file names to altrerate ones
	 * 
	 * @param folderPath
	 */
	public static void encodeFileNames(File folderPath) {

		File children[] = folderPath.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					// Recursion continues into the renamed folder, because the old path is gone
					// after the rename.
					File encodedChild = encodeFileName(child);
					encodeFileNames(encodedChild);
				} else {
					encodeFileName(child);
				}
			}
		}
	}

	/**
	 * This function will encode a file or folder name and rename it in place.
	 *
	 * @param f
	 * @return
	 */
	public static File encodeFileName(File f) {

		String baseName = FileNameEncoder.encodeName(f.getName());
		String newPath = f.getParent() + "/" + baseName;
		File nPath = new File(newPath);
		// Any existing entry with the encoded name is deleted first so the rename does not
		// collide. The new File is returned even if the rename failed.
		nPath.delete();
		if (f.renameTo(nPath)) {
			System.out.println(nPath.getAbsolutePath());
		}
		return nPath;
	}

	/**
	 * Unzip a zip stream to folder
	 *
	 * @param zipFile
	 * @param outDir
	 * @return
	 */
	public static boolean unzip(InputStream zipFile, String outDir) {

		File tempDir = new File(outDir);
		if (tempDir.exists() == false) {
			tempDir.mkdirs();
		}
		ZipInputStream zipIn = new ZipInputStream(zipFile);
		try {
			ZipEntry entry = zipIn.getNextEntry();
			// iterates over entries in the zip file
			while (entry != null) {
				String filePath = entry.getName();
				String outPath = tempDir + "/" + filePath;
				// Each entry name is checked before anything is written, so a name such as "../x"
				// aborts the whole unzip with false. Files extracted before that entry stay on
				// disk.
				if (!isInsideDir(tempDir.getPath(), outPath)) {
					throw new IOException("Zip entry is outside of the target dir: " + filePath);
				}
				if (!entry.isDirectory()) {
					// if the entry is a file, extracts it
					createParentDirs(outPath);
					writeZipEntry(zipIn, outPath);

				} else {
					// if the entry is a directory, make the directory
					createParentDirs(outPath);
				}
				zipIn.closeEntry();
				entry = zipIn.getNextEntry();
			}
			zipIn.close();
			return true;

		} catch (Exception ex) {
			LoggerHolder.getLogger().getLogger().logError(logTag + "Unzip failed" + ex.getMessage());
		}
		return false;
	}

	/**
	 * Check that a path resolves to a location within the given folder.
	 */
	private static boolean isInsideDir(String baseDir, String path) throws IOException {
		// Appending "/" before canonicalizing gives the same base for "out" and "out/"; the target
		// must equal the base or start with base plus a separator, so a sibling like "out2" is not
		// treated as inside "out".
		String basePath = new File(baseDir + "/").getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return target.equals(basePath) || target.startsWith(prefix);
	}

	/**
	 * Unzip a zip file to folder
	 *
	 * @param fpath
	 * @param outDir
	 * @return
	 */
	public static boolean unzipFile(String fpath, String outDir) {
		try {
			return unzip(new FileInputStream(fpath), outDir);
		} catch (Exception ex) {
			LoggerHolder.getLogger().getLogger().logError(logTag + "Unzip failed" + ex.getLocalizedMessage());
		}
		return false;
	}

	/**
	 * Write String to a stream and close the stream
	 * 
	 * @param output
	 * @param data
	 * @param close not used, the stream is always closed
	 * @return
	 */
	public static boolean writeStringToStream(OutputStream output, String data, boolean close) {
		InputStream is = null;
		OutputStream os = output;
		try {
			// copy the string content in bytes
			is = new ByteArrayInputStream(data.getBytes());

			byte[] buffer = new byte[1024];
			int length;
			while ((length = is.read(buffer)) > 0) {
				os.write(buffer, 0, length);
			}
			is.close();
			// The caller's stream is always closed, whatever close is set to.
			os.close();
			LoggerHolder.getLogger().getLogger().logInfo("File is copied successful!");
			return true;

		} catch (Exception ex) {
			LoggerHolder.getLogger().getLogger().logError(logTag + " Write file failure " + ex.getMessage());
		} finally {

			try {
				if (os != null) {
					os.close();
					is.close();

				}
			} catch (Exception ioe) {
			}
		}
		return false;
	}

	/**
	 * Write a string to a file
	 * 
	 * @param fpath
	 * @param data
	 * @param append
	 * @return
	 */
	public static boolean writeStringToFile(String fpath, String data, boolean append) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(fpath, append);
			// getBytes uses the platform default charset.
			fos.write(data.getBytes());
			fos.close();
			return true;

		} catch (Exception ex) {
			LoggerHolder.getLogger().getLogger().logError(logTag + " Write file failure " + ex.getMessage());
		} finally {

			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException ioe) {
			}
		}
		return false;
	}

}
