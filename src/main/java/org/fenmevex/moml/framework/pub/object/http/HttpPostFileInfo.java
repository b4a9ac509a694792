package org.fenmevex.moml.framework.pub.object.http;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A file sent as one part of a multipart upload.
 */
public class HttpPostFileInfo {
	private final String fileKey;
	private final String fileName;
	private final String contentType;
	private final String filePath;

	public HttpPostFileInfo(String fileKey, String fileName, String contentType, String filePath) {
		this.fileKey = fileKey;
		this.fileName = fileName;
		this.contentType = contentType;
		this.filePath = filePath;
	}

	public String getFileKey() {
		return fileKey;
	}

	public String getFileName() {
		return fileName;
	}

	public String getContentType() {
		return contentType;
	}

	/**
	 * A new stream on each call; null when the file can't be opened.
	 */
	public InputStream getFileContentsStream() {
		try {
			// The caller owns the stream and must close it.
			return new FileInputStream(filePath);
		} catch (IOException e) {
			// A missing or unreadable file is logged and yields null, so callers must check.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The number of bytes getFileContentsStream gives.
	 */
	public long getContentLength() {
		// File.length() gives 0 for a file that does not exist.
		return new java.io.File(filePath).length();
	}
}
