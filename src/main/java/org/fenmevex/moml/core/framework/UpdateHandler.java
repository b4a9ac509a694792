/*
 * Handler that, for message 21, writes the updater's server list to the version file; every other
 * message is ignored.
 */
package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.os.Message;

/*package*/ final class UpdateHandler extends Handler
{
    private ResourceUpdater owner;

    UpdateHandler(ResourceUpdater owner)
    {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case 21:
                // Writes serverList to getVersionFilePath, not the mobile list's getFileFullPath
                // used elsewhere by ResourceUpdater.
                VersionInfoManager.writeVersionFile2(this.owner.serverList, this.owner.context.getResFileManager().getResVersionInfo().getVersionFilePath());
                break;
        }
    }
}
