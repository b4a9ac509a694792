/*
 * Turns resource paths for one MOMLContext into input streams and runs the install and update flow
 * driven by the version file. getResource picks a source by scheme: baseurl paths are joined to
 * the app base URL, and http(s) goes through ResourceUpdater's versioned copies or an on-disk
 * cache filled by ResourceFetcher. The embed scheme reads assets with an expansion-file fallback,
 * storage maps into the storage directory, and text starting with '<' is returned as its bytes.
 * Downloads run through ConnectorManager and report to renewHandler, installHandler or
 * startHandler, which share the updating flag and the listener.
 */
package org.fenmevex.moml.core.framework;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.fenmevex.moml.framework.pub.core.MOMLAndroid;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLContextManager;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class ResFileManager {
	private MOMLContext context;
	UpdatePaths resVersionInfo;
	private FileUtils fileUtil;
	ResourceUpdater resVersionManager;
	private Context appContext;
	/**
	 * Until setIsAppInfoReady(true) is called, getResource skips the versioned lookup and reads
	 * http(s) paths straight from the network without caching.
	 */
	private boolean appInfoReady = false;
	private FallbackResourceSource fallbackSource = null;
	private AppLoaderThread resUpdateThread;

	public ResFileManager(MOMLContext context) {
		this.context = context;
		resVersionInfo = new UpdatePaths(context);
		fileUtil = new FileUtils();
		resVersionManager = new ResourceUpdater(this.context);
		
		// Expansion files are opened with the app's versionCode for both version arguments. Any
		// exception leaves fallbackSource null, and asset lookups then rely on the APK assets
		// alone.
		try { 
			appContext = context.getMomlView().getContext();
			String packageName = appContext.getPackageName();
			int versionCode = appContext.getPackageManager().getPackageInfo(packageName, 0).versionCode;
			
			fallbackSource = MomlUtils.openExpansionFiles(appContext, versionCode, versionCode);
		} catch (Exception e) { } 
	}
	
	
	/**
	 * Set by startMOMLResFileManager and cleared by InstallHandler on what=-1; read through
	 * isUpdating.
	 */
	boolean updating = false;
	ViewRefreshListener listener;

	/**
	 * Default receiver for ConnectorManager results from allResourceUpdate and renewResource, and
	 * from multiResourceUpdate when no handler is given.
	 */
	private Handler renewHandler = new AppEventHandler(this);

	private DialogInterface.OnClickListener updateDialogListener =
		new UpdateDialogClickListener(this);

	private DialogInterface.OnClickListener confirmUpdateListener =
		new DialogCancelListener(this);

	/**
	 * Policy that permits all operations. isResourceExist swaps it in around closing a probe
	 * stream so the close does not trip StrictMode checks on the calling thread.
	 */
	private StrictMode.ThreadPolicy strictPolicy = new StrictMode.ThreadPolicy.Builder()
			.permitAll().build();
	
	
	/**
	 * Downloads path into a per-thread temp file, renames it to fPath+fName and returns a stream
	 * on that cached file. If the download or the write fails, the raw network stream is returned
	 * instead, which may be null.
	 */
	final InputStream fetchCached(String path, String fPath, String fName) {
		InputStream returnStream = null;
		ResourceFetcher downloader = new ResourceFetcher(this.context);
		InputStream is = downloader.fetchStream(path);
		InputStream outIs = is; 
		long threadId = Thread.currentThread().getId();
		String originalName = fName;
		// Appending the thread id gives each downloading thread its own temp file; for example,
		// "a.xml" on thread 12 is written as "a.xml12".
		fName += threadId;
		
		if (is != null && FileUtils.writeFile3(fPath + fName, is) == true) {
			File f = new File(fPath + fName);
			File fCache = new File(fPath + originalName);
			// If the rename fails, the temp file still exists and is deleted, and whatever file
			// already has the cache name is opened.
			f.renameTo(fCache);
			if (f.exists()) {
				f.delete();
			}
			returnStream = FileUtils.openFileStream(fPath, originalName);
			outIs = returnStream;

			// The network stream is closed here because callers receive the file stream instead.
			if (is != null) {
				try {
					is.close();
				} catch (Exception e){
					e.printStackTrace();
				}
			}
		}
		
		if (outIs == null) {
			outIs = null;
		}
				
		return outIs;
	}

	/**
	 * Gathers every known resource path and lets renewResource keep only those that needsUpdate
	 * reports.
	 */
	final void renewAllResources() {
		ArrayList<String> tempRenewList = new ArrayList<String>();
		resVersionManager.getAllResourcePaths2(tempRenewList);
		renewResource(renewHandler, tempRenewList);
	}
	
	/**
	 * Fetches the version file through a ConnectorManager in the given mode and reports to h.
	 * installApplication uses mode 0 with installHandler, and startApplication uses mode 1 with
	 * startHandler.
	 */
	private void startUpdate(int mode, Handler h) {
        String fName = resVersionInfo.getVersionFileName();
        ConnectorManager connector = new ConnectorManager(this.context);

        connector.connect(mode, fName, h);
		connector.start2();
	}	
	
	private static void showConfirmDialog(
			final Context ctx, 
			final int title, 
			final int msg, 
			final int submit, 
			final int cancel,
			final DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(ctx)
        .setTitle(ctx.getResources().getString(title))
        .setMessage(ctx.getResources().getString(msg))
        .setPositiveButton(ctx.getResources().getString(submit), listener)
        .setNegativeButton(ctx.getResources().getString(cancel), listener)
        .show();		
	}

	/**
	 * Applies the app's real-time policy: "all" matches every path, "qMark" matches only paths
	 * containing '?', and "xml" matches only paths ending in .xml. Any other policy value matches
	 * nothing.
	 */
	private boolean isRealTimeType(String path) {
		String rttPolicy = context.getApplicationInfo().getRealTimeType();

		if ("all".equals(rttPolicy)) {
			return true;
		} else if ("qMark".equals(rttPolicy)) {
			if (path.contains("?")) {
				return true;
			}
		} else if ("xml".equals(rttPolicy)) {
			if (path.endsWith(".xml")) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Reports whether another context that is not destroyed uses the same data path.
	 * deleteTempFolder then deletes nothing, leaving the shared directories in place.
	 */
	private static boolean hasSharedDataPath(MOMLContext curContext) {
		
		ArrayList<MOMLContext> list = 
				MOMLContextManager.getInstance().getMomlContextList();
		
		int size = list.size();
		String curPath = curContext.getApplicationInfo().getDataPath();
		
		for (int i=0; i<size; i++) {
			MOMLContext momlContext = list.get(i);
			if (momlContext != curContext && 
					!MOMLContextManager.getInstance().isDestroyedContext(momlContext)) {
				if (momlContext.getApplicationInfo().getDataPath().equals(curPath)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Tries the APK assets first. If open throws an Exception, the expansion-file source is tried
	 * instead. A normal return hands back the asset stream, so the trailing fallback lookup runs
	 * only when open returned null.
	 */
	private InputStream openAssetStream(String path) {
		InputStream in = null;
		try {
			in = context.getMomlView().getContext().
					getResources().getAssets().open(path);
			
			if (in != null) {
				return in;
			}
			
		} catch (Exception e) {
			try {
				if (fallbackSource != null) {
					return fallbackSource.openStream(path);
				}
			} catch (Exception e1) { }
			return null;
		} catch (Throwable e) {
			try {
				if (fallbackSource != null) {
					fallbackSource.openStream(path);
				}
			} catch (Exception e1) { }
			throw e;
		}
		
		try {
			if (fallbackSource != null) {
				in = fallbackSource.openStream(path);
			}
		} catch (Exception e) { }
		
		return in;
	}
	
	private InputStream fetchOnThread(String path, String dirPath, String fileName) {

		// On the main UI thread the download is handed to a StreamLoader through
		// MOMLMisc.runAndWait, so network work is not run directly on that thread.
		if (Thread.currentThread() == this.context.mainUIThread) {
			return (InputStream)MOMLMisc.runAndWait(new StreamLoader(this, path,
					dirPath, fileName));
		} else {
			return this.fetchCached(path, dirPath, fileName);
		}
	}
	
	/**
	 * Opens a file by absolute path and wraps it in NamedBufferedInputStream. A file that cannot
	 * be opened gives null, and if the wrapping fails the plain FileInputStream is returned.
	 */
	private static InputStream openFileStream(String dirPath) {
		InputStream inResult = null;
		InputStream in = null;
		FileInputStream fin = null;
		
		try {
			fin = new FileInputStream(dirPath);
		} catch (Exception e) {
			e.printStackTrace();
			return inResult;
		} 
		
		try {
			in = new NamedBufferedInputStream(dirPath, fin);
		} catch (Exception e) {
			 e.printStackTrace();
			 return fin;
		}
		
		inResult = in;

		return inResult;
	
	}	
	
	/**
	 * Chooses where an http(s) resource is cached. Real-time paths go to the real-time dir and are
	 * always downloaded again. Static paths are served from the static cache when their encoded
	 * file exists and are downloaded only when it does not.
	 */
	private InputStream openResourceStream(String path) {
		InputStream in = null;
		
		String fPath = null;
		String fName = null;
		String threadName = null;
		if (isRealTimeType(path) == true) {
			fPath = context.getResFileManager().getResVersionInfo().getRealTimeCacheDir();
			threadName = Thread.currentThread().getName();
			// The thread-name prefix keeps concurrent real-time downloads of the same URL in
			// separate files.
			fName = threadName + MOMLMisc.encodeForFileName(path); 
		} else {
			fPath = context.getResFileManager().getResVersionInfo().getStaticCacheDir();
			fName = MOMLMisc.encodeForFileName(path); 
			if (FileUtils.fileExists(fPath+fName)) {
				in = FileUtils.openFileStream(fPath, fName);
			}
			
			if (in != null) {
				return in;
			}
		}
		
		in = fetchOnThread(path, fPath, fName);
		
		return in;
	}
	
	/**
	 * Replaces each $[...]$ placeholder with XXX, matching lazily so that neighbouring
	 * placeholders stay separate. For example, "storage:$[a]$/x$[b]$" becomes "storage:XXX/xXXX".
	 * Null, empty or placeholder-free input is returned unchanged.
	 */
	private static String maskPlaceholders(String src) {
		String result = src;

		if (src != null && src.length() > 0) {
			StringBuffer buffer = null;
			Pattern p = Pattern.compile("\\$\\[.*?\\]\\$");
			Matcher m = p.matcher(src);

			int sPos = -1;
			int ePos = -1;
			boolean isMatch = false;
			while (m.find()) {
				isMatch = true;
				sPos = m.start();
				// text since the end of the previous placeholder
				int prevEnd = ePos < 0 ? 0 : ePos;
				ePos = m.end();

				if (buffer == null) buffer = new StringBuffer();
				
				buffer.append(src.substring(prevEnd, sPos));		
				buffer.append("XXX");
			}

			// Appends the text after the last placeholder. ePos is positive only after a match, so
			// buffer is non-null here.
			if (ePos > 0 && src.length() != ePos) {
				buffer.append(src.substring(ePos));
			}
			
			if (isMatch) {
				result = buffer.toString();
			} 
		} 

		return result;
	}	
	
	/**
	 * Queues every known resource path in ConnectorManager mode 4 without filtering by
	 * needsUpdate. If the progress screen is already up, its maximum is set to the list size.
	 */
	public void allResourceUpdate() {
		ArrayList<String> tempList = new ArrayList<String>();
		resVersionManager.getAllResourcePaths2(tempList);
		
		ProgressActivity progress = (ProgressActivity)ProgressActivity.getActivityContext();

		if (progress != null) {
			progress.setMax(tempList.size());
		}
		
        ConnectorManager connector = new ConnectorManager(this.context, 
        		4,
        		tempList, renewHandler);
        
        connector.start2();
	}
	
	/**
	 * Both dialog buttons report to updateDialogListener, which must tell them apart.
	 */
	public void allUpdateDialog() {
		Context ctx = context.getMomlView().getContext();
		
		showConfirmDialog(ctx, MOMLAndroid.getStringResourceId(ctx, "title_all_update"), 
			MOMLAndroid.getStringResourceId(ctx, "notice_all_update"), 
			MOMLAndroid.getStringResourceId(ctx, "yes"),
			MOMLAndroid.getStringResourceId(ctx, "no"),
			updateDialogListener);
    }
	
	/**
	 * Only baseurl-scheme paths are rewritten: they are joined onto the base URL and normalised
	 * when they contain "..". Other paths come back unchanged.
	 */
	public String calculateResPath(String path) {
		String resultPath = path;
		if (MOMLMisc.matchesScheme(PathScheme.BASEURL, path)) {
			resultPath = MOMLMisc.joinPath(context.getApplicationInfo().getBaseUrl(), path);
			if (resultPath.indexOf("..") >= 0) {
				resultPath = MOMLMisc.normalizePath(resultPath);
			}
		}
		
		return resultPath;
	}
	
	public void confirmAllUpdateDialog() {
		Context ctx = context.getMomlView().getContext();
		
		showConfirmDialog(ctx, 
			MOMLAndroid.getStringResourceId(ctx, "title_confirm_all_update"), 
			MOMLAndroid.getStringResourceId(ctx, "notice_confirm_all_update"), 
			MOMLAndroid.getStringResourceId(ctx, "yes"),
			MOMLAndroid.getStringResourceId(ctx, "no"),
			confirmUpdateListener);
	}

	/**
	 * 변환 전 scheme은 분석하지 않음
	 */
	public String convertAbsolutePathToStoragePath(final String path) {
		String absolutePath = path;
		String appRootPath = null;
		
		// Null and empty input are returned as they are.
		if (absolutePath == null || absolutePath.length() == 0) {
			return absolutePath;
		}
		
		if (absolutePath.toString().toLowerCase(Locale.US).startsWith("file://")) {
			File file = new File(URI.create(absolutePath.toString()));
			absolutePath = file.getAbsolutePath();
		}
		
		if (absolutePath.indexOf(':') >= 0) {
			//이미 converted
			return absolutePath;
		}
		
		// Strips the storage root by its length; for example, root "/sd/app/" and
		// "/sd/app/img/a.png" give "storage:img/a.png". A path that does not contain the root only
		// gets the prefix, so "tmp/b" gives "storage:tmp/b".
		appRootPath = context.getResFileManager().getResVersionInfo().getStorageDir();
		
		if (absolutePath.indexOf(appRootPath) != -1) {
			absolutePath = "storage:" + absolutePath.substring(appRootPath.length());
 		} else {
 			absolutePath = "storage:" + absolutePath;
 		}
		
		return absolutePath;
	}
	
	/**
	 * Returns "" for paths without the storage scheme. If the part after the first ':' starts with
	 * '/', it is returned as it is. A relative part is appended to the storage dir, so
	 * "storage:img/a.png" becomes storageDir + "img/a.png".
	 */
	public String convertStoragePathToAbolutePath(String path) {
		String result = "";
		
		if (MOMLMisc.matchesScheme(PathScheme.STORAGE, path)) {
			// The masked copy is used from here on, so placeholders appear as XXX in the result
			// and a ':' inside a placeholder is not taken as the scheme separator.
			String mask = ResFileManager.maskPlaceholders(path);
			int idx = mask.indexOf(':');
			String resultPath = mask;
		
			if (idx != -1) {
				resultPath = resultPath.substring(idx + 1);

				if (resultPath.startsWith("/")) {
					return resultPath;
				}
			} 
			
			String rootPath = this.context.getResFileManager().
					getResVersionInfo().getStorageDir();
			resultPath = rootPath + resultPath;
			result = resultPath;
		}
		
		return result;
	}

	/**
	 * Creates the loader thread without starting it; only the most recently created thread is kept
	 * in resUpdateThread.
	 */
	public AppLoaderThread createResUpdateThread(int mode) {
		resUpdateThread =  new AppLoaderThread(this, mode);
		return resUpdateThread;
	}
	
	public AppLoaderThread createResUpdateThread(int mode, Handler handler, ArrayList<String> resourcePath) {
		resUpdateThread =  new AppLoaderThread(this, mode, handler, resourcePath);
		return resUpdateThread;
	}
	
	/**
	 * Removes the temp dir, the cache folders under the resource-info dir, the cache dirs reported
	 * by UpdatePaths, and a temp folder on external storage. Nothing is removed while another live
	 * context shares this data path.
	 */
	public void deleteTempFolder() {
		if (hasSharedDataPath(this.context) == true) {
			return;
		}
		
		FileUtils.deleteDirectory(resVersionInfo.getTempDir());
		FileUtils.deleteDirectory(resVersionInfo.getResInfoDir() + "ImageCache/");
		FileUtils.deleteDirectory(resVersionInfo.getResInfoDir() + "InternetCache/");
		FileUtils.deleteDirectory(resVersionInfo.getResInfoDir() + "RealTime/");
		FileUtils.deleteDirectory(resVersionInfo.getResInfoDir() + "Static/");
		FileUtils.deleteDirectory(resVersionInfo.getImageCacheDir());
		FileUtils.deleteDirectory(resVersionInfo.getInternetCacheDir());
		FileUtils.deleteDirectory(resVersionInfo.getStaticCacheDir());
		FileUtils.deleteDirectory(resVersionInfo.getRealTimeCacheDir());
		FileUtils.deleteDirectory(Environment.getExternalStorageDirectory() + "/temp/");
	}
	
    public boolean existsDir(String dName) {
		return fileUtil.isDirectory2(dName);
	}
	
    public boolean existsMediaMounted() {
		return fileUtil.isExternalStorageMounted();
	}

	/**
	 * Uses the same lookup order as openAssetStream but returns an AssetFileDescriptor. Exceptions
	 * thrown by the expansion source propagate to the caller.
	 */
	public AssetFileDescriptor getFDFromAssets(String path) {
		AssetFileDescriptor fd = null;
		try {
			fd = context.getMomlView().getContext().getResources().getAssets().openFd(path);

			if (fd != null) {
				return fd;
			}
		} catch (Exception e) {
			if (fallbackSource != null) { 
				return fallbackSource.openFd(path);
			}
			return null;
		} catch (Throwable e) {
			if (fallbackSource != null) {
				fallbackSource.openFd(path);
			}
			throw e;
		}
		
		if (fallbackSource != null) {
			fd = fallbackSource.openFd(path);
		}
		
		return fd;
	}
	
	public UpdatePaths getResVersionInfo() {
		return resVersionInfo;
	}
	
	public ResourceUpdater getResVersionManager() {
		return resVersionManager;
	}

	/**
	 * Defaults to allowing the versioned lookup for http(s) paths.
	 */
	public InputStream getResource(String path) {
		return getResource(path, true);
	}
	
	/**
	 * Checks the schemes in this order: http/https, embed, storage, then literal markup starting
	 * with '<'. An unmatched path yields null. Every null result, including one caused by a caught
	 * exception, is reported as res.fileNotFound with the resolved path.
	 */
	public InputStream getResource(String path, boolean isUpdatable) {
		InputStream in = null;
		String resPath = path;
		if (MOMLMisc.matchesScheme(PathScheme.BASEURL, resPath)) {
			resPath = MOMLMisc.joinPath(context.getApplicationInfo().getBaseUrl(), resPath);
		}
		try {
			if (MOMLMisc.matchesScheme(PathScheme.HTTP, resPath) || 
					MOMLMisc.matchesScheme(PathScheme.HTTPS, resPath)) {
				
				// Tries the versioned copy first and falls back to the cache-backed download.
				// Before app info is ready, or when isUpdatable is false, the stream comes
				// straight from the network.
				if (appInfoReady == true && isUpdatable == true) {
					in = resVersionManager.openResource(resPath);
					if (in == null) {
						in = openResourceStream(resPath);
					}
				} else {
					in = new ResourceFetcher(this.context).fetchStream(resPath);
				}

			} else if (MOMLMisc.matchesScheme(PathScheme.EMBED, resPath)) {
				
				// Strips the embed scheme at the first '/', or at ':' when there is no slash; for
				// example, "embed:/img/a.png" gives "img/a.png".
				int idx = resPath.indexOf('/');
				if (-1 == idx) {
					idx = resPath.indexOf(':');
				}
				
				if (-1 != idx) {
					resPath = resPath.substring(idx + 1);
				}
				in = openAssetStream(resPath);
			} else if (MOMLMisc.matchesScheme(PathScheme.STORAGE, resPath)) {
				in = openFileStream(context.getResFileManager().convertStoragePathToAbolutePath(resPath));
			} else if (resPath.startsWith("<")) { // treat as xml data
				in = new ByteArrayInputStream(resPath.getBytes("UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (in == null) {
			MOMLErrorInfo error = new MOMLErrorInfo("res.fileNotFound", resPath);
			context.getErrorManager().reportError(error);
		}

		return in;
	}
	
	public void getResource(Handler h, String path) {
		getResourcePath(h, path);
	}
	
	/**
	 * Delegates to ResourceUpdater.downloadResource; the overload that takes only a path passes no
	 * handler.
	 */
	public String getResourcePath(Handler h, String path) {
		return resVersionManager.downloadResource(h, path);
	}
	
	public String getResourcePath(String path) {
		return resVersionManager.downloadResource(null, path);
	}
	
	public void getResources(Handler h, ArrayList<String> paths) {
		multiResourceUpdate(h, paths);
	}
	
	/**
	 * With a saved version file, parses it for startHandler and returns true. Otherwise it clears
	 * temp data, starts the install download and returns false.
	 */
	public boolean initMOMLResFileManager() {
        boolean versionFileFound = false;
		if (FileUtils.fileExists(resVersionInfo.getFileFullPath()) ) {
			resVersionManager.parseVersionInfo2(startHandler, 0 );
			versionFileFound = true;
		} else {
			installApplication();
		
			versionFileFound = false;
		}
		
		return versionFileFound;
	}

	public void installApplication() {
		deleteTempFolder();
        startUpdate(0, installHandler);
	}

	/**
	 * Only http(s) paths can need a download. An untracked real-time path always does, and another
	 * untracked path does when its encoded name is missing from the internet cache's Static/
	 * folder. A tracked path does when its resolved local file is missing, and never when
	 * resolveLocalPath returns null.
	 */
	public boolean isNetworkDownloadNeeded(String path) {
		boolean needsDownload = false;
		
		String resPath = path;
		if (MOMLMisc.matchesScheme(PathScheme.BASEURL, resPath)) {
			resPath = MOMLMisc.joinPath(context.getApplicationInfo().getBaseUrl(), resPath);
		}
		
		if (MOMLMisc.matchesScheme(PathScheme.HTTP, resPath) || 
			MOMLMisc.matchesScheme(PathScheme.HTTPS, resPath)) {
			
			if (!resVersionManager.existsResource(resPath)) { 
				if (isRealTimeType(resPath) == true) {
					return true; 
				} else {
					String cacheDir  = "";
					String fName = "";
					
					cacheDir = context.getResFileManager().getResVersionInfo().getInternetCacheDir() + "Static/"; 
					fName = MOMLMisc.encodeForFileName(resPath);
									
					if (FileUtils.fileExists(cacheDir + fName)) {
						needsDownload = false;
					} else {
						needsDownload = true;
					}
				}
			} else {
				String fPath =	resVersionManager.resolveLocalPath(resPath); 
				if (fPath != null) {
					if (!FileUtils.fileExists(fPath)) {
						needsDownload = true;
					} else {
						needsDownload = false;
					}
				}
			}
		}
		
		return needsDownload;
	}
	
	/**
	 * True only for http(s) paths that ResourceUpdater does not track and that match the real-time
	 * policy.
	 */
	public boolean isRealTimeResouce(String path) {
		String resPath = path;
		if (MOMLMisc.matchesScheme(PathScheme.BASEURL, resPath)) {
			resPath = MOMLMisc.joinPath(context.getApplicationInfo().getBaseUrl(), resPath);
		}
		
		if (MOMLMisc.matchesScheme(PathScheme.HTTP, resPath) || 
			MOMLMisc.matchesScheme(PathScheme.HTTPS, resPath)) { 
			
			if (!resVersionManager.existsResource(resPath) && 
					isRealTimeType(resPath) == true) { 
				return true;
			}
		}
		
		return false;		
	}
	
	/**
	 * Probes by opening the resource with error reporting suppressed, then restores the earlier
	 * suppression state, so a missing resource produces no error report here.
	 */
	public boolean isResourceExist(String path) {
		boolean result = false;
		
		InputStream is = null;
		boolean wasSuppressed = context.getErrorManager().setErrorSuppressed(true); 
		is = getResource(path);
		context.getErrorManager().setErrorSuppressed(wasSuppressed);

		try {
			if (is != null) {
				StrictMode.ThreadPolicy previousPolicy = StrictMode.getThreadPolicy();
				StrictMode.setThreadPolicy(strictPolicy);
				result = true;
				is.close();
				StrictMode.setThreadPolicy(previousPolicy);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return result;
		}
		
		return result;
	}
	
	public boolean isUpdating() {
		return updating;
	}
	
	/**
	 * Keeps the paths that needsUpdate reports and downloads them in ConnectorManager mode 2,
	 * reporting to h, or to renewHandler when h is null. If nothing needs updating, no message is
	 * sent.
	 */
	public void multiResourceUpdate(Handler h, ArrayList<String> resourcePath) {
		ArrayList<String> tempList = new ArrayList<String>();
		
		for (int i=0; i<resourcePath.size(); i++) {
			if (resVersionManager.needsUpdate(
					resourcePath.get(i))) {
				new StringBuilder("real get ----- paths.get(").
						append(i).append(") : ").append(
								resourcePath.get(i));
				tempList.add(resourcePath.get(i));
			}
		}
		
		if (tempList.size() > 0) {
	        ConnectorManager connector = new ConnectorManager(context, 
	        		2, tempList, h != null ? h : renewHandler);
	        
	        connector.start2();
		}
	}
	
	/**
	 * Downloads the paths that need updating in mode 2, reporting to renewHandler, and drives the
	 * progress screen. It sets the screen's maximum or launches ProgressActivity with the count.
	 * When nothing needs updating, it sends 110 to an open progress screen and 34 to h, so h must
	 * not be null in that case.
	 */
	public void renewResource(Handler h, ArrayList<String> resourcePath) {
		ArrayList<String> tempRenewList = new ArrayList<String>();
		
		for (int i=0; i<resourcePath.size(); i++) {
			if (resVersionManager.needsUpdate(
					resourcePath.get(i))) {
				new StringBuilder("real get ----- paths.get(").
					append(i).append(") : ").append(
						resourcePath.get(i));
				
				tempRenewList.add(resourcePath.get(i));
			}
		}
		
		if (tempRenewList.size() > 0) {
			ProgressActivity progress = (ProgressActivity)ProgressActivity.getActivityContext();

			if (progress != null) {
				progress.setMax(tempRenewList.size());
			} else {
				// The progress screen takes the count as its maximum.
				Context ctx = context.getMomlView().getContext();
				ctx.startActivity(new Intent(ctx, ProgressActivity.class).putExtra("progress", tempRenewList.size()));
			}
			
			new StringBuilder("get_paths.size : ").append(tempRenewList.size());
					
	        ConnectorManager connector = new ConnectorManager(this.context, 
	        		2, tempRenewList, renewHandler);
	        
	        connector.start2();
		} else {
			ProgressActivity progress = (ProgressActivity)ProgressActivity.getActivityContext();

			if (progress != null) {
				progress.getHandler().sendEmptyMessage(110);
			}
			h.sendEmptyMessage(34);
		}
	}


	public void setIsAppInfoReady(boolean isReady) {
		this.appInfoReady = isReady;
	}
	
	
	public void setIsUpdating(boolean isUpdating) {
		updating = isUpdating;
	}
	
	
	public void setListener(ViewRefreshListener listener) {
		this.listener = listener;
	}

	/**
	 * Package-visible so InstallHandler can pass it back into parseVersionInfo2.
	 */
	Handler installHandler = new InstallHandler(this);

	Handler startHandler = new AppStartHandler(this);
	
	
	public void startApplication() {
		deleteTempFolder();
		startUpdate(1, startHandler);
	}
	
	/**
	 * Marks an update as in progress and starts an AppLoaderThread, in mode 1 when the version
	 * file exists and mode 0 otherwise. As a daemon thread it does not keep the runtime from
	 * exiting.
	 */
	public void startMOMLResFileManager() {
		updating = true;
        
        AppLoaderThread loaderThread;
        if (FileUtils.fileExists(resVersionInfo.getFileFullPath())) {
        	loaderThread = new AppLoaderThread(this, 1);
        }
        else {
        	loaderThread = new AppLoaderThread(this, 0);
        }
        loaderThread.setDaemon(true);
        loaderThread.start();
	}
}
