/*
 * When the remote display ends, logs the status code through zzaps, e.g. "Cast screen has ended:
 * 0", then calls access$7000 with false; the constructor argument is not stored.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Status;

final class SessionEndedCallback
  implements CastRemoteDisplay.CastRemoteDisplaySessionCallbacks
{
  SessionEndedCallback(CastRemoteDisplayLocalService paramCastRemoteDisplayLocalService) {}
  
  public final void onRemoteDisplayEnded(Status paramStatus)
  {
    CastRemoteDisplayLocalService.zzaps.zzb(String.format("Cast screen has ended: %d", new Object[] { Integer.valueOf(paramStatus.getStatusCode()) }));
    CastRemoteDisplayLocalService.access$7000(false);
  }
}
