/*
 * Keeps one decoded bitmap for a single image key that several display targets share, and moves it
 * between memory and a saved copy as those targets show and hide. Each target has an
 * ImageRequestState in entries. addRequest, changeState, releaseEntry and removeKey change those
 * entries and then call updateCounts, which shifts the current show and hide counts to the past
 * slots and recounts. When the last showing target goes away, saveToDisk writes the bitmap out and
 * drops it; when a target shows again after only hidden ones, persistIfNeeded reloads it through
 * tryLoad and pushes it to every entry. A saved file holds a small header (length, width, height,
 * config name) followed by raw pixels, optionally inside one zip entry.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;
import android.os.MemoryFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.util.MOMLMisc;

public final class BitmapCache {
    /**
     * The in-memory copy shared by all entries; null while it is spilled to disk or not yet
     * loaded.
     */
    private Bitmap bitmap;
    private CallbackGroup config;
    private MemoryFile memoryFile;
    private String cachePath;
    /**
     * Width and height handed to the ImageWorker calls; tryLoad also compares the held bitmap
     * against them.
     */
    private int[] requestSize = new int[2];
    /**
     * Maps each ImageTarget to its ImageRequestState; access is guarded by synchronizing on the
     * map itself.
     */
    private HashMap entries = new HashMap();
    /**
     * Indexed by VisibilityState ordinals: how many entries were showing or hiding and how many
     * are now, refreshed by updateCounts.
     */
    private int[] counts = new int[VisibilityState.USING_MAX.ordinal()];
    /**
     * True once a copy has been saved at cachePath; loadedSize holds that copy's width and height.
     */
    private boolean loaded;
    private int[] loadedSize = new int[2];
    private boolean useZip = true;
    private MOMLContext context;

    public BitmapCache(MOMLContext context, CallbackGroup config) {
        this.context = context;
        this.config = config;
    }

    /**
     * Writes the bitmap under path/name and returns the file path. With ImageWorker enabled the
     * pixels go to a memory file instead, and that file is created only the first time, so later
     * saves keep the earlier copy. Otherwise the file holds buildHeader's bytes followed by the
     * raw pixels, inside one zip entry named name when useZip is set; in that branch the path is
     * returned once the file opens, even if no header could be built and the entry stays empty.
     */
    private String saveBitmap(Bitmap bitmap, String path, String name) {
        String imgPath = null;
        File dir = new File(path);
        dir.mkdirs();
        File f = new File(dir, name);
        if (ImageWorker.enabled) {
            imgPath = f.getAbsolutePath();
            if (this.memoryFile == null) {
                this.memoryFile = ImageWorker.toMemoryFile(bitmap, imgPath, this.requestSize[0], this.requestSize[1]);
            }
        } else {
            if (this.useZip) {
                ZipOutputStream outStream = null;
                try {
                    outStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(f.getAbsolutePath()), 32768));
                    imgPath = f.getAbsolutePath();
                    byte[] header = buildHeader(bitmap);
                    if (header != null) {
                        // w*h<<2 parses as (w*h)*4, four bytes per pixel: a 100x50 bitmap gets a
                        // 20000-byte buffer.
                        ByteBuffer pixels = ByteBuffer.wrap(new byte[bitmap.getWidth() * bitmap.getHeight() << 2]);
                        bitmap.copyPixelsToBuffer(pixels);
                        outStream.putNextEntry(new ZipEntry(name));
                        outStream.write(header);
                        outStream.write(pixels.array());
                        outStream.flush();
                        outStream.closeEntry();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (outStream != null) {
                        try {
                            outStream.close();
                        } catch (Exception e) {
                        }
                    }
                }
            } else {
                OutputStream outStream = null;

                try {
                    outStream = new BufferedOutputStream(new FileOutputStream(f.getAbsolutePath()), 32768);
                    byte[] header1 = buildHeader(bitmap);
                    if (header1 != null) {
                        ByteBuffer pixels = ByteBuffer.wrap(new byte[bitmap.getWidth() * bitmap.getHeight() << 2]);
                        bitmap.copyPixelsToBuffer(pixels);
                        outStream.write(header1);
                        outStream.write(pixels.array());
                        outStream.flush();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (outStream != null) {
                        try {
                            outStream.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }

        return imgPath;
    }

    /**
     * Ignores null or empty paths, so a failed save keeps the previous cachePath.
     */
    private void setCachePath(String path) {
        if (path != null && path.length() != 0) {
            this.cachePath = path;
        }
    }

    /**
     * Exact, case-sensitive match against the directory listing; false when path is not a
     * directory or the directory is empty.
     */
    private static boolean hasFile(String path, String name) {
        File dir = new File(path);
        if (!dir.isDirectory()) {
            return false;
        } else {
            String[] files = dir.list();
            if (files != null && files.length != 0) {
                boolean found = false;

                for (int i = 0; i < files.length; ++i) {
                    if (files[i].equals(name)) {
                        found = true;
                        break;
                    }
                }

                return found;
            } else {
                return false;
            }
        }
    }

    // Extracts the length prefix and the header bytes it announces.
    private static byte[] padHeader(byte[] data) {
        // With buildHeader's layout the result is the whole header: for a 9-byte config name the
        // prefix reads 17 and 21 bytes come back. Any failure, such as null data or a prefix
        // longer than the data, returns null.
        byte[] length = new byte[4];
        byte[] newHeader = null;

        try {
            System.arraycopy(data, 0, length, 0, 4);
            int leftSize = MOMLMisc.bytesToInt(length);
            byte[] leftData = new byte[leftSize];
            System.arraycopy(data, 4, leftData, 0, leftSize);
            newHeader = new byte[leftData.length + 4];
            System.arraycopy(length, 0, newHeader, 0, 4);
            System.arraycopy(leftData, 0, newHeader, 4, leftData.length);
        } catch (Exception e) {
            e.getMessage();
        }

        return newHeader;
    }

    /**
     * Width sits at offset 4 of the header; a null header gives -1.
     */
    private static int readWidth(byte[] header) {
        if (header == null) {
            return -1;
        } else {
            byte[] width = new byte[4];
            System.arraycopy(header, 4, width, 0, 4);
            return MOMLMisc.bytesToInt(width);
        }
    }

    /**
     * Reverses saveBitmap. With ImageWorker enabled it decodes from the memory file and ignores
     * path. Otherwise it reads the whole file into memory, splits off the header with padHeader,
     * builds a bitmap of the recorded width, height and config, and copies the remaining bytes in
     * as pixels.
     */
    private Bitmap loadBitmap(String path) {
        Bitmap bitmap = null;
        if (ImageWorker.enabled) {
            if (this.memoryFile != null) {
                bitmap = ImageWorker.decodeFromMemory(this.memoryFile, this.requestSize);
            }

            return bitmap;
        } else {
            if (this.useZip) {
                ZipInputStream inStream = null;
                try {
                    inStream = new ZipInputStream(new FileInputStream(path));
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] data = null;
                    // Only the first zip entry is read; an archive with no entry leaves data null,
                    // which fails below and is caught.
                    if (inStream.getNextEntry() != null) {
                        byte[] buf = new byte[102400];

                        int length;
                        while ((length = inStream.read(buf)) != -1) {
                            out.write(buf, 0, length);
                        }

                        data = out.toByteArray();
                    }

                    byte[] header = padHeader(data);
                    byte[] imagedata = new byte[data.length - header.length];
                    System.arraycopy(data, header.length, imagedata, 0, imagedata.length);
                    bitmap = Bitmap.createBitmap(readWidth(header), readHeight(header), readConfig(header));
                    bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(imagedata));
                } catch (Exception e) {
                    // a missing or damaged cache file yields no bitmap
                } finally {
                    if (inStream != null) {
                        try {
                            inStream.close();
                        } catch (Exception e) {
                        }
                    }
                }
            } else {
                InputStream inStream = null;

                try {
                    inStream = new BufferedInputStream(new FileInputStream(path), 32768);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[102400];

                    int buflen;
                    while ((buflen = inStream.read(buf)) != -1) {
                        out.write(buf, 0, buflen);
                    }

                    byte[] data = out.toByteArray();
                    byte[] newHeader = padHeader(data);
                    byte[] imgData = new byte[data.length - newHeader.length];
                    System.arraycopy(data, newHeader.length, imgData, 0, imgData.length);
                    bitmap = Bitmap.createBitmap(readWidth(newHeader), readHeight(newHeader), readConfig(newHeader));
                    bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(imgData));
                } catch (Exception e) {
                    // a missing or damaged cache file yields no bitmap
                } finally {
                    if (inStream != null) {
                        try {
                            inStream.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }

            return bitmap;
        }
    }

    // Appends a growing number to the name until no file in the directory has it.
    private static String uniqueName(String path, String name) {
        File dir = new File(path);
        if (!dir.isDirectory()) {
            return name;
        } else {
            String[] files = dir.list();
            if (files != null && files.length != 0) {
                int idx = 0;

                String newName;
                // Tries name, then name1, name2 and so on: if abc and abc1 exist, abc2 comes back.
                // Each test relists the directory through hasFile.
                for (newName = name; hasFile(path, newName); newName = String.format("%s%d", new Object[]{name, Integer.valueOf(++idx)})) {
                }

                return !newName.equals(name) ? newName : name;
            } else {
                return name;
            }
        }
    }

    // Header layout: length of the rest (4), width (4), height (4), config name.
    private static byte[] buildHeader(Bitmap bitmap) {
        // Returns null for a null bitmap or one with a null config. The length field counts the
        // width, height and name bytes: ARGB_8888 is 9 bytes, so it stores 17 and the header is 21
        // bytes long.
        byte[] data = null;
        if (bitmap != null && bitmap.getConfig() != null) {
            byte[] widthData = MOMLMisc.intToBytes(bitmap.getWidth());
            byte[] heightData = MOMLMisc.intToBytes(bitmap.getHeight());
            byte[] configData = bitmap.getConfig().toString().getBytes();
            byte[] lengthData = MOMLMisc.intToBytes(configData.length + 8);
            if (configData != null) {
                data = new byte[configData.length + 12];
                System.arraycopy(lengthData, 0, data, 0, 4);
                System.arraycopy(widthData, 0, data, 4, 4);
                System.arraycopy(heightData, 0, data, 8, 4);
                System.arraycopy(configData, 0, data, 12, configData.length);
            }
        }

        return data;
    }

    /**
     * Height sits at offset 8 of the header; a null header gives -1.
     */
    private static int readHeight(byte[] header) {
        if (header == null) {
            return -1;
        } else {
            byte[] height = new byte[4];
            System.arraycopy(header, 8, height, 0, 4);
            return MOMLMisc.bytesToInt(height);
        }
    }

    /**
     * The name length is the prefix minus the eight width and height bytes (17 + 4 - 12 = 9 for
     * ARGB_8888). Bitmap.Config.valueOf throws when the bytes are not a constant name, and
     * loadBitmap's catch turns that into no bitmap.
     */
    private static Bitmap.Config readConfig(byte[] header) {
        byte[] length = new byte[4];
        System.arraycopy(header, 0, length, 0, 4);
        int lengthSize = MOMLMisc.bytesToInt(length);
        lengthSize = lengthSize + 4 - 12;
        byte[] configData = new byte[lengthSize];
        System.arraycopy(header, 12, configData, 0, configData.length);
        Bitmap.Config config = Bitmap.Config.valueOf(new String(configData));
        return config;
    }

    private String getCachePath() {
        return this.cachePath;
    }

    /**
     * Copies the current counts into the past slots, recounts the entries whose flags say showing
     * or hiding, then lets saveToDisk and persistIfNeeded react. An entry with both flags false
     * counts in neither.
     */
    private void updateCounts() {
        this.counts[VisibilityState.PAST_SHOW.ordinal()] = this.counts[VisibilityState.CUR_SHOW.ordinal()];
        this.counts[VisibilityState.PAST_HIDE.ordinal()] = this.counts[VisibilityState.CUR_HIDE.ordinal()];
        int[] newCounts = new int[VisibilityState.USING_MAX.ordinal()];
        synchronized (this.entries) {
            Iterator iterator = this.entries.values().iterator();

            while (iterator.hasNext()) {
                boolean[] flags = ((ImageRequestState) iterator.next()).getStateFlags();
                if (flags[VisibilityState.CUR_SHOW.ordinal()]) {
                    ++newCounts[VisibilityState.CUR_SHOW.ordinal()];
                } else if (flags[VisibilityState.CUR_HIDE.ordinal()]) {
                    ++newCounts[VisibilityState.CUR_HIDE.ordinal()];
                }
            }
        }

        this.counts[VisibilityState.CUR_SHOW.ordinal()] = newCounts[VisibilityState.CUR_SHOW.ordinal()];
        this.counts[VisibilityState.CUR_HIDE.ordinal()] = newCounts[VisibilityState.CUR_HIDE.ordinal()];
        // The two conditions exclude each other on PAST_SHOW, so one call never both saves and
        // reloads.
        this.saveToDisk();
        this.persistIfNeeded();
    }

    /**
     * Fires when nothing is held, no entry was showing, some were hidden and at least one now
     * shows. For example, one hidden target becoming visible moves the counts from show 0 / hide 1
     * to show 1. A first show with no earlier hide does not trigger it. The held bitmap, possibly
     * null, is then pushed to every entry.
     */
    private void persistIfNeeded() {
        if (this.bitmap == null && this.counts[VisibilityState.PAST_SHOW.ordinal()] == 0 && this.counts[VisibilityState.PAST_HIDE.ordinal()] > 0 && this.counts[VisibilityState.CUR_SHOW.ordinal()] > 0) {
            boolean isLoaded = this.tryLoad();
            this.refreshBitmaps(isLoaded, (ImageTarget) null, this.bitmap);
        }

    }

    /**
     * Fires when a bitmap is held and the showing count drops from above zero to zero, such as
     * when the only visible target hides. Retained keys go to RealTime/ under a name made unique;
     * other keys go to Static/ under the encoded key itself.
     */
    private void saveToDisk() {
        if (this.bitmap != null && this.counts[VisibilityState.PAST_SHOW.ordinal()] > 0 && this.counts[VisibilityState.CUR_SHOW.ordinal()] == 0 && this.counts[VisibilityState.CUR_HIDE.ordinal()] >= 0) {
            String imgPath = this.config.getKey();
            String path;
            String name;
            if (this.config.isRetained()) {
                path = String.valueOf(this.context.getResFileManager().getResVersionInfo().getImageCacheDir()) + "RealTime/";
                name = MOMLMisc.encodeForFileName(imgPath);
                name = uniqueName(path, name);
            } else {
                path = String.valueOf(this.context.getResFileManager().getResVersionInfo().getImageCacheDir()) + "Static/";
                name = MOMLMisc.encodeForFileName(imgPath);
            }

            // With the useCache flag off, every spill rewrites the file and deletes the earlier
            // one first. With it on, only the first spill writes, and keys matching the EMBED or
            // STORAGE schemes are never written.
            if (!ConfigFlags.useCache) {
                if (this.loaded) {
                    FileUtils.deleteFile(this.getCachePath());
                }

                imgPath = this.saveBitmap(this.bitmap, path, name);
                this.setCachePath(imgPath);
                this.loaded = true;
                this.loadedSize[0] = this.bitmap.getWidth();
                this.loadedSize[1] = this.bitmap.getHeight();
            } else if (!this.loaded && !MOMLMisc.matchesScheme(PathScheme.EMBED, imgPath) && !MOMLMisc.matchesScheme(PathScheme.STORAGE, imgPath)) {
                imgPath = this.saveBitmap(this.bitmap, path, name);
                this.setCachePath(imgPath);
                this.loaded = true;
                this.loadedSize[0] = this.bitmap.getWidth();
                this.loadedSize[1] = this.bitmap.getHeight();
            }

            // The in-memory bitmap is dropped even when nothing was written.
            this.setBitmap((Bitmap) null);
        }

    }

    public final CallbackGroup getConfig() {
        return this.config;
    }

    public final ImageRequestState getEntry(ImageTarget key) {
        synchronized (this.entries) {
            return (ImageRequestState) this.entries.get(key);
        }
    }

    /**
     * Clears the old bitmap from every entry before recycling it, so no target keeps a recycled
     * bitmap. The new one is only stored; callers push it with refreshBitmaps.
     */
    public final void setBitmap(Bitmap bitmap) {
        if (this.bitmap != null) {
            StringBuilder message = new StringBuilder("setBmp : ");
            message.append(this.config.getKey());
            message.append(" old: ");
            message.append(this.bitmap);
            message.append(" new:");
            message.append(bitmap);
            this.refreshBitmaps(true, (ImageTarget) null, (Bitmap) null);
            this.bitmap.recycle();
            this.bitmap = null;
        }

        this.bitmap = bitmap;
    }

    /**
     * Creates the target's entry on first use, otherwise adds this path and size to it, and
     * registers this cache as a callback on the loader. Counts are recomputed only when updateType
     * reports a visibility change.
     */
    public final void addRequest(ImageLoader loader, String path, VisibilityAction state, int width, int height) {
        ImageRequestState entry = this.getEntry(loader.getTarget());
        int[] requestSize = new int[]{width, height};
        if (entry == null) {
            synchronized (this.entries) {
                entry = new ImageRequestState(loader, path, requestSize, state);
                this.entries.put(loader.getTarget(), entry);
            }
        } else {
            entry.addRequest(path, requestSize, state);
        }

        loader.addCallback(this);
        boolean changed = entry.updateType(path, state);
        if (changed) {
            this.updateCounts();
        }

    }

    public final void releaseEntry(ImageTarget loader, String path) {
        ImageRequestState entry = this.getEntry(loader);
        if (entry != null) {
            // If this path is the target's last request, the target's bitmap is cleared before the
            // request is removed.
            if (entry.hasRequest(path) && entry.getRequestCount() == 1) {
                entry.applyBitmap((Bitmap) null, this.config.getKey());
            }

            entry.removeRequest(path);
            entry.updateVisibility();
            synchronized (this.entries) {
                // The entry is dropped once it holds no requests; the recount runs either way.
                if (entry.getRequestCount() == 0) {
                    this.entries.remove(loader);
                }
            }

            this.updateCounts();
        }
    }

    /**
     * updateCounts locks entries again inside this block; Java monitors are reentrant, so the
     * nested lock does not block. Unknown targets are ignored.
     */
    public final void changeState(ImageTarget loader, String path, VisibilityAction state) {
        synchronized (this.entries) {
            ImageRequestState entry = this.getEntry(loader);
            if (entry != null) {
                boolean changed = entry.updateType(path, state);
                if (changed) {
                    this.updateCounts();
                }
            }
        }
    }

    /**
     * Hands bitmap (null clears it) to every entry when refreshAll is true, otherwise only to
     * loader's entry, which must exist. With refreshAll false and a null loader nothing happens.
     */
    public final void refreshBitmaps(boolean refreshAll, ImageTarget loader, Bitmap bitmap) {
        synchronized (this.entries) {
            if (refreshAll) {
                Iterator iterator = this.entries.values().iterator();

                while (iterator.hasNext()) {
                    ImageRequestState container = (ImageRequestState) iterator.next();
                    container.applyBitmap(bitmap, this.config.getKey());
                }
            } else if (loader != null) {
                ImageRequestState container1 = (ImageRequestState) this.entries.get(loader);
                container1.applyBitmap(bitmap, this.config.getKey());
            }

        }
    }

    public final Bitmap getBitmap() {
        return this.bitmap;
    }

    /**
     * Clears the target's bitmap, drops its entry whatever its request count, and recounts.
     */
    public final void removeKey(ImageTarget key) {
        ImageRequestState entry = this.getEntry(key);
        if (entry != null) {
            entry.applyBitmap((Bitmap) null, this.config.getKey());
            synchronized (this.entries) {
                this.entries.remove(key);
            }

            this.updateCounts();
        }
    }

    /**
     * Returns true only when a bitmap was obtained and stored through setBitmap. Retained keys
     * come back only from the saved copy. Other keys are skipped when the held bitmap already
     * matches requestSize or the largest size any entry wants. Otherwise the saved copy is reused
     * if it is at least that large on both sides; failing that, the key is decoded again through
     * ImageWorker.
     */
    public final boolean tryLoad() {
        Bitmap loadedBitmap = null;
        boolean result = true;
        if (this.config.isRetained()) {
            if (!this.loaded) {
                return false;
            }

            loadedBitmap = this.loadBitmap(this.cachePath);
            if (loadedBitmap == null) {
                return false;
            }
        } else {
            int[] newSize = this.getMaxSize();
            if (this.bitmap != null) {
                int currentWidth = this.bitmap.getWidth();
                int currentHeight = this.bitmap.getHeight();
                if (currentWidth == this.requestSize[0] && currentHeight == this.requestSize[1]) {
                    return false;
                }

                if (currentWidth == newSize[0] && currentHeight == newSize[1]) {
                    return false;
                }
            }

            // Example: entries wanting 200x100 and 150x300 give 200x300; a saved 400x400 copy
            // covers it, but a saved 300x200 one does not.
            if (this.loaded && newSize[0] <= this.loadedSize[0] && newSize[1] <= this.loadedSize[1]) {
                loadedBitmap = this.loadBitmap(this.cachePath);
                if (loadedBitmap == null) {
                    return false;
                }
            } else {
                // requestSize is passed only when nothing is held; with a bitmap in memory the
                // call gets null.
                int[] size = null;
                if (this.bitmap == null) {
                    size = this.requestSize;
                }

                loadedBitmap = ImageWorker.loadBitmap(this.context, this.config.getKey(), newSize[0], newSize[1], size);
                if (loadedBitmap == null) {
                    return false;
                }
            }
        }

        this.setBitmap(loadedBitmap);
        return result;
    }

    /**
     * Takes the maximum of each dimension over all entries, so width and height may come from
     * different entries; returns {0, 0} when there are none.
     */
    public final int[] getMaxSize() {
        Iterator iterator = this.entries.values().iterator();

        int[] merged = new int[2];

        while (iterator.hasNext()) {
            ImageRequestState container = (ImageRequestState) iterator.next();
            int[] ms = container.getMaxSize();
            if (merged[0] < ms[0]) {
                merged[0] = ms[0];
            }

            if (merged[1] < ms[1]) {
                merged[1] = ms[1];
            }
        }

        return merged;
    }

    /**
     * Frees the held bitmap, the saved file and the memory file only when the last recount found
     * no entry showing or hiding, and returns whether that happened.
     */
    public final boolean releaseIfUnused() {
        boolean released = false;
        if (this.counts[VisibilityState.CUR_SHOW.ordinal()] == 0 && this.counts[VisibilityState.CUR_HIDE.ordinal()] == 0) {
            released = true;
            this.setBitmap((Bitmap) null);
            if (this.loaded && this.cachePath != null) {
                FileUtils.deleteFile(this.cachePath);
            }

            if (this.memoryFile != null) {
                this.memoryFile.close();
                this.memoryFile = null;
            }
        }

        return released;
    }

    /**
     * Based on the count from the last updateCounts, not on live entry state.
     */
    public final boolean isVisible() {
        return this.counts[VisibilityState.CUR_SHOW.ordinal()] > 0;
    }
}
