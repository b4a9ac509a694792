/*
 * Launches other apps and system screens on behalf of a MOML object registered through
 * ObjectApiInfo, both by named type and by URI. getExec maps a type string to an Exec subclass
 * that builds the Intent, and keeps it in a per-instance cache, so setSaveForImageCapture and
 * setSaveDirForImageCapture configure the same ExecImageCapture that exec later launches. openUri
 * picks an Intent by scheme prefix and returns false only when no activity was found to start it.
 * In that case it asks canOpenUri and looks the scheme up in a table loaded once from an embedded
 * XML list and shared by all instances, then may show a dialog or open the store page.
 */
package org.fenmevex.moml.framework.pub.object.appLauncher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.fenmevex.moml.core.framework.AppLauncherDialogListener;
import org.fenmevex.moml.core.framework.AppLauncherResultHandler;
import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.ScriptEvaluator;
import org.fenmevex.moml.core.framework.TripleString;
import org.fenmevex.moml.framework.core.MOMLElement;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.IMOMLBaseActivityProxy;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLContextManager;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class AppLauncher extends BaseObject {

	public static String EXEC_TYPE_albums = "albums";
	public static String EXEC_TYPE_audioRecorder = "audioRecorder";
	public static String EXEC_TYPE_imageCapture = "imageCapture";
	public static String EXEC_TYPE_videoCapture = "videoCapture";

	/**
	 * Both parts are passed to ScriptEvaluator.loadList to locate the scheme table embedded with
	 * the app.
	 */
	private static String uriSchemesPath = "org_fenmevex_moml_framework/appLauncher/uriSchemes.xml";
	private static String embedUriPrefix = "embed:/";

	/**
	 * Static, so the parsed scheme table is loaded at most once and shared across every
	 * AppLauncher; it holds TripleString entries of scheme, display name and package name.
	 */
	private static ArrayList uriSchemes;
	public static ObjectApiInfo objApiInfo;
	
	/**
	 * Builds the API description lazily on first call and returns the same static instance
	 * afterwards; it registers the five methods by name.
	 */
	public static ObjectApiInfo getObjectApiInfo() {

		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("appLauncher", "1.0.8", "1.0.8", "",
					AppLauncher.class.getSuperclass());

			objApiInfo.registerMethod("exec", null, 1, "1.0.8", "1.0.8", "");
			objApiInfo.registerMethod("openUri", null, true, 2, "1.0.8", "1.0.8", "");
			objApiInfo.registerMethod("canOpenUri", null, 1, "1.0.8", "1.0.8", "");
			objApiInfo.registerMethod("setSaveForImageCapture", null, 1, "1.0.8", "1.0.8", "");
			objApiInfo.registerMethod("setSaveDirForImageCapture", null, 1, "1.0.8", "1.0.8", "");
		}
		return objApiInfo;
	}

	@Override
	public String getDefaultName() {
		return "appLauncher";
	}

	/**
	 * Keyed by exec type string; only successfully created Exec objects are stored, so an unknown
	 * type is looked up again on each call.
	 */
	private HashMap<String, Exec> execCache = new HashMap<String, Exec>();

	/**
	 * Returns the cached Exec for the type or creates one from the fixed list below; an
	 * unrecognised or null type yields null.
	 */
	public Exec getExec(String execType) {
		if (execType == null) {
			return null;
		}

		Exec exec = execCache.get(execType);
		if (exec == null) {
			if (execType.equals(EXEC_TYPE_audioRecorder)) {
				exec = new ExecAudioRecorder(getMomlContext(), execType);
			} else if (execType.equals(EXEC_TYPE_imageCapture)) {
				exec = new ExecImageCapture(getMomlContext(), execType);
			} else if (execType.equals(EXEC_TYPE_videoCapture)) {
				exec = new ExecVideoCapture(getMomlContext(), execType);
			} else if (execType.equals(EXEC_TYPE_albums)) {
				exec = new ExecAlbums(getMomlContext(), execType);
			} else if(execType.equals("settings")) {
				exec = new ExecActivities(getMomlContext(), execType, new Intent(android.provider.Settings.ACTION_SETTINGS));
			} else if(execType.equals("applicationSettings")) {
				exec = new ExecActivities(getMomlContext(), execType, new Intent(android.provider.Settings.ACTION_APPLICATION_SETTINGS));
			} else if(execType.equals("applicationDetailSettings")) {
				// The details screen needs the app's own package as a URI, e.g. package name "a.b"
				// becomes "package:a.b".
				StringBuilder sb = new StringBuilder();
				sb.append("package:").append(getWindowContext().getPackageName());
				exec = new ExecActivities(getMomlContext(), execType, new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse(sb.toString())));
			} else if(execType.equals("bluetoothSettings")) {
				exec = new ExecActivities(getMomlContext(), execType, new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS));
			} else if(execType.equals("deviceInfoSettings")) {
				exec = new ExecActivities(getMomlContext(), execType, new Intent(android.provider.Settings.ACTION_DEVICE_INFO_SETTINGS));
			} else if(execType.equals("displaySettings")) {
				exec = new ExecActivities(getMomlContext(), execType, new Intent(android.provider.Settings.ACTION_DISPLAY_SETTINGS));
			} else if(execType.equals("localeSettings")) {
				exec = new ExecActivities(getMomlContext(), execType, new Intent(android.provider.Settings.ACTION_LOCALE_SETTINGS));
			} else if(execType.equals("locationSourceSettings")) {
				exec = new ExecActivities(getMomlContext(), execType, new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			} else if(execType.equals("printSettings")) {
				exec = new ExecActivities(getMomlContext(), execType, new Intent(android.provider.Settings.ACTION_PRINT_SETTINGS));
			} else if(execType.equals("soundSettings")) {
				exec = new ExecActivities(getMomlContext(), execType, new Intent(android.provider.Settings.ACTION_SOUND_SETTINGS));
			} else if(execType.equals("wifiSettings")) {
				exec = new ExecActivities(getMomlContext(), execType, new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
			} else if(execType.equals("wirelessSettings")) {
				exec = new ExecActivities(getMomlContext(), execType, new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
			}
		}
		// A cache hit is put back under the same key, which leaves the map unchanged.
		if (exec != null) {
			// cache value if getExec() is succeed.
			execCache.put(execType, exec);
		}
		return exec;
	}

	public AppLauncher(MOMLContext momlContext) {
		super(momlContext);
	}

	/**
	 * Executes what is explained on execType parameter
	 * 
	 * @param execType
	 *            Specify the type of execution. audioRecorder: execute sound recorder application,
	 *            imageCapture: execute camera application to take picture,
	 *            videoCapture: execute camera application to take video,
	 *            albums: execute photo gallery application
	 */
	public void exec(String execType) {
		// The activity is looked up through the context manager by this object's view; with no
		// activity nothing is launched.
		Activity activity = MOMLContextManager.getInstance().getActivity(
				getMomlContext().getMomlView());

		if (activity != null) {
			Exec exec = getExec(execType);
			// getIntent is called on every launch, so an ExecImageCapture picks a fresh output
			// file each time.
			Intent intent = exec.getIntent();

			if (intent != null) {
				// Only a proxy activity can deliver the result back: the handler ties this
				// launcher to the Exec that built the Intent; with a plain activity the app is
				// started without any result.
				if (activity instanceof IMOMLBaseActivityProxy) {
					IMOMLBaseActivityProxy proxyActivity = (IMOMLBaseActivityProxy)activity;
					AppLauncherResultHandler appLauncherResultHandler = new AppLauncherResultHandler(this, exec);
					proxyActivity.startActivityForResult(appLauncherResultHandler, intent, 0);
				} else {
					activity.startActivity(intent);
				}
			}
		}
	}

	/**
	 * Executes Uri scheme.
	 * 
	 * @param uri
	 *            Uri scheme and uri, e.g. http://www.google.com, market://details?id=com.example.app
	 * @param options
	 *            askErrorPopup="true": if error occurs, it asks through popup, goInstallPage="true":  if error occurs, go to install page automatically
	 * 
	 */
	public boolean openUri(CallContext context, String uri, String options) {
		boolean ret = true;
		Activity activity = MOMLContextManager.getInstance().getActivity(
				getMomlContext().getMomlView());
		try {
			Intent intent = null;

			// Each branch chooses an Intent by prefix; any ActivityNotFoundException from the
			// start call drops into the recovery path below with ret set to false.
			if (uri.startsWith("tel:")) {
				// Call
				intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse(uri));
				activity.startActivity(intent);

			} else if (uri.startsWith("geo:")) {
				// Show geo
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(uri));
				activity.startActivity(intent);

			} else if (uri.startsWith("mailto:")) {
				// Email
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(uri));
				activity.startActivity(intent);

			} else if (uri.startsWith("sms:")) {
				// May contain body parameter
				String number = "";
				String body = null;
				// For "sms:123?body=hi" the number is the text between index 4 and the '?', here
				// "123"; without a '?' it is everything after "sms:".
				int pos = uri.indexOf('?');

				if (pos == -1) {
					number = uri.substring(4);
				} else {
					number = uri.substring(4, pos);
					Uri parsedUri = Uri.parse(uri);
					String uriQuery = parsedUri.getQuery();

					// The body is taken only when the query starts with "body=", so a body given
					// after another parameter is ignored.
					if (uriQuery != null && uriQuery.startsWith("body=")) {
						body = uriQuery.substring(5);
					}
				}

				// The number is rebuilt as an smsto URI so the SENDTO action targets a messaging
				// app, with the body passed as the sms_body extra.
				intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto",
						number, null));

				if (body != null) {
					intent.putExtra("sms_body", body);
				}

				// Unlike the other branches, this one starts the activity from the window context
				// instead of the looked-up activity.
				getWindowContext().startActivity(intent);

			} else {
				// Others
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(uri));
				activity.startActivity(intent);

			}
		} catch (ActivityNotFoundException e) {
			new StringBuilder().append("Error openUri: ").append(uri).append(": ").append(e
					.toString());
			ret = false;

		}

		if (!ret) {
			String uriScheme = "";
			// The scheme is the text before the first colon, e.g. "tel:123" gives "tel"; a URI
			// with no colon leaves it empty, which matches no table entry unless the table holds
			// an empty scheme.
			String[] tokens = uri.split(":");

			if (tokens.length > 1) {
				uriScheme = tokens[0];
			}
			String packageName = null;
			String appName = null;
			TripleString ts = findUriScheme(context, uriScheme);

			// The failure branch acts only if no activity answers a VIEW Intent for the URI; name
			// and package come from the scheme table.
			if(!canOpenUri(uri)) {
				// can't open!
				if(ts != null) {
					appName = ts.second;
					packageName = ts.third;
				}
	
				// askErrorPopup takes priority over goInstallPage; with neither option set the
				// failure is reported only through the false return value.
				if(MOMLMisc.isOptionTrue(options, "askErrorPopup")) {
					// show popup, and go to Play Store if user wants.
					AlertDialog.Builder alert;
					String negativeButtonText;

					// Offering the store needs both a name and a package; otherwise a plain notice
					// with an OK button is shown.
					if (MOMLMisc.isNotEmpty(packageName) && MOMLMisc.isNotEmpty(appName)) {
						String message = String.format("Do you want to install \"%s\"?", ts.second);
						alert = new AlertDialog.Builder(getMomlContext().getMomlView().getContext())
							.setTitle("Application is not found.")
							.setMessage(message)
							.setPositiveButton("Go to Play Store", new AppLauncherDialogListener(this, context, packageName));
						negativeButtonText = "Cancel";
					} else {
						String message = String.format("Can't open \"%s:\" URI scheme.", uriScheme);
						alert = new AlertDialog.Builder(getMomlContext().getMomlView().getContext())
							.setTitle("Application is not found.")
							.setMessage(message);
						negativeButtonText = "OK";
					}
					alert.setNegativeButton(negativeButtonText, null).create().show();
				} else if(MOMLMisc.isOptionTrue(options, "goInstallPage") && MOMLMisc.isNotEmpty(packageName)) {
					// go to Play Store for this package
					openMarketPage(context, ts.third);
				}
			}	
		}
		
		return ret;
	}

	/**
	 * Asks the package manager for default activities that handle a VIEW Intent on the URI; true
	 * means at least one matched, and any exception yields false.
	 */
	public boolean canOpenUri(String uri) {
		boolean ret = false;
		Activity activity = MOMLContextManager.getInstance().getActivity(
				getMomlContext().getMomlView());

		try {
			Intent tempIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(tempIntent, PackageManager.MATCH_DEFAULT_ONLY);

			if(list.size() > 0) {
				ret = true;
			}
		} catch(Exception e) {
			e.toString();
		}
		return ret;
	}
	
	/**
	 * Opens the store page through openUri with empty options, so a failure there shows no popup
	 * and does not recurse.
	 */
	private void openMarketPage(CallContext context, String appPackageName) {
		StringBuilder sb = new StringBuilder();

		sb.append("market://details?id=").append(appPackageName);
		openUri(context, sb.toString(), "");
	}

	/**
	 * Static entry so the dialog listener can open the store page through a given launcher.
	 */
	public static void openMarketPage(AppLauncher obj, CallContext context, String appPackageName) {
		obj.openMarketPage(context, appPackageName);
	}
	
	private TripleString findUriScheme(CallContext context, String uriScheme) {
		// The list is assigned before parsing, so an empty or mismatched load leaves it empty and
		// later calls do not try to load it again.
		if(uriSchemes == null) {
			uriSchemes = new ArrayList();
			ScriptEvaluator se = new ScriptEvaluator(getMomlContext(), context);
			ArrayList momlElements = se.loadList(embedUriPrefix, uriSchemesPath);

			ScriptEvaluator.doNothing();
			if(momlElements == null || momlElements.size() == 0) {
				return null;
			}

			MOMLElement root = (MOMLElement)momlElements.get(0);
			
			// Only a root named URISCHEMES is accepted, and only its URISCHEME children become
			// entries.
			if(!root.getName().equals("URISCHEMES")) {
				return null;
			}
			
			ArrayList list = root.getChilds();
			Iterator it = list.iterator();
			
			while(it.hasNext()) {
				MOMLElement element = (MOMLElement)it.next();
				if(element.getName().equals("URISCHEME")) {
					TripleString ts = new TripleString(element.getAttrValue("scheme"),
							element.getAttrValue("name"),
							element.getAttrValue("androidPackageName"));

					uriSchemes.add(ts);
				}
			}
		}
		
		// Linear scan with exact, case-sensitive match on the scheme; the first matching entry
		// wins if schemes repeat.
		for(int i=0; i<uriSchemes.size(); i++) {
			TripleString ts = (TripleString)uriSchemes.get(i);
			
			if(ts.first.equals(uriScheme)) {
				return ts;
			}
		}
		return null;
	}

	/**
	 * Sets where to save picture from camera of the device.
	 * 
	 * @param imageCaptureSavePath
	 *            <resDir url> or <absolute path> or <url path> or
	 *            <dynamic url path> , e.g. storage:MySubDir/ ,
	 *            /var/data/ss.jpg , app.imgLogo.valRes , app.imgProfile.val
	 * 
	 */
	public void setSaveDirForImageCapture(String imageCaptureSavePath) {
		// Goes through getExec so the path is stored on the cached image-capture Exec that exec
		// later uses.
		Exec exec = getExec(EXEC_TYPE_imageCapture);
		if (exec != null && exec instanceof ExecImageCapture) {
			((ExecImageCapture) exec).setSavePath(imageCaptureSavePath);
		}
	}

	/**
	 * Sets whether taking picture from camera should be saved automatically.
	 * 
	 * @param save
	 *            If true, automatically the picture will be saved when camera's
	 * shutter is pressed.
	 */
	public void setSaveForImageCapture(boolean save) {

		// Must be called before exec for the flag to affect the Intent, since the output file is
		// chosen when the Intent is built.
		Exec exec = getExec(EXEC_TYPE_imageCapture);
		if (exec != null && exec instanceof ExecImageCapture) {
			((ExecImageCapture) exec).setSaveFile(save);
		}
	}
}
