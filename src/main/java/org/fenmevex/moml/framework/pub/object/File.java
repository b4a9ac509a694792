/*
 * Exposes a script-facing file object that reads, writes, copies, lists and removes files
 * addressed by URLs. The URLs are resolved against the caller's relative path, and the resource
 * manager maps them either to absolute filesystem paths or to non-absolute resources such as
 * assets. Paths beginning with "/" are handled directly through java.io. Other paths are handed to
 * task objects, which either run on a new thread and report to a script callback or run through
 * MOMLMisc.runAndWait. The read result and success flag are held in instance fields, which static
 * accessors let those tasks set and read. Listings come back as indented XML, and raw bytes become
 * text through BOM sniffing, a UTF-8 check and an EUC-KR fallback.
 */
package org.fenmevex.moml.framework.pub.object;

import android.os.StrictMode;
import android.util.Xml;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.util.ByteArrayBuffer;
import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.FileCopyTask;
import org.fenmevex.moml.core.framework.FileReadTask;
import org.fenmevex.moml.core.framework.FileSizeTask;
import org.fenmevex.moml.core.framework.FileUtils;
import org.fenmevex.moml.core.framework.MOMLLifecycleHelper;
import org.fenmevex.moml.core.framework.NaturalOrderComparator;
import org.fenmevex.moml.core.framework.ResourceChecksumTask;
import org.fenmevex.moml.core.framework.ResourceStreamLoader;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.ResourceManager;
import org.fenmevex.moml.framework.pub.core.ScriptObject;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.util.MOMLMisc;
import org.xmlpull.v1.XmlSerializer;

public class File extends BaseObject {
	/**
	 * Text from the last read. Only setContent writes it and only data() and getContent read it,
	 * so it stays null until a setter runs.
	 */
	private String content;
	/**
	 * Outcome flag exposed to scripts through success(). It is only changed via setSuccess, so it
	 * reads false until something sets it.
	 */
	private boolean succeeded;
	
	/**
	 * Lazily built by getObjectApiInfo and then shared by every instance.
	 */
	public static ObjectApiInfo objApiInfo;
	
	/**
	 * Shared policy that allows everything. getStringFromStream installs it around blocking reads
	 * so that StrictMode does not flag them on the current thread.
	 */
	private static StrictMode.ThreadPolicy permissivePolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	
	public File(MOMLContext momlContext) {
		super(momlContext);
	}
	
	public static String getContent(File obj) {
		return obj.content;
	}
	
	private URLConnection openUrlConnection(String strUrl) throws IOException {
		// A value of -1 means no timeout is configured, so the connection keeps its default
		// connect timeout.
		int networkTimeout 		= getMomlContext().getApplicationInfo().getNetworkTimeout();
		URL url = new URL(strUrl);
		
		URLConnection urlConnection = url.openConnection();
		// The cast assumes an http or https URL. Any other scheme makes it throw
		// ClassCastException.
		HttpURLConnection httpUrlConnection = (HttpURLConnection)urlConnection;
		if (networkTimeout != -1) {
			// Connect Timeout값 설정
			httpUrlConnection.setConnectTimeout(networkTimeout);
		}
		String tempUrl = MOMLLifecycleHelper.extractUrl(strUrl);
		HashMap<String, String> map = MOMLLifecycleHelper.extractHeaders(strUrl);
		// When no header map comes back, null is passed on in place of an entry set.
		Set<Map.Entry<String, String>> set = map != null ? map.entrySet() : null;
		// The helper gets this object's context before prepareConnection runs, because the helper
		// state is static and shared.
		MOMLLifecycleHelper.setContext(getMomlContext());
		MOMLLifecycleHelper.prepareConnection(httpUrlConnection, tempUrl, set);
		return urlConnection;
	}
	
	private void collectStorageFiles(ArrayList<String> list, String path, boolean subfolder)
	{
		java.io.File styleDir = new java.io.File(path);
		
		// listFiles returns null for a non-directory or an unreadable one, so such a path adds
		// nothing rather than throwing.
		java.io.File[] contents = styleDir.listFiles();
		if (contents != null) {
			for (java.io.File f : contents) {
				if (f.isFile()) {
					// Absolute paths are stored. dir() later prefixes them with "storage:".
					list.add(f.getAbsolutePath());
				} else if (f.isDirectory() && subfolder) {
					collectStorageFiles(list, f.getAbsolutePath(), subfolder);
				}
			}
		}
	}

	public static void setContent(File obj, String content) {
		obj.content = content;
	}
	
	public static void setSuccess(File obj, boolean success) {
		obj.succeeded = success;
	}
	
	private static boolean matchesExtension(String fileName, ArrayList<String> extensions)
	{
		// The extension keeps its dot, so for "a/b.TXT" ext is ".TXT", which case-insensitively
		// matches ".txt". A name with no dot yields null and returns false.
		int dotIndex = fileName.lastIndexOf('.');
		String ext;
		
		if (dotIndex >= 0) {
			ext = fileName.substring(dotIndex);
		} else {
			ext = null;
		}
		
		if (MOMLMisc.isNotEmpty(ext)) {
			boolean matched = false;
			
			for (String s : extensions) {
				if (s.equalsIgnoreCase(ext)) {
					matched = true;
					break;
				}
			}
			
			return matched; 
		} else {
			return false;
		}
	}
	
	// Returns true only if the data is valid UTF-8 and contains at least one multi-byte sequence.
	private static boolean isValidUtf8(byte[] data) {
		if (data == null || data.length == 0) {
	        return false;
	    }
	    boolean ascii = true;
	    // Maximum encoded sequence length is 4 bytes.
	    for (int i = 0, size = Math.min(data.length, 5 * 4096); i < size; i++) {
	    	int b1 = data[i] & 0xFF;
	    	int b2 = (i + 1 < data.length) ? (data[i + 1] & 0xFF) : 0x00;
	    	int b3 = (i + 2 < data.length) ? (data[i + 2] & 0xFF) : 0x00;
	    	int b4 = (i + 3 < data.length) ? (data[i + 3] & 0xFF) : 0x00;

	        // Tab, LF, CR and printable ASCII are single-byte and do not clear the ascii flag.
	        // Other control bytes fall through to the multi-byte checks and fail.
	        if (b1 == 0x09 || b1 == 0x0A || b1 == 0x0D || (b1 >= 0x20 && b1 <= 0x7E)) {
	            continue;
	        }
	        if (b1 >= 0xC2 && b1 <= 0xDF && b2 >= 0x80 && b2 <= 0xBF) {
	            // Skips the one continuation byte of a 2-byte sequence. The lead range C2..DF
	            // excludes the overlong C0 and C1.
	            i += 1;
	        } else if ((b1 == 0xE0 && b2 >= 0xA0 && b2 <= 0xBF && b3 >= 0x80 && b3 <= 0xBF)
	                || (((b1 >= 0xE1 && b1 <= 0xEC) || b1 == 0xEE || b1 == 0xEF) && b2 >= 0x80 && b2 <= 0xBF && b3 >= 0x80 && b3 <= 0xBF)
	                || (b1 == 0xED && b2 >= 0x80 && b2 <= 0x9F && b3 >= 0x80 && b3 <= 0xBF)) {
	            // The E0 and ED rules narrow the second byte to reject overlong forms and
	            // surrogates. For example, ED A0 80 fails because A0 is above 9F.
	            i += 2;
	        } else {
	            boolean valid4 = (b1 == 0xF0 && b2 >= 0x90 && b2 <= 0xBF && b3 >= 0x80 && b3 <= 0xBF && b4 >= 0x80 && b4 <= 0xBF)
	                    || (b1 >= 0xF1 && b1 <= 0xF3 && b2 >= 0x80 && b2 <= 0xBF && b3 >= 0x80 && b3 <= 0xBF && b4 >= 0x80 && b4 <= 0xBF)
	                    || (b1 == 0xF4 && b2 >= 0x80 && b2 <= 0x8F && b3 >= 0x80 && b3 <= 0xBF && b4 >= 0x80 && b4 <= 0xBF);
	            if (!valid4)
	            	return false;
	            i += 3;
	        }
	        ascii = false;
	    }
	    // False for pure ASCII, so such data falls through to EUC-KR in decodeText.
	    return !ascii;
	}
	
	private static String decodeText(byte[] data) {
		try {
			// BOMs are tested in order, and the first match wins and is stripped. For example, EF
			// BB BF 41 decodes as "A".
			if (data.length >= 3 && (data[0] & 0xFF) == 0xEF && (data[1] & 0xFF) == 0xBB && (data[2] & 0xFF) == 0xBF)
			{
				return new String(data, 3, data.length - 3, "utf-8");
			}
			if (data.length >= 2 && data[0] == (byte)0xFE && data[1] == (byte)0xFF)
			{
				return new String(data, 2, data.length - 2, "utf-16be");
			}
			if (data.length >= 2 && data[0] == (byte)0xFF && data[1] == (byte)0xFE)
			{
				return new String(data, 2, data.length - 2, "utf-16le");
			}
			if (data.length >= 4 && data[0] == (byte)0x00 && data[1] == (byte)0x00 && data[2] == (byte)0xFE && data[3] == (byte)0xFF)
			{
				return new String(data, 4, data.length - 4, "utf-32be");
			}
			if (data.length >= 4 && data[0] == (byte)0xFF && data[1] == (byte)0xFE && data[2] == (byte)0x00 && data[3] == (byte)0x00)
			{
				return new String(data, 4, data.length - 4, "utf-32le");
			}
			
			if (isValidUtf8(data)) {
				return new String(data, "utf8");
			} else {
				// Anything that is not multi-byte UTF-8 is read as EUC-KR. Pure ASCII gives the
				// same text either way.
				return new String(data, "euc-kr");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} 
		
		// Reached only if a named charset is unsupported. It falls back to the platform default
		// charset.
		return new String(data);
	}
	
	public static URLConnection openConnection2(File obj, String strUrl) throws IOException {
		// Static bridge so that code outside the class can reuse the instance's timeout and header
		// setup.
		return obj.openUrlConnection(strUrl);
	}
	
	private void collectAssetFiles(ArrayList<String> list, String path, boolean subfolder)
	{
		String[] contents = null;
		
		try {
			// A listing failure leaves contents null, and the folder is then silently skipped.
			contents = getWindowContext().getAssets().list(removeSlash(path));
		} catch (IOException e) {
		}
		
		if (contents != null) {
			// Adds the separator once so that child names join cleanly. An empty path (the asset
			// root) stays empty, so children are bare names.
			if (path.length() > 0 && !path.endsWith("/")) {
				path += "/";
			}
			
			for (int i = 0; i < contents.length; ++i) {
				String filePath = path + contents[i];
				InputStream is = null;
				
				boolean isDir;
				
				try {
					is = getWindowContext().getAssets().open(filePath);
				} catch (IOException e) {
				}
				
				// an asset path that cannot be opened as a stream is treated as a folder
				isDir = (is == null);
				
				try {
					// The stream is opened only to probe file versus folder, so it is closed at
					// once.
					if (is != null) is.close();
				} catch (IOException e) {
				}
				
				if (isDir) {
					if (subfolder) {
						collectAssetFiles(list, filePath, true);
					}
				} else {
					list.add(filePath);
				}
			}
		}
	}
	
	public static boolean getSuccess(File obj) {
		return obj.succeeded;
	}
	
	public static String createXmlList(ArrayList<String> items, String listTag, String itemTag, String itemAttr) {
		
		// Null and empty lists both give "" rather than an empty root element.
		if (items == null) return "";
		
		int count = items.size();
		if (count == 0) return "";
		
		XmlSerializer serializer = Xml.newSerializer();
		// Asks the serializer to indent the output.
		serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
		
		StringWriter writer = new StringWriter();
		
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, listTag);
			for (int i = 0; i < count; ++i) {
				serializer.startTag(null,  itemTag);
				// Each item becomes an attribute value, such as <FILE path="x"/>. The serializer
				// escapes the value.
				serializer.attribute("", itemAttr, items.get(i));
				serializer.endTag(null, itemTag);
			}
			serializer.endTag(null, listTag);
			serializer.endDocument();
			serializer.flush();
		} catch (Exception e) {
			// Any serializer error discards the partial output and returns "".
			return "";
		}
		
		return writer.toString();
	}
	
	public static InputStream getInputStream(CallContext callContext, String url)
	{
		String relPath = callContext.getRelativePath();
		String fullUrl = MOMLMisc.resolveUrl(relPath, url);
		
		ResourceManager resFileManager = callContext.getMomlContext().getResFileManager();
		String fullPath = resFileManager.convertStoragePathToAbolutePath(fullUrl);
		
		// A leading "/" means the manager mapped the URL to a real file. Anything else is loaded
		// through ResourceStreamLoader, and the caller blocks until it finishes.
		if (fullPath.startsWith("/")) {
			java.io.File file = new java.io.File(fullPath);

			try {
				if (file.canRead()) {
					return new FileInputStream(file);
				}
			} catch (Exception e) {
				e.getMessage();
			}

			// An unreadable or failing file yields null. The caller must handle null and close any
			// stream it gets.
			return null;
		} else {
			return (InputStream)MOMLMisc.runAndWait(new ResourceStreamLoader(resFileManager, fullUrl));
		}
	}
	
	public static ObjectApiInfo getObjectApiInfo()
	{
		// Built once on first call. Later calls return the same object, including its
		// registrations.
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("file", "1.1.8", "1.0.8", "", File.class.getSuperclass());
			
			// Each entry gives the script name, an optional Java alias, the argument count and two
			// version strings. The same name with different counts, such as copy with 2 or 3
			// arguments, registers separate overloads.
			objApiInfo.registerMethod("copy",				null,			2, "1.1.6", "1.1.6", "");
			objApiInfo.registerMethod("copy",				null,			3, "1.1.8", "1.1.8", "");
			objApiInfo.registerMethod("create", 			null, 			1, "1.0.8", "1.0.8", "");
			objApiInfo.registerMethod("write", 				null, 			2, "1.0.8", "1.0.8", "");
			// The one-argument script "read" is routed to readEx, because the Java
			// read(CallContext, String) is static.
			objApiInfo.registerMethod("read", 				"readEx", 		1, "1.0.8", "1.0.8", "");
			objApiInfo.registerMethod("read", 				null, 			2, "1.1.8", "1.1.8", "");
			objApiInfo.registerMethod("data", 				null,			0, "1.1.8", "1.1.8", "");
			objApiInfo.registerMethod("remove",				null,			1, "1.0.8", "1.0.8", "");
			objApiInfo.registerMethod("dir",				null,			3, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("folderName",			null,			1, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("folderFileName",		null,			1, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("fileExtName",		null,			1, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("fileName",			null,			1, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("extName",			null,			1, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("makePath",			null,			2, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("makePath",			null,			3, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("removeSlash",		null,			1, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("addSlash",			null,			1, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("pathToUrl",			null,			1, "1.1.4", "1.1.4", "");
			objApiInfo.registerMethod("size",				null,			1, "1.1.6", "1.1.6", "");
			objApiInfo.registerMethod("success",			null,			0, "1.1.8", "1.1.8", "");
		}
		
		return objApiInfo;
	}
	
	public static String getStringFromStream(InputStream in)
	{
		// A null stream, as from a missing file, reads as an empty string.
		if (in == null) return "";
		
		ByteArrayBuffer baf = new ByteArrayBuffer(0);
		byte[] buf = new byte[1024];

		int ret;
		
		StrictMode.ThreadPolicy oldPolicy = StrictMode.getThreadPolicy();
		StrictMode.setThreadPolicy(permissivePolicy);

		try {
			while(true){
				// Reads in 1 KB chunks until end of stream, appending only the ret bytes actually
				// read.
				if (-1 == (ret = in.read(buf))) {
					break;
				}
				baf.append(buf, 0, ret);
			}
		} catch (Exception e) {
			// A read error stops the loop, but the bytes gathered so far are still decoded and
			// returned.
			e.printStackTrace();
		}

		// recovers to old policy.
		StrictMode.setThreadPolicy(oldPolicy);
		
		return decodeText(baf.toByteArray());
	}
	
	public static String read(CallContext callContext, String url)
	{
		// The stream may be null, which getStringFromStream turns into "". The finally block
		// closes any non-null stream even if decoding throws.
		InputStream in = getInputStream(callContext, url);
		try {
			return getStringFromStream(in);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	public String addSlash(String path)
	{
		// Collapses any run of trailing slashes to exactly one. "a//" becomes "a/", and "" becomes
		// "/".
		path = removeSlash(path);
		return path + "/";
	}
	
	public void copy(CallContext callContext, String srcUrl, String distUrl, String callback)
	{
		ScriptObject scriptObj = new ScriptObject(callContext, callback);
		
		// Returns at once. FileCopyTask runs on its own new thread with the callback wrapper.
		new Thread(new FileCopyTask(this, scriptObj, srcUrl, distUrl)).start();
	}
	
	public boolean copy(CallContext callContext, String srcUrl, String distUrl)
	{
		String relPath = callContext.getRelativePath();
		String fullDistUrl = MOMLMisc.resolveUrl(relPath, distUrl);
		
		// Only a "storage:" destination is writable. An "embed:" target returns false before any
		// work is done.
		if (!fullDistUrl.startsWith("storage:")) {
			return false;
		}
		
		fullDistUrl = getMomlContext().getResFileManager().convertStoragePathToAbolutePath(fullDistUrl);
		
		String fullSrcUrl = MOMLMisc.resolveUrl(relPath, srcUrl);
		String fullSrcPath = getMomlContext().getResFileManager().convertStoragePathToAbolutePath(fullSrcUrl);

		// Parent folders are created before the source is checked, so they remain even if the copy
		// then fails.
		FileUtils.makeParentDirs(fullDistUrl);
		
		if (fullSrcPath.startsWith("/")) {
			java.io.File file = new java.io.File(fullSrcPath);

			try {
				if (file.canRead()) {
					FileInputStream fis = new FileInputStream(file);
					// The open stream is handed to writeFile3 together with the destination path.
					return FileUtils.writeFile3(fullDistUrl, fis);
				}
			} catch (Exception e) {
				e.getMessage();
			}

			return false;
		} else {
			// Non-absolute sources go through ResourceChecksumTask, which gets the resolved source
			// URL rather than a mapped path. The call blocks until it finishes.
			return (Boolean)MOMLMisc.runAndWait(new ResourceChecksumTask(this, fullSrcUrl, fullDistUrl));
		}
	}
	
	public boolean create(String url) 
	{
		// The URL is not resolved against the caller's relative path, unlike in copy or size.
		String convUrl = getMomlContext().getResFileManager().convertStoragePathToAbolutePath(url);
		
		java.io.File newFile;
		boolean isExist = false;

		try {
			newFile = new java.io.File(convUrl);

			String dirPath = newFile.getParent();
			java.io.File dir = new java.io.File(dirPath);

			dir.mkdirs();
			newFile.createNewFile();
			// Reports whether the file exists afterwards, so an already existing file also returns
			// true. A path with no parent makes new java.io.File(null) throw, which is caught and
			// gives false.
			isExist = newFile.exists();
		} catch (Exception e) {
			e.getMessage();
		}
		return isExist;
	}
	
	public String data()
	{
		return content;
	}
	
	public String dir(CallContext callContext, String url, String extensions, String options)
	{
		url = MOMLMisc.resolveUrl(callContext.getRelativePath(), url);
		
		ResourceManager resFileManager = getMomlContext().getResFileManager();
		
		String convUrl = resFileManager.calculateResPath(url);
		
		ArrayList<String> exts = new ArrayList<String>();
		
		// An empty string means no filter. "txt|.png" becomes [".txt", ".png"].
		if (!extensions.isEmpty()) {
			String[] split = extensions.split("\\|");
			for (int i = 0; i < split.length; ++i) {
				if (split[i].charAt(0) != '.') {
					exts.add("." + split[i]);
				} else {
					exts.add(split[i]);
				}
			}
		}
		
		// With the "recursive" option, subfolders are walked. Otherwise only direct children are
		// listed.
		boolean subfolder = MOMLMisc.isOptionTrue(options, "recursive");
		ArrayList<String> entries = new ArrayList<String>();
		
		// Listing only supports "storage:" and "embed:/" roots. Any other scheme leaves entries
		// empty, and the result is "".
		if (convUrl.startsWith("storage:")) {
			String path = getMomlContext().getResFileManager().convertStoragePathToAbolutePath(convUrl);
			
			ArrayList<String> tempFiles = new ArrayList<String>();
			collectStorageFiles(tempFiles, path, subfolder);
			
			for (String name : tempFiles) {
				if (exts.size() == 0 || matchesExtension(name, exts)) {
					entries.add("storage:" + name);
				}
			}
		} else if (convUrl.startsWith("embed:/")) {
			// Strips the scheme to get the asset path, so "embed:/img" lists the "img" asset
			// folder.
			String assetPath = convUrl.substring("embed:/".length());
			
			ArrayList<String> tempFiles = new ArrayList<String>();
			collectAssetFiles(tempFiles, assetPath, subfolder);
	
			for (String name : tempFiles) {
				if (exts.size() == 0 || matchesExtension(name, exts)) {
					entries.add("embed:/" + name);
				}
			}
		}
		
		// Natural order, so that names with numbers sort by value before the list is serialized.
		Collections.sort(entries, new NaturalOrderComparator((byte)0));
		String xml = createXmlList(entries, "FILES", "FILE", "path");
		
		return xml;
	}
	
	public String	extName(String fullName)
	{
		return MOMLMisc.getFileExtension(fullName);
	}
	
	public String fileExtName(String fullName)
	{
		return MOMLMisc.getFileName(fullName);
	}
	
	public String fileName(String path)
	{
		return MOMLMisc.getFileBaseName(path);
	}
	
	public String folderFileName(String path)
	{
		// A path ending in "/" is returned as given.
		if (path.endsWith("/")) {
			return path;
		} else {
			int ext = path.lastIndexOf(".");
			// The extension is cut only when the last dot lies after the last slash. "a/b.c.txt"
			// becomes "a/b.c", while "dir.x/file" is unchanged.
			if (ext > path.lastIndexOf("/")) {
				path = path.substring(0, ext);
			}
			// Then any leftover trailing dots are dropped, so "a/b..txt" gives "a/b".
			while (path.endsWith(".")) {
				path = path.substring(0, path.length() - 1);
			}
			return path;
		}
	}
	
	public String	folderName(String path)
	{
		return MOMLMisc.getParentPath(path);
	}
	
	@Override
	public String getDefaultName()
	{
		return "file";
	}
	
	public String makePath(String folder, String name) 
	{
		// The empty extension makes the three-argument form add no suffix.
		return makePath(folder, name, "");
	}
	
	public String makePath(String folder, String name, String ext) 
	{
		// Trailing slashes are stripped from the folder, leading slashes from the name, trailing
		// dots from the name and leading dots from the extension. So ("dir/", "/a.", ".txt") gives
		// "dir/a.txt".
		folder = removeSlash(folder);
		
		while (name.startsWith("/")) {
			name = name.substring(1);
		}
		while (name.endsWith(".")) {
			name = name.substring(0, name.length() - 1);
		}
		
		while (ext.startsWith(".")) {
			ext = ext.substring(1);
		}
		ext = ext.length() > 0 ? "." + ext : ext;
		return folder + "/" + name + ext;
	}
	
	public String pathToUrl(CallContext callContext, String path)
	{
		String relPath = callContext.getRelativePath();
		String fullPath = MOMLMisc.resolveUrl(relPath, path);
		
		ResourceManager resFileManager = getMomlContext().getResFileManager();
		String fixedPath = resFileManager.calculateResPath(fullPath);
		
		if (fixedPath.startsWith("embed:")) {
			String packageName = getWindowContext().getPackageName();
			
			if (MOMLMisc.isNotEmpty(packageName)) {
				return "content://" + packageName + ".embed" + fixedPath.substring("embed:".length());
			}
		} else if (fixedPath.startsWith("storage:")) {
			String absPath = resFileManager.convertStoragePathToAbolutePath(fixedPath);
			if (absPath.startsWith("/")) {
				fixedPath = "file://" + absPath;
			}
		}
		
		return fixedPath;
	}
	
	public void read(CallContext callContext, String url, String callback)
	{
		ScriptObject scriptObj = new ScriptObject(callContext, callback);
		
		// Returns at once. FileReadTask does the read on a new thread and reports through the
		// callback.
		new Thread(new FileReadTask(this, scriptObj, url)).start();
	}
	
	public String readEx(CallContext callContext, String url)
	{
		// Synchronous form that the one-argument script "read" is routed to. It returns "" when
		// nothing can be read.
		return read(callContext, url);
	}
	
	public boolean remove(String url)
	{
		String convUrl = getMomlContext().getResFileManager().convertStoragePathToAbolutePath(url);
		
		java.io.File removeFile = new java.io.File(convUrl);
		
		// A directory is removed with its contents through deleteDirectory. Anything else,
		// including a missing path, goes to deleteFile.
		boolean isDir = removeFile.isDirectory();
		
		if (isDir) {
			return FileUtils.deleteDirectory(convUrl);
		} else {
			return FileUtils.deleteFile(convUrl);
		}
	}
	
	public String removeSlash(String path)
	{
		// Removes every trailing slash, so "/" becomes "" and "a///" becomes "a".
		while (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		
		return path;
	}
	
	public long size(CallContext callContext, String url)
	{
		String relPath = callContext.getRelativePath();
		String fullPath = MOMLMisc.resolveUrl(relPath, url);
		
		String fullPath2 = getMomlContext().getResFileManager().convertStoragePathToAbolutePath(fullPath);

		if (fullPath2.startsWith("/")) {
			java.io.File file = new java.io.File(fullPath2);

			try {
				if (file.exists()) {
					return file.length();
				}
			} catch (Exception e) {
				e.getMessage();
			}
			
			// Returns -1 when an absolute path does not exist.
			return -1;
		} else {
			// A non-absolute resource is measured by FileSizeTask, which receives the resolved
			// URL, not the mapped path. The call blocks until it finishes.
			return (Long)MOMLMisc.runAndWait(new FileSizeTask(this, fullPath));
		}
	}
	
	public boolean success()
	{
		return succeeded;
	}
	
	public boolean write(String url, String content)
	{
		boolean ret = false;

		String convPath = getMomlContext().getResFileManager().convertStoragePathToAbolutePath(url);
		
		FileUtils.makeParentDirs(convPath);
		
		java.io.File file = new java.io.File(convPath);
		
		// A creation failure is only logged. The canWrite check below then turns it into false.
		if (file.exists() == false) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		try {
			if (file.canWrite()) {
				// Overwrites any existing content. FileWriter encodes with the platform default
				// charset.
				FileWriter fw = new FileWriter(file);
				fw.write(content);
				fw.flush();
				fw.close();
				
				// Set only after the write, flush and close all succeed. Any exception leaves the
				// result false.
				ret = true;
			}
		} catch (Exception e) {
			e.getMessage();
		}

		return ret;
	}
}
