package org.fenmevex.moml.core.framework;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * Describes one entry of a zip file so a stored (uncompressed) entry can be read in place through
 * a file descriptor. Callers fill localHeaderOffset, compressionMethod and length, then call
 * readLocalHeader before opening.
 */
public final class ZipStoredEntry {

	private File file;
	private long dataOffset = -1;
	
	public long localHeaderOffset;
	public int compressionMethod;
	public long length;

	public ZipStoredEntry(File file) {
		this.file = file;
	}
	
	private long getDataOffset() {
		return this.dataOffset;
	}
	
	/**
	 * Reads the 30-byte fixed local header, so header must be backed by an array of exactly that
	 * size. Data starts after it plus the variable name and extra fields, e.g. offset 100 with a
	 * 10-byte name and 4-byte extra gives 144. On a bad signature dataOffset stays -1.
	 */
	public final void readLocalHeader(RandomAccessFile raf, ByteBuffer header) {
		long oldOffset = this.localHeaderOffset;
		try {
			raf.seek(oldOffset);
			raf.readFully(header.array());

			// local file header signature
			if (header.getInt(0) != 0x04034b50)
				throw new IOException();

			/*
			 * At position 8 we have a value pertaining to the compression
			 * method (like Deflate or Store). We can safely ignore this value.
			 */

			oldOffset += 30
					+ (header.getShort(26) & 0xFFFF) /* file name */
					+ (header.getShort(28) & 0xFFFF) /* extra field */;
			// In any case we'll store the offset
			this.dataOffset = oldOffset;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	// compression method 0 means stored (uncompressed)
	public final boolean isStored() {
		return this.compressionMethod == 0;
	}

	/**
	 * Returns null for any compressed entry, since its bytes cannot be handed out as a raw range
	 * of the file.
	 */
	public final AssetFileDescriptor openAssetFileDescriptor() {
		if (this.compressionMethod != 0)
			return null;

		try {
			ParcelFileDescriptor pfd = ParcelFileDescriptor.open(this.file,
					ParcelFileDescriptor.MODE_READ_ONLY);
			// dataOffset is -1 if readLocalHeader was never called or failed.
			return new AssetFileDescriptor(pfd, this.getDataOffset(),
					this.length);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	public final File getFile() {
		return file;
	}

}
