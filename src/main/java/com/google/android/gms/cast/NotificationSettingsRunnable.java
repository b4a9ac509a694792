/*
 * Keeps a service and its notification settings and, when run, passes both to
 * CastRemoteDisplayLocalService.access$7900; it holds no other state.
 */
package com.google.android.gms.cast;

final class NotificationSettingsRunnable
  implements Runnable
{
  private CastRemoteDisplayLocalService.NotificationSettings notificationSettings;
  private CastRemoteDisplayLocalService service;
  
  NotificationSettingsRunnable(CastRemoteDisplayLocalService paramCastRemoteDisplayLocalService, CastRemoteDisplayLocalService.NotificationSettings paramNotificationSettings)
  {
    this.service = paramCastRemoteDisplayLocalService;
    this.notificationSettings = paramNotificationSettings;
  }
  
  public final void run()
  {
    CastRemoteDisplayLocalService.access$7900(this.service, this.notificationSettings);
  }
}
