/*
 * Sends HTTP requests for MOML scripts and reports each outcome as a RequestState. getInputStream
 * sends a GET or a form or raw-body POST and captures the body of a 2xx response. uploadFile sends
 * a multipart/form-data POST of form fields and files. It sizes the body exactly in a first pass,
 * so the connection can stream with a fixed length. Both methods hand the connection to
 * MOMLLifecycleHelper with this instance's context before sending, and both disconnect when they
 * finish.
 */
package org.fenmevex.moml.framework.pub.object.http;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.fenmevex.moml.core.framework.MOMLLifecycleHelper;
import org.fenmevex.moml.core.framework.AllowAllHostnameVerifier;
import org.fenmevex.moml.core.framework.TrustAllManager;
import org.fenmevex.moml.core.framework.RequestState;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.object.File;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class HttpTransfer 
{
    private static String crlf = "\r\n"; //httpline
    private static String boundaryPrefix = "--"; //boudary prefix
    /**
     * Multipart delimiter, built from concatenated literals. Each part opens with boundaryPrefix +
     * boundary, and the body ends with boundaryPrefix + boundary + boundaryPrefix; the
     * Content-Type header in uploadFile announces it without the prefix.
     */
    private static String boundary = "--aB03x" + "asd" + "Sfa" + "Ds" + "fF4" + "3ad" + "5ffa6" + "sAd"; //boudary string
    
    private static final HostnameVerifier hostnameVerifier = new AllowAllHostnameVerifier();
    
    /**
     * Passed to MOMLLifecycleHelper before each connection is prepared, and receives "network"
     * errors from getInputStream.
     */
    private MOMLContext context;

    /**
     * constructor
     * @param aMOMLContext
     */
    public HttpTransfer(MOMLContext aMOMLContext)
    {
    	this.context = aMOMLContext;
    }
    
    /**
     * Serves two passes: with a null writer it only counts bytes, and with a stream it writes the
     * same bytes. The two results must match, because uploadFile fixes the Content-Length from the
     * counting pass. Entries are Map.Entry objects with String keys and values.
     */
    private static int writeFormFields(DataOutputStream writer, ArrayList aFormFields)
    {
    	int size = 0;
    	
    	try
    	{
	    	// A field keyed "_charset_" anywhere in the list suppresses the per-part
	    	// "Content-Type: text/html; charset=UTF-8" line for every field.
	    	boolean charset = false;
	        for (Iterator iter = aFormFields.iterator(); iter.hasNext(); ) 
	        {
	            Map.Entry entry = (Map.Entry) iter.next();
	
	            String key = (String) entry.getKey();
	            if (key.equals("_charset_"))
	            {
	                charset = true;
	                break;
	            }
	        }
	
	        for (Iterator iter = aFormFields.iterator(); iter.hasNext();) 
	        {
	            Map.Entry entry = (Map.Entry) iter.next();
	
	            String key = (String) entry.getKey();
	            String value = (String) entry.getValue();
	            
	            // Fields with empty values produce no part at all and add nothing to the size.
	            if(value.length() > 0)
	            {
		            String boundarycrlf = boundaryPrefix + boundary + crlf;
		            if(writer != null) writer.writeBytes(boundarycrlf);
		            // Counting with String.length() matches writeBytes, which emits one byte per
		            // char, so the header lines are counted exactly.
		            size += boundarycrlf.length();
		            
		            String keycrlf = "Content-Disposition: form-data; name=\"" + key + "\"" + crlf;
		            if(writer != null) writer.writeBytes(keycrlf);
		            size += keycrlf.length();
		            
		            if(charset == false)
		            {
		                String charsetSet = "Content-Type: text/html; charset=UTF-8" + crlf;
		                if(writer != null) writer.writeBytes(charsetSet);
		                size += charsetSet.length();
		            }
		            
		            if(writer != null) writer.writeBytes(crlf);
		            size += crlf.length();
		            
		            // The value is counted in UTF-8 bytes, not chars: "é" has length 1 but adds 2
		            // to size.
		            byte[] valueBytes = value.getBytes("utf-8");
		            if(writer != null) writer.write(valueBytes);
		            size += valueBytes.length;
		            
		            if(writer != null) writer.writeBytes(crlf);
		            size += crlf.length();
	            }
	        }
    	}
    	catch(Exception e1)
    	{
    		// On failure the size counted so far is returned, so a count can come out shorter than
    		// a full body.
    		e1.printStackTrace();
    	}
        
        return size;
    }
    
    /**
     * Writes one part per HttpPostFileInfo, giving its key, file name and content type. In the
     * counting pass the declared getContentLength() stands in for the file bytes. When streaming,
     * the bytes actually read are written, so the declared length must equal the stream's length.
     */
    private static int writePostFiles(DataOutputStream writer, HttpRequest request)
    {
    	int size = 0;
    	
    	try
    	{
    		if(null != request)
    		{
		    	Iterator it = request.getPostFileInfos().iterator();
		        while (it.hasNext()) 
		        {
		            String boundarycrlf = boundaryPrefix + boundary + crlf;
		            if(writer != null) writer.writeBytes(boundarycrlf);
		            size += boundarycrlf.length();
		            
		            HttpPostFileInfo fileInfo = (HttpPostFileInfo) it.next();
		           
		            String key = "Content-Disposition: form-data; name=\"" + fileInfo.getFileKey() + "\";" + " filename=\"" + fileInfo.getFileName() + "\"" + crlf;
		            if(writer != null) writer.writeBytes(key);
		            size += key.length();
		            
		            String type = "Content-Type: " + fileInfo.getContentType() + crlf + crlf;
		            if(writer != null) writer.writeBytes(type);
		            size += type.length();
		            
		            if(writer != null)
		            {
		                InputStream fileInputStream = fileInfo.getFileContentsStream(); 
		                if(null != fileInputStream)
		                {
		                	// The stream is copied in chunks of up to 1 MiB and closed after it
		                	// reaches end of stream.
		                	int MAX_BUFFER_SIZE = 1024 * 1024;
			                int bytesAvailable = MAX_BUFFER_SIZE;
			                byte[] buffer = new byte[bytesAvailable];
			                
			                // Read file data and write it into form 
			                int bytesRead = -1; 
			                while((bytesRead = fileInputStream.read(buffer, 0, bytesAvailable)) != -1)
			                {  
			                	writer.write(buffer, 0, bytesRead);
			                	size += bytesRead;
			                }
			                
			                fileInputStream.close();
		                }
		            }
		            else
		            {
		            	size += fileInfo.getContentLength();
		            }
		            
		            if(writer != null) writer.writeBytes(crlf);
		            size += crlf.length();
		        }
    		}
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}

        return size;
    }
    
    //---- SSL ----
    private static void trustAllCertificates() 
    {
    	// Builds a TLS SSLContext around a TrustAllManager and installs its socket factory as the
    	// JVM-wide default for HttpsURLConnection, which affects later HTTPS connections. Any
    	// failure is only printed.
    	TrustManager[] trustAllCerts;
    	TrustManager trusManager = new TrustAllManager();
        trustAllCerts = new TrustManager[] {trusManager};
        try
        {
	        SSLContext sc = SSLContext.getInstance("TLS");
	        sc.init(null, trustAllCerts, new SecureRandom());
	        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
        
        return;
    }

    /**
     * Builds the query or body from the request parameters, then opens and configures the
     * connection and sends any POST body. It returns a RequestState whose success, HTTP code,
     * result and errMsg depend on the response class. A timeout of -1 keeps the connection's
     * default connect timeout.
     */
    public RequestState getInputStream(Http.REQMETHOD_TYPE aJSHttpREQMethodType /* request method type */,
								  	  HttpRequest aJSHttpRequest, int aTimeout)
	{
		InputStream stream = null;
		HttpURLConnection urlConn = null;
		RequestState requestState = new RequestState(aJSHttpRequest.getRequestId());
		// A null or empty URL returns the fresh state without any network access.
		if(null == aJSHttpRequest.getUrl() || aJSHttpRequest.getUrl().length() == 0)
		{
			return requestState;
		}
		try
		{
			StringBuffer sbURL = new StringBuffer(aJSHttpRequest.getUrl());
			
			StringBuffer sbParam = new StringBuffer();
			ArrayList arrayParam = aJSHttpRequest.getParameters();
			if(arrayParam != null && arrayParam.size() > 0)
			{
				int i=0;
				Iterator<Map.Entry> it = arrayParam.iterator();
				while(it.hasNext())
				{
					// Parameters are joined with "&". For example, [(a,"x y"),(b,"1")] encodes to
					// "a=x+y&b=1", since URLEncoder turns a space into "+".
					if(i++ != 0)
					{
						sbParam.append("&");
					}
					Map.Entry data = it.next();
					String strkey = (String)data.getKey();
					// An empty key appends its value raw, unencoded, and stops, so any later
					// parameters are dropped.
					if("".equals(strkey))
					{
						sbParam.append((String)data.getValue());
						break;
					}
					String value = (String)data.getValue();
					strkey = URLEncoder.encode(strkey,"utf-8");
					value = URLEncoder.encode(value, "utf-8");
					sbParam.append(strkey).append("=").append(value);
				}
			}
			
			if((aJSHttpREQMethodType == Http.REQMETHOD_TYPE.GET) &&
					arrayParam != null && arrayParam.size() > 0)
			{
				// For GET the encoded parameters are appended with "?", or with "&" when the URL
				// already has a query.
				sbURL.append(sbURL.indexOf("?") < 0 ? "?" : "&");
				sbURL.append(sbParam);
			}

			if(sbURL.toString().startsWith("https:"))
			{
				URL url = new URL(sbURL.toString());
				urlConn = (HttpURLConnection)url.openConnection();
			}
			else 
			{
				URL url = new URL(sbURL.toString());
				urlConn = (HttpURLConnection)url.openConnection();
			}
			
			if (aTimeout != -1)
			{
				urlConn.setConnectTimeout(aTimeout);
			}

			if(aJSHttpREQMethodType == Http.REQMETHOD_TYPE.POST)
			{
				urlConn.setRequestMethod("post".toUpperCase(Locale.US));
				urlConn.setDoOutput(true); // 使用 URL 連線進行輸出
			}
			
			// post & get
			String responeContentType = null;
			// The XML content-type constant maps to "text/xml". Any other non-empty type is sent
			// as given, and a missing type falls back to form encoding.
			if(Http.CONTENT_TYPE_STR[Http.CONTENT_TYPE.XML.ordinal()].equals(aJSHttpRequest.getContentType()))
			{
				responeContentType = "text/xml";
			}
			else if(aJSHttpRequest.getContentType() != null && aJSHttpRequest.getContentType().length() > 0)
			{
				responeContentType = aJSHttpRequest.getContentType();
			}
			else 
			{
				responeContentType = "application/x-www-form-urlencoded";
			}
			urlConn.setRequestProperty("Content-Type", responeContentType);

			// Each header entry is a String[] pair, with the name at index 0 and the value at
			// index 1. These are set after Content-Type, so a "Content-Type" entry here replaces
			// it.
			for(int i = 0; i < aJSHttpRequest.getHederFields().size(); i ++)
			{
				String[] stringarray = (String[])aJSHttpRequest.getHederFields().get(i);
				urlConn.setRequestProperty(stringarray[0], stringarray[1]);
			}
			
			// The helper is called statically, so the context is set on each call, right before
			// the connection is prepared.
			MOMLLifecycleHelper.setContext(context);
			MOMLLifecycleHelper.prepareConnection(urlConn, aJSHttpRequest.getUrl(), arrayParam);
			
			urlConn.connect(); // 開始連線
			
			if(aJSHttpREQMethodType == Http.REQMETHOD_TYPE.POST)
			{
				// 取得輸出資料
				OutputStreamWriter osWriter = new OutputStreamWriter(urlConn.getOutputStream());
				String postStr = aJSHttpRequest.getContent();
				// When MOMLMisc.isNotEmpty rejects the explicit content, the encoded parameter
				// string becomes the POST body.
				if(!MOMLMisc.isNotEmpty(postStr))
				{
					postStr = sbParam.toString();
				}
				osWriter.write(postStr);
				osWriter.flush();
				osWriter.close();
			}
			
			// Success here means the exchange itself went through. The non-2xx branches below
			// reset it to false.
			requestState.setSuccess(true);
			
			int code = urlConn.getResponseCode(); // 取得回應碼
			requestState.setHttpCode(code);
			// For any 2xx code, the response body is read whole into errMsg, which is where
			// callers receive it.
			if(code/100 == 2)
			{
				stream = urlConn.getInputStream();
				if(null != stream)
				{
			        final String errString = File.getStringFromStream(stream);
			        requestState.setErrMsg(errString);
				}
			} 
			else if(code == 302 || code == 301)
			{
				//handler location
				String location = urlConn.getHeaderField("Location");
				// Redirects are not followed: the Location header goes into errMsg and the status
				// message into result.
				requestState.setSuccess(false);
				requestState.setResult(urlConn.getResponseMessage());
				requestState.setErrMsg(location);
			}
			else
			{
				String errString = urlConn.getResponseMessage();
				requestState.setSuccess(false);
				requestState.setResult(errString);
			}
		}
		catch(Exception e)
		{
			// Any exception is reported to the context as "<url> (<exception>)" and leaves success
			// false.
			StringBuffer msgSb = new StringBuffer(aJSHttpRequest.getUrl());
			msgSb.append(" (").append(e.toString()).append(")");
			context.setError("network", null, msgSb.toString());

			requestState.setSuccess(false);
			requestState.setResult(e.toString());
		}
		finally
		{
			// Runs on every path, including after an exception.
			if (urlConn != null)
			{
				urlConn.disconnect();
			}
		}

		return requestState;
	}
    
    /**
     * Sends a multipart POST in which the form fields come first, then the files, then the closing
     * delimiter. The response code decides success: any code below 400 counts, except 301 and 302,
     * which are reported as redirects.
     */
    public RequestState uploadFile(HttpRequest request) 
    {
    	RequestState requestState = new RequestState(request.getRequestId());
    	
    	URL url;
        HttpURLConnection conn = null; 
        try
        {
	        url = new URL(request.getUrl());
	        if("https".equals(url.getProtocol()))
	        {
	        	conn = (HttpURLConnection)url.openConnection();
	        }
	        else
	        {
	        	conn = (HttpURLConnection)url.openConnection();
	        }
	
	        conn.setDoInput(true);
	        conn.setDoOutput(true);
	        conn.setUseCaches(false);
	        
	        MOMLLifecycleHelper.setContext(context);
	        MOMLLifecycleHelper.prepareConnection(conn, request.getUrl(), request.getParameters());
	        
	        // 设置传送方式
	        conn.setRequestMethod(Http.REQ_METHOS_TYPE_STR[Http.REQMETHOD_TYPE.POST.ordinal()]);
	        
	        conn.setRequestProperty("Connection", "Keep-Alive");
	        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
	        conn.setRequestProperty("Referer", request.getUrl());
	
			for(int i = 0; i < request.getHederFields().size(); i ++)
			{
				String[] stringarray = (String[])request.getHederFields().get(i);
				conn.setRequestProperty(stringarray[0], stringarray[1]);
			}
			
	        // First pass: both writers run with a null stream, only to sum the body length, and
	        // the closing delimiter's length is added.
	        int writerSize = 0;
	        
	        String boundarycrlf = boundaryPrefix + boundary + boundaryPrefix + crlf; 
	        writerSize += writeFormFields(null, request.getParameters());
	        
	        writerSize += writePostFiles(null, request);
	        writerSize += boundarycrlf.length();
	        
	        // Fixed-length streaming requires exactly writerSize bytes to follow, so the second
	        // pass must reproduce the first byte for byte.
	        conn.setFixedLengthStreamingMode(writerSize);

	        // 创建流对象，将数据写入到表单        
	        DataOutputStream stream = new DataOutputStream(conn.getOutputStream());
	        
	        // Second pass: the same calls write the real bytes in the same order.
	        writeFormFields(stream, request.getParameters());
	        writePostFiles(stream, request);
	        
	        // 写入分界线
	        stream.writeBytes(boundarycrlf);
	        
	        //flush
	        stream.flush();
	        
	        //关闭流
	        stream.close();
	        
	        // The response body collected here goes into errMsg for non-redirect outcomes.
	        StringBuffer buffer = new StringBuffer();
	        try 
	        { 
				// 读取返回数据  
				DataInputStream flow = new DataInputStream(conn.getInputStream());
	        
	        	buffer = buffer.append(File.getStringFromStream(flow));
	        	flow.close(); 
	        }
	        catch (IOException e) 
	        { 
	        	e.getMessage();
	        }
	        finally
	        {
	        	// The response code is read in the finally block, so state is recorded even when
	        	// reading the body failed.
	        	if((conn.getResponseCode() == 302) || (conn.getResponseCode() == 301))
	        	{
	        		String location = conn.getHeaderField("Location");
	        		requestState.setSuccess(false);
	        		requestState.setHttpCode(conn.getResponseCode());
	        		requestState.setResult(conn.getResponseMessage());
	        		requestState.setErrMsg(location);
	        	}
	        	else
	        	{
	        		// Codes 1xx to 3xx, other than 301 and 302, count as success, and 4xx and 5xx
	        		// do not.
	        		requestState.setSuccess(conn.getResponseCode() < 400);
	        		requestState.setErrMsg(buffer.toString());
	        		requestState.setHttpCode(conn.getResponseCode());
	        		requestState.setResult(conn.getResponseMessage());
	        	}
	        }	 
	        
        }
        catch (MalformedURLException e) 
        {
        	// A malformed URL or an I/O failure leaves success unset and puts the exception
        	// message in result.
        	requestState.setResult(e.getMessage());
            e.printStackTrace();
        } 
        catch (IOException e) 
        {
        	requestState.setResult(e.getMessage());
            e.printStackTrace();
        }
        
        // Disconnects after both success and the caught I/O failures; conn stays null if the URL
        // failed to parse.
        if(conn != null)                        
        {
        	conn.disconnect();
        }
        
        return requestState;
    }
}
