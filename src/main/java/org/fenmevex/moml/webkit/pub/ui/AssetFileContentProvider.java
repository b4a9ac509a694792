/*
 * Serves files from the app's assets through a content provider. openAssetFile turns the URI path
 * into an asset name, opens that asset, and returns the read end of a pipe whose write end is
 * filled by a PipeWriteTask, with the length reported as unknown. The query, type, insert, delete
 * and update operations return null or 0.
 */
package org.fenmevex.moml.webkit.pub.ui;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.fenmevex.moml.core.framework.PipeWriteTask;
import org.fenmevex.moml.core.framework.StreamCopier;

/**
 * Provide WebView assets content
 */
public class AssetFileContentProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode)
			throws FileNotFoundException {
		AssetFileDescriptor fd = null;

		getContext().getAssets();

		String assetPath = uri.getPath();

		if (assetPath == null)
			throw new FileNotFoundException();

		// AssetManager takes paths relative to the assets root, so "/www/index.html" becomes
		// "www/index.html".
		if (assetPath.startsWith("/"))
			assetPath = assetPath.substring(1);

		// 스레드 사용

		try {
			InputStream is = getContext().getAssets().open(assetPath);

			ParcelFileDescriptor pfd = openPipeHelper(uri, null, null, is, (StreamCopier) null);

			fd = new AssetFileDescriptor(pfd, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return fd;
	}

	/**
	 * call implementors's listener to transfer data
	 */
	public ParcelFileDescriptor openPipeHelper(final Uri uri, final String data,
			final Bundle opts, final InputStream wrappedFd,
			final StreamCopier func) throws FileNotFoundException {
		try {
			// Failure to create the pipe surfaces as FileNotFoundException, the only checked
			// exception openAssetFile declares.
			final ParcelFileDescriptor[] fds = ParcelFileDescriptor.createPipe();

			new PipeWriteTask(func, fds, uri, data, opts, wrappedFd).execute((Void[]) null);

			// createPipe returns the read end first; the caller reads from it while the task
			// writes into the other end.
			return fds[0];
		} catch (IOException e) {
			throw new FileNotFoundException("failure making pipe");
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] sortOrder, String sort) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] projectionIn) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}
}
