/*
 * Decodes bitmaps for the loader and keeps a process-wide LRU cache of decoded pixels. As a
 * thread, it takes LoadRequests from ImageLoaderPool and decodes each resource stream at full
 * size. It then posts a DispatchTask to the requester's handler, or releases the task and busy
 * slot when the request is cancelled or its stream is null. The static loadBitmap path decodes
 * directly: it downsamples by powers of two, applies EXIF rotation, then scales and caches the
 * result. Cache entries are MemoryFile blobs holding a small header followed by raw pixels,
 * tracked in parallel LRU lists under a size cap.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.ExifInterface;
import android.os.MemoryFile;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.util.MOMLMisc;

public final class ImageWorker extends Thread {
	public static String TAG = "MOMLImageWorker";
	/**
	 * Shared with ImageLoaderPool; its monitor is used to wait for and signal tasks.
	 */
	private ImageLoaderPool queue;
	/**
	 * Cache cap in megabytes; addToCache converts it to bytes.
	 */
	private static int maxCacheMb = 50;
	/**
	 * Keyed by name and requested size, for example icon.png requested at 100x80 gives
	 * icon.png_100x80. Values are the same MemoryFile objects held in lruFiles.
	 */
	private static HashMap memoryCache = new HashMap();
	/**
	 * Parallel with lruKeys: index 0 is the least recently used entry, and the end is the most
	 * recent.
	 */
	private static ArrayList lruFiles = new ArrayList();
	private static ArrayList lruKeys = new ArrayList();
	/**
	 * Running total in bytes of the lengths of the MemoryFiles in lruFiles.
	 */
	private static int cacheSize = 0;
	/**
	 * When false, loadBitmap neither reads nor fills the memory cache.
	 */
	public static boolean enabled = true;
	
	public ImageWorker(ImageLoaderPool queue) {
		this.queue = queue;
	}
	
	/**
	 * Returns the tag value, ORIENTATION_NORMAL when the tag is absent, or 0 when ExifInterface
	 * cannot read the path.
	 */
	private static int readOrientation(String filePath) {
		int exifOrientation = 0;
		try {
			ExifInterface e = new ExifInterface(filePath);
			exifOrientation = e.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		} catch(Exception e) {
		}

		return exifOrientation;
	}
	
	/**
	 * Applies the EXIF orientation as a matrix. NORMAL and unlisted values, including 0, return
	 * origin unchanged.
	 */
	private static Bitmap rotate(int orientation, Bitmap origin) {
		if(orientation == ExifInterface.ORIENTATION_NORMAL) {
			return origin;
		} else {			
		    Matrix matrix = new Matrix();
		    switch(orientation){
		        case ExifInterface.ORIENTATION_ROTATE_90:
		        	matrix.setRotate(90);
		            break;
		            
		        case ExifInterface.ORIENTATION_TRANSPOSE:
		        	matrix.setRotate(90);
		        	matrix.postScale(-1, 1);
		            break;
		            
		        case ExifInterface.ORIENTATION_ROTATE_180:
		        	matrix.setRotate(180);
		            break;
		
		        case ExifInterface.ORIENTATION_TRANSVERSE:
		        	matrix.setRotate(-90);
		        	matrix.postScale(-1, 1);
		            break;
		            
		        case ExifInterface.ORIENTATION_ROTATE_270:
		        	matrix.setRotate(-90);
		            break;

		        case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
		        	matrix.setScale(-1, 1);
		            break;

		        case ExifInterface.ORIENTATION_FLIP_VERTICAL:
		        	matrix.setRotate(180);
		        	matrix.postScale(-1, 1);
		            break;
		            
		        default:
		            return origin;
		    }
		    
		    Bitmap bmRotated;
			try {
				bmRotated = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
				// origin is recycled only after the rotated copy exists; on OutOfMemoryError the
				// unrotated origin is returned.
				origin.recycle();
				return bmRotated;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			
			return origin;
		}
	}
	
	/**
	 * Shrinks a bitmap so that it covers the width by height box while keeping its aspect ratio.
	 * It never enlarges, and it returns nine-patch bitmaps and null input as they are.
	 */
	public static Bitmap scaleToFit(Bitmap mOrigin, int width, int height) {
		// A zero dimension returns null and leaves mOrigin unrecycled.
		if(width == 0 || height == 0) return null;
		
		if(mOrigin != null && (width < mOrigin.getWidth() || height < mOrigin.getHeight())) {
			if (!NinePatch.isNinePatchChunk(mOrigin.getNinePatchChunk())) {
				int wid = mOrigin.getWidth();
				int hei = mOrigin.getHeight();
	
				int newHei = Math.min(height, hei);
				int newWid = Math.min(width, wid);
				// Example: a 400x200 image into 100x100 gives trWid 200 and trHei 50, so the
				// result is 200x100, which covers the box.
				int trWid = (newHei * wid) / hei;
				int trHei = (hei * newWid) / wid;
	
				// keep whichever aspect-preserving size covers the larger area
				if(newHei * trWid > newWid * trHei) {
					newWid = trWid;
				} else {
					newHei = trHei;
				}
	
				Bitmap newBitmap;
	
				newBitmap = scaleBitmap(mOrigin, newWid, newHei);
				
				// The source is recycled only when a distinct bitmap was produced, so callers must
				// use the returned reference.
				if(newBitmap != null && newBitmap != mOrigin) {
					mOrigin.recycle();
					mOrigin = newBitmap;
				}
			}
		}
		
		return mOrigin;
	}
	
	/**
	 * Repeats the cover calculation clamped to the source size, so it can shrink but not enlarge.
	 * Example: a 1000x750 source with a 500x500 box gives trWid 666 and trHei 375; 500*666 exceeds
	 * 500*375, so the result is 666x500.
	 */
	private static Bitmap scaleBitmap(Bitmap mOrigin, int width, int height) {
		int hei = mOrigin.getHeight();
		int wid = mOrigin.getWidth();
		
		int newHei = Math.min(height, hei);
		int newWid = Math.min(width, wid);
		int trWid = (newHei * wid) / hei;
		int trHei = (hei * newWid) / wid;

		if(newHei * trWid > newWid * trHei) {
			newWid = trWid;
		} else {
			newHei = trHei;
		}
		
		return Bitmap.createScaledBitmap(mOrigin, newWid, newHei, true);
	}
	
	/**
	 * Handles one queue item per call; run loops over it.
	 */
	private void processNext() throws InterruptedException {
		try {
			LoadRequest req = queue.takeTask();
	       	
	        if(req == null) {
	        	// An empty queue blocks on the queue's monitor until notified, then returns so run
	        	// calls again. An interrupt here ends the worker.
	        	synchronized(queue) { queue.wait(); }
	        	return;
	        }
	        
	        // Wakes other threads waiting on the queue now that a task has been taken.
	        synchronized(queue) { queue.notifyAll();	}
	        
			// A cancelled request still releases its task and busy slot before returning.
			if(req.isCancelled()) {
				ImageLoaderPool.getInstance().finishTask(req);
				ImageLoader2.getInstance().finishBusy(req);
				return;
			}
			
			CallContext callCont = new CallContext(req.getCoreContext().getMomlView().getRootContainer());
			// Opens the resource through a fresh CallContext on the view's root container.
			InputStream is = (new ScriptEvaluator(req.getCoreContext(), callCont)).openResource(req.getResourceName());
			if(is != null) {
				// Decoded at full size with no EXIF rotation or sampling; DispatchTask later
				// scales it to the holder's maximum size. A failed decode gives a null bitmap,
				// which still goes through DispatchTask.
				Bitmap bitmap = BitmapFactory.decodeStream(new FullySkippingInputStream(is));
				req.getRequester().getHandler().post(new DispatchTask().bind(req, bitmap));
			} else {
				ImageLoaderPool.getInstance().finishTask(req);
				ImageLoader2.getInstance().finishBusy(req);
			}
			
			try {
				if(is != null) is.close();
			} catch(Exception e) {
				// a failed close is ignored
			} finally {
				// Runs whether or not close throws, waking waiters and yielding the CPU before the
				// next item.
				synchronized(queue) { queue.notifyAll(); yield(); }
			}
		} catch (RuntimeException e) {
			// the request is dropped
		}
	}
	
	@Override
	public final void run() {
		while(true) {		
			try {
				processNext();

			} catch (InterruptedException e) {
				break;
			} catch(Exception e) {
				// keep the worker running
			}
		}
	}

	/**
	 * Stores nothing for a null bitmap, for an existing key, or when toMemoryFile returns null, as
	 * it does for nine-patch bitmaps. The original width and height are written into the blob
	 * header.
	 */
	private static void putInCache(Bitmap b, String name, int reqWidth, int reqHeight, int originalWidth, int originalHeight) {
		if(b == null) return;

		String key = name + "_" + reqWidth + "x" + reqHeight;
		if(memoryCache.containsKey(key)) return;

		MemoryFile mf = toMemoryFile(b, key, originalWidth, originalHeight);
		if(mf != null) {
			memoryCache.put(key, mf);
			addToCache(key, mf);
		}
	}

	/**
	 * Moves or appends the entry to the most recent end of the LRU lists, evicting from the front
	 * when a new entry pushes cacheSize over the cap.
	 */
	private static void addToCache(String key, MemoryFile mf) {
		int idx = lruFiles.indexOf(mf);
		int s = lruFiles.size();

		// Already the most recent entry, so nothing changes.
		if(s > 0 && idx == s - 1) return;

		if(idx < 0) {
			cacheSize += mf.length();
			// 50 MB is 52428800 bytes; once that is exceeded, eviction runs until at most half
			// remains. Example: 49 MB cached plus a new 2 MB file gives 51 MB, so the oldest
			// entries are closed and dropped until 25 MB or less is left.
			int maxSize = (maxCacheMb << 10) << 10;

			if(cacheSize > maxSize) {
				int size = maxSize / 2;

				// s counts only the entries present before the new file is appended, so the new
				// file itself is never evicted here.
				while(s > 0 && cacheSize > size) {
					MemoryFile removed = (MemoryFile) lruFiles.get(0);
					String removedKey = (String) lruKeys.get(0);
					cacheSize -= removed.length();
					lruFiles.remove(0);
					lruKeys.remove(0);
					memoryCache.remove(removedKey);
					removed.close();
					s--;
				}				
			}
		} else {
			// A known entry only changes position; cacheSize stays the same.
			lruKeys.remove(idx);
			lruFiles.remove(idx);
		}

		lruFiles.add(mf);
		lruKeys.add(key);
	}
	
	/**
	 * Offsets refer to the unwrapped header: 0 holds the length, 4 the width, 8 the height, 12 and
	 * 16 the two extra sizes, and the config name starts at 20.
	 */
	private static int readWidth(byte[] cont) {
		if(cont == null) {
			return -1;
		} else {
			byte[] w = new byte[4];
			System.arraycopy(cont, 4, w, 0, 4);
			int width = MOMLMisc.bytesToInt(w);
			return width;
		}
	}
	
	private static int readHeight(byte[] cont) {
		if(cont == null) {
			return -1;
		} else {
			byte[] h = new byte[4];
			System.arraycopy(cont, 8, h, 0, 4);
			int height = MOMLMisc.bytesToInt(h);
			return height;
		}
	}

	/**
	 * Reads the slots that putInCache fills with the original, pre-scaling size;
	 * readRequestedHeight reads the second one.
	 */
	private static int readRequestedWidth(byte[] cont) {
		if(cont == null) {
			return -1;
		} else {
			byte[] w = new byte[4];
			System.arraycopy(cont, 12, w, 0, 4);
			int width = MOMLMisc.bytesToInt(w);
			return width;
		}
	}

	private static int readRequestedHeight(byte[] cont) {
		if(cont == null) {
			return -1;
		} else {
			byte[] h = new byte[4];
			System.arraycopy(cont, 16, h, 0, 4);
			int height = MOMLMisc.bytesToInt(h);
			return height;
		}
	}

	/**
	 * Keeps the 4-byte length field and the header it describes, dropping any pixel bytes after
	 * it. It returns null when the length field does not fit the buffer.
	 */
	private static byte[] unwrapPayload(byte[] memConts) {
		byte[] sh = new byte[4];
		byte[] newMemConts = null;
		
		try {
			System.arraycopy(memConts, 0, sh, 0, 4);
			int len = MOMLMisc.bytesToInt(sh);

			byte[] content = new byte[len];
			System.arraycopy(memConts, 4, content, 0, len);
			
			newMemConts = new byte[4 + content.length];
			System.arraycopy(sh, 0, newMemConts, 0, 4);
			System.arraycopy(content, 0, newMemConts, 4, content.length);
		} catch(Exception e) {
			// a malformed header yields no payload
		}
		return newMemConts;
	}
	
	/**
	 * Builds the cache blob, the encodeBitmap header followed by raw pixel bytes. It returns null
	 * for nine-patch bitmaps, for a config encodeBitmap rejects, or on a MemoryFile IOException.
	 */
	public static MemoryFile toMemoryFile(Bitmap bitmap, String name, int width, int height) {
		Bitmap b = bitmap;
		byte[] frontLoad;
		
		// A bitmap without a known config is redrawn into an ARGB_8888 copy so that encodeBitmap
		// can name its config.
		if(b.getConfig() == null) {
			b = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas();
			c.setBitmap(b);
			c.drawBitmap(bitmap, 0, 0, null);			
		} else {
			b = bitmap;
		}

		if(NinePatch.isNinePatchChunk(b.getNinePatchChunk())) {
			return null;
		}

		frontLoad = encodeBitmap(b, width, height);
		if(frontLoad == null) return null;

		// assume width and height of every images does not exceed integer.MAX size.
		
		byte[] backLoad = new byte[b.getWidth() * b.getHeight() << 2];
		b.copyPixelsToBuffer(ByteBuffer.wrap(backLoad));
		// Only the temporary ARGB_8888 copy is recycled; the caller's bitmap stays valid.
		if(b != bitmap) b.recycle();
		
		try {
			// The header sits at offset 0 and the pixels start at frontLoad.length;
			// decodeFromMemory recovers that offset from the header's length field.
			MemoryFile mFile = new MemoryFile(name, backLoad.length + frontLoad.length);
			mFile.writeBytes(frontLoad, 0, 0, frontLoad.length);
			mFile.writeBytes(backLoad, 0, frontLoad.length, backLoad.length);
			return mFile;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Header bytes are the 4-byte length sh, then width, height, the two given sizes and the
	 * config name. Example: the config name ARGB_8888 is 9 bytes, so sh is 25 and the header is 29
	 * bytes.
	 */
	private static byte[] encodeBitmap(Bitmap b, int reqWidth, int reqHeight) {
		if(b == null || b.getConfig() == null) return null;
		byte[] totalData;
		byte[] w = MOMLMisc.intToBytes(b.getWidth());
		byte[] h = MOMLMisc.intToBytes(b.getHeight());
		byte[] rw = MOMLMisc.intToBytes(reqWidth);
		byte[] rh = MOMLMisc.intToBytes(reqHeight);
		byte[] config = b.getConfig().toString().getBytes();
		
		int sh = 16 + config.length;
		byte[] lenCont = MOMLMisc.intToBytes(sh); 

		if(config == null) {
			return null;
		} else {
			int len = 4 + sh;
			totalData = new byte[len];
			int offset = 0;
			System.arraycopy(lenCont, 0, totalData, offset, 4);
			offset += 4;
			System.arraycopy(w, 0, totalData, offset, 4);
			offset += 4;			
			System.arraycopy(h, 0, totalData, offset, 4);
			offset += 4;
			System.arraycopy(rw, 0, totalData, offset, 4);
			offset += 4;
			System.arraycopy(rh, 0, totalData, offset, 4);
			offset += 4;
			System.arraycopy(config, 0, totalData, offset, config.length);
			offset += config.length;
		}
		
		return totalData;
	}
	
	/**
	 * The config name length is sh + 4 - 20, the bytes after the length field and the four size
	 * fields. With sh 25 that is the 9 bytes from offset 20.
	 */
	private static Bitmap.Config readConfig(byte[] length) {
		byte[] shortBuffer = new byte[4];
		
		System.arraycopy(length, 0, shortBuffer, 0, 4);
		int size = MOMLMisc.bytesToInt(shortBuffer) + 4  - 20;
		byte[] byteBuffer = new byte[size];
		System.arraycopy(length, 20, byteBuffer, 0, byteBuffer.length);
		String config = new String(byteBuffer);
		
		return Bitmap.Config.valueOf(config);
	}
	
	/**
	 * Reads up to 100 bytes and trims them to the header. It then creates a bitmap of the stored
	 * size and config and fills it with the remaining bytes as pixels. size receives the two
	 * values stored at offsets 12 and 16. An IOException returns null.
	 */
	public static Bitmap decodeFromMemory(MemoryFile mf, int[] size) {
		byte[] memConts = new byte[100];
		int reqWidth, reqHeight;
		
		try {
			mf.readBytes(memConts, 0, 0, Math.min(100, mf.length()));
			memConts = unwrapPayload(memConts);

			int width = readWidth(memConts);
			int height = readHeight(memConts);
			
			reqWidth = readRequestedWidth(memConts);
			reqHeight = readRequestedHeight(memConts); 
			
			Bitmap bitmap = Bitmap.createBitmap(width, height, readConfig(memConts));
			byte[] contents = new byte[mf.length() - memConts.length];
			mf.readBytes(contents, memConts.length, 0, contents.length);

			bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(contents));
			
			if(size != null) {
				size[0] = reqWidth;
				size[1] = reqHeight;
			}

			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * A hit refreshes the entry's LRU position, and each hit decodes a new Bitmap from the blob.
	 */
	private static Bitmap getFromMemoryCache(String name, int reqWidth, int reqHeight, int[] size) {
		String key = name + "_" + reqWidth + "x" + reqHeight;
		MemoryFile mf = (MemoryFile) memoryCache.get(key);

		if(mf != null) {
			addToCache(key, mf);
			return decodeFromMemory(mf, size);
		}

		return null;
	}
	
	/**
	 * Returns the bitmap for name scaled to cover reqWidth by reqHeight, taken from the memory
	 * cache when possible. If size is given, it receives the original dimensions, swapped for
	 * quarter-turn EXIF orientations. A zero requested dimension skips sampling and scaling.
	 * Exceptions are printed, and the current b, possibly null, is returned.
	 */
	public static Bitmap loadBitmap(MOMLContext ic, String name, int reqWidth, int reqHeight, int[] size) {
		Bitmap b = null;
		
		if(ImageWorker.enabled) {
			b = getFromMemoryCache(name, reqWidth, reqHeight, size);
			if(b != null) return b;
		}
		
		try {
	        CallContext callCont = new CallContext(ic.getMomlView().getRootContainer());
	        InputStream is = (new ScriptEvaluator(ic, callCont)).openResource(name);
	        int orientation = 0;

			if(is != null) {
				int width = 0, height = 0;

				// Only a NamedStream exposes a source name for the EXIF lookup. Other streams keep
				// orientation 0, which rotate leaves unchanged.
				if(is instanceof NamedStream) {
					NamedStream ns = (NamedStream) is;
					orientation = readOrientation(ns.getSourceName());
				}

				// Decodes the bounds only first; the 1 MB mark lets reset rewind the stream for
				// the real decode.
				if(reqWidth != 0 && reqHeight != 0 && is.markSupported()) {
					is.mark(1024 * 1024);
					BitmapFactory.Options o = new BitmapFactory.Options();
					o.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(new BufferedInputStream(new FullySkippingInputStream(is)), null, o);

					// Values 5 to 8 are the quarter-turn EXIF orientations, so width and height
					// are swapped to match the rotated result.
					if(orientation == 5 || orientation == 7 || orientation == 6 || orientation == 8) {
						width = o.outHeight;
						height = o.outWidth;
					} else {
						width = o.outWidth;
						height = o.outHeight;
					}

					int sampledWidth = width;
					int sampledHeight = height;
					int scale = 1;

					// Doubles the sample size while both halves still reach the request. Example:
					// 4000x3000 for 500x500 stops at scale 4, because 750/2 is below 500, so about
					// 1000x750 is decoded.
					while(true) {
						if(sampledWidth/2 < reqWidth || sampledHeight/2<reqHeight) break;
						sampledWidth /= 2;
						sampledHeight /= 2;
						scale *= 2;
					}

					is.reset();

					BitmapFactory.Options o2 = new BitmapFactory.Options();
					o2.inSampleSize = scale;
					b = BitmapFactory.decodeStream(new BufferedInputStream(new FullySkippingInputStream(is)), null, o2);
					is.close();

					b = rotate(orientation, b);
				} else {
					// Without a bounds pass, the stream is decoded at full size through
					// StreamBitmapSource. size then comes from the rotated bitmap, or stays 0 if
					// decoding failed.
					b = (Bitmap) MOMLMisc.runAndWait(new StreamBitmapSource(is));
					is.close();

					b = rotate(orientation, b);

					if(b != null) {
						width = b.getWidth();
						height = b.getHeight();						
					}
				}

				if(size != null) {
					size[0] = width;
					size[1] = height;
				}
				
				if(b != null) {
					// Scaling happens before caching, so the cache holds the scaled pixels while
					// the header keeps the original size.
					b = scaleIfNeeded(b, reqWidth, reqHeight);
					
					if(ImageWorker.enabled) {
						putInCache(b, name, reqWidth, reqHeight, width, height);
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		return b;
	}
	
	/**
	 * Does nothing when either requested dimension is 0, for nine-patch bitmaps, or when the
	 * bitmap already fits. The source is recycled only if a new bitmap was made.
	 */
	private static Bitmap scaleIfNeeded(Bitmap b, int reqWidth, int reqHeight) {
		if(reqWidth != 0 && reqHeight != 0) {
			if (!NinePatch.isNinePatchChunk(b.getNinePatchChunk()) && (reqWidth < b.getWidth() || reqHeight < b.getHeight())) {
				Bitmap newBitmap = scaleBitmap(b, reqWidth, reqHeight);
				if(newBitmap != null && newBitmap != b) {
					b.recycle();
					b = newBitmap;
				}
			}				
		}
		
		return b;
	}
	
	/**
	 * A nine-patch bitmap becomes a NinePatchDrawable built with the context's resources so its
	 * stretch regions apply; any other bitmap becomes a plain BitmapDrawable.
	 */
	public static Drawable toDrawable(Context context, Bitmap bitmap) {
		Drawable back = null;

		if(NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk())) {
			NinePatch n = new NinePatch(bitmap, bitmap.getNinePatchChunk(), null); 
			back = new NinePatchDrawable(context.getResources(), n);
		} else {
			back = new BitmapDrawable(bitmap);
		}
		
		return back;
	}
}
