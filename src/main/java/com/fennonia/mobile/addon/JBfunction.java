/*
 * Gathers static helpers shared by the app's screens: string and int storage in two private
 * SharedPreferences files (member data, and a cookie store that also caches a device UUID), a
 * login check based on the stored user name, a multipart HTTP POST that returns the response as
 * text, device and network queries, and small UI helpers for dialogs, toasts, spinner selection
 * and fades. checkLogin builds on getMember, getDeviceUUID on LoadPref and SavePref, and multipost
 * on readStream. The only shared state is the last plain toast, kept so that each new one replaces
 * it.
 */
package com.fennonia.mobile.addon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.fennonia.mobile.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.UUID;

import org.apache.http.entity.mime.MultipartEntity;

@SuppressWarnings("deprecation")
public class JBfunction {

    /**
     * Last toast shown by Toast(); it is static, so it outlives any one activity, and only that
     * method sets or cancels it.
     */
    private static Toast mCurrentToast;

	/**
	 * Logged in means a non-empty user_name in the member file; getMember returns an empty string
	 * for a missing key, so after delMember this returns false.
	 */
	public static Boolean checkLogin(Context context){
		String user_name = getMember(context, "user_name");
		if (user_name.equals("")) return false;
		return true;
	}
	
	/**
	 * Mode 0 is MODE_PRIVATE; a missing key returns an empty string.
	 */
	public static String getMember(Context context, String tag){
		return context.getSharedPreferences(JBconst.PREF_MEMBER, 0).getString(tag, "");
	}
    /**
     * commit writes synchronously and blocks until the file is saved, so the next getMember sees
     * the value.
     */
    public static void setMember(Context context, String tag, String value){
        SharedPreferences.Editor editor = context.getSharedPreferences(JBconst.PREF_MEMBER, 0).edit();
        editor.putString(tag, value);
        editor.commit();
    }
    /**
     * A missing key returns 0, which callers can't tell apart from a stored 0.
     */
    public static int getMemberInt(Context context, String tag){
        return context.getSharedPreferences(JBconst.PREF_MEMBER, 0).getInt(tag, 0);
    }
    public static void setMemberInt(Context context, String tag, int value){
        SharedPreferences.Editor editor = context.getSharedPreferences(JBconst.PREF_MEMBER, 0).edit();
        editor.putInt(tag, value);
        editor.commit();
    }
    /**
     * Removes every key in the member file, not only user_name.
     */
    public static void delMember(Context context){
    	SharedPreferences.Editor editor = context.getSharedPreferences(JBconst.PREF_MEMBER, 0).edit();
        editor.clear();
        editor.commit();
    }
    /**
     * Accepts an optional minus sign, digits, and optionally a dot followed by more digits: "-3.5"
     * and "42" match, while "3.", ".5", "+1" and "1e3" don't; a null argument throws
     * NullPointerException.
     */
    public static boolean isNumeric(String replace){
        return replace.matches("-?\\d+(\\.\\d+)?");  //match a number with optional '-' and decimal.
    }
    
    public static String getDeviceID(Context context){
		String android_id="";
		// Any exception is swallowed and the empty string is returned.
		try{ android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); }catch(Exception e){}
		return android_id;
	}
    
    /**
     * Returns the UUID cached under zdz_uuid in the cookie file. On the first call it derives one
     * from ANDROID_ID; for one fixed ID value it uses the telephony device ID instead, and if that
     * is null, a random UUID. The result is then stored so later calls return the same value.
     */
    public static String getDeviceUUID(Context context) {

		final String id = LoadPref(context, "zdz_uuid");

		final UUID uuid;
		if (id != null && !id.equals("")) {
			// A stored value that isn't UUID text makes fromString throw IllegalArgumentException.
			uuid = UUID.fromString(id);
		} else {
	        final String androidId = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
	        try {
	            if (!"9774d56d682e549c".equals(androidId)) {
	                // nameUUIDFromBytes gives a name-based UUID, so the same ID always maps to the
	                // same UUID.
	                uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
	            } else {
	                final String deviceId = ((TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE )).getDeviceId();
	                // The random fallback stays stable only because it is saved below.
	                uuid = deviceId!=null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID();
	            }
	        } catch (UnsupportedEncodingException e) {
	            // UTF-8 is a charset every Java platform must support, so this branch is not
	            // expected to run.
	            throw new RuntimeException(e);
	        }
	        
	        SavePref(context, "zdz_uuid", uuid.toString());
		}
     
     return uuid.toString();

	}
    
    public static void Alert(Context mContext, String msg)
	{
	  // Shows a titled notice with a single confirm button that just closes the dialog; the call
	  // returns at once without waiting for the user.
	  AlertDialog.Builder alertDialog  = new AlertDialog.Builder(mContext);
	  alertDialog.setTitle("안내");
	  alertDialog.setMessage(msg);
	  alertDialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
	   public void onClick(DialogInterface dialog, int which) {
	    dialog.cancel();
	   }
	  });
	  alertDialog.show();
	}
    
    /* 쿠키값 조회 */
	public static String LoadPref(Context context, String key) {
		// A missing key returns an empty string; this file also holds the device UUID.
		return context.getSharedPreferences(JBconst.PREF_COOKIE, 0).getString(key, "");
	}

	/* 쿠키값 세팅 */
	public static void SavePref(Context context, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(JBconst.PREF_COOKIE, 0).edit();
		editor.putString(key, value);
		editor.commit();
	}
    
  // 멀티파트 타입 post method
    public static String multipost(String urlString, MultipartEntity reqEntity) {
        try {
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setReadTimeout(6000);
            conn.setConnectTimeout(6000);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);    
            conn.setDoInput(true);
            conn.setDoOutput(true);

            conn.setRequestProperty("Connection", "Keep-Alive");
            // The length and the entity's Content-Type header, which carries the multipart
            // boundary, must match what writeTo produces, or the server can't split the parts.
            conn.addRequestProperty("Content-length", reqEntity.getContentLength()+"");
            conn.addRequestProperty(reqEntity.getContentType().getName(), reqEntity.getContentType().getValue());
            
            OutputStream os = conn.getOutputStream();
            reqEntity.writeTo(conn.getOutputStream());
            os.close();
            conn.connect();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return readStream(conn.getInputStream());
            }

        } catch (Exception e) {
            Log.e("", "multipart post error " + e + "(" + urlString + ")");
        }
        return null;
    }
    
    // 폰번 호출 
    public static String jb_p(Activity activity){
		String phoneNumber = "";
		try{
		    TelephonyManager mgr = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
		    phoneNumber = mgr.getLine1Number();
		}catch(Exception e ){
			e.printStackTrace();
			phoneNumber = "";
		}
		if(phoneNumber == null) phoneNumber = "";
		return phoneNumber;
	}
    
    // 스트림 읽기
    public static String readStream(InputStream in) {
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(in));
            String line = "";
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return builder.toString();
    }

    // 스피너값 셋팅  
    public static void selectValue(Spinner spinner, String myString) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(myString)) {
                spinner.setSelection(i);
                break;
            }
        }
    }
    
    // 비트 맵 변환  
    public static Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 60, bytes);
        // Saves the bitmap into the device's shared image store under the title imgTemp and
        // returns the resulting content URI; each call adds another entry.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "imgTemp", null);
        return Uri.parse(path);
    }
    
    // 네트워크 확인
    public static boolean jbIsOnline(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;

	}

    public static void Toast(Activity activity, String Msg)
    {
        // Cancelling the previous toast makes rapid calls replace the message instead of queueing
        // one after another.
        if(mCurrentToast != null)
        {
            mCurrentToast.cancel();
        }

        mCurrentToast = Toast.makeText(activity, Msg, Toast.LENGTH_SHORT);
        mCurrentToast.show();
    }

    /**
     * Shows a vertically centered toast built from the custom_bookmark layout with the given text
     * and image resource. The Handler binds to the calling thread's Looper, so this must run on a
     * thread that has one, normally the UI thread.
     */
    public static void BookmarkToast(Activity activity, String msg, int imgId)
    {
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_bookmark, (ViewGroup)activity.findViewById(R.id.custom_toast_layout));
        TextView text = (TextView)layout.findViewById(R.id.textToShow);
        ImageView img = (ImageView)layout.findViewById(R.id.imgToShow);
        text.setText(msg);
        img.setImageResource(imgId);

        final Toast toast = new Toast(activity);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
        // 짧게 보여준 뒤 700ms 후 닫기
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                toast.cancel();
            }
        }, 700);
    }

    /**
     * Fades target in or out over 300 ms. The view is made VISIBLE before fading in so the fade
     * can be seen, and it is set GONE only when the fade-out ends, so it stays on screen until
     * then.
     */
    public static void expandOrCollapse(final View target, Boolean expand){

        Animation alphaAnimation;

        if(expand){
            alphaAnimation = new AlphaAnimation(0f,1f);
            target.setVisibility(View.VISIBLE);
        } else {
            alphaAnimation = new AlphaAnimation(1f,0f);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) { }
                @Override public void onAnimationRepeat(Animation animation) { }
                @Override public void onAnimationEnd(Animation animation) {
                    target.setVisibility(View.GONE);
                }
            });
        }

        alphaAnimation.setDuration(300);
        alphaAnimation.setInterpolator(new AccelerateInterpolator(0.5f));
        target.startAnimation(alphaAnimation);

    }

    public static boolean checkPlayService(Context context)
    {
        // True only when Play services report SUCCESS; any other result code, such as missing,
        // outdated or disabled services, gives false.
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS ? true : false;
    }

    /**
     * Decodes percent escapes as UTF-8 and turns '+' into a space, so "a%20b+c" becomes "a b c".
     * Null is returned only if the charset is rejected, and a malformed escape throws
     * IllegalArgumentException.
     */
    public static String getURLDecode(String str)
    {
        try {
            return URLDecoder.decode(str, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }
}
