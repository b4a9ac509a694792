/*
 * Keeps the device's resource list in step with the server's and maps resource paths to files in
 * the resource info directory. parseVersionInfo2 fills one list from a version file.
 * refreshAndSave merges the two lists, deletes files the server no longer lists and writes the
 * result. downloadResource, resolveLocalPath, openResource and existsResource then answer per path
 * from the device list. updateVersionInfo2 and updateVersionInfoAll2 clear updated flags after
 * files arrive and save again. mobileList is replaced by every merge, so earlier results from
 * getEntries go stale.
 */
package org.fenmevex.moml.core.framework;

import android.os.Handler;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.util.MOMLMisc;

public final class ResourceUpdater
{
    /**
     * Device-side list; compareLists swaps in a new object each time it runs.
     */
    private ResourceList mobileList;
    /**
     * Package-visible so UpdateHandler can write it to the version file.
     */
    ResourceList serverList;
    private VersionInfoManager currentTask;
    private VersionInfoManager serverTask;
    MOMLContext context;

    public ResourceUpdater(MOMLContext context)
    {
        // the handlers are created but not kept
        new NoOpHandler();
        new UpdateHandler(this);
        this.context = context;
        this.mobileList = new ResourceList();
        this.serverList = new ResourceList();
        this.currentTask = null;
        this.serverTask = null;
    }

    /**
     * Builds a new list in server order. A server path already on the device keeps its device
     * record, marked updated only if the hashes differ; a new path is added as updated. For
     * example, server {a:h1, b:h2} and device {a:h1, c:h3} give {a not updated, b updated}, the
     * file for c is deleted, and the list is marked changed. Each device record is matched at most
     * once because processed records are skipped. The result is always true.
     */
    private boolean compareLists()
    {
        int serverSize = serverList.size();
        int mobileSize = mobileList.size();
        new StringBuilder("compare() : servierSize : ").append(serverSize).append(", mobileSize : ").append(mobileSize);
        boolean isChange = false;
        ResourceList newList = new ResourceList();
        // Version id, name and forced flag are carried over from the device list, not the server
        // list.
        newList.setVersion(mobileList.getVersionId(), mobileList.getVersionName(), mobileList.isVersionForced());
        newList.setPreviousVersion(mobileList.getPreviousVersionId(), mobileList.getPreviousVersionName(), mobileList.isPreviousForced());
        boolean isFound = false;
        for (int i = 0; i < serverSize; i++)
        {
            isFound = false;
            int j;
            for (j = 0; j < mobileSize; j++)
            {
                if (mobileList.getEntry(j).isProcessed())
                {
                    continue;
                }
                if (serverList.getEntry(i).getPath().equals(mobileList.getEntry(j).getPath()))
                {
                    boolean updated;
                    if (serverList.getEntry(i).getHash().equals(mobileList.getEntry(j).getHash()) == false)
                    {
                        isChange = true;
                        updated = true;
                    }
                    else
                    {
                        updated = false;
                    }
                    mobileList.getEntry(j).setUpdated(updated);
                    mobileList.getEntry(j).setProcessed(true);
                    isFound = true;
                    break;
                }
            }
            if (isFound == false)
            {
                isChange = true;
                newList.addNewEntry(serverList.getEntry(i).getPath(), serverList.getEntry(i).getHash(), serverList.getEntry(i).getCacheKey(), true);
            }
            else if (mobileList.getEntry(j).isProcessed())
            {
                // j still indexes the matched device record, which the loop above has just marked
                // processed.
                newList.addNewEntry(mobileList.getEntry(j).getPath(), mobileList.getEntry(j).getHash(), mobileList.getEntry(j).getCacheKey(), mobileList.getEntry(j).isUpdated());
            }
        }
        ArrayList<String> pathArray = new ArrayList<String>();
        for (int i = 0; i < mobileSize; i++)
        {
            if (mobileList.getEntry(i).isProcessed() == false)
            {
                // Device records never matched are paths the server no longer lists; their local
                // files are gathered for deletion.
                pathArray.add(context.getResFileManager().getResVersionInfo().getResInfoDir() + mobileList.getEntry(i).getPath());
            }
        }
        FileUtils.deleteFiles(pathArray);
        newList.setChanged(isChange);
        mobileList = newList;
        return true;
    }

    private boolean hasBaseUrl(String sPath)
    {
        // A null or empty base url means no path is treated as carrying it.
        String baseUrl = context.getApplicationInfo().getBaseUrl();
        if (baseUrl == null || baseUrl.length() == 0) return false;
        String baseUrlOffset = ".*" + baseUrl + ".*";
        // The base url is inserted into a regular expression, so this tests whether it occurs
        // anywhere in sPath, read as a pattern.
        return sPath.matches(baseUrlOffset);
    }

    private String stripBaseUrl(String sPath)
    {
        String baseUrl = context.getApplicationInfo().getBaseUrl();
        String baseUrlOffset = ".*" + baseUrl + ".*";
        if (sPath.matches(baseUrlOffset))
        {
            return sPath.substring(sPath.indexOf(baseUrl) + baseUrl.length());
        }
        else
        {
            return sPath;
        }
    }

    protected final String downloadResource(Handler imageHandler, String sPath)
    {
        if (hasBaseUrl(sPath)) sPath = stripBaseUrl(sPath);
        int resourceListSize = mobileList.size();
        String entryPath;

        for (int i = 0; i < resourceListSize; i++)
        {
            entryPath = mobileList.getEntry(i).getPath();
            // Record paths are compared with a leading slash added, so "img/a.png" matches the
            // stripped "/img/a.png".
            if (!entryPath.startsWith("/")) entryPath = "/" + entryPath;
            if (sPath.equals(entryPath))
            {
                boolean doDownload;

                // Only a missing or updated file goes through ConnectorManager. A present, current
                // file counts as downloaded and its local path is returned at once.
                if (isUpdateNeeded(sPath, i))
                {
                    ConnectorManager connector = new ConnectorManager(context);
                    doDownload = connector.connectAndCheck(sPath, imageHandler);
                }
                else
                {
                    doDownload = true;
                }

                if (doDownload)
                {
                    return MOMLMisc.joinPath(context.getResFileManager().getResVersionInfo().getResInfoDir(), sPath);
                }
                return null;
            }
        }
        // A path not in the device list gives null, as does a failed check.
        return null;
    }

    private boolean isUpdateNeeded(String sPath, int i)
    {
        String entryPath = mobileList.getEntry(i).getPath();
        if (!entryPath.startsWith("/")) entryPath = "/" + entryPath;
        // The path test repeats the caller's; when called from downloadResource it always holds.
        if (sPath.equals(entryPath))
        {
            boolean pathExists = FileUtils.fileExists(context.getResFileManager().getResVersionInfo().getResInfoDir() + entryPath);
            boolean updated = mobileList.getEntry(i).isUpdated();
            if (!pathExists || updated) return true;
        }
        return false;
    }

    /**
     * Unlike downloadResource, the path is compared as given, with no base url stripped and no
     * leading slash added.
     */
    protected final boolean needsUpdate(String sPath)
    {
        int resourceListSize = mobileList.size();
        String entryPath;
        for (int i = 0; i < resourceListSize; i++)
        {
            entryPath = mobileList.getEntry(i).getPath();
            if (sPath.equals(entryPath))
            {
                boolean pathExists = FileUtils.fileExists(context.getResFileManager().getResVersionInfo().getResInfoDir() + entryPath);
                boolean updated = mobileList.getEntry(i).isUpdated();
                return (!pathExists || updated);
            }
        }
        return false;
    }

    /**
     * Any other priority loads nothing.
     */
    protected final void parseVersionInfo2(Handler fileHandler, int priority)
    {
        // 0 and 5 load into the mobile list, 1 loads into the server list
        // (by file name: VersionInfoManager reads it from the update info dir and answers with the name)
        if (priority == 0)
        {
            new StringBuilder("parseVersionInfo() ::: ").append(context.getResFileManager().getResVersionInfo().getFileFullPath());
            currentTask = new VersionInfoManager(context, fileHandler, context.getResFileManager().getResVersionInfo().getFileName(), mobileList);
            currentTask.loadVersionInfo();
        }
        else if (priority == 5)
        {

            currentTask = new VersionInfoManager(context, fileHandler, context.getResFileManager().getResVersionInfo().getVersionFileName(), mobileList);
            currentTask.loadVersionInfo();

        }
        else if (priority == 1)
        {
            serverTask = new VersionInfoManager(context, fileHandler, context.getResFileManager().getResVersionInfo().getVersionFileName(), serverList);
            serverTask.loadVersionInfo();
        }
    }

    /**
     * Whether the last comparison found a changed or new path (compareLists keeps it as the
     * list's changed flag).
     */
    protected final boolean isChanged()
    {
        return mobileList.isPreviousForced();
    }

    /**
     * Appends to the caller's list without clearing it; an empty device list adds nothing.
     */
    protected final void getAllResourcePaths2(ArrayList pathArray)
    {
        int itemCount = mobileList.size();
        new StringBuilder("getAllResourcePaths() --- m_mobile.getSize : ").append(mobileList.size());
        if (itemCount <= 0)
        {
            return;
        }
        for (int i = 0; i < itemCount; i++)
        {
            pathArray.add(mobileList.getEntry(i).getPath());
        }
    }


    protected final boolean refreshAndSave()
    {
        // The merge must run first so that the file receives the merged list; the result is that
        // of the write alone.
        compareLists(); //change mobile list
        return VersionInfoManager.writeVersionFile2(mobileList, context.getResFileManager().getResVersionInfo().getFileFullPath());
    }

    /**
     * An unknown path changes and saves nothing, and returns false.
     */
    protected final boolean updateVersionInfo2(String filePath)
    {
        // Only the first record with this exact path is cleared.
        int targetIndex = this.indexOfPath(filePath);
        if (targetIndex < 0) return false;
        ((ResourceEntry) this.mobileList.getEntries().get(targetIndex)).setUpdated(false);
        new StringBuilder("updateVersionInfo() : id : ").append(targetIndex).append(", update : false");
        return VersionInfoManager.writeVersionFile2(mobileList, context.getResFileManager().getResVersionInfo().getFileFullPath());
    }

    public final FileInputStream openResource(String sPath) throws FileNotFoundException
    {
        // Null when the path is not listed; a listed path whose file is absent makes the stream
        // constructor throw FileNotFoundException.
        String path = resolveLocalPath(sPath);
        if (path != null)
        {
            return new NamedFileInputStream(path);
        }
        return null;
    }

    private int indexOfPath(String sPath)
    {
        int resourceListSize = mobileList.size();
        for (int i = 0; i < resourceListSize; i++)
        {
            if (sPath.equals(mobileList.getEntry(i).getPath()))
            {
                return i;
            }
        }
        // -1 when no record has this exact path.
        return -1;
    }


    protected final boolean saveMobileList()
    {
        return VersionInfoManager.writeVersionFile2(mobileList, context.getResFileManager().getResVersionInfo().getFileFullPath());
    }

    /**
     * Entries whose file exists take the server hash and cache key and are cleared. Missing ones
     * are marked updated, and the list is marked changed while any of them is left.
     */
    public final boolean updateVersionInfoAll2()
    {
        new StringBuilder("updateVersionInfoAll() : m_mobile.getSize() : ").append(mobileList.size());

        boolean update = false;
        boolean missing = false;

        for (int i = 0; i < mobileList.size(); i++)
        {
            update = FileUtils.fileExists(context.getResFileManager().getResVersionInfo().getResInfoDir() + mobileList.getEntry(i).getPath());
            if (update)
            {
                // chkData is the record in the list itself, so the next three lines write back
                // values that applyServerInfo has already set on it.
                ResourceEntry chkData = mobileList.getEntry(i);
                applyServerInfo(chkData);
                mobileList.getEntry(i).setHash(chkData.getHash());
                mobileList.getEntry(i).setCacheKey(chkData.getCacheKey());
                mobileList.getEntry(i).setUpdated(false);
            }
            else
            {
                mobileList.getEntry(i).setUpdated(true);
                missing = true;
            }
        }

        mobileList.setChanged(missing);
        // The outcome of the write is ignored; the method always returns true.
        VersionInfoManager.writeVersionFile2(mobileList, context.getResFileManager().getResVersionInfo().getFileFullPath());
        return true;
    }

    /**
     * Copies hash and cache key from the first server entry with the same path; with no such entry
     * the record keeps its own values.
     */
    private void applyServerInfo(ResourceEntry chkData)
    {

        int resourceListSize = serverList.size();
        for (int i = 0; i < resourceListSize; i++)
        {

            if (chkData.getPath().equals(serverList.getEntry(i).getPath()))
            {

                chkData.setHash(serverList.getEntry(i).getHash());
                chkData.setCacheKey(serverList.getEntry(i).getCacheKey());
                break;

            }

        }

    }

    /***
     * ------- Check whether the path is in the mobile list.
     ***/
    public final boolean existsResource(String sPath)
    {
        // The stripped path usually begins with "/", so it is found only if the record was stored
        // with that same leading slash.
        sPath = stripBaseUrl(sPath);
        return sPath == null || sPath.length() == 0 ? false : mobileList.containsPath(sPath);
    }


    public final String resolveLocalPath(String sPath)
    {
        sPath = stripBaseUrl(sPath);
        if (sPath != null && sPath.length() != 0)
        {
            if (mobileList.containsPath(sPath))
                return context.getResFileManager().getResVersionInfo().getResInfoDir() + sPath;
        }
        return null;
    }
}
