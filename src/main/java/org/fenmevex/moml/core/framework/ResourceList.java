/*
 * Ordered list of ResourceEntry records, plus the current and previous version id, name and forced
 * flag. ResourceUpdater keeps one list for the device and one for the server. It compares them and
 * writes them out through VersionInfoManager.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;
import java.util.List;

/** List of resource entries with version attributes.
 */
public final class ResourceList
{
    // attributes
    private String versionId;
    private String versionName;
    private boolean versionForced;
    private String previousVersionId;
    private String previousVersionName;
    /**
     * Doubles as the list's changed flag through setChanged, which ResourceUpdater.isChanged reads
     * back.
     */
    private boolean previousForced;
    // data
    private ArrayList entries;
    /**
     * Constructor
     */
    public ResourceList()
    {
        this.entries = new ArrayList();
    }


    /**
     * Plain ArrayList access, so an index outside 0..size()-1 throws IndexOutOfBoundsException.
     */
    protected final ResourceEntry getEntry(int index)
    {
        return (ResourceEntry) this.entries.get(index);
    }

    /**
     * Clear all the entries in list.
     */
    protected final void clear()
    {
        this.entries.clear();
    }

    /**
     * Add new entry.
     */
    protected final void addNewEntry(String path, String hash, String cacheKey, boolean updated)
    {
        // The new entry starts unprocessed.
        ResourceEntry entry = new ResourceEntry(path, hash, cacheKey, updated);
        this.entries.add(entry);
    }

    /**
     * Set version attributes.
     */
    protected final void setVersion(String versionId, String name, boolean forced)
    {
        this.versionId = versionId;
        this.versionName = name;
        this.versionForced = forced;
    }

    /**
     * The changed flag is kept in the previous version's forced attribute.
     */
    protected final void setChanged(boolean changed)
    {
        this.previousForced = changed;
    }

    /**
     * Add a entry.
     */
    protected final void addEntry(ResourceEntry entry)
    {
        this.entries.add(entry);
    }

    /**
     * Whether this list contains an entry with path, 'sPath'
     */
    public final boolean containsPath(String sPath)
    {
        // Exact, case-sensitive equals on each path, stopping at the first match; no leading slash
        // or base url is added or removed.
        int itemCount = this.entries.size();
        ResourceEntry entry;
        for (int i = 0; i < itemCount; i++)
        {
            entry = (ResourceEntry) this.entries.get(i);
            if (entry.getPath().equals(sPath))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns versionId.
     */
    protected final String getVersionId()
    {
        return this.versionId;
    }

    /**
     * Set previous version info.
     */
    protected final void setPreviousVersion(String versionId, String name, boolean forced)
    {
        // Overwrites previousForced as well, so this has to run before setChanged or the changed
        // flag is lost; compareLists calls them in that order.
        this.previousVersionId = versionId;
        this.previousVersionName = name;
        this.previousForced = forced;
    }

    /**
     * Get versionName.
     */
    protected final String getVersionName()
    {
        return this.versionName;
    }

    /**
     * Returns forced.
     */
    protected final boolean isVersionForced()
    {
        return this.versionForced;
    }

    protected final String getPreviousVersionId()
    {
        return this.previousVersionId;
    }

    protected final String getPreviousVersionName()
    {
        return this.previousVersionName;
    }

    protected final boolean isPreviousForced()
    {
        return this.previousForced;
    }

    protected final List getEntries()
    {
        // Returns the backing list itself, so changes made through it change this ResourceList.
        return this.entries;
    }

    protected final int size()
    {
        return this.entries.size();
    }
}
