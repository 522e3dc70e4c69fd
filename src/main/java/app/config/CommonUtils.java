/*
 * Static helpers for formatting and comparing times, hashing and signing strings, URL and
 * query-string handling, JSON array and object manipulation, and reading and writing files under
 * the configured document roots. The file helpers share one chain: normalizePath turns backslashes
 * into slashes, getInternalPath or getExternalPath root the path under the "documentroot" or
 * "sdcarddocumentroot" setting, FileUtils.toEncodedPath gives the on-disk name, and
 * isEncryptedFile decides whether CryptoFactory streams are used instead of plain file streams.
 * Settings come from the AppConfig singleton on each call, so changes to it take effect on the
 * next call. Encrypted handling depends on CryptoFactory already holding a key; without one, every
 * file is treated as plain.
 */
package app.config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import files.FileUtils;
import files.LoggerHolder;
import app.crypto.CryptoFactory;
import app.crypto.CryptoUtils;
import app.crypto.FileNameEncoder;

public class CommonUtils 
{
	/**
	 * Prefix for log messages; most calls append text to it with no separator.
	 */
	private static String logTag = "CommonUtils";
	
	/**
	 * A calendar is set to the zone and instant, and its Date is formatted with a pattern that has
	 * two spaces between date and time, unlike the single space in currentDateTime.
	 */
	public static String formatTimeInZone(long utcMilliSeconds, String timeZoneId)
	{
		GregorianCalendar greGorianCalendar = new GregorianCalendar();
		TimeZone			timeZone	= TimeZone.getTimeZone(timeZoneId);
		
		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");

		greGorianCalendar.setTimeZone(timeZone);
		greGorianCalendar.setTimeInMillis(utcMilliSeconds);
		return sdf.format(greGorianCalendar.getTime());
	}

	public static String currentDateTime()
	{
		java.text.SimpleDateFormat time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		return time.format(new java.util.Date());
	}
		
	/**
	 * Integer division truncates, so 1999 ms past a second still counts as that second.
	 */
	public static long unixTimeSeconds() 
	{
		long millis = System.currentTimeMillis();
		long seconds = millis / 1000;  

		return seconds;
	}
		
	/**
	 * Signs "email-time-secret" with HMAC. The key bytes come from the "APPSECRET" setting, the
	 * key's algorithm label from "URL_ENCODING", and the Mac algorithm from "ENCODING_ALGORITHM".
	 * The raw MAC is written as lowercase hex, that hex text goes through CryptoUtils.toHex, and
	 * the first 16 characters are returned. Any failure returns "", so callers cannot tell a
	 * failed signature from a short one.
	 */
	public static String computeHmacSignature(String email, String time, String secret)
	{
		try 
		{
			String stringToSign = email + "-" +  time + "-" + secret;
			SecretKeySpec signingKey = new SecretKeySpec(AppConfig.getInstance().getConfig("APPSECRET").getBytes(Charset.defaultCharset()), AppConfig.getInstance().getConfig("URL_ENCODING"));

			Mac mac;
			mac = Mac.getInstance(AppConfig.getInstance().getConfig("ENCODING_ALGORITHM"));
			mac.init(signingKey);

			byte[] rawHmac;
			rawHmac = mac.doFinal(stringToSign.getBytes(AppConfig.getInstance().getConfig("URL_ENCODING")));

			StringBuilder sb = new StringBuilder();
			for (byte b : rawHmac) 
			{
			  // Masking with 0xff keeps negative bytes positive, so -1 becomes "ff" rather than a
			  // sign-extended value; %02x pads 5 to "05".
			  sb.append(String.format("%02x", b & 0xff));
			}

			String mac2 = sb.toString();

			mac2 = CryptoUtils.toHex(mac2.getBytes()).substring(0,16);

			return mac2;

		} catch (Exception e) 
		{
			return "";
		}
		   
	}
	
	/**
	 * Parses both values as day-only dates in the default zone and returns the whole hours from
	 * the first to the second as text. One day apart gives 86400000 ms / 3600000 = "24"; an end
	 * before the start gives a negative count.
	 */
	public static String hoursBetweenDates(String currentdate,String enddate)
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat(
		        "yyyy-MM-dd");

		Date startDate = null,endDate=null;
		try {
		    startDate = dateFormat.parse(currentdate);
		    endDate=dateFormat.parse(enddate);

		} catch (ParseException e) {
		    e.printStackTrace();
		}

		long difference = endDate.getTime() - startDate.getTime();
		
		// Long division truncates toward zero: 90 minutes gives 1 and -90 minutes gives -1.
		long numhours = difference / (60 * 60 * 1000);
		
		return String.valueOf(numhours);
	}
	
	/**
	 * Same computation as hoursBetweenDates, but each value also carries a time of day separated
	 * by a single space. verifySystemTime uses it to compare two formatted instants.
	 */
	public static String hoursBetweenDateTimes(String currentdate,String enddate)
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat(
		        "yyyy-MM-dd HH:mm:ss");

		Date endDate = null,startDate=null;
		try {
			startDate = dateFormat.parse(currentdate);
			endDate = dateFormat.parse(enddate);
		} catch (ParseException e) {
		    e.printStackTrace();
		}

		long difference = endDate.getTime() - startDate.getTime();
		
		long numhours = difference / (60 * 60 * 1000);
		
		return String.valueOf(numhours);
	}
	
	/**
	 * Reads the whole file in 1024-byte chunks, decodes each chunk with the platform charset and
	 * parses the text as one JSON object. An I/O or JSON error is logged and null is returned, so
	 * callers must check for null.
	 */
	public static JSONObject readJsonConfigFile(String fileName)
	{
		int len;
		JSONObject jsonObject = null;
		
		byte[] bytes = new byte[1024];
		
		StringBuilder builder = new StringBuilder();
		
		try 
		{
			FileInputStream fis = new FileInputStream(fileName);
			
			while ((len = fis.read(bytes)) > 0) 
				builder.append(new String(bytes, 0, len));

		    fis.close();
			jsonObject = new JSONObject(builder.toString());
		}catch(IOException ex)
		{
			LoggerHolder.getLogger().getLogger().logError(logTag+"dataclient Config File"+ex.getMessage());
		}catch (JSONException ed) 
		{
			LoggerHolder.getLogger().getLogger().logError(logTag+"dataclient Config File"+ed.getMessage());
		}
		
		return jsonObject;
	}
	
	/**
	 * Returns the 32-character lowercase hex MD5 of the input's platform-charset bytes, or "" if
	 * hashing fails.
	 */
	public static String md5Hex(String input) 
	{
		try {
		        MessageDigest md = MessageDigest.getInstance("MD5");
		        md.update(input.getBytes());
		        
		        byte[] digest = md.digest();
		        StringBuffer  buffer = new StringBuffer();
		        
		        for (byte b : digest) {
		            buffer.append(String.format("%02x", b & 0xff));
		        }
		        
		        return buffer.toString();
		}
		catch (Exception e) {
			LoggerHolder.getLogger().getLogger().logError(logTag+"getMD5String "+e.toString());
		}
		return "";
	}
	
	/**
	 * Returns the items of array1 whose string form does not appear in array2. If the lengths
	 * differ, array1 itself is returned unchanged, not a copy: ["a","b"] minus ["b","c"] gives
	 * ["a"], but ["a"] minus ["a","b"] gives ["a"].
	 */
	public static JSONArray subtractJsonArray(JSONArray array1,JSONArray array2) throws JSONException
	{
		JSONArray res = new JSONArray();
		
		if(array1.length()!=array2.length())
		{
			return array1;
		}else
		{
			for(int i=0;i<array1.length();i++)
			{
				String item = array1.getString(i);
				if(!arrayContains(item,array2))
					res.put(array1.getString(i));
			}
		}
		
		return res;
		
	}
	
	/**
	 * Compares by exact toString equality, so the number 1 and the string "1" match. An element
	 * error is printed and treated as not found.
	 */
	private static boolean arrayContains(String item,JSONArray array)
	{
		try
		{
			for(int i=0;i<array.length();i++)
			{
				String curritem = array.get(i).toString();
				if(curritem.equals(item))
					return true;
			
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Both arguments are epoch milliseconds as text. The whole days between them are truncated
	 * toward zero, so 1.5 days gives "1". A parse failure is logged and "-1" is returned.
	 */
	public static String daysBetweenTimestamps(String fromtime,String totime)
	{
		try
		{
			Date  fromdate =new Date(),todate=new Date();
			fromdate.setTime(Long.parseLong(fromtime));
			todate.setTime(Long.parseLong(totime));
			
			long diff =  todate.getTime() - fromdate.getTime();
			
			return String.valueOf((int) (diff / (1000 * 60 * 60 * 24)));
			
		}catch(Exception e)
		{
			LoggerHolder.getLogger().getLogger().logError(logTag+" Exception getNoOfDaysBetweenTwoTimestamp "+e.getMessage());
		}
		
		return "-1";
	}
	
	/**
	 * Moves the current time back by the given number of calendar days and returns epoch
	 * milliseconds as text; a negative count moves it forward. Non-numeric input throws
	 * NumberFormatException to the caller.
	 */
	public static String timestampDaysAgo(String daysToSubtract)
	{
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -Integer.parseInt(daysToSubtract));
		return String.valueOf(cal.getTimeInMillis());
	}
	
	public static String currentStackTrace()
	{
		return Arrays.asList(Thread.currentThread().getStackTrace()).toString();
	}
	
	/**
	 * A path counts as encrypted only if a crypto key is loaded, the "encryptedfilelist" setting
	 * is non-empty, the path contains "video/" or ends in ".toc" or ".cid" (but not ".len"), and
	 * the setting, compiled as a case-insensitive regex, matches somewhere in the path. Any other
	 * path returns false.
	 */
	public static boolean isEncryptedFile(String filePath)
	{
		filePath = normalizePath(filePath);
		
		String encryptFileList = AppConfig.getInstance().getConfig("encryptedfilelist");
		
		if(!CryptoFactory.hasKey())
		{
			LoggerHolder.getLogger().getLogger().logInfo(logTag+" Crypto is not inizialized ");
			return false;
		}
		
		if(encryptFileList.length()>0)
		{
			if( (filePath.contains("video/") || filePath.endsWith(".toc") || filePath.endsWith(".cid")) && !filePath.endsWith(".len") )
			{	
				Pattern pattern = Pattern.compile(encryptFileList, Pattern.CASE_INSENSITIVE);
				Matcher matcher = pattern.matcher(filePath);
				// find() matches anywhere in the string, so the pattern does not need to cover the
				// whole path.
				return matcher.find();
			}
		}else
		{
			LoggerHolder.getLogger().getLogger().logInfo(logTag+" Encrypt file is not added ");
			return false;
		}
		
		return false;
	}
	
	/**
	 * True only when the key exists, its string value is non-empty and it equals the given value
	 * ignoring case. A lookup error is printed and yields false.
	 */
	public static boolean jsonValueEquals(JSONObject jsonObject, String path,String value)
	{
	  try
	  {
		  if( jsonObject.has(path) )
		  {
			String jsonVal = jsonObject.getString(path);
			
			if(jsonVal!=null && jsonVal.length()>0)
				if(jsonVal.equalsIgnoreCase(value))
					return true;
		  }
		  
		  
		}catch(Exception e){e.printStackTrace();}
		  
		  return false;
	}
	
	/**
	 * Null becomes "". Each double backslash is replaced first, so it becomes one slash rather
	 * than two; any single backslashes left then become slashes too. For example, "a\\\\b\\c"
	 * becomes "a/b/c".
	 */
	public static String normalizePath(String filePath)
    {
    	if(filePath==null)
    	{	
    		 filePath = "";
    	}
    	
    	if(filePath.contains("\\\\"))
    		filePath = filePath.replace("\\\\", "/");
    	
    	if(filePath.contains("\\"))
    		filePath = filePath.replace("\\","/");
    	
    	return filePath;
    }
	
	/**
	 * Rejects any path with a segment that is exactly "..", such as "a/../b", by throwing
	 * IllegalArgumentException. A name like "a..b" passes.
	 */
	private static String requireNoParentSegment(String path)
	{
		for(String segment : path.split("/"))
		{
			if(segment.equals(".."))
				throw new IllegalArgumentException("Invalid path: " + path);
		}
		
		return path;
	}
	
	/**
	 * Empty input is returned as is. Otherwise the path is normalized and checked for ".."
	 * segments, then returned unchanged if it already starts with the internal root or the
	 * non-empty SD-card root. If not, it is joined under the internal root with exactly one slash:
	 * with root "/data/app", "\\video\\x" becomes "/data/app/video/x".
	 */
	public static String getInternalPath(String path)
	{
		if(path.length()>0)
		{
			path = requireNoParentSegment(normalizePath(path));
			
			if(path.startsWith(AppConfig.getInstance().getConfig("documentroot")))
				return path;
			
			if(!AppConfig.getInstance().getConfig("sdcarddocumentroot").isEmpty() && path.startsWith(AppConfig.getInstance().getConfig("sdcarddocumentroot")))
				return path;
			
			String outputPath = AppConfig.getInstance().getConfig("documentroot");
			
			if(!(outputPath.endsWith("/")))
				outputPath = outputPath + "/";
			
			if(path.startsWith("/"))
				path = path.replaceFirst("/","");
			
			return outputPath+path;
			
		}else
			return path;
	}
	
	/**
	 * Works like getInternalPath, with two differences: it prefixes the SD-card root instead, and
	 * it uses contains rather than startsWith, so a root appearing anywhere in the path leaves the
	 * path unchanged.
	 */
	public static String getExternalPath(String path)
	{
		if(path.length()>0)
		{
			path = requireNoParentSegment(normalizePath(path));
			
			if(path.contains(AppConfig.getInstance().getConfig("documentroot")))
				return path;
			
			if(!AppConfig.getInstance().getConfig("sdcarddocumentroot").isEmpty() && path.contains(AppConfig.getInstance().getConfig("sdcarddocumentroot")))
				return path;
			
			String outputPath = AppConfig.getInstance().getConfig("sdcarddocumentroot");
			
			if(!(outputPath.endsWith("/")))
				outputPath = outputPath + "/";
			
			if(path.startsWith("/"))
				path = path.replaceFirst("/","");
			
			return outputPath+path;
			
		}else
			return path;
	}
	
	/**
	 * The "documentrootsize" setting may end in "MB" or "KB" or be a plain byte count. "10MB"
	 * allows sizes strictly below 10 * 1024 * 1024 = 10485760. A missing or non-numeric setting
	 * makes the parse throw, and the method returns false.
	 */
	public static boolean isWithinDocumentRootSize(long expectedSize)
	{
		boolean returnVal = false;
		
		try
		{
			String docRootSize = AppConfig.getInstance().getConfig("documentrootsize");


			if(docRootSize.contains("MB"))
			{
				docRootSize = docRootSize.replace("MB", "");

				returnVal = expectedSize < (Long.parseLong(docRootSize) * 1024 * 1024 );
			}
			else if(docRootSize.contains("KB"))
			{
				docRootSize = docRootSize.replace("KB", "");

				returnVal = expectedSize < (Long.parseLong(docRootSize) * 1024 );
			}
			else
			{
				returnVal = expectedSize < Long.parseLong(docRootSize) ;
			}
        
		}catch(Exception e){}
     
        return returnVal;
	}
	
	/**
	 * Writes content, not encrypted, to the internal location of path, creating parent directories
	 * first. The method returns true only if file creation and writing both report success; errors
	 * are logged and return false.
	 */
	public static boolean saveDataToFileSystem(String path,String content)
	{
		try
		{
			 if (AppConfig.getInstance().getConfig("documentroot") != "" )
			{
				
				path = getInternalPath(path);
				
				FileUtils.createParentDirs(path);
				if(FileUtils.createFile(path))
				{
					if(FileUtils.writeStringToFile(path, content, false))
					{
						return true;
					}
				}
					
			}
		}catch(Exception e)
		{
			LoggerHolder.getLogger().getLogger().logError("saveDataToFileSystem ="+e.getMessage());
		}
		
		return false;
	}
	
	/**
	 * Turns a phrase into prefix terms for a search expression: quotes are doubled, and each
	 * space-separated word gets "*". For example, "it's foo" becomes "it''s* foo*". Two spaces in
	 * a row produce an empty term, so "a  b" becomes "a* * b*".
	 */
	public static String toSearchTerms(String querystring)
    {
        if(querystring.length()>0)
        {
        	// add escape for single quotes
        	querystring = querystring.replace("'","''");

            StringBuilder sb = new StringBuilder();
            String[] terms = querystring.split(" ");
            
            for (String term:terms)
            	sb.append(term).append("*").append(" ");

            return sb.toString().trim();	
        }
        return querystring;
    }
	
	/**
	 * Writes content encrypted to the SD-card location. If the encoded file already exists, it
	 * returns true without writing anything, so an existing file is never refreshed by this
	 * method. Errors are logged and return false.
	 */
	public static boolean saveDataToSDCARD(String path,String content)
	{
		try
		{
			 if (AppConfig.getInstance().getConfig("sdcarddocumentroot") != "" )
			{
				path = getExternalPath(path);
				
				String lenPath = path + ".len";
				
				String encodedPath = FileUtils.toEncodedPath(path);
				
				String encodedLenPath = FileUtils.toEncodedPath(lenPath);
				
				File file = new File(encodedPath);
				if(file.exists())
				{
					return true;
				}
				
				
				FileUtils.createParentDirs(encodedPath);
				if(FileUtils.createFile(encodedPath))
				{
					// The encrypted writer is opened on the plain path; when the encoded names
					// differ, its output and the ".len" sidecar are then moved to them, replacing
					// any files already there.
					FileUtils.writeStringToStream(CryptoFactory.openEncryptedOutput(path) , content, false);
					if(!encodedPath.equals(path))
					{	
						File dstFile = new File(encodedPath);
						dstFile.delete();
						
						File srcFile = new File(path);
						srcFile.renameTo(dstFile);
						
						dstFile = new File(encodedLenPath);
						dstFile.delete();
						
						srcFile = new File(path + ".len");
						srcFile.renameTo(dstFile);
					}
					return true;
				}
				
				
					
			}
		}catch(Exception e)
		{
			LoggerHolder.getLogger().getLogger().logError("saveDataToSDCARD ="+e.getMessage());
		}
		
		return false;
	}
	
	/**
	 * Treats null, empty, whitespace-only, "null" and "undefined" as empty. The two words are
	 * matched exactly and without trimming, so " null " is not empty here but is empty in
	 * isBlankOrNullString.
	 */
	public static boolean isEmptyString(String input)
    {
    	boolean  isEmpty = false;
    	
    	if( input == null || input.equals("null") || input.length() == 0 || input.equals("undefined") || input.trim().length() == 0)
    		isEmpty=true;

    	return isEmpty;
    }
	
	/**
	 * Trims first, then compares "null" and "undefined" ignoring case.
	 */
	public static boolean isBlankOrNullString(String str)
	{
		if(str==null)
			return true;
		
		str = str.trim();
		
		if(str.length()<=0 || str.equalsIgnoreCase("null") || str.equalsIgnoreCase("undefined"))
			return true;
		
		return false;
	}
	
	private static boolean needsUrlEncoding(char c)
	{
		// Receives single UTF-8 byte values; bytes of 128 or more and control characters are
		// escaped.
		return c >= 128 
			|| c < 32 
			|| c == 127 
			|| " %$&+,/:;=?@<>#%".indexOf(c) >= 0;
	}
	
	/**
	 * Maps 0 to 9 to their digits and 10 to 15 to 'A' to 'F'.
	 */
	private static char toHexDigit(int val)
	{
		return (char)(val < 10 ? val + '0' : val + 'A' - 10);
    }

	/**
	 * Percent-encodes the UTF-8 bytes of the string one at a time. A space (byte 32) becomes
	 * "%20", and byte 195 becomes "%C3" because 195 / 16 = 12 gives 'C' and 195 % 16 = 3 gives
	 * '3'. Bytes that need no escaping are copied as is.
	 */
	public static String urlEncode(String str)
	{
		StringBuilder s = new StringBuilder();
		
		for(byte b : str.getBytes(StandardCharsets.UTF_8))
		{
			char cc = (char)(b & 0xff);
			if(CommonUtils.needsUrlEncoding(cc))
			{
				s.append('%');
		        s.append(toHexDigit(cc / 16));
		        // The low digit replaces cc so that the shared append after the if writes it;
		        // unescaped bytes reach that append unchanged.
		        cc = toHexDigit(cc % 16);
			}
			s.append(cc);
		}
		
		return s.toString();
	}
	
	/**
	 * Decodes the whole query first, then splits it on "&" and "=". A decoded "&" or "=" inside a
	 * value therefore also acts as a separator. "a" maps to "", "a=b=c" keeps only "b", and a
	 * repeated key keeps its last value. On any exception, the pairs collected so far are
	 * returned.
	 */
	public static HashMap<String, String> parseQueryString(String query)
	{
		HashMap<String,String> hashList = new HashMap<String,String>();
		
		try
		{
			if(query.length() == 0)
			{
				return hashList;
			}
	
			String decoded = URLDecoder.decode(query, "UTF-8");

			String[] attribs = decoded.split("&");
			
			for(int i=0;i<attribs.length;i++)
			{
				String[] keys = attribs[i].split("=");
				
				if(keys.length > 0)
				{
					if(keys.length == 1)
					{
						hashList.put(keys[0], "");
					}
					else
					{
						hashList.put(keys[0], keys[1]);
					}
				}
			}
		}
		catch(Exception e) {} 
		
		return hashList;
	}
	
	/**
	 * Decodes the path and passes only the text between the first and second "?" to
	 * parseQueryString, which decodes it again. A path with no "?" yields an empty map.
	 */
	public static HashMap<String, String> extractQueryParams(String path)
	{
		HashMap<String,String> hashList = new HashMap<String,String>();
		
		try{
			if(path.length() == 0)
				return hashList;
			
			String decoded = URLDecoder.decode(path, "UTF-8");
			
			String[] arr = decoded.split("\\?");
			
			if(arr.length > 1)
			{
				hashList = parseQueryString(arr[1]);
			}
		}catch(Exception e) 
		{ 
			LoggerHolder.getLogger().getLogger().logError("Error in extractQueryParam = "+e.getMessage());
		} 
		
		return hashList;
	}
	
	/**
	 * Decodes the string, then rebuilds it through the multi-argument URI constructor, which
	 * quotes characters that are illegal in each component. A failed decode is logged and the
	 * original string is used; a failed rebuild returns null.
	 */
	public static URL toEscapedUrl(String string)
	{
		try 
		{
	        string = URLDecoder.decode(string, "UTF-8");
	        
	    } catch (Exception ex) 
	    {
	        LoggerHolder.getLogger().getLogger().logError(logTag+" Exception in convertToURLEscapingIllegalCharacters "+ex.getMessage());
	    }
		
		try
		{
			URL url = new URL(string);
	        URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
	        
	        return uri.toURL();
	    }
	    catch (Exception ex) 
	    {
	        LoggerHolder.getLogger().getLogger().logError(logTag+" Exception in convertToURLEscapingIllegalCharacters "+ex.getMessage());
	    }
	    
	    return null;
	}
	
	public static String decodeUrl(String url)
	{
		try
		{
			return URLDecoder.decode(url, StandardCharsets.UTF_8.name());
		}catch(UnsupportedEncodingException e)
		{
			LoggerHolder.getLogger().getLogger().logError(logTag+" decodeUrl "+e.getMessage());
			return url;
		}
	}
	
	/**
	 * Appends each element of from to the end of to, changing to in place; duplicates are kept.
	 */
	public static void appendAll(JSONArray to, JSONArray from) throws JSONException
	{
		for(int i=0;i<from.length();i++)
		{
			to.put(from.get(i));
		}
	}
	
	/**
	 * Puts the separator only between elements; an empty array gives "".
	 */
	public static String joinArray(String[] strs, String seperator)
    {
        StringBuilder sb = new StringBuilder();
        
        for(int i = 0; i < strs.length; i++)
        {
            if (i > 0)
            {
              sb.append(seperator);
            }     
            sb.append(strs[i]);
        }
        
        return sb.toString();
    }
	
	/**
	 * Join a list of strings with a separator string.
	 * @param delimiter The joiner string that will separate each element of the list.
	 * @param strings The list of strings to join.
	 * @return The strings joined together with the delimiter separating each string.
	 */
	public static String joinDelimited(String delimiter, String[] strings) 
	{
		if (strings.length == 0) 
			return "";
		
		StringBuilder sb = new StringBuilder();
		
		for (int i = 0; i < strings.length; i++) 
		{
			sb.append(strings[i]);
			if(i < strings.length-1)
				sb.append(delimiter);
		} 
		
		return sb.toString();
	}
	
	/**
	 * Runs only when needsPathEncoding accepts the path. It encodes the parent directory with
	 * FileUtils.toEncodedPath and the name with FileNameEncoder.encode, creates the target,
	 * deletes it, then renames the original onto it. Errors are swallowed silently.
	 */
	public static void renameToEncodedName(String filepath)
	{
		try
		{
			File tmpfile = new File(filepath);
			
			if(needsPathEncoding(filepath))
			{
				String dirname = FileUtils.toEncodedPath(tmpfile.getParent());
				String filename = FileNameEncoder.encode(tmpfile.getName());
				String encpath = dirname+"/"+filename;
				FileUtils.createParentDirs(encpath);
				
				if(!FileUtils.createFile(encpath))
					LoggerHolder.getLogger().getLogger().logError("DIR creation failed..");
				
				File dstfile = new File(encpath);
				dstfile.delete();
				tmpfile.renameTo(dstfile);
			}	
		}catch(Exception e){}
	}
	
	/**
	 * Requires the "PATH_ENCODE" setting to parse as true. Unlike isEncryptedFile, this also
	 * accepts ".toc.len" and ".cid.len" sidecars, so length files get encoded names along with
	 * their data files.
	 */
	public static boolean needsPathEncoding(String filepath)
	{
		filepath = normalizePath(filepath);
		
		boolean needEncode = Boolean.parseBoolean(AppConfig.getInstance().getConfig("PATH_ENCODE"));
		
		if(!needEncode)
			return false;
		
		if(	(filepath.contains("video/") || filepath.endsWith(".toc") || filepath.endsWith(".toc.len") || filepath.endsWith(".cid") || filepath.endsWith(".cid.len")) )
			return true;
		
		return false;
	}
	
	/**
	 * Looks up the message in the "client-message" config object first, then falls back to
	 * ErrorMessages. On any exception, the id itself is returned.
	 */
	public static String getClientMessage(String msgId)
	{
		try
		{
			JSONObject messages = AppConfig.getInstance().getJsonObject("client-message");
			
			if( messages.has(msgId) )
			{
				return messages.getString(msgId);
			}else
			{
				return ErrorMessages.getErrorMessage(msgId);
			}
			
		}catch(Exception e){e.printStackTrace();}
		
		return msgId;
	}
	
	/**
	 * Splits on ":" and drops the two characters after the first colon. For "file:" followed by
	 * two slashes and an absolute path, this leaves the absolute path. A later colon in the path
	 * cuts off everything from that colon on.
	 */
	public static String stripFilePrefix(String filepath)
	{
		String retval = filepath;
		
		if(filepath.contains("file:"))
		{
			String[] arr = filepath.split(":");
			
			retval = arr[1].substring(2);
		}
		
		return retval;
	}
	
	/**
	 * Keeps the first object for each "nid" value and drops later ones, preserving order. An
	 * element without "nid" stops the scan, and the objects kept so far are returned.
	 */
	public static JSONArray removeDuplicatesByNid(JSONArray jsonArray)
	{
		JSONArray updatedJsonArray = new JSONArray();
		
		java.util.Set<String> hashSet = new java.util.HashSet<String>();
		
		try
		{
			for(int i=0;i<jsonArray.length();i++)
			{
				JSONObject postJsonObject = jsonArray.getJSONObject(i);
				
				String nid = postJsonObject.getString("nid");
				
				if(!hashSet.contains(String.valueOf(nid)))
				{
					hashSet.add(nid);
					updatedJsonArray.put(jsonArray.getJSONObject(i));
				}
				
			}
		}catch(Exception e)
		{
			LoggerHolder.getLogger().getLogger().logError(logTag+" Exception in removeDuplicateFromJSONArray "+e.getMessage());
		}
		
		return updatedJsonArray;
	}
	
	/**
	 * Builds a download request from the two URLs and hands it to the device info's startDownload.
	 * The file name is the text after the last slash of serverurl. The object id is the first
	 * segment after "video/" in localurl; for ".../video/123/media/x.mp4" that is "123". If no
	 * slash follows that segment, the substring throws, and the error is logged without queueing
	 * anything.
	 */
	public static void addAsyncFileDownload(String serverurl,String localurl)
	{
		try
		{
			JSONObject jsonObject = new JSONObject();
			
			
			String filename = serverurl.substring(serverurl.lastIndexOf("/")+1);
			
			String temppath = localurl.substring(localurl.indexOf("video/")+6,localurl.lastIndexOf("/"));
					
			String objectid = temppath.substring(0, temppath.indexOf("/"));
			
			String objecttype = "content";
			String assettype = "poster";
			
			// Maps the extension to object and asset types: ".zip" gives book/content, ".quiz"
			// gives quiz/content, ".mp4" gives content/content, and anything else stays
			// content/poster.
			if ( (serverurl.endsWith(".mp4") || serverurl.endsWith(".zip")  || serverurl.endsWith(".quiz")))
			{
				if(serverurl.endsWith(".zip"))
				{
					objecttype = "book";
					assettype = "content";
				}else if(serverurl.endsWith(".quiz"))
				{
					objecttype = "quiz";
					assettype = "content";
				}else
				{
					assettype = "content";
				}
			}
			
			jsonObject.put("filename", filename);
			jsonObject.put("serverurl", serverurl);
			jsonObject.put("localurl", localurl);
			jsonObject.put("objectid", objectid);
			jsonObject.put("objecttype", objecttype);
			jsonObject.put("type",assettype);
			jsonObject.put("onComplete", "");
			jsonObject.put("message", "");
			
			LoggerHolder.getLogger().getDeviceInfo().startDownload(jsonObject.toString());
			
		}catch(Exception e){LoggerHolder.getLogger().getLogger().logError("Error in addAsyncFileDownload via file handler = "+e.getMessage());}
		
	}
	
	/**
	 * The 60L makes the product a long, so large hour counts do not overflow int milliseconds. "3"
	 * adds 10800000 ms. A parse error returns "".
	 */
	public static String addHoursToDate(String sDateString,String nHours)
	{
		java.text.SimpleDateFormat time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		
		try
		{
			Date date = time.parse(sDateString);
			Date newDate = new Date(date.getTime() + (Integer.parseInt(nHours) * 60L * 60 * 1000));
			return time.format(newDate);	
		}catch(Exception e)
		{
			LoggerHolder.getLogger().getLogger().logError(logTag+" Exception addHoursInDate "+e.getMessage());
		}
		return "";
	}
	
	public static String subtractHoursFromDate(String sDateString,String nHours)
	{	
		java.text.SimpleDateFormat time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		
		try
		{
			Date date = time.parse(sDateString);
			Date newDate = new Date(date.getTime() - (Integer.parseInt(nHours) * 60L * 60 * 1000));
			
			return time.format(newDate);	
		}catch(Exception e)
		{
			LoggerHolder.getLogger().getLogger().logError(logTag+" Exception addHoursInDate "+e.getMessage());
		}
		
		return "";
	}
	
	/**
	 * Keeps a JSON map from group name to database name in the session setting "group-db". It
	 * reads the existing map, adds or overwrites one entry and writes the whole map back. Null or
	 * empty arguments leave the map untouched.
	 */
	public static void storeDatabaseGroup(String groupName,String dbName)
	{
		try
		{
			if(groupName == null || groupName.length()==0  || dbName == null || dbName.length()==0)
				return;
			
			String groupData = LoggerHolder.getLogger().getSession().getSetting("group-db");
			
			JSONObject json = new JSONObject();
			
			if(groupData != null && groupData.length()>0)
				json = new JSONObject(groupData);
			
			json.put(groupName, dbName);
			
			LoggerHolder.getLogger().getSession().setValue("group-db",json.toString());
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * The group argument may be a comma list; spaces around commas are trimmed. It returns the
	 * first key, in the JSON object's key order, whose stored value contains any listed item as a
	 * substring. It returns null if nothing matches or if the setting is missing or invalid.
	 */
	public static String getDatabaseNameFromGroup(String groupName)
	{
		try
		{
			if(groupName == null || groupName.length()==0)
				return "";
			
			String groupData = LoggerHolder.getLogger().getSession().getSetting("group-db");
			
			JSONObject json = new JSONObject(groupData);
			
			Iterator<String> keyItr = json.keys();
			
			List<String> groups = new ArrayList<String>();
			
			if(groupName.contains(","))
				groups = Arrays.asList(groupName.split("\\s*,\\s*"));
			else
				groups.add(groupName);
			
			while(keyItr.hasNext())
			{
				String key = keyItr.next(); 
				
				String group = json.getString(key);
				
				for(String item : groups)
				{
					if( group.contains(item) )
						return key;	
				}
			}
		}catch(Exception e)
		{
			LoggerHolder.getLogger().getLogger().logError("getDatabaseNameFromGroup "+e.getMessage());
		}
		
		return null;
	}
	
	/**
	 * Deletes children depth-first before the entry itself, because File.delete removes only empty
	 * directories. The lock is on the argument string object, so it only blocks callers that pass
	 * the same instance.
	 */
	public static void deleteRecursively(String outputbackupFile)
	{
		synchronized (outputbackupFile)
		{
			File file = new File(stripFilePrefix(outputbackupFile));
			
			if(!file.exists())
			{
				return ;
			}
			
			if (file.isDirectory()) 
			{
				File[] files = file.listFiles();
				if(files != null && files.length > 0)
				{
					for (File file2 : files) 
					{
						deleteRecursively(file2.getAbsolutePath());
					}
				}
			}
			
			file.delete();	
		} 
	}
	
	/**
	 * Formats both times and compares them in whole hours with hoursBetweenDateTimes. A truncated
	 * difference of zero, meaning under one hour either way, keeps true. Any exception also leaves
	 * true.
	 */
	public static boolean verifySystemTime(long systemTime, long serverTime)
	{
		boolean returnVal = true;
		
		try
		{
			String serverStrTime = formatDateTime(serverTime); 
		
			String systemStrTime = formatTimeInZone(systemTime,"UTC");
			
			String hourDiffence = hoursBetweenDateTimes(systemStrTime, serverStrTime);
			
			if(Integer.parseInt(hourDiffence)<=-1 || Integer.parseInt(hourDiffence)>=1)
			{	
				returnVal = false;
			}
			
		}catch(Exception e)
		{	
			LoggerHolder.getLogger().getLogger().logError(logTag+"verifySystemTime "+e.toString());
		}
		
		return returnVal;
	}
	
	/**
	 * Parses an RFC 1123 style date such as "Tue, 15 Nov 1994 08:12:31 GMT" using the US locale,
	 * so day and month names are English. Despite the variable name, it returns epoch
	 * milliseconds. On failure it returns the current time.
	 */
	public static long parseGmtDate(String gmtTime)
    {
    	long toSeconds = 0;
    	
    	try
    	{
    		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
    		
    		Date date = simpleDateFormat.parse(gmtTime);
    		
    		toSeconds = date.getTime();
    		
    	}catch(Exception e)
    	{
    		LoggerHolder.getLogger().getLogger().logError(logTag+ "getDateFromGMT "+e.toString());
    		toSeconds = currentTimeMillis();
    	}
    	return toSeconds;
    }
	
	public static String formatDateTime(long dateTime)
    {	
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(dateTime);
		java.text.SimpleDateFormat simpleDateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd  HH:mm:ss",Locale.US);
    	
		return simpleDateFormat.format(cal.getTime());
    }
	
	/**
	 * Splits on commas, quotes each item in single quotes and joins them through List.toString.
	 * Brackets and all spaces are then stripped, including spaces inside items: "a, b c" becomes
	 * "'a','bc'".
	 */
	public static String quoteCommaList(String list)
	{
		List<String> items = new ArrayList<String>();
		String[] split = list.split(",");
		
		for (String item : split)
			items.add("'" + item + "'");
		
		String quotedDelimitedString = items.toString().replace("[", "");
		
		quotedDelimitedString = quotedDelimitedString.replace("]", "");
		quotedDelimitedString = quotedDelimitedString.replace(" ", "");

		return quotedDelimitedString;
	}
	
	/**
	 * Wraps each item in double quotes and joins with commas, so ["x","y"] becomes "\"x\",\"y\"".
	 * An empty list gives "".
	 */
	public static String quoteAndJoin(List<String> items)
	{
		StringBuilder sb = new StringBuilder();
		
		for (String item : items)
		{
			sb.append("\"");
			sb.append(item);
			sb.append("\"");
			sb.append(",");
		}
		
		// drop the trailing comma
		if (sb.length() > 0)
			sb.deleteCharAt(sb.length() - 1);
		
		return sb.toString();
	}
	
	public static long currentTimeMillis(){
		return Calendar.getInstance().getTimeInMillis();
	}
	
	public static long currentSeconds(){
		return currentTimeMillis()/1000;
	}

	/**
	 * Reads a file under the SD-card root, using the encoded name on disk. When isEncryptedFile
	 * accepts the plain path, the file is read through CryptoFactory after
	 * CryptoUtils.initSettings("content"); otherwise it is read as a plain stream. Lines are
	 * joined without their line breaks. A missing file, missing root, null crypto stream or error
	 * all return "".
	 */
	public static String readFromExternalFileSystem(String outputPath)
	{
		BufferedReader br;
		
		try
		{
			StringBuilder content = new StringBuilder();
			InputStream is = null;
			
			if(AppConfig.getInstance().getConfig("sdcarddocumentroot") != "")
			{
				outputPath = getExternalPath(outputPath);
				
				String encodedPath = FileUtils.toEncodedPath(outputPath);
				
				File file = new File(encodedPath);
				
				if(!file.exists())
				{
					LoggerHolder.getLogger().getLogger().logError(logTag+"File is not avail in extrenal DIR");
					return "";
				}
				
				if( isEncryptedFile(outputPath) )
				{
					CryptoUtils.initSettings("content");
					
					is = CryptoFactory.openEncryptedInput(outputPath, encodedPath);
					
					if(is == null)
						return "";
				}else
				{
					is = new FileInputStream(file);
				}
				
				br = new BufferedReader(new InputStreamReader(is));
				
				String sCurrentLine;

				while ((sCurrentLine = br.readLine()) != null) 
					content.append(sCurrentLine);

				br.close();
				is.close();
				
				return content.toString();
				
			}else
			{
				LoggerHolder.getLogger().getLogger().logError(logTag+"sdcarddocumentroot is not set");
				return "";
			}
			
		}catch(Exception e)
		{	
			LoggerHolder.getLogger().getLogger().logError(logTag+"getDataFromExternalFileSystem ="+e.getMessage());
		}
		
		return "";
	}
	
	/**
	 * Tries the SD-card location first, when that root is set and the file exists there, and
	 * otherwise the internal location. path keeps the plain name for the encryption check, while
	 * orfFilePath holds the on-disk name, encoded only when "PATH_ENCODE" is true. Lines are
	 * joined without breaks; a file not found in either location returns "".
	 */
	public static String readFromFileSystem(String outputPath)
	{
		BufferedReader br;
		
		boolean isExternalFile = false,isInternalFile=false;
		
		try
		{	
			StringBuilder content = new StringBuilder();
			
			File file = new File("");
			
			String orfFilePath = "",path="";
			
			InputStream is = null; 
			
			if(AppConfig.getInstance().getConfig("sdcarddocumentroot") != "")
			{
				orfFilePath = getExternalPath(outputPath);
				
				path = orfFilePath;
				
				if(Boolean.parseBoolean(AppConfig.getInstance().getConfig("PATH_ENCODE")))
					orfFilePath = FileUtils.toEncodedPath(orfFilePath);
				
				file = new File(orfFilePath);
				
				if(file.exists())
					isExternalFile = true;
			
			}else
			{
				isExternalFile = false;
			}
			
			if(!isExternalFile)
			{
				orfFilePath = getInternalPath(outputPath);
				path = orfFilePath;
				
				if(Boolean.parseBoolean(AppConfig.getInstance().getConfig("PATH_ENCODE")))
					orfFilePath = FileUtils.toEncodedPath(orfFilePath);
				
				file = new File(orfFilePath);
				
				if(file.exists())
					isInternalFile = true;
					
			}else
				isInternalFile = true;	
		
			// set whenever the file was found, on the SD card or internally
			if(isInternalFile)
			{
				if( isEncryptedFile(path) )
				{
					CryptoUtils.initSettings("content");
					is = CryptoFactory.openEncryptedInput(path, orfFilePath);
					
					if(is == null)
						return "";
					
				}else
				{
					is = new FileInputStream(file);
				}
				
				br = new BufferedReader(new InputStreamReader(is));
				
				String sCurrentLine;

				while ((sCurrentLine = br.readLine()) != null) 
					content.append(sCurrentLine);
				
				br.close();
				is.close();
				
				return content.toString();
			}
			
		}catch(Exception e)
		{	
			LoggerHolder.getLogger().getLogger().logError(logTag+"Exception in getDataFromFileSystem ="+e.getMessage());
		}
		
		return "";
	}
	
	/**
	 * The internal counterpart of readFromExternalFileSystem. Here the path is always passed
	 * through FileUtils.toEncodedPath, whatever the "PATH_ENCODE" setting.
	 */
	public static String readFromInternalFileSystem(String outputPath)
	{
		BufferedReader br;
		
		 try
		 {
			 StringBuilder content = new StringBuilder();
			 InputStream is = null;
			
			 if (AppConfig.getInstance().getConfig("documentroot") != "" )
			 {
				outputPath = getInternalPath(outputPath);
				String encodedPath = FileUtils.toEncodedPath(outputPath);
				
				File file = new File(encodedPath);
				if(!file.exists())
				{
					LoggerHolder.getLogger().getLogger().logError(logTag+"File is not avail in Internal  DIR");
					return "";
				}
				
				if( isEncryptedFile(outputPath) )
				{
					CryptoUtils.initSettings("content");
					is = CryptoFactory.openEncryptedInput(outputPath,encodedPath);
					
					if(is == null)
						return "";
					
				}else
				{
					is = new FileInputStream(file);
				}
				
				br = new BufferedReader(new InputStreamReader(is));
				
				String sCurrentLine;

				while ((sCurrentLine = br.readLine()) != null) 
					content.append(sCurrentLine);
				

				br.close();
				is.close();
				
				return content.toString();

			 }else
			 {
				 LoggerHolder.getLogger().getLogger().logError(logTag+"documentroot is not set");
			 }
		 }catch(Exception e)
		 {	
			LoggerHolder.getLogger().getLogger().logError(logTag+"getDataFromInternalFileSystem ="+e.getMessage());
		 }
		 	
		 return "";
	}
	
	/**
	 * For a JSON object response, copies "title", "description" and "summary" from
	 * locale[langCode] to the top level. The string is reassigned only after all three copies
	 * succeed, so a missing locale or field returns the original response unchanged.
	 */
	public static String replaceLangSpecificData(String jsonResponse,String langCode)
    {
    	try 
    	{
    		if(langCode!=null && !langCode.equals("null") && langCode.length()>0)
			{
				if(jsonResponse.trim().startsWith("{"))
				{
					JSONObject jsonResponseObject = new JSONObject(jsonResponse);
					
					JSONObject localObject = jsonResponseObject.getJSONObject("locale");
					localObject = localObject.getJSONObject(langCode);
					
					jsonResponseObject.put("title", localObject.getString("title"));
					jsonResponseObject.put("description", localObject.getString("description"));
					jsonResponseObject.put("summary", localObject.getString("summary"));	
					
					jsonResponse = jsonResponseObject.toString();
				}
			}
    		
	    }catch (Exception e) 
	    {
	    	LoggerHolder.getLogger().getLogger().logError(logTag+" Exception in replaceLangSpecificData "+e.getMessage());
	    }

    	return jsonResponse;
    }

    public static String getCommaSeperatedString(String str){
        String res = str;
        try{
            res = toCommaSeparatedString(new JSONArray(str));
          }catch(JSONException jex){
        	  // not a JSON array: the input is returned unchanged
         }catch(Exception e){
        	 
        	 LoggerHolder.getLogger().getLogger().logError(logTag+" getCommaSeparatedString "+str+" err: "+e.getMessage());
            res = "";
        }
        return res;
 }
    
    /**
     * Joins the array's string values with commas, so ["a","b"] becomes "a,b". An element error is
     * logged, and the text built so far is returned.
     */
    public static String toCommaSeparatedString(JSONArray jsArray){
        StringBuilder sb = new StringBuilder();
        try{
            for(int i=0;i<jsArray.length();i++){
                if(i>0 && i<jsArray.length())
                    sb.append(",");
                sb.append(jsArray.getString(i));
            }
        }catch(Exception e){
        	LoggerHolder.getLogger().getLogger().logError(logTag+" getCommaSeparatedString "+e.getMessage());
        }
        return sb.toString();
    }
    
    /**
     * Collects string values from both arrays into a map's key set to drop duplicates. The result
     * order follows HashMap iteration, not input order.
     */
    public static JSONArray unionJsonArrays(JSONArray one, JSONArray two)
    {
        JSONArray unionJsonArray = new JSONArray();
        Map<String,String> unionMap = new HashMap<String,String>();
        
        try
        {
            for(int i=0;i<one.length();i++)
            {
                unionMap.put(one.getString(i), "");
            }
            
            for(int i=0;i<two.length();i++)
            {
                unionMap.put(two.getString(i), "");
            }
            
            for(String val:unionMap.keySet())
            {
                unionJsonArray.put(val);
            }
        }catch(Exception e){e.printStackTrace();}
        
        return unionJsonArray;
    }
    
    /**
     * Copies each key from secondOrder into targetObject only where target lacks it, so target's
     * existing values win. The target is changed in place and returned.
     */
    public static JSONObject mergeMissingKeys(JSONObject secondOrder,JSONObject targetObject)
    {
    	try
    	{	
	        Iterator<String> objectKeys = secondOrder.keys();
	        
	        while(objectKeys.hasNext())
	        {
	        	String key = objectKeys.next();
	        	
	        	Object value = secondOrder.get(key);
	        	
	        	if(!targetObject.has(key))
	        	{
	        		targetObject.put(key,value);
	        	}
	        }	
        
        }catch(Exception e)
    	{
        	e.printStackTrace();
    	}
    	
    	return targetObject;
    }
    
    /**
     * Reads each element as an int and compares its text to filevalue ignoring case; filename is
     * not consulted. Each non-matching element logs a line. A non-int element throws, stopping the
     * scan and returning false.
     */
    public static boolean jsonArrayContainsValue(JSONArray array,String filename,String filevalue)
	{
		boolean returnvalue = false;
		
		try
		{
			for(int i=0;i<array.length();i++)
			{
				String jsonfile = String.valueOf(array.getInt(i));
				
				if(jsonfile != null && jsonfile.length()>0)
					if(jsonfile.equalsIgnoreCase(filevalue))
					{
						returnvalue = true;
						break;
					}
					
					LoggerHolder.getLogger().getLogger().logError("json = " + i +"="+ filevalue );
			}
		}catch(JSONException e){e.printStackTrace();}
		
		return returnvalue;
	}

    /**
     * A value counts as empty when the key is absent, or when its text form is "null", "[]" or "".
     * JSONObject.NULL and the literal string "null" both count as empty.
     */
    public static boolean isJsonValueEmpty(JSONObject jsonObj,String key) throws JSONException {
    	boolean isEmpty = false;
    	if(!jsonObj.has(key) || jsonObj.get(key) == null ||  String.valueOf(jsonObj.get(key)).equals("null") || String.valueOf(jsonObj.get(key)).equals("[]") || String.valueOf(jsonObj.get(key)).equals(""))
    		isEmpty = true;
    	return isEmpty;
    }


}
