/*
 * Downloads files and sends GET and POST requests over HttpURLConnection, returning an HttpResult
 * that pairs a status code with a message or response body. Both download methods first swap an
 * https URL for its redirect target via resolveRedirect, stream the body into a ".part" file
 * beside the destination, compare the result with the expected length and only then rename it onto
 * the destination path. Depending on extension and the "encryptedfilelist" config, the rename may
 * go through an encrypted output stream, a decrypt pass or an encoded-name rename. rangeDownload
 * also resumes an existing ".part" with a Range header, keeps the total size in a ".len" file, and
 * polls the shared DownloadControl to pause or cancel. Several methods set process-wide system
 * properties (keep-alive, proxy), so those settings reach beyond the single request.
 */
package app.net.http;

import files.LoggerHolder;
import app.config.AppConfig;
import app.config.CommonUtils;
import app.config.DownloadControl;
import app.config.HttpResult;
import app.config.Logger;
import app.crypto.CryptoFactory;
import app.crypto.CryptoUtils;
import files.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class HttpUtils 
{
	/**
	 * Taken once when the class loads; rangeDownload polls it after every chunk to decide whether
	 * to stop with 210 or 211.
	 */
	private static DownloadControl downloadControl=LoggerHolder.getLogger().getDownloadControl();
	private static Logger logger=LoggerHolder.getLogger().getLogger();
	private static AppConfig config=AppConfig.getInstance();
	/**
	 * Prefix for some log lines; it is not sent anywhere.
	 */
	private static String tag="HTTPUtils";
	
	/***
	 * 
	 * @param fileURL
	 * @param fileDestinationPath
	 * @param check_queue_size
	 * @return status of file with following condition
	 *         200 = OK
	 *         206 = downloaded size does not match the content length
	 *         0 = download failed
	 */
	public synchronized static HttpResult downloadFile(String fileURL,String fileDestinationPath,boolean check_queue_size)
	{
		
		// Static synchronized, so only one downloadFile runs at a time across the process;
		// rangeDownload, get, post and resolveRedirect hold no lock and can run alongside it.
		String fileURL_DOWN = fileURL;
		// Only the exact prefixes "https" and "HTTPS" trigger redirect resolution; a mixed-case
		// "Https" URL is used as given.
		if(fileURL.startsWith("https") || fileURL.startsWith("HTTPS")){
			// resolveRedirect returns the Location header as its message only for 301, 302 and 303. Any
			// other status leaves the original URL in use.
			HttpResult httpRes = HttpUtils.resolveRedirect(fileURL);
			if(httpRes.getCode() != 200 && (httpRes.getCode() == 302 || httpRes.getCode() == 301 || httpRes.getCode() == 303))
				fileURL_DOWN = httpRes.getMessage();
		}

		 InputStream inputStream = null;
		 OutputStream outputFile=null;
		 HttpURLConnection httpConn =null;
		 LoggerHolder.getLogger().getLogger().logInfo("HttpURLConnection downloadFile : "+fileURL_DOWN);
		 File tempOutput = null;
		 
		
		 // The body is streamed into "<dest>.part"; the destination path itself is touched only
		 // after the length check passes, so a short or failed transfer never replaces an existing
		 // good file.
		 tempOutput = new File(fileDestinationPath+".part");
		 FileUtils.createParentDirs(fileDestinationPath); 
		
		 String useragent=config.getConfig("useragentdetail");
		 
	    try 
	    {
	    	boolean isEncrypted = false;
	    	
	    	/*
	    	 * First check encryption status of file using it's extension.
	    	 * */		
			if(Pattern.compile("(.*)(\\.png|\\.jpeg|\\.jpg)",Pattern.CASE_INSENSITIVE).matcher(fileDestinationPath).find()){
				isEncrypted = CommonUtils.isEncryptedFile(fileDestinationPath);
			}
	    	boolean  vidFormatFound=Pattern.compile("(.*)(\\.ts|\\.mp3|\\.mp4|\\.emp4)",Pattern.CASE_INSENSITIVE).matcher(fileDestinationPath).find();
			
			// a video or encrypted image is always downloaded from the start, as its stream would
			// continue a ".part" left behind
			if(vidFormatFound || isEncrypted){
				tempOutput.length();
				if(tempOutput.exists()){
					tempOutput.delete();
				}
				
			}

			URL url = new URL(fileURL_DOWN);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			httpConn = urlConnection;
		
			// 12 s to connect and 30 s per read; a stall beyond either raises a timeout that lands
			// in the generic catch below and returns code 0.
			httpConn.setConnectTimeout(12000);
			httpConn.setReadTimeout(30000);
		 
			httpConn.addRequestProperty("Cache-Control", "no-cache");
			httpConn.addRequestProperty("Referer",AppConfig.getInstance().getConfig("APIDOMAIN"));
			httpConn.setRequestProperty("User-Agent", useragent);
			
			// This is a JVM-wide system property, so it applies to the whole process, not just
			// this connection.
			System.setProperty("http.keepAlive", "false");
			httpConn.setUseCaches(false);
			// HttpURLConnection does not follow a redirect that switches protocol, which is one
			// case the earlier resolveRedirect step covers for https URLs.
			httpConn.setInstanceFollowRedirects(true);
	    
			// getResponseCode sends the request; getContentLength returns -1 when the header is
			// missing or does not fit in an int.
			int responseCode = httpConn.getResponseCode();
			long size = httpConn.getContentLength();
			
			// always check HTTP response code first
			if (responseCode != HttpURLConnection.HTTP_OK &&
			responseCode != HttpURLConnection.HTTP_PARTIAL )
			{
				// client error or not modified
				if(responseCode == HttpURLConnection.HTTP_BAD_REQUEST || responseCode == HttpURLConnection.HTTP_NOT_FOUND
						|| responseCode==HttpURLConnection.HTTP_NOT_MODIFIED || responseCode==HttpURLConnection.HTTP_FORBIDDEN || responseCode==416)
				{
					urlConnection.disconnect();
					
					if(tempOutput.exists()){
						tempOutput.delete();
					}
					logger.logError(tag+" \nResponse code = "+responseCode+"\n ContentFileSize ="+size);
					return new HttpResult(responseCode, "");
				}
				else
				{
					urlConnection.disconnect();
					logger.logInfo("Response code is : "+responseCode+"\n"+fileURL_DOWN);
					return new HttpResult(responseCode, "");
				}
			}
	       
	
			// The comparison is exact and case-sensitive, so only a Content-Encoding of exactly
			// "gzip" is unwrapped.
			if("gzip".equals(urlConnection.getContentEncoding()))
				inputStream = new GZIPInputStream(urlConnection.getInputStream());
			else
				inputStream = urlConnection.getInputStream();
	 
			// Video and encrypted-image bodies go through CryptoFactory.openEncryptedOutput, with
			// CryptoUtils.initSettings("content") called first; everything else is written byte
			// for byte.
			if(vidFormatFound || isEncrypted)
			{
				CryptoUtils.initSettings("content");
				outputFile = CryptoFactory.openEncryptedOutput(
				tempOutput.getAbsolutePath());
			}
			else{
				 // append=false truncates any leftover ".part", so this method never resumes;
				 // resuming only happens in rangeDownload.
				 outputFile = new FileOutputStream(tempOutput, false);
			 }
			byte[] buffer = new byte[1024];
			int bytesRead = 0;
			
	        // Each read of up to 1 KB is written and flushed at once, so the ".part" length on
	        // disk tracks progress.
	        while (( bytesRead = inputStream.read(buffer)) != -1)
	        {
	        	outputFile.write(buffer,0,bytesRead);
	        	outputFile.flush();
	        }
	        outputFile.flush();
	        outputFile.close();
	        // Setting it to null stops the finally block from flushing and closing the stream a
	        // second time.
	        outputFile=null;
	        
	        long length = tempOutput.length();
	        
	        // Because && binds tighter than ||, this reads as (video and over 65536) or (encrypted
	        // image and over 2048); for example, a video ".part" of 100016 bytes is compared as
	        // 100000, while one of 60000 bytes is compared unchanged.
	        if(vidFormatFound && length > 65536 || (isEncrypted && length > 2048))
	        	length= length - 16;
	        
			// Any difference from Content-Length, shorter or longer, is reported as 206 and the
			// ".part" file is left in place. When the server sends no Content-Length, size is -1
			// and the length is not checked.
			if(size >= 0 && size != length)
			{
				return new HttpResult(206, "");
			}
			
			// An existing destination is removed first because File.renameTo may not replace an
			// existing file on every platform.
			File outputFileX=new File(fileDestinationPath);
			if(outputFileX.exists())
			{
				outputFileX.delete();
			}
	        
			boolean isListedEncrypted;
			// With an empty "encryptedfilelist" nothing counts as listed, and the ".part" is
			// simply renamed in the else branch below.
			if(config.getConfig("encryptedfilelist").length() > 0){
				/**
				 *  need to check only if there exist a list of filetype. 
				 *  */
				isListedEncrypted = CommonUtils.isEncryptedFile(fileDestinationPath);
			}else
				isListedEncrypted = false;
			
	        // Listed files take one of three paths: ".zip" is renamed and then handed to
	        // FileUtils.replaceFile; ".quiz" and ".pdf" are renamed, committed and relocated
	        // within their parent folder; everything else is either kept as streamed or decrypted.
	        if(isListedEncrypted)
	        {
	        	CryptoUtils.initSettings("content");		
	        	
	        	if(fileDestinationPath.endsWith(".zip")){
	        		tempOutput.renameTo(outputFileX);
	        		FileUtils.replaceFile(fileDestinationPath);
		        }
				else if(fileDestinationPath.endsWith(".quiz") || fileDestinationPath.endsWith(".pdf"))
				{
					tempOutput.renameTo(outputFileX);
					FileUtils.commitTempFile(fileDestinationPath);
					FileUtils.relocateEncoded(outputFileX.getParent());
				}
				else
				{
					// Files written through openEncryptedOutput are renamed as they are; other
					// listed files are run through CryptoUtils.decryptFile into "<dest>.temp", and
					// that file then takes the destination name.
					if(vidFormatFound ||  isEncrypted){
						tempOutput.renameTo(outputFileX);
					}else{
						   File decrypted_ts = new File(fileDestinationPath+".temp");
						   CryptoUtils.decryptFile(tempOutput.getAbsolutePath(),
						        	decrypted_ts.getAbsolutePath());
						        tempOutput.delete();
						        decrypted_ts.renameTo(outputFileX);
					}
		        	
		        	// When the path needs encoding, renameToEncodedName is called on the finished
		        	// file and the plain-named copy is then deleted.
		        	if(CommonUtils.needsPathEncoding(outputFileX.getAbsolutePath()))
		        	{
		        		CommonUtils.renameToEncodedName(outputFileX.getAbsolutePath());
		        		outputFileX.delete();
		        	}

				}
	        }else{
	        	tempOutput.renameTo(outputFileX);
				 if(CommonUtils.needsPathEncoding(outputFileX.getAbsolutePath()))
		         {
		          	CommonUtils.renameToEncodedName(outputFileX.getAbsolutePath());
		            outputFileX.delete();
		         }  
	        }
		
			// Returns the server's own code, 200 or 206, with an empty message.
			return new HttpResult(responseCode,"");
	        
	    }catch (UnknownHostException ue) {
	    	logger.logError(" Http download failed url : "+fileURL_DOWN+ue.getMessage());
	    	httpConn.disconnect();
	    	return new HttpResult(0,"UnknownHostException");
	    }
		catch (Exception e)
	    {
	    		logger.logError("exception in  : "+fileURL_DOWN+"\n"+e.getMessage());
				return new HttpResult(0, e.getMessage());
	    }
	    finally
	    {
	    	// Runs after every return above; on the success path outputFile is already null, so
	    	// only the input stream and connection are closed here.
	    	try 
	    	{	 
	    		if (outputFile != null) 
	    		{
	    			outputFile.flush();	
	    			outputFile.close();
	    		}
	    		if (inputStream != null)
	    			inputStream.close();
	    		if (httpConn != null)
	    			httpConn.disconnect();        			        			
	    	} 
			catch (IOException ie) 
			{
				logger.logError("exception in  : "+fileURL_DOWN+"\n"+ie.getMessage());
			}
	    }
	    
	    
	}
	
	
	
	//HTTP get Method.
	public static HttpResult get(String urlStr)
	{
		// On 200 or 201 the trimmed body becomes the message; any other status returns that status
		// with an empty body. An unknown host returns -1. Other exceptions return the status seen
		// so far (0 if no response arrived) with an empty body, or 500 with the exception message
		// if the status was 200.
		LoggerHolder.getLogger().getLogger().logInfo("HttpURLConnection GET call : "+urlStr);
		String useragent=config.getConfig("useragentdetail");
		// GET data from server
		HttpURLConnection urlConnection = null;
		InputStream in = null;
		StringBuilder sb = new StringBuilder();
		int status=0;
		
		try
		{	
			URL url = new URL(urlStr);
			Properties properties = System.getProperties();
			
			//check Proxy Server support using 'use_proxy_server' config and set Proxy Server info.
			if(config.getConfig("use_proxy_server")!=null && config.getConfig("use_proxy_server").equalsIgnoreCase("true")){
				properties.setProperty("http.proxyHost",config.getConfig("privateip"));
				properties.setProperty("http.proxyPort", "8888");
			}
			properties.setProperty("http.keepAlive", "false");
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setUseCaches(false);		

			// Identity encoding is requested, but a gzip reply is still unwrapped below in case
			// the server compresses anyway.
			urlConnection.setRequestProperty("Accept-Encoding", "identity");
			urlConnection.setRequestProperty("User-Agent", useragent);
			urlConnection.addRequestProperty("Referer",AppConfig.getInstance().getConfig("APIDOMAIN"));
			urlConnection.setConnectTimeout(12000);
			urlConnection.setReadTimeout(30000);
			urlConnection.getHeaderFields();
			urlConnection.setInstanceFollowRedirects(true);

			status=urlConnection.getResponseCode();
			
			String systemTimeErrMsg="";
			// For any URL containing "login", the server's Date header is checked against the
			// device clock; on a mismatch a toast is shown, but the request result is not changed.
			if(urlStr.contains("login"))
			{
				String headerDateStr=urlConnection.getHeaderField("Date");
				if(headerDateStr!=null){
					if (headerDateStr.length()>0) {
						if (!CommonUtils.verifySystemTime(CommonUtils.parseGmtDate(headerDateStr), CommonUtils.currentTimeMillis())) {
							systemTimeErrMsg = LoggerHolder.getLogger().getDeviceInfo().getMessagePrefix()+config.getConfig("ERROR_SYSTEMDATE");
							LoggerHolder.getLogger().getDeviceInfo().showToast(systemTimeErrMsg);
						}
					}
				}
			}
					// Only 200 and 201 bodies are read; for other statuses sb stays empty and the
					// message is "".
					if (status==HttpURLConnection.HTTP_OK || status==HttpURLConnection.HTTP_CREATED) 
					{

						InputStream inputStream=null;
						
						if("gzip".equals(urlConnection.getContentEncoding()))
							inputStream = new GZIPInputStream(urlConnection.getInputStream());
						else
						inputStream =new BufferedInputStream(urlConnection.getInputStream());
						in = inputStream;

						BufferedReader reader = new BufferedReader(new InputStreamReader(in));

						// Reads in 1024-char chunks until read returns -1; a read of 0 appends
						// nothing. InputStreamReader uses the platform default charset.
						char[] buf = new char[16 * 64];
						int len;
						do
						{
							len = reader.read(buf, 0, buf.length);
							if(len > 0)
							{
								sb.append(buf, 0, len);
							}
						}
						while(len >= 0);
						// Closing the reader closes the wrapped streams too; in is then set to
						// null so the finally block skips it.
						reader.close();
						inputStream.close();
						in.close();		
						in=null;
					}
			urlConnection.disconnect();
			LoggerHolder.getLogger().getLogger().logInfo("GET status: "+status+" url: "+urlStr);
		}
		catch (UnknownHostException ue) {
			LoggerHolder.getLogger().getLogger().logError(" Http Get failed url : "+urlStr+ue.getMessage());
			if(urlConnection!=null){
				urlConnection.disconnect();
			}
			return new HttpResult(-1, "");
		}		
		catch(Exception e){
			LoggerHolder.getLogger().getLogger().logError(" Http Get failed url : "+urlStr+e.getMessage());
			LoggerHolder.getLogger().getLogger().logError(e.toString());
			if(urlConnection!=null){
				urlConnection.disconnect();
			}
			if(status != 200)
			return new HttpResult(status, "");
			
			return new HttpResult(500,e.getMessage());
		}
		finally {
			try {
				if(in != null)
					in.close();
			}catch(IOException ex){
				LoggerHolder.getLogger().getLogger().logError(tag+" getData Error closing input stream after. "+ex.getMessage());
			}
		}

		// Trailing and leading whitespace, including a final newline, is stripped from the body.
		return new HttpResult(status, sb.toString().trim());
	}
	
	/**
	 * Resolves the redirect target of a URL without following it.
	 * */
	public static HttpResult resolveRedirect(String urlStr) 
	{
		// Sends the request with redirect following turned off. Only 301, 302 and 303 put the
		// Location header into the message, which may be null if the header is absent; 307 and 308
		// count as plain codes. No Referer or proxy setting is applied. An unknown host is
		// reported as 404. Other exceptions return the code seen so far (0 if none), or 500 with
		// the message if that code was 200.
		int responseCode = 0;
		logger.logInfo("HttpURLConnection getHttpsURL call : "+urlStr);
		String useragent=config.getConfig("useragentdetail");
		HttpURLConnection httpConn = null;
		try
		{
			URL url = new URL(urlStr);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		    httpConn = urlConnection;
			urlConnection.setUseCaches(false);
	    	
			urlConnection.setRequestProperty("Accept-Encoding", "identity");
			urlConnection.setRequestProperty("User-Agent", useragent);
			urlConnection.setConnectTimeout(12000);
			urlConnection.setReadTimeout(30000);
			urlConnection.setInstanceFollowRedirects(false);
			
			responseCode = urlConnection.getResponseCode();
			boolean isRedirected = false;
			if(responseCode != HttpURLConnection.HTTP_OK){
				if(responseCode == HttpURLConnection.HTTP_MOVED_TEMP 
					|| responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_SEE_OTHER)
					isRedirected = true;
			}
				
			String redirectedURL = "";
			if (isRedirected) {
				redirectedURL = urlConnection.getHeaderField("Location");
			}
			
			urlConnection.disconnect();
			return new HttpResult(responseCode, redirectedURL);
			
		} 
		catch (UnknownHostException ue) {
			LoggerHolder.getLogger().getLogger().logInfo(" Http Get failed url : "+urlStr+ue.getMessage());
			httpConn.disconnect();
			return new HttpResult(404, "");
		}
		catch (Exception e) {
			LoggerHolder.getLogger().getLogger().logInfo(" Http Get failed url : "+urlStr+e.getMessage());
			if(httpConn != null)
				httpConn.disconnect();
			if(responseCode != 200)
				return new HttpResult(responseCode, "");
			
			return new HttpResult(500,e.getMessage());
		}
	}
	
	//HTTP Post Method
	public static HttpResult post(final String urlString, final String jsonString,Map<String, String> mapHeader) 
	{
		// For 200, 201 or 202 the body becomes the message; otherwise the message is "". Every
		// exception is only logged, so the caller gets the last code read (0 if the failure came
		// before a response) and an empty message.
		logger.logInfo("Http post call : "+urlString);
		String useragent=config.getConfig("useragentdetail");
	    HttpURLConnection conn=null;
	    StringBuffer sb=null;
	    
	    int response=0;
		try
		{
			URL url = new URL(urlString);
			Properties properties = System.getProperties();
			//check Proxy Server support using 'use_proxy_server' config and set Proxy Server info.
			if(config.getConfig("use_proxy_server")!=null && config.getConfig("use_proxy_server").equalsIgnoreCase("true")){
				properties.setProperty("http.proxyHost",config.getConfig("privateip"));
				properties.setProperty("http.proxyPort", "8888");
			}
			properties.setProperty("http.keepAlive", "false");
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			
			conn.setRequestProperty("Accept-Encoding", "identity");
			conn.setRequestProperty("User-Agent", useragent);
			// Caller headers are applied after Accept-Encoding and User-Agent and so can override
			// them; the Content-Type set just below is applied afterwards and overrides any
			// Content-Type in the map.
			if(mapHeader != null){
				for (Map.Entry<String, String> entry : mapHeader.entrySet()) 
				{
					conn.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}
			// For the one client name matched here, no Content-Type is set and the payload is sent
			// as "content=" followed by the JSON text. Every other client sends the JSON as is
			// with a form-encoded Content-Type.
			if(!(AppConfig.getInstance().getConfig("client_name").equalsIgnoreCase("edufront"))){
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; utf-8");
			}
			conn.setConnectTimeout(12000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.connect();
			
			OutputStream os = new BufferedOutputStream(conn.getOutputStream());
	        // The writer uses the platform default charset for the request body.
	        OutputStreamWriter osw = new OutputStreamWriter(os);
	        String _jsonString = "";
	        if(AppConfig.getInstance().getConfig("client_name").equalsIgnoreCase("edufront")){
	        	_jsonString = "content="+jsonString;
	        }else
	        	_jsonString = jsonString;
	        
	        osw.write(_jsonString);
	        osw.flush();
	        
		    // Closing the writer pushes the body out; getResponseCode below then waits for the
		    // reply.
		    osw.close();
		    os.close();

		    response = conn.getResponseCode();
		    logger.logError(" HttpURLConnection.HTTP_Ok="+response);
		    String systemTimeErrMsg="";
			if(urlString.contains("login"))
			{
				String headerDateStr=conn.getHeaderField("Date");
				if(headerDateStr!=null){
					if (headerDateStr.length()>0) {
						if (!CommonUtils.verifySystemTime(CommonUtils.parseGmtDate(headerDateStr), CommonUtils.currentTimeMillis())) {
							systemTimeErrMsg = LoggerHolder.getLogger().getDeviceInfo().getMessagePrefix()+config.getConfig("ERROR_SYSTEMDATE");
							LoggerHolder.getLogger().getDeviceInfo().showToast(systemTimeErrMsg);
						}
					}
				}
			}
		     // if response is OK, read the data returned by the server
		        if(response==HttpURLConnection.HTTP_OK || response==HttpURLConnection.HTTP_ACCEPTED ||response==HttpURLConnection.HTTP_CREATED )
		        {
		        	InputStream in = new BufferedInputStream(conn.getInputStream());
		            BufferedReader r = new BufferedReader(new InputStreamReader(in));
		            sb=new StringBuffer();
		            String line;

		            // readLine drops the line terminators, so a body of "a\nb" comes back as "ab".
		            while ((line = r.readLine()) != null) 
		            {
		                sb.append(line);
		            }
		            logger.logError(" post response data ="+sb);
		            r.close();
		        }
		    
		}
		catch(Exception ex)
		{
			logger.logError("HttpURLPOSTConnection Exception"+ex.getMessage());
			
		}finally{
		      if(conn != null)
		    	  conn.disconnect();
		}
		// If no body was read, an empty string is returned as the message instead of null.
		return new HttpResult(response, sb!=null?sb.toString():"");
	}
	
	
	
	
	/***
	 * 
	 * @param fileURL
	 * @param fileDestinationPath
	 * @param check_queue_size
	 * @param msgDownlaod
	 * @return status of file with following condition
	 *         200 = OK
	 *         206 = downloaded size does not match the total file size
	 *         210 = Download Paused
	 *         211 = Download Cancelled
	 *         103 = network failure
	 *         404 = file not found
	 *         507 = insufficient memory
	 *         null when the destination folder can not be created
	 */
	public static HttpResult rangeDownload(String fileURL,String fileDestinationPath,boolean check_queue_size,String msgDownlaod)
	{
		// Unlike downloadFile, this method is not synchronized, skips redirect resolution for URLs
		// containing ".apk", can resume, and reports pause (210) and cancel (211).
		String fileURL_DOWN = fileURL;
		if((fileURL.startsWith("https") || fileURL.startsWith("HTTPS")) && !fileURL.contains(".apk")){
			HttpResult httpRes = HttpUtils.resolveRedirect(fileURL);
			if(httpRes.getCode() != 200 && (httpRes.getCode() == 302 || httpRes.getCode() == 301 || httpRes.getCode() == 303))
				fileURL_DOWN = httpRes.getMessage();
		}

		 InputStream inputStream = null;
		 OutputStream outputFile=null;
		 HttpURLConnection httpConn2 =null;
		 LoggerHolder.getLogger().getLogger().logInfo("rangeDownload call : "+fileURL_DOWN);
		 File tempOutput = null;
		 File packetUrlFile = null;
		 
			
		 	// Two sidecar files share the destination's name; for example "/d/a.mp4" uses
		 	// "/d/a.mp4.part" for data and "/d/a.mp4.len" for the total size.
		 	tempOutput = new File(fileDestinationPath+".part");
		 	packetUrlFile = new File(fileDestinationPath+".len");
		 	
			String useragent=config.getConfig("useragentdetail");
		 	
	    try
	    {
	    	
	    	URL url=null;
	    
			boolean bookFile=false;    		
			// Only paths with a "video" folder segment, using either separator, are checked for
			// video or encrypted-image handling; any other path is streamed plainly.
			if (fileDestinationPath.contains("\\video\\") || fileDestinationPath.contains("/video/")) 
			{
				bookFile=true;
			}
			
			boolean isEncrypted = false;		
			boolean  vidFormatFound=false;
			
			// only files inside a video folder are treated as video or encrypted image
			if (bookFile){
				if (Pattern.compile("(.*)(\\.png|\\.jpeg|\\.jpg)",Pattern.CASE_INSENSITIVE).matcher(fileDestinationPath).find()){
					isEncrypted = CommonUtils.isEncryptedFile(fileDestinationPath);
				}
				vidFormatFound=Pattern.compile("(.*)(\\.ts|\\.mp3|\\.mp4|\\.emp4)",Pattern.CASE_INSENSITIVE).matcher(fileDestinationPath).find();
				if (vidFormatFound){
					// A video ".part" of 65536 bytes or less is thrown away, so only a larger one
					// is resumed.
					if(!(tempOutput.length()>65536) && tempOutput.exists()){
						tempOutput.delete();
					}
				}
			}
			long vidFileLength = 0;
			
			// Three cases: with no ".part", the parent folders are created (null if that fails); a
			// ".part" older than 3 days (259,200,000 ms) is deleted and the download starts over;
			// otherwise the download resumes from the ".part" length.
			if(!tempOutput.exists())
	    	{
				if(!FileUtils.createParentDirs(fileDestinationPath))
					return null;
	    	}else if(Calendar.getInstance().getTimeInMillis()-tempOutput.lastModified()>(1000*60*60*24*3)){
	    		// partial download older than three days starts again
	    		tempOutput.delete();
	    	}
	    	else
	    	{
	    		vidFileLength =tempOutput.length();
	    		// The resume offset is reduced by 16 for any non-empty video or an encrypted image
	    		// over 2048 bytes; for example, a video ".part" of 70016 bytes is resumed with
	    		// "Range: bytes=70000-".
	    		if ((vidFormatFound && vidFileLength > 0) || (isEncrypted && vidFileLength > 2048))
					vidFileLength = vidFileLength - 16;
	    	}
			
		    url=new URL(fileURL_DOWN); 
		    Properties properties = System.getProperties();
			
			//check Proxy Server support using 'use_proxy_server' config and set Proxy Server info.
		    String _use_proxy_server  = config.getConfig("use_proxy_server");
			if(_use_proxy_server!=null && config.getConfig("use_proxy_server").equalsIgnoreCase("true")){
				properties.setProperty("http.proxyHost",config.getConfig("privateip"));
				properties.setProperty("http.proxyPort", "8888");
			}
			
			System.setProperty("http.keepAlive", "false");
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		    
		    httpConn2 = urlConnection;
		
			httpConn2.setConnectTimeout(12000);
			httpConn2.setReadTimeout(30000);
			httpConn2.addRequestProperty("Referer",AppConfig.getInstance().getConfig("APIDOMAIN"));
			httpConn2.addRequestProperty("Cache-Control", "no-cache");
			
			httpConn2.setRequestProperty("User-Agent", useragent);
			// The open-ended range is sent only when resuming; a fresh download asks for the whole
			// file.
			if(vidFileLength>0)
			{
				String byteRange=String.valueOf(vidFileLength)+"-";
				httpConn2.setRequestProperty("Range", "bytes="+byteRange);
			}
			
			httpConn2.setUseCaches(false);
			httpConn2.setInstanceFollowRedirects(true);
			
			int responseCode = httpConn2.getResponseCode();
			long size = httpConn2.getContentLength();
			String contentType=httpConn2.getContentType();
			

			// A 206 labelled text/html is refused with 500 "error", and the ".part" and ".len" are
			// kept.
			if(responseCode == HttpURLConnection.HTTP_PARTIAL && contentType.contains("text/html")){
				LoggerHolder.getLogger().getLogger().logError("Content is not proper :  \nResponse code = "+responseCode+"\n contentType ="+contentType);
				httpConn2.disconnect();
				return new HttpResult(500, "error");				
			}
			
			// These checks come before the status-code checks, so a 404 with Content-Length 0
			// returns 500, not 404. size here is the remaining length when resuming, or -1 when
			// unknown.
			if(responseCode != HttpURLConnection.HTTP_OK && size==0)
			{
				LoggerHolder.getLogger().getLogger().logError("Content Size is Zero :  \nResponse code = "+responseCode+"\n ContentFileSize ="+size);
				httpConn2.disconnect();
				return new HttpResult(500, "");				
			}
			
			else if(!CommonUtils.isWithinDocumentRootSize(size)){
				LoggerHolder.getLogger().getLogger().logError("Insufficient memoryspace.");
				httpConn2.disconnect();
				return new HttpResult(507, "Insufficient memory.");
			}
			
	        // always check HTTP response code first
			if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST || responseCode == HttpURLConnection.HTTP_NOT_FOUND
					|| responseCode==HttpURLConnection.HTTP_NOT_MODIFIED || responseCode==HttpURLConnection.HTTP_FORBIDDEN || responseCode==416) {
				httpConn2.disconnect();
				if(tempOutput.exists()){
					tempOutput.delete();
				}
				if(packetUrlFile.exists()){
					packetUrlFile.delete();
				}
				LoggerHolder.getLogger().getLogger().logError(" \nResponse code = "+responseCode+"\n ContentFileSize ="+size);
				return new HttpResult(responseCode, "");
			}
			// getInputStream throws for other error statuses: 410 surfaces as
			// FileNotFoundException (returned as 404), while 500 is a plain IOException that
			// deletes both sidecars and returns -1.
			inputStream = httpConn2.getInputStream();

			// a full reply to a range request starts the download again from zero
			if(responseCode == HttpURLConnection.HTTP_OK && vidFileLength > 0){
				tempOutput.delete();
				vidFileLength = 0;
			}

			// the total file size is kept in the ".len" file while a download is resumed
			long totalFilesize = 0;
			// When resuming, the total comes from ".len". An empty file deletes both sidecars and
			// returns 500, and text that is not a number makes parseLong throw into the generic
			// catch, which returns -1.
			if (vidFileLength != 0) {
				String ans_brnIni=FileUtils.readFileToString(packetUrlFile.getAbsolutePath()).toString();
				LoggerHolder.getLogger().getLogger().logInfo(tag+" Total file size = "+ans_brnIni);
				if(ans_brnIni.trim().length()>0){
					totalFilesize = Long.parseLong(ans_brnIni.trim());
				}else{
					if(tempOutput.exists()	){
						tempOutput.delete();
					}
					if(packetUrlFile.exists()){
						packetUrlFile.delete();
					}
					LoggerHolder.getLogger().getLogger().logInfo(tag+" Length file is not available = ");
					return new HttpResult(500, "");
				}
			}else{
			
				// On a fresh start, size is the full Content-Length because no Range was sent; for
				// example 500000 is stored as "500000", or "-1" when the length is unknown.
				boolean flagI=FileUtils.createFile(packetUrlFile.getAbsolutePath());
				LoggerHolder.getLogger().getLogger().logInfo(tag+" Length File creation path = "+packetUrlFile.getAbsolutePath()+"\n flag ="+flagI);
				boolean flag=FileUtils.writeStringToFile(packetUrlFile.getAbsolutePath(), String.valueOf(size), false);
				LoggerHolder.getLogger().getLogger().logInfo(tag+" Length File write file path = "+packetUrlFile.getAbsolutePath()+"\n flag ="+flag);
				totalFilesize = size;
			}
			
	        // Copying is skipped when the ".part" already reaches the stored total; an unknown
	        // total (-1) is always copied.
	        if(vidFileLength<totalFilesize || totalFilesize < 0)
	        {
				if("gzip".equals(urlConnection.getContentEncoding()))
					inputStream = new GZIPInputStream(inputStream);
				
	        	if(vidFormatFound || isEncrypted)
				{
					CryptoUtils.initSettings("content");
					outputFile = CryptoFactory.openEncryptedOutput(
					tempOutput.getAbsolutePath());
				}
				else{
				 // append=true places the resumed bytes after those already in the ".part".
				 outputFile = new FileOutputStream(tempOutput, true);
				}
		        
		        byte[] buffer = new byte[1024];
				int bytesRead = 0;
				
		        while (( bytesRead = inputStream.read(buffer)) != -1)
		        {
		        	outputFile.write(buffer,0,bytesRead);
		        	
		        	outputFile.flush();
		        	
		        	// After each 1 KB chunk, cancel is checked before pause. Both exits close the
		        	// streams but leave ".part" and ".len" on disk, so a later call resumes from
		        	// where this one stopped.
		        	if(downloadControl.isCancelled(fileDestinationPath))
		        	{
		        		LoggerHolder.getLogger().getLogger().logInfo(tag+" File is Cancelled ");
	        			if(outputFile!=null)	       
	        			{
	        				outputFile.flush();	
	        				outputFile.close();
	        				outputFile=null;				        	
	        			}
	        			if(inputStream!=null)
	        				inputStream.close();
	        			
	        			return new HttpResult(211, "");	        			        			
	        		} 
	        		else if(downloadControl.isAllPaused(check_queue_size) || downloadControl.isFilePaused(fileDestinationPath))
	        		{
	        			LoggerHolder.getLogger().getLogger().logInfo(tag+" File is paused ");
	        			
	        			if(outputFile!=null)	       
	        			{
	        				outputFile.flush();	
	        				outputFile.close();
	        				outputFile=null;				        	
	        			}
	        			
	        			if(inputStream!=null)
	        				inputStream.close();
	        			
	        			
	        			return new HttpResult(210, "");
	        		}	     
		        }
		        if(outputFile!=null)	       
	        	{
	        		outputFile.flush();	
	        		outputFile.close();
	        		outputFile=null;				        	
	        	} 
		        if(inputStream != null){
		        	inputStream.close();
		        }
		        if(urlConnection != null){
		        	urlConnection.disconnect();
		        }
	        }
	        
	        // Uses the same 16-byte adjustment as downloadFile before comparing with the total
	        // from ".len".
	        long length = tempOutput.length();
	        if((vidFormatFound && length > 65536) || (isEncrypted && length > 2048))
	        	length= length - 16;
	        
			// Any difference from the stored total counts as a failure here. An unknown total
			// (-1) is not checked.
			if(totalFilesize >= 0 && totalFilesize != length)
			{
				return new HttpResult(206, "");
			}
			
			File outputFileX=new File(fileDestinationPath);
			if(outputFileX.exists())
			{
				outputFileX.delete();
			}
			// The ".len" is removed once the length matches, so a later call for this path starts
			// fresh.
			if(packetUrlFile.exists()){
				packetUrlFile.delete();
			}
	        
			boolean isListedEncrypted;
			if(config.getConfig("encryptedfilelist").length() > 0){
				/**
				 *  need to check only if there exist a list of filetype. 
				 *  */
				isListedEncrypted = CommonUtils.isEncryptedFile(fileDestinationPath);
			}else
				isListedEncrypted = false;
			
			// This only writes a log line; an unlisted file is still renamed into place below.
			if(!isListedEncrypted){
				LoggerHolder.getLogger().getLogger().logError(" File is not encrypted and Path =  "+fileDestinationPath);				
			}
			
	        if(isListedEncrypted)
	        {
	        	CryptoUtils.initSettings("content");
	        	
	        	// Unlike downloadFile there is no ".quiz"/".pdf" branch here, so those extensions,
	        	// when listed, go through the decrypt path.
	        	if(fileDestinationPath.endsWith(".zip")){
	        		tempOutput.renameTo(outputFileX);
	        		FileUtils.replaceFile(fileDestinationPath);
		        }
		        else{
		        	if(vidFormatFound || isEncrypted){
		        		tempOutput.renameTo(outputFileX);
		        	}else{
		        		   File decrypted_ts = new File(fileDestinationPath+".temp");
		        		   File packetUrlFilex = new File(fileDestinationPath+".len");
		        		   File packetUrlFile1 = new File(fileDestinationPath+".temp.len");
		        		   CryptoUtils.decryptFile(tempOutput.getAbsolutePath(),
			        		   decrypted_ts.getAbsolutePath());
			        		   tempOutput.delete();
			        		   decrypted_ts.renameTo(outputFileX);
			        		// Moves "<dest>.temp.len" onto "<dest>.len" if it exists; renameTo
			        		// just returns false when it does not.
			        		packetUrlFile1.renameTo(packetUrlFilex);//Rename the local file ".temp.len" to >> ".len"
			        		
		        	}
		        	
		        	 // In this listed branch, the ".len" next to the file is renamed to its
		        	 // encoded name too, and the plain-named file is not deleted afterwards,
		        	 // unlike in the unlisted branch below.
		        	 if(CommonUtils.needsPathEncoding(outputFileX.getAbsolutePath()))
			         {
			          	CommonUtils.renameToEncodedName(outputFileX.getAbsolutePath());
			          	File localfle = new File(outputFileX.getAbsolutePath()+".len");
			          	if(localfle.exists()){
			          		CommonUtils.renameToEncodedName(localfle.getAbsolutePath());
			          	}
			            
			         }
		        }
	        } else{
	        	tempOutput.renameTo(outputFileX);
	        	 if(CommonUtils.needsPathEncoding(outputFileX.getAbsolutePath()))
		         {
		          	CommonUtils.renameToEncodedName(outputFileX.getAbsolutePath());
		            outputFileX.delete();
				} 
	        	
	        }
		
			// Returns the server's code: 200 for a full fetch, or 206 when a resumed range
			// completed the file.
			return new HttpResult(responseCode,"");
	        
	    } catch (UnknownHostException ue) {
	    	logger.logError("UnknownHostException url : "+fileURL_DOWN+ue.getMessage());
	    	httpConn2.disconnect();
	    	return new HttpResult(103,"");
	    }
		catch (SocketTimeoutException se) {
			logger.logError("SocketTimeoutException url : "+fileURL_DOWN);
			httpConn2.disconnect();
			return new HttpResult(103,"");
		}
		catch (FileNotFoundException fe) {
			
			logger.logError("FileNotFoundException url : "+fileURL_DOWN+"\n"+fe.getMessage());
			httpConn2.disconnect();
			return new HttpResult(404,"");  
		}
		catch (IOException ie) 
		{
				logger.logError("Exception url : "+fileURL_DOWN);
				logger.logError("Exception url : "+ie.getMessage());
				if(tempOutput.exists()){
					tempOutput.delete();
				}
				if(packetUrlFile.exists()){
					packetUrlFile.delete();
				}
				return new HttpResult(-1, ie.getMessage());
				
		}
		catch (Exception e)
		{
				LoggerHolder.getLogger().getLogger().logError("Exception url : "+fileURL_DOWN);
				LoggerHolder.getLogger().getLogger().logError("Exception url : "+e.getMessage());
				return new HttpResult(-1, e.getMessage());
		}
		
    	finally
    	{
    		// Closes whatever is still open; after a pause, cancel or normal finish outputFile is
    		// already null, so only the input stream and connection remain.
    		try {    
    				
    				if(outputFile!=null)	
    				{
    					outputFile.flush();	
						outputFile.close();				        	
    				}
    			
    				if(inputStream!=null)
    					inputStream.close();
    				
    				if(httpConn2!=null)
    					httpConn2.disconnect();
    				
    			 }		
				catch (IOException e) {
					logger.logError("Exception url : "+e.getMessage());
				}
    		
    	}
    
	}
	
	
}
