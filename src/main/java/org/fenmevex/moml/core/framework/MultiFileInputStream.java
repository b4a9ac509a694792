package org.fenmevex.moml.core.framework;

import android.content.res.AssetFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.zip.ZipFile;

/**
 * The APK expansion files (main and patch .obb zips) read as one resource source; a later file's
 * entry replaces an earlier one of the same name. Stored entries are also handed out in place as
 * file descriptors (ZipStoredEntry).
 */
public final class MultiFileInputStream implements FallbackResourceSource {
	/**
	 * Keyed by entry name. add overwrites an existing name, so the file added last wins.
	 */
	private final HashMap<String, ZipStoredEntry> entries = new HashMap<String, ZipStoredEntry>();
	private final HashMap<File, ZipFile> zipFiles = new HashMap<File, ZipFile>();

	public MultiFileInputStream(String zipPath) throws IOException {
		add(zipPath);
	}

	/**
	 * Reads the zip's central directory (found through the end record, which sits in the last
	 * 22 bytes plus at most a 64 KB comment) for each entry's name, method, size and local header.
	 */
	public final void add(String zipPath) throws IOException {
		File file = new File(zipPath);
		zipFiles.put(file, new ZipFile(file));
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		try {
			// 22 bytes is the fixed size of the end record, and 0xFFFF is the longest comment.
			// Files shorter than that are read whole.
			int tailSize = (int) Math.min(raf.length(), 22 + 0xFFFF);
			ByteBuffer tail = ByteBuffer.allocate(tailSize).order(ByteOrder.LITTLE_ENDIAN);
			raf.seek(raf.length() - tailSize);
			raf.readFully(tail.array());
			int end = tailSize - 22;
			// Scans back from the last place the end signature could start, so the record nearest
			// the end of the file is used.
			while (end >= 0 && tail.getInt(end) != 0x06054b50) {
				end--;
			}
			if (end < 0) {
				throw new IOException("not a zip file: " + zipPath);
			}
			// End record fields: 10 is the entry count, 12 the directory size and 16 the directory
			// offset. The masks read them unsigned.
			int count = tail.getShort(end + 10) & 0xFFFF;
			ByteBuffer dir = ByteBuffer.allocate(tail.getInt(end + 12)).order(ByteOrder.LITTLE_ENDIAN);
			raf.seek(tail.getInt(end + 16) & 0xFFFFFFFFL);
			raf.readFully(dir.array());

			ByteBuffer header = ByteBuffer.allocate(30).order(ByteOrder.LITTLE_ENDIAN);
			int pos = 0;
			for (int i = 0; i < count; i++) {
				// Central header fields: 10 is the method, 20 the compressed size, 28 the name
				// length, 30 the extra length, 32 the comment length and 42 the local header
				// offset. 46 is the fixed header size. For "a.png" with no extra or comment, the
				// next header starts 51 bytes on.
				int nameLength = dir.getShort(pos + 28) & 0xFFFF;
				ZipStoredEntry entry = new ZipStoredEntry(file);
				entry.compressionMethod = dir.getShort(pos + 10) & 0xFFFF;
				entry.length = dir.getInt(pos + 20) & 0xFFFFFFFFL;
				entry.localHeaderOffset = dir.getInt(pos + 42) & 0xFFFFFFFFL;
				// The same 30-byte buffer is reused for every entry's local header.
				entry.readLocalHeader(raf, header);
				entries.put(new String(dir.array(), pos + 46, nameLength, "UTF-8"), entry);
				pos += 46 + nameLength + (dir.getShort(pos + 30) & 0xFFFF) + (dir.getShort(pos + 32) & 0xFFFF);
			}
		} finally {
			raf.close();
		}
	}

	/**
	 * Null when no file has the entry; read through the ZipFile of the file that has it.
	 */
	@Override
	public final InputStream openStream(String path) throws IOException {
		ZipStoredEntry entry = entries.get(path);
		if (entry == null) {
			return null;
		}
		// The ZipFile of the file that supplied the entry, which may be a patch file.
		ZipFile zip = zipFiles.get(entry.getFile());
		return zip.getInputStream(zip.getEntry(path));
	}

	/**
	 * Null when no file has the entry, and for compressed entries (ZipStoredEntry).
	 */
	@Override
	public final AssetFileDescriptor openFd(String path) {
		ZipStoredEntry entry = entries.get(path);
		return entry == null ? null : entry.openAssetFileDescriptor();
	}
}
