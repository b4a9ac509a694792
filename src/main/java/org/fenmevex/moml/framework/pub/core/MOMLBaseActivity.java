/*
 * Sits beside an Activity that forwards its lifecycle, key, touch, result and permission calls
 * here; each method does MOML work around a call back into the Activity's superclass through the
 * proxy. A MOMLView, created and set as content on first use by getMomlView, ties the activity to
 * a context that MOMLContextManager looks up for the UI, permission and lifecycle helpers. onPause
 * marks the view as left, and onResume clears that only when the keyguard is not locked. Otherwise
 * UnLockReceiver waits for the user-present broadcast and clears it, sharing the pendingUserLeave,
 * momlView and unlockReceiver fields.
 */
package org.fenmevex.moml.framework.pub.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.app.Application.ActivityLifecycleCallbacks;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.fenmevex.moml.core.framework.MOMLLifecycleHelper;
import org.fenmevex.moml.core.framework.MOMLUIManager;
import org.fenmevex.moml.core.framework.ExitDialogListener;

public class MOMLBaseActivity {
	private Activity activity;
	private IMOMLBaseActivityProxy proxy;
    /**
     * Raw list of ActivityLifecycleCallbacks that also serves as its own lock, so add, remove and
     * snapshot never interleave.
     */
    private ArrayList lifecycleCallbacks = new ArrayList();
	/**
	 * Non-null only while registered for ACTION_USER_PRESENT: set in onResume when locked, cleared
	 * by onPause or by the receiver itself after unlock.
	 */
	UnLockReceiver unlockReceiver;
	
	MOMLView momlView;
	/**
	 * True from onPause until the next unlocked resume or user-present broadcast; passed to
	 * userLeaveHint and, inverted, to onActivate.
	 */
	boolean pendingUserLeave = false;
	
	/**
	 * One-shot handler set by startActivityForResult and dropped after the next onActivityResult,
	 * whatever that result's request code.
	 */
	private MOMLActivityResultHandler activityResultHandler;
	
	public MOMLBaseActivity(IMOMLBaseActivityProxy inProxy, Activity inActivity) {
		proxy = inProxy;
		activity = inActivity;
	}
	
	/**
	 * Static accessor that lets UnLockReceiver reach the private activity so it can unregister
	 * itself.
	 */
	public static Activity getActivity(MOMLBaseActivity mba) {
		return mba.activity;
	}
	
	public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        synchronized(lifecycleCallbacks) {
            lifecycleCallbacks.add(callback);
        }
    }
    
    public void unregisterActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        synchronized(lifecycleCallbacks) {
            lifecycleCallbacks.remove(callback);
        }
    }
    
    /**
     * Copies the list under the lock so callbacks run outside it and may register or unregister
     * during dispatch; returns null rather than an empty array when none are registered.
     */
    private Object[] snapshotCallbacks() {
        Object group[] = null;
        synchronized (lifecycleCallbacks) {
            if (lifecycleCallbacks.size() > 0) {
                group = lifecycleCallbacks.toArray();
            }
        }
        return group;
    }
    
    private void notifyActivityResumed(Activity activity) {
        Object[] callbacks = snapshotCallbacks();
        if (callbacks != null) {
            for (int i=0; i < callbacks.length; i++) {
                ((ActivityLifecycleCallbacks)callbacks[i]).onActivityResumed(activity);
            }
        }
    }
	
    private void notifyActivityPaused(Activity activity) {
        Object[] callbacks = snapshotCallbacks();
        if (callbacks != null) {
            for (int i=0; i < callbacks.length; i++) {
                ((ActivityLifecycleCallbacks)callbacks[i]).onActivityPaused(activity);
            }
        }
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (activityResultHandler != null) {
			activityResultHandler.onActivityResult(requestCode, resultCode, data);
			// Cleared after one use so a later result cannot reach the same handler again; the
			// superclass still receives every result.
			activityResultHandler = null;
		}
    	proxy.superOnActivityResult(requestCode, resultCode, data);
    }
    
    public void onCreate(Bundle savedInstanceState) {
    	// call super
    	proxy.superOnCreate(savedInstanceState);
    }
    
    
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	// The view hierarchy handles the touch first, and its return value is passed back
    	// unchanged, so hiding the keyboard below never consumes the event.
    	boolean result = proxy.superDispatchTouchEvent(ev);
    	if (momlView != null) {    	
	    	// Relies on the context registered for this view by setMomlView.
	    	MOMLContext momlContext = MOMLContextManager.getInstance().findMomlContext(momlView);
	    	MOMLUIManager mgr = momlContext.getUIManager();
	    	View focusView = mgr.getFocusedEditText();
	    	if (focusView == null) 
	    		return result;
	
	    	if (focusView instanceof EditText) {
	    		int scrcoords[] = new int[2];    	
	    		focusView.getLocationOnScreen(scrcoords);
	    		
	    		// Converts the raw touch into coordinates relative to the focused view's top-left,
	    		// which are then compared with its width and height.
	    		float x = ev.getRawX() - scrcoords[0];
	    		float y = ev.getRawY() - scrcoords[1];
	    		
	    		// Example: a field at screen (100, 200) sized 300x50 and a touch at raw (150, 260)
	    		// gives x=50, y=60; y exceeds 50, so the soft keyboard is hidden. Touches exactly
	    		// on the edge count as inside.
	    		if (x < 0 || x > focusView.getWidth() ||	y < 0 || y > focusView.getHeight()) {
	    			InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	    			imm.hideSoftInputFromWindow((focusView).getWindowToken(), 0);
	    		}
	    	}
    	}
    	return result;
    }
    
	public void loadApplication(String url) {
		// Goes through getMomlView, which installs a default view first if none was set.
		MOMLView view = getMomlView();
		if (view != null) 
			view.loadApplication(url);
	}
	
	public void loadUrl(String url) {
		MOMLView view = getMomlView();
		if (view != null) 
			view.loadUrl(url);
	}
	
    public void setHandler(MOMLUIObjectHandler inHandler) {
		MOMLView view = getMomlView();
		if (view != null) {
			// The handler is attached to the root UI object of the view.
			MOMLUIObject rootTag = view.getRoot();
			rootTag.setHandler(inHandler);
		}
    }
    
    public void onDestroy() {    	
    	// The superclass is destroyed first; the context is then handed to the manager as the
    	// destroyed one, but only if a view was ever set.
    	proxy.superOnDestroy();
    	if (momlView != null) {
	    	MOMLContext destroyedContext = MOMLContextManager.getInstance().findMomlContext(momlView);
	    	MOMLContextManager.getInstance().setDestroyedContext(destroyedContext);
    	}    	
    }
    
    /**
     * Returns whether the back key was consumed. Returns false without a dialog when the top task
     * has other activities or a different top class; otherwise shows the quit dialog, whose
     * positive button goes to ExitDialogListener.
     */
    private boolean showQuitDialog() {
		String defResultTitle = "Quit";
		String defResultYes = "yes";
		String defResultNo = "no";
		String defResultMsg = "Do you want to quit?";
		// the dialog is still shown when no task info is available, but the key is not consumed
		boolean result = true;

		try {
			// If TopActivity is not Main Activity, don't show Quit Dialog, just finish
			ActivityManager am = (ActivityManager)momlView.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        	List<RunningTaskInfo> infos = am.getRunningTasks(10); 
        	if (infos == null) {
        		result = false;
        	} else {
	        	// An empty list throws here and lands in the Exception branch, which shows the
	        	// dialog and consumes the key.
	        	RunningTaskInfo rti = infos.get(0);
	        	if (rti == null) {
	        		result = false;
	        	} else {
		        	new StringBuilder("num activities : ").append(rti.numActivities);
		        	new StringBuilder("topActivity : ").append(rti.topActivity.getClassName());
		        	new StringBuilder("getContext : ").append(momlView.getContext().getClass().getName());
		        	
		        	// if application is main task (is single task)
		        	boolean isSingleTask = false;
		        	// Example: one activity in the task whose top class name equals the view's
		        	// context class means this is the only screen, so quitting is offered; with
		        	// two activities the method returns false and the back key goes to the
		        	// superclass.
		        	if (rti.numActivities == 1 && rti.topActivity.getClassName().equals(momlView.getContext().getClass().getName())) {
		        		isSingleTask = true;
		        	}
		        	
					if (isSingleTask == false) {
						return false;
					}
	        	}
        	}
		} catch (Exception e) {
			// Strings are looked up by resource name in the app package; a missing one stops the
			// lookup, leaving it and any later strings at the English defaults.
			try {			
				defResultTitle = activity.getResources().getString(activity.getResources().getIdentifier("org_fenmevex_moml_framework_quit_title", "string", activity.getPackageName()));
				defResultMsg = activity.getResources().getString(activity.getResources().getIdentifier("org_fenmevex_moml_framework_quit_msg", "string", activity.getPackageName()));
				defResultYes = activity.getResources().getString(activity.getResources().getIdentifier("org_fenmevex_moml_framework_quit_yes", "string", activity.getPackageName()));
				defResultNo = activity.getResources().getString(activity.getResources().getIdentifier("org_fenmevex_moml_framework_quit_no", "string", activity.getPackageName()));
			} catch (Resources.NotFoundException re) {
				re.printStackTrace();
			}
			new AlertDialog.Builder(activity)
			.setTitle(defResultTitle)
			.setMessage(defResultMsg)
			.setPositiveButton(defResultYes, new ExitDialogListener(MOMLBaseActivity.this)) 
			.setNegativeButton(defResultNo, null)
			.show();
			// After any exception the dialog is shown and the key is consumed.
			return true;
		} catch (Throwable t) {
			try {
				defResultTitle = activity.getResources().getString(activity.getResources().getIdentifier("org_fenmevex_moml_framework_quit_title", "string", activity.getPackageName()));
				defResultMsg = activity.getResources().getString(activity.getResources().getIdentifier("org_fenmevex_moml_framework_quit_msg", "string", activity.getPackageName()));
				defResultYes = activity.getResources().getString(activity.getResources().getIdentifier("org_fenmevex_moml_framework_quit_yes", "string", activity.getPackageName()));
				defResultNo = activity.getResources().getString(activity.getResources().getIdentifier("org_fenmevex_moml_framework_quit_no", "string", activity.getPackageName()));
			} catch (Resources.NotFoundException re) {
				re.printStackTrace();
			}
			new AlertDialog.Builder(activity)
			.setTitle(defResultTitle)
			.setMessage(defResultMsg)
			.setPositiveButton(defResultYes, new ExitDialogListener(MOMLBaseActivity.this)) 
			.setNegativeButton(defResultNo, null)
			.show();			
			// Errors still show the dialog, then propagate to the caller of onKeyDown.
			throw t;
		}

		// Same name-based lookup as in the catch branches, for the path that reached here without
		// an exception.
		try {
			defResultTitle = activity.getResources().getString(activity.getResources().getIdentifier("org_fenmevex_moml_framework_quit_title", "string", activity.getPackageName()));
			defResultMsg = activity.getResources().getString(activity.getResources().getIdentifier("org_fenmevex_moml_framework_quit_msg", "string", activity.getPackageName()));
			defResultYes = activity.getResources().getString(activity.getResources().getIdentifier("org_fenmevex_moml_framework_quit_yes", "string", activity.getPackageName()));
			defResultNo = activity.getResources().getString(activity.getResources().getIdentifier("org_fenmevex_moml_framework_quit_no", "string", activity.getPackageName()));
		} catch (Resources.NotFoundException re) {
			re.printStackTrace();
		}
		new AlertDialog.Builder(activity)
		.setTitle(defResultTitle)
		.setMessage(defResultMsg)
		.setPositiveButton(defResultYes, new ExitDialogListener(MOMLBaseActivity.this)) 
		.setNegativeButton(defResultNo, null)
		.show();
		// True after a passed single-task check, false when no task list came back.
		return result;
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (momlView != null) {
	        // The view gets every key first; one it handles never reaches the quit check or the
	        // superclass.
	        boolean relayed = momlView.relayKeyEvent(keyCode, event);
	        if (relayed) {
	            return true;
	        }

	        final int keyBack = KeyEvent.KEYCODE_BACK;
	        // Only a back key press (down action) can trigger the quit dialog; releases and other
	        // keys pass on.
	        if (KeyEvent.ACTION_DOWN == event.getAction()) {
	            if (keyCode == keyBack) {
                    // When showQuitDialog returns false, the back key falls through to the
                    // superclass default.
                    if (showQuitDialog()) {
                        return true;
                    }
	            }
	        }
    	}
    	return proxy.superOnKeyDown(keyCode, event);
    }
    
    public void onPause() {
    	// Without a view there is no MOML state to update, so only the superclass runs.
    	if (momlView == null) {
    		proxy.superOnPause();
    		return;
    	}
		// Marks the user as having left; onActivate then receives false because the flag is now
		// true.
		pendingUserLeave = true;
		momlView.userLeaveHint(pendingUserLeave);
		momlView.onActivate(pendingUserLeave == false);
		// A receiver left over from a locked resume is dropped so it cannot fire while paused.
		if (unlockReceiver != null) {
			activity.unregisterReceiver(unlockReceiver);
			unlockReceiver = null;
		}
        // The helper is pointed at this view's context before pause is called, so these two calls
        // must stay in this order.
        MOMLLifecycleHelper.setContext(MOMLContextManager.getInstance().findMomlContext(momlView));
        MOMLLifecycleHelper.pause();
    	proxy.superOnPause();
    	// Callbacks hear of the pause only after the superclass has paused.
    	notifyActivityPaused(activity);
    }
    
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	// Grant results go to the context's permission manager before the superclass; a view must
    	// already be set.
    	MOMLContext context = MOMLContextManager.getInstance().findMomlContext(momlView);
    	context.getPermissionManager().handleRequestPermissionsResult(requestCode, grantResults);
    	proxy.superOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    
    public void onResume() {
    	if (momlView == null) {
    		proxy.superOnResume();
    		return;
    	}
		KeyguardManager myKM = (KeyguardManager)activity.getSystemService(Context.KEYGUARD_SERVICE);
	    // While the keyguard is up, reactivation is deferred to UnLockReceiver; repeated locked
	    // resumes reuse the one registered receiver.
	    if (myKM.inKeyguardRestrictedInputMode()) {
	    	//it is locked
	    	if (unlockReceiver == null) {
				IntentFilter screenFilter = new IntentFilter();
				screenFilter.addAction(Intent.ACTION_USER_PRESENT);
				unlockReceiver = new UnLockReceiver(this);
				activity.registerReceiver(unlockReceiver, screenFilter);		    		
	    	}
	    } else {
	    	//it is not locked    	
	    	if (pendingUserLeave) {
	    		pendingUserLeave = false;
	    		momlView.userLeaveHint(pendingUserLeave);
	    	}
			momlView.onActivate(pendingUserLeave == false);
	    }
	    // Same order as in onPause: set the helper's context, then resume it, then the superclass,
	    // then callbacks.
	    MOMLLifecycleHelper.setContext(MOMLContextManager.getInstance().findMomlContext(momlView));
	    MOMLLifecycleHelper.resume();
    	proxy.superOnResume();
    	notifyActivityResumed(activity);
    }
    
    /**
     * Unregisters the current view, possibly null, from the manager before registering the new one
     * with this activity; the view is not put on screen here.
     */
    public void setMomlView(MOMLView inView) {
    	MOMLView oldView = momlView;
    	MOMLContextManager.getInstance().unregisterActivity(momlView);
    	momlView = inView; 
    	MOMLContextManager.getInstance().registerActivity(momlView, activity);
    }

    /**
     * Lazily builds a MOMLView on the activity, makes it the content view and registers it, so
     * callers get a non-null view.
     */
    public MOMLView getMomlView() {
    	// if momlView is null, create default momlView
		if (momlView == null) {
			MOMLView newMomlView = new MOMLView(activity);
			activity.setContentView(newMomlView);
			setMomlView(newMomlView);
		}
		return momlView;		
	}
	
    public void startActivityForResult(MOMLActivityResultHandler handler, Intent intent, int resultCode) {
    	// Holds a single handler; a second call before the result arrives replaces the first.
    	activityResultHandler = handler;
    	proxy.superStartActivityForResult(intent, resultCode);
    }

	/**
	 * Registered only from onResume while the keyguard is locked; on unlock it repeats the
	 * unlocked branch of onResume, then unregisters itself.
	 */
	public static class UnLockReceiver extends BroadcastReceiver {
		
		private MOMLBaseActivity activity;
		
		public UnLockReceiver(MOMLBaseActivity inActivity) {
			super();
			activity = inActivity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Only ACTION_USER_PRESENT is in this receiver's filter, so the check matches its
			// registration.
			if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
				//it was locked, but is not locked now
				if (activity.pendingUserLeave) {
					activity.pendingUserLeave = false;
					activity.momlView.userLeaveHint(activity.pendingUserLeave);
				}
				activity.momlView.onActivate(activity.pendingUserLeave == false);
				
				// The null check skips unregistering when onPause has already removed the
				// receiver.
				if (activity.unlockReceiver != null) {
					MOMLBaseActivity.getActivity(activity).unregisterReceiver(activity.unlockReceiver);
					activity.unlockReceiver = null;
				}
			}
		}

	}
    
}
