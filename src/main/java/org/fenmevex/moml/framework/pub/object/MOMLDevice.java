/*
 * Exposes device features to MOML scripts under the name "device": system dialogs whose buttons
 * can carry script actions, toasts, browser, dialer, mail and SMS intents, logging, device
 * identifiers and runtime permission checks. Dialog buttons are written "label:action".
 * parseButton splits them, and systemPopup saves the function context when any action is present
 * and hands each split to a click listener. runScript, which is reachable through runScriptOn,
 * parses such an action between begin and end on the ScriptContext. Calls that need a permission
 * ask getMomlContext().requestPermission first and return early when it is refused, and runtime
 * failures are reported through setError. getObjectApiInfo builds the static table of
 * script-callable names and argument counts once.
 */
package org.fenmevex.moml.framework.pub.object;

import android.Manifest;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.DeviceDialogClickListener;
import org.fenmevex.moml.core.framework.DeviceDialogClickListener2;
import org.fenmevex.moml.core.framework.DeviceDialogClickListener3;
import org.fenmevex.moml.core.framework.DeviceDialogClickListener4;
import org.fenmevex.moml.core.framework.DeviceDialogClickListener5;
import org.fenmevex.moml.core.framework.DeviceDialogClickListener6;
import org.fenmevex.moml.core.framework.LicenseChecker;
import org.fenmevex.moml.core.framework.MomlLog;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLContextManager;
import org.fenmevex.moml.framework.pub.core.MOMLLogHandler;
import org.fenmevex.moml.framework.pub.core.MOMLScriptManager;
import org.fenmevex.moml.framework.pub.core.ScriptContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLDevice extends BaseObject 
{
	public static final String CLASS_NAME = "org.fenmevex.moml.framework.pub.object.MOMLDevice";
	/**
	 * Static, so one value is shared by every instance; in this class only the two accessors at
	 * the end read or write it.
	 */
	private static FrameLayout topWindow = null;
	/**
	 * Cached API table, filled by the first getObjectApiInfo call and reused afterwards.
	 */
	public static ObjectApiInfo objApiInfo = null;
	public MOMLDevice(MOMLContext context)
	{
		super(context);
		
		String id = getMomlContext().getId();
		LicenseChecker.verifyDevice(getWindowContext());
	}
	
	/**
	 * The end call runs even when param is null or empty, so each begin is matched whether or not
	 * anything was parsed.
	 */
	private void runScript(ScriptContext context, String param) 
	{
		context.begin();

		if (param != null && param.length() > 0) {
			MOMLScriptManager scriptparser = new MOMLScriptManager();

			scriptparser.parserResultStr(getMomlContext().getId(), context, param);
		}
		context.end();
	}
	/**
	 * Static entry point that lets callers holding a MOMLDevice reach the private runScript.
	 */
	public static void runScriptOn(MOMLDevice instance, ScriptContext context, String param) 
	{
		instance.runScript(context, param);
	}
	
	// Splits "text:action" into { text, action }; action is null when there is no ':'
	private static String[] parseButton(String button)
	{
		String[] ButtonInfo = new String[2]; 
		// Only the first ':' splits: "Save:a:b" gives {"Save", "a:b"} and ":go" gives {"", "go"}.
		int pos = button.indexOf(":");
		if( pos >= 0)
		{
			ButtonInfo[0] = button.substring(0, pos);
			ButtonInfo[1] = button.substring(pos + 1);
		}
		else
		{
			ButtonInfo[0] = button;
			ButtonInfo[1] = null;
		}
		return ButtonInfo;
	}
	
	
	
	/**
	 * One-button form with an empty title and an OK label looked up as
	 * org_fenmevex_moml_framework_ok, defaulting to "OK". The empty button2 and button3 send it
	 * down the single-button path.
	 */
	public void systemPopup(CallContext callContext, String message)
	{
		systemPopup(callContext, "", message, getMomlContext().getResourceString("org_fenmevex_moml_framework_ok","OK"), "", "");
	}
	/**
	 * The layout depends on which trailing buttons are empty. With only button1 there is a
	 * positive button; with button1 and button2 there are positive and negative buttons; with all
	 * three there are positive, neutral and negative buttons. So button2 moves from negative to
	 * neutral once button3 is set. Each button gets its own listener class holding this object,
	 * the shared ScriptContext and its label/action split.
	 */
	public void systemPopup(CallContext callContext, String title, String message, String button1, String button2, String button3)
	{
		 AlertDialog dialog = null; 
		 ScriptContext context = new ScriptContext(callContext);
		if (button2.length() == 0 && button3.length() == 0) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(getWindowContext()) .setTitle(title).setMessage(message);
			String[] ButtonInfo = parseButton(button1);
			// The function context is saved only when some button carries an action: "OK:done()"
			// saves it, plain "OK" does not.
			if (MOMLMisc.isNotEmpty(ButtonInfo[1])) {
				context.saveFunctionContext();
			}
			dialog = alertDialog.setPositiveButton(ButtonInfo[0], new DeviceDialogClickListener(this, context, ButtonInfo)).create();
			   
		}
		else if (button3.length() == 0) {
			String[] ButtonInfo1 = parseButton(button1);
			String[] ButtonInfo2 = parseButton(button2);
			if (MOMLMisc.isNotEmpty(ButtonInfo1[1]) || MOMLMisc.isNotEmpty(ButtonInfo2[1])) {
				context.saveFunctionContext();
			}
			dialog = new AlertDialog.Builder(getWindowContext())
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(ButtonInfo1[0], new DeviceDialogClickListener2(this, context, ButtonInfo1))
			.setNegativeButton(ButtonInfo2[0], new DeviceDialogClickListener3(this, context, ButtonInfo2))
			.create();
			
		}

		else {
			String[] ButtonInfo1 = parseButton(button1);
			String[] ButtonInfo2 = parseButton(button2);
			String[] ButtonInfo3 = parseButton(button3);
			if (MOMLMisc.isNotEmpty(ButtonInfo1[1]) || MOMLMisc.isNotEmpty(ButtonInfo2[1]) || MOMLMisc.isNotEmpty(ButtonInfo3[1])) {
				context.saveFunctionContext();
			}
			
			dialog = new AlertDialog.Builder(getWindowContext())
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(ButtonInfo1[0], new DeviceDialogClickListener4(this, context, ButtonInfo1))
			.setNeutralButton(ButtonInfo2[0], new DeviceDialogClickListener5(this, context, ButtonInfo2))
			.setNegativeButton(ButtonInfo3[0], new DeviceDialogClickListener6(this, context, ButtonInfo3))
			.create();
			
		}
		if (dialog != null) { 
			
			// A touch outside the dialog does not dismiss it.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show(); 
		}
	}
	
	public void toastPopup(String text)
	{
    	// Null shows nothing, while an empty string still shows an empty toast.
    	if(text == null) 
    		return;
    	
    	Toast.makeText(getWindowContext(), text, Toast.LENGTH_SHORT).show();
    }

	/**
	 * Hands the URL to whichever app handles ACTION_VIEW for it; null is ignored.
	 */
	public void web(String url)
	{
		if(url == null)
			return;
		
		Intent webIntent = new Intent(Intent.ACTION_VIEW);
		webIntent.setData(Uri.parse(url));
		getWindowContext().startActivity(webIntent);
	}

	public void tel(String phoneNo)
	{
		if(phoneNo == null)
		{
			return;
		}
		
		// ACTION_CALL places the call directly, so CALL_PHONE must be granted; a refused request
		// returns without starting anything.
		if(!getMomlContext().requestPermission(Manifest.permission.CALL_PHONE, "tel.permission")) {
			return;
		}
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse("tel:" + phoneNo));
		getWindowContext().startActivity(callIntent);
	}

	public void mail(String mailTo)
	{
		if(mailTo == null)
			return;
		
		String uriString="mailto:" + mailTo;
		Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uriString));
		getWindowContext().startActivity(mailIntent);
	}

	// "background : Send text message in background"
	// "send : Send text message using intent"
	public void sms(String phoneNo, String text, String type)
	{
		
		// Without telephony hardware the error code sms.device is set and nothing is sent,
		// whatever the type.
		if (!getMomlContext().getMomlView().getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
			getMomlContext().setError("sms.device", "Device not found", "can't find telephony device");
			return;
		}
		if (MOMLMisc.equalsOrBothEmpty(type, "background")) {
			
			if(!getMomlContext().requestPermission(Manifest.permission.SEND_SMS, "sms.permission")) {
	            return;
	        }
			
			// Recipients are ';'-separated: "111;222" sends two messages. Each segment is checked
			// with MOMLMisc.isNotEmpty before sending.
			String phoneNoA[] = phoneNo.split(";");
			
			SmsManager smsManager = SmsManager.getDefault();
			// One broadcast PendingIntent with action SMS_SENT is created and reused as the sent
			// report for every recipient.
			PendingIntent sentPI =
			PendingIntent.getBroadcast(MOMLContextManager.getInstance().getActivity(getMomlContext().getMomlView()), 0, new Intent("SMS_SENT"), 0);
			
			for ( int pli = 0; pli < phoneNoA.length; pli++) {
				if( MOMLMisc.isNotEmpty(phoneNoA[pli]) == true) {
					// Each send is caught on its own, so a failure for one number records an error
					// and the loop moves on to the next.
					try {
						smsManager.sendTextMessage(phoneNoA[pli], null, text, sentPI, null);
					} catch (Exception e) {
						e.printStackTrace();
						getMomlContext().setError("unknown", null, e.getMessage());
					}
				}
			}
		}
		else 
		{
			// The whole phoneNo string, separators included, goes into the smsto URI, and the text
			// rides in the sms_body extra.
			Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", phoneNo, null));
			smsIntent.putExtra("sms_body", text);
			getWindowContext().startActivity(smsIntent);
		}
	}

	
	/**
	 * Opens the compose screen for the number with no body, asking for no permission.
	 */
	public void sms(String phoneNo)
	{
		if (phoneNo == null)
			return;

		Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", phoneNo, null));
		getWindowContext().startActivity(smsIntent);
	}

	public void log(String message) 
	{
		// Uses "MOML" as the log type when none is given.
		log("MOML", message);
	}
	
	/**
	 * Each message goes two ways: to MOMLLogHandler under the source "device", and to MomlLog's
	 * debug output.
	 */
	public void log(String type, String message) 
	{
		MOMLLogHandler.notifyLog("device", type, message);
		MomlLog.logDebug(type, message);
	}
	
	/**
	 * Returns the telephony device id when READ_PHONE_STATE is granted and the id is non-empty and
	 * not all zeros; otherwise it falls back to Settings.Secure.ANDROID_ID.
	 */
	public String getDeviceId()
	{
		
		TelephonyManager telephony = (TelephonyManager)getMomlContext().getMomlView().getContext().getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = "";
	
		if (getMomlContext().requestPermission(Manifest.permission.READ_PHONE_STATE, "deviceId.permission")) {
			try {
				
				deviceId = telephony.getDeviceId();
				
				// pos stops at the first non-zero character: "000000" ends with pos 6, equal to
				// the length, so it is cleared; "0012" stops at 2 and is kept.
				int pos = 0;
				for ( ; pos < deviceId.length(); pos++) {
					if (deviceId.charAt(pos) != '0')
						break;
				}
				// an id made only of zeros is treated as missing
				if (pos > 0 && pos == deviceId.length())  
					deviceId = "";
				
			} catch (Exception e) {
				// A failure keeps the error on the context and leaves the ANDROID_ID fallback
				// below to supply the id.
				e.printStackTrace();
				getMomlContext().setError("unknown", null, e.getMessage());
			}
		}
		
		if (MOMLMisc.isNotEmpty(deviceId)) {
			return deviceId;
		}
		
		deviceId = Settings.Secure.getString(getMomlContext().getMomlView().getContext().getContentResolver(),
           		Settings.Secure.ANDROID_ID);
		
		return deviceId;
	}
	
	/**
	 * Returns null when READ_PHONE_STATE is refused or the lookup throws; otherwise it returns
	 * whatever getLine1Number reports.
	 */
	public String phoneNumber() 
	{
		
		String phoneNumber = null;
		
		if (!getMomlContext().requestPermission(Manifest.permission.READ_PHONE_STATE, "phoneNumber.permission")) {
			return phoneNumber;
		}
		
		try {
			TelephonyManager telephony = (TelephonyManager)getMomlContext().getMomlView().getContext().getSystemService(Context.TELEPHONY_SERVICE);
			phoneNumber = telephony.getLine1Number();
		} catch (Exception e) {
			e.printStackTrace();
			getMomlContext().setError("unknown", null, e.getMessage());
			return phoneNumber;
		}
		return phoneNumber;
	}
	
	/**
	 * Read straight from android.os.Build, as are product and manufacturer, so no permission is
	 * asked.
	 */
	public String model() 
	{
		return Build.MODEL;
	}
	
	public String product() 
	{
		return Build.PRODUCT;
	}
	
	public String manufacturer(){
		return Build.MANUFACTURER;
	}
	
	/**
	 * The boolean result of the request is ignored; the caller gets the status string read
	 * afterwards through getPermissionStatus.
	 */
	public String requestPermission(String perm) {
		getMomlContext().requestPermission(perm, "device.requestPermission");
		
		return getPermissionStatus(perm);
	}
	
	public String getPermissionStatus(String perm) {
		return getMomlContext().getPermissionStatus(perm);
	}
	
	/**
	 * The second argument names the Java method when it differs from the script name, so deviceId
	 * and id both reach getDeviceId. The two systemPopup entries (5 and 1) and the two sms entries
	 * (1 and 3) match the parameter counts of their overloads, leaving out CallContext.
	 */
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("device", "1.1.0", "1.0.0", "", MOMLDevice.class.getSuperclass());
			
			objApiInfo.registerMethod("systemPopup", null, true, 5, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("systemPopup", null, true, 1, "1.1.4", "1.1.4", "");
			objApiInfo.registerMethod("toastPopup", null, 1, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("web", null, 1, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("tel", null, 1, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("mail", null, 1, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("sms", null, 1, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("sms", null, 3, "1.0.6", "1.0.6", "");
			objApiInfo.registerMethod("log", null, 1, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("log", null, 2, "1.1.0", "1.1.0", "");
			
			objApiInfo.registerMethod("deviceId", "getDeviceId", 0, "1.1.0", "1.1.0", "1.1.0");
			objApiInfo.registerMethod("id", "getDeviceId", 0, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("model", null, 0, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("product", null, 0, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("manufacturer", null, 0, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("phoneNumber", null, 0, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("requestPermission", null, 1, "1.1.8", "1.1.8", "");
			objApiInfo.registerMethod("getPermissionStatus", null, 1, "1.1.8", "1.1.8", "");
		}
		return objApiInfo;
	}

	@Override
	public String getDefaultName() {
		return "device";
	}
	
	public static FrameLayout getTopWindow() {
		return topWindow;
	}
	
	public static void setTopWindow(FrameLayout topWindow) {
		MOMLDevice.topWindow = topWindow;
	}
}
