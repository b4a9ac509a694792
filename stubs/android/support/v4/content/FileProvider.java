// Stand-in for android.support.v4.content.FileProvider (support library 24+; support-v4 r7 has
// none). getUriForFile turns a file under one of the paths of the provider's
// "android.support.FILE_PROVIDER_PATHS" XML into content://<authority>/<path name>/<relative path>;
// as the manifest's provider it serves those files back (query, getType, openFile).
package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FileProvider extends ContentProvider {

	private static final String META_DATA_PATHS = "android.support.FILE_PROVIDER_PATHS";

	/** Path name -> root folder, read from the paths XML of the provider with the given authority. */
	private static Map<String, File> readRoots(Context context, String authority) {
		Map<String, File> roots = new LinkedHashMap<String, File>();
		ProviderInfo info = context.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA);
		if (info == null) {
			throw new IllegalArgumentException("No provider for " + authority);
		}
		XmlResourceParser parser = info.loadXmlMetaData(context.getPackageManager(), META_DATA_PATHS);
		if (parser == null) {
			throw new IllegalArgumentException("No " + META_DATA_PATHS + " meta-data for " + authority);
		}
		try {
			int type;
			while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
				if (type != XmlPullParser.START_TAG) {
					continue;
				}
				String tag = parser.getName();
				String name = parser.getAttributeValue(null, "name");
				String path = parser.getAttributeValue(null, "path");
				File base = null;
				if ("root-path".equals(tag)) {
					base = new File("/");
				} else if ("files-path".equals(tag)) {
					base = context.getFilesDir();
				} else if ("cache-path".equals(tag)) {
					base = context.getCacheDir();
				} else if ("external-path".equals(tag)) {
					base = Environment.getExternalStorageDirectory();
				} else if ("external-files-path".equals(tag)) {
					base = context.getExternalFilesDir(null);
				} else if ("external-cache-path".equals(tag)) {
					base = context.getExternalCacheDir();
				}
				// A known tag without a name attribute is skipped here, while the library's
				// FileProvider throws an IllegalArgumentException for an empty root name.
				if (base != null && name != null) {
					File root = TextUtils.isEmpty(path) ? base : new File(base, path);
					roots.put(name, root.getCanonicalFile());
				}
			}
		} catch (XmlPullParserException e) {
			throw new IllegalArgumentException("Bad " + META_DATA_PATHS + " for " + authority, e);
		} catch (IOException e) {
			throw new IllegalArgumentException("Bad " + META_DATA_PATHS + " for " + authority, e);
		} finally {
			parser.close();
		}
		return roots;
	}

	private static boolean isInside(String path, String root) {
		return path.equals(root) || path.startsWith(root.endsWith("/") ? root : root + "/");
	}

	public static Uri getUriForFile(Context context, String authority, File file) {
		String path;
		try {
			path = file.getCanonicalPath();
		} catch (IOException e) {
			throw new IllegalArgumentException("Cannot resolve " + file, e);
		}
		// The deepest root that holds the file names it
		String bestName = null;
		String bestRoot = null;
		for (Map.Entry<String, File> entry : readRoots(context, authority).entrySet()) {
			String root = entry.getValue().getPath();
			if (isInside(path, root) && (bestRoot == null || root.length() > bestRoot.length())) {
				bestName = entry.getKey();
				bestRoot = root;
			}
		}
		if (bestName == null) {
			throw new IllegalArgumentException("No configured root holds " + path);
		}
		String relative = path.substring(bestRoot.length());
		if (relative.startsWith("/")) {
			relative = relative.substring(1);
		}
		return new Uri.Builder().scheme("content").authority(authority)
				.encodedPath(Uri.encode(bestName) + "/" + Uri.encode(relative, "/")).build();
	}

	private String authority;
	private Map<String, File> roots;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public void attachInfo(Context context, ProviderInfo info) {
		super.attachInfo(context, info);
		// Only the exported flag is checked here; the library's FileProvider also throws a
		// SecurityException when the provider does not grant URI permissions.
		if (info.exported) {
			throw new SecurityException("Provider must not be exported");
		}
		authority = info.authority.split(";")[0];
	}

	/** The file a content URI of this provider names, never outside its root. */
	private File getFileForUri(Uri uri) throws FileNotFoundException {
		if (roots == null) {
			roots = readRoots(getContext(), authority);
		}
		String encoded = uri.getEncodedPath();
		if (encoded == null) {
			throw new FileNotFoundException("No path in " + uri);
		}
		if (encoded.startsWith("/")) {
			encoded = encoded.substring(1);
		}
		int slash = encoded.indexOf('/');
		if (slash < 0) {
			throw new FileNotFoundException("No file in " + uri);
		}
		File root = roots.get(Uri.decode(encoded.substring(0, slash)));
		if (root == null) {
			throw new FileNotFoundException("Unknown root in " + uri);
		}
		File file;
		try {
			file = new File(root, Uri.decode(encoded.substring(slash + 1))).getCanonicalFile();
		} catch (IOException e) {
			throw new FileNotFoundException("Cannot resolve " + uri);
		}
		if (!isInside(file.getPath(), root.getPath())) {
			throw new SecurityException("Outside its root: " + uri);
		}
		return file;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		File file;
		try {
			file = getFileForUri(uri);
		} catch (FileNotFoundException e) {
			// A URI whose root name is not configured gives null here; the library's FileProvider
			// throws an IllegalArgumentException for it instead.
			return null;
		}
		if (projection == null) {
			projection = new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE };
		}
		String[] columns = new String[projection.length];
		Object[] values = new Object[projection.length];
		int count = 0;
		for (String column : projection) {
			if (OpenableColumns.DISPLAY_NAME.equals(column)) {
				columns[count] = column;
				values[count++] = file.getName();
			} else if (OpenableColumns.SIZE.equals(column)) {
				columns[count] = column;
				values[count++] = file.length();
			}
		}
		String[] outColumns = new String[count];
		Object[] outValues = new Object[count];
		System.arraycopy(columns, 0, outColumns, 0, count);
		System.arraycopy(values, 0, outValues, 0, count);
		MatrixCursor cursor = new MatrixCursor(outColumns, 1);
		cursor.addRow(outValues);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		String name = uri.getLastPathSegment();
		int dot = name == null ? -1 : name.lastIndexOf('.');
		if (dot >= 0) {
			String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
			if (mime != null) {
				return mime;
			}
		}
		return "application/octet-stream";
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(getFileForUri(uri), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("No insert");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("No update");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		try {
			return getFileForUri(uri).delete() ? 1 : 0;
		} catch (FileNotFoundException e) {
			// An unknown root makes delete return 0 here, where the library throws an
			// IllegalArgumentException.
			return 0;
		}
	}
}
