/*
 * Fetches resources over HTTP(S) in two ways. openStream, reached through fetchStream, opens any
 * URL and can send the query string as a POST body, with MOMLLifecycleHelper preparing the
 * request. It returns the stream, or null after reporting the error to the context. When run as a
 * thread after configure, fetch downloads baseUrl+path, stores it according to the mode, and posts
 * a Message to the handler.
 */
package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map.Entry;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.util.MOMLMisc;

public final class ResourceFetcher extends Thread {
	private MOMLContext context;
	/**
	 * Selects how fetch stores the download. Mode 2 saves under the resource-info dir and updates
	 * version info, 3 saves under Temp/, and 4 saves under the resource-info dir only. Mode 0
	 * writes the version file and copies it to the full path, and 1 only writes it.
	 */
	private int fetchMode;
    private String path = null;
    private Handler handler = null;
    
    public ResourceFetcher(MOMLContext context) {
         this.context = context;
    }
 
    public ResourceFetcher(MOMLContext context, int mode, String path, Handler h) {
        this.context = context;
        configure(mode, path, h);
    }
    
    /**
     * Messages are dropped when no handler was configured, as with the one-argument constructor.
     */
    private void postMessage(Message msg) {
        if (handler!=null) {
            handler.sendMessage(msg);
        }
    }
    
    private static void closeConnection(final HttpURLConnection conn) {
        if (conn != null) {
            conn.disconnect();
        }
    }
    
    /**
     * Compares canonical paths so that ".." segments cannot leave the base. The trailing separator
     * stops "/a/bc" from passing for base "/a/b". A null or empty base means the current
     * directory.
     */
    private static boolean isWithinDir(String baseDir, String target) throws IOException {
        String base = new File(baseDir == null || baseDir.length() == 0 ? "." : baseDir).getCanonicalPath();
        String full = new File(target).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return full.equals(base) || full.startsWith(prefix);
    }
    
    final InputStream openStream(String path) {
		InputStream inResult = null;
		InputStream in = null;
    	// Null or empty paths return null without reporting an error.
    	if (path == null || path.length() == 0) {
			return inResult;
		} else {
			try {
				URL url = new URL(path);
				URLConnection c = null;
				HttpURLConnection hc = null;
				// For https, DefaultTrustManager is first installed into the process-wide default
				// socket factory, and the default hostname verifier is set on this connection.
				if(path.startsWith("https")) {
					installTrustManager();
					c = url.openConnection();
					hc = (HttpURLConnection) c;
					((HttpsURLConnection) hc).setHostnameVerifier(
							HttpsURLConnection.getDefaultHostnameVerifier());
				} else {
					c = url.openConnection();
					hc = (HttpURLConnection) c;
				}
				
				int timeout = context.getApplicationInfo().getNetworkTimeout();
				// -1 means no timeout is configured, so the connection keeps its default.
				if (timeout != -1) {
					hc.setConnectTimeout(timeout);
				}
				
				String httpType = context.getApplicationInfo().getNetworkRequestMethod();
				String qString = "";
				int qIdx = path.indexOf("?");
				if (qIdx != -1) {
					qString = path.substring(qIdx + 1);
				}
				
				// The query string becomes a POST body only when the app's request method is
				// "post"; otherwise the default method is kept.
				if (qString.length() > 0) {
					if ("post".equals(httpType)) {
						hc.setRequestMethod("post".toUpperCase(Locale.US));
						hc.setDoOutput(true);
					}
				}

				String unescapedUrl = MOMLLifecycleHelper.extractUrl(path);
				HashMap<String, String> qmap = MOMLLifecycleHelper.extractHeaders(path);				
				Set<Entry<String, String>> data = null;
				if (qmap != null) {
					data = qmap.entrySet();
				}
			
				MOMLLifecycleHelper.getInstance(context).prepareConnection(hc, unescapedUrl, data);

				c.connect();
				
				// The body is written after connect and before getInputStream, which completes the
				// request.
				if (qString.length() > 0) {
					if ("post".equals(httpType) && qString.length() > 0) {
						OutputStreamWriter osw = new OutputStreamWriter(c.getOutputStream());
						osw.write(qString);
						osw.flush();
						osw.close();
					}
				}
		
				in = c.getInputStream();

				inResult = in;
			} catch (FileNotFoundException e) {
				MOMLErrorInfo error = new MOMLErrorInfo("res.fileNotFound", 
						path);
				context.getErrorManager().reportError(error);
			} catch (Exception e) {
				StringBuffer b = new StringBuffer(path);
				b.append(" (");
				b.append(e.toString());
				b.append(")");
				MOMLErrorInfo error = new MOMLErrorInfo("network", 
						b.toString());
				context.getErrorManager().reportError(error);
			}
		}

		return inResult;
    }
    
    /**
     * Builds a TLS SSLContext around DefaultTrustManager and makes it the default HTTPS socket
     * factory for all later connections. Failures are printed, and the previous default stays in
     * place.
     */
    private static void installTrustManager() {
        TrustManager[] trustManagers = new TrustManager[]{
            new DefaultTrustManager()
        };
        
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustManagers, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * On the main UI thread the request is wrapped in a FetchCallable and run through
     * MOMLMisc.runAndWait; on any other thread it runs directly.
     */
    public final InputStream fetchStream(String path) {
		if (Thread.currentThread() == context.mainUIThread) {
			return (InputStream)MOMLMisc.runAndWait(new FetchCallable(this, path));
		}else {
			return openStream(path);
		}
    }
    
    protected final void configure(int mode, String path, Handler h) {
        this.fetchMode= mode;
        this.path = path;
        this.handler = h;
    }

    /**
     * Downloads with 10-second connect and read timeouts and reports through the handler. It sends
     * what=33 with the path after saving in modes 2 to 4, and what=1 with the stream in the other
     * modes. A status other than 200 sends what=31, and any exception sends what=-1. The result is
     * always true.
     */
    protected final boolean fetch() {
		String strFetchPath = MOMLMisc.joinPath(context.getApplicationInfo().getBaseUrl(), path);

    	new StringBuilder("m_i_object : ").append(fetchMode).append(" , Utils.B_REAL_SERVER : ").append(true);
		new StringBuilder("this.m_str_path : ").append(path);

		HttpURLConnection httpUrlCon = null;
        Message msg = null;
        InputStream is = null;
        try {
			int responseCode = 0;
			URL url = new URL(strFetchPath);
			httpUrlCon = (HttpURLConnection)url.openConnection();
			if (httpUrlCon != null) {
				httpUrlCon.setConnectTimeout(10000);
				httpUrlCon.setReadTimeout(10000);
				responseCode = httpUrlCon.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK) {
					is = httpUrlCon.getInputStream();		
				}
			}
			
            if (httpUrlCon != null && responseCode == HttpURLConnection.HTTP_OK) {
            	if ( fetchMode == 2 || fetchMode == 3 || fetchMode == 4 ) {
            		String reqPath = "";
            		String baseDir = "";
            		// Mode 3 uses the relative dir Temp/; the other modes write under the
            		// resource-info dir.
            		if ( fetchMode == 3 ) {
            			baseDir = "Temp/";
            			reqPath = baseDir + path;
            		} else {
            			baseDir = context.getResFileManager().getResVersionInfo().getResInfoDir();
            			reqPath = baseDir+path; 
            		}
            		// Rejects a path such as "../x" that would resolve outside baseDir before
            		// anything is written. The IOException ends in the what=-1 message.
            		if (!isWithinDir(baseDir, reqPath)) {
            			throw new IOException("Resource path outside of target directory: " + path);
            		}
            			
        			FileUtils.writeFile3(reqPath, is);

        			if( fetchMode == 2 ) {
        				// Only mode 2 records the new version for the path.
        				context.getResFileManager().getResVersionManager().updateVersionInfo2(path);
        			}
        			
            		msg = Message.obtain(handler, 33, path);

            		postMessage(msg);
				} else if( is != null ) {
					if( fetchMode == 0 ) {
						if (FileUtils.writeFile3(context.getResFileManager().getResVersionInfo().getVersionFilePath(), is)) {
							FileUtils.copyFile(context.getResFileManager().getResVersionInfo().getVersionFilePath(), 
								context.getResFileManager().getResVersionInfo().getFileFullPath() );
						}
					} else if( fetchMode == 1 ) {
						FileUtils.writeFile3(context.getResFileManager().getResVersionInfo().getVersionFilePath(), is );
					}

					msg = Message.obtain(handler, 1, is);
	            	
					postMessage(msg);
				}
            } else {
            	msg = Message.obtain(handler, 31, is);
            	
            	postMessage(msg);
            }
            
            closeConnection(httpUrlCon);
        } catch (Exception e2) {
        	new StringBuilder("Exception : ").append(e2);
            closeConnection(httpUrlCon);
            msg = Message.obtain(handler, -1, null);
            postMessage(msg);
        }
        return true;
    }
    
    @Override
    public final void run() {
        // Each start() performs one fetch and then ends; the boolean result is ignored.
        fetch();
    }
}
