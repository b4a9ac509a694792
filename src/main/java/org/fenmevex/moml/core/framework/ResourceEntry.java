/*
 * One resource record: path, content hash, cache key, an updated flag meaning a new copy is
 * needed, and a processed flag. compareLists in ResourceUpdater sets processed once the record has
 * been matched to a server entry.
 */
package org.fenmevex.moml.core.framework;

public final class ResourceEntry
{
    private String path;
    private String hash;
    private String cacheKey;
    private boolean updated;
    private boolean processed;

    public ResourceEntry()
    {
    }

    /**
     * Every record built here starts unprocessed, so a freshly built list is ready for one
     * comparison pass.
     */
    protected ResourceEntry(String path, String hash, String cacheKey, boolean updated)
    {
        this.setPath(path);
        this.setHash(hash);
        this.setCacheKey(cacheKey);
        this.setUpdated(updated);
        this.setProcessed(false);
    }

    private void setPath(String path)
    {
        this.path = path;
    }

    protected final String getPath()
    {
        return this.path;
    }

    protected final void setHash(String hash)
    {
        this.hash = hash;
    }

    protected final void setUpdated(boolean update)
    {
        this.updated = update;
    }

    protected final String getHash()
    {
        return this.hash;
    }

    protected final void setCacheKey(String cacheKey)
    {
        this.cacheKey = cacheKey;
    }

    protected final void setProcessed(boolean processed)
    {
        this.processed = processed;
    }

    protected final String getCacheKey()
    {
        return cacheKey;
    }


    protected final boolean isUpdated()
    {
        return this.updated;
    }

    protected final boolean isProcessed()
    {
        return this.processed;
    }
}
