/*
 * Lists the activities that answer ACTION_MAIN with CATEGORY_LAUNCHER, and answers per-position
 * queries for label, APK date and version name. loadActivities() runs the query on the first
 * getter call and keeps the list for the object's lifetime. Each getter takes a zero-based
 * position into that list and returns an empty string when the position is not below the list
 * size.
 */
package org.fenmevex.moml.core.framework;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

import org.fenmevex.moml.framework.pub.core.MOMLContext;

public final class InstalledAppList {
	@SuppressWarnings("rawtypes")
	private List appList;
	private PackageManager packageManager;
	
	private MOMLContext context = null;
	
	public InstalledAppList(MOMLContext context) {
		this.context =context;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void loadActivities() {
		// A null packageManager marks the list as not yet loaded, so the query runs only once.
		if(packageManager == null) {
			packageManager = context.getMomlView().getContext().getPackageManager();

			Intent intent = new Intent(Intent.ACTION_MAIN, null);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			appList = packageManager.queryIntentActivities(intent, 0);
		}
	}
	
	@SuppressWarnings("rawtypes")
	public final String getAppLabel(int pos) {
		loadActivities();
		if(appList.size() > pos) {
			final ResolveInfo ri = (ResolveInfo)appList.get(pos);
			return ri.loadLabel(packageManager).toString();
		} else return "";
	}

	@SuppressWarnings("rawtypes")
	public final String getAppDate(int pos) {
		loadActivities();
		if(appList.size() > pos) {
			final ResolveInfo ri = (ResolveInfo)appList.get(pos);
			final ActivityInfo ai = ri.activityInfo;
			File file = new File(ai.applicationInfo.sourceDir);
			if (file.exists()) {
				// Formats the APK file's last-modified time as year-month-day in the default time
				// zone.
				SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
				return dateFormatter.format(file.lastModified());
			}
			else return "";
		} else return "";
	}
	
	@SuppressWarnings("rawtypes")
	public final String getAppVersion(int pos) {
		loadActivities();
		if(appList.size() > pos) {
			final ResolveInfo ri = (ResolveInfo)appList.get(pos);
			final ActivityInfo ai = ri.activityInfo;
			String version_str = "";
			try {
				PackageInfo p = packageManager.getPackageInfo(ai.applicationInfo.packageName, 0);
				version_str = p.versionName;
			} catch(PackageManager.NameNotFoundException e) {
				// A package that cannot be found leaves version_str empty.
				e.printStackTrace();
			}
			return version_str;
		} else return "";
	}
}
