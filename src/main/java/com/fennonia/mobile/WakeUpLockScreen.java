package com.fennonia.mobile;

import android.content.Context;
import android.os.PowerManager;

public class WakeUpLockScreen {

	private static PowerManager.WakeLock wakeLock;

	/**
	 * Each call replaces the static lock. An earlier lock still held can no longer be reached by
	 * release().
	 */
	public static void acquire(Context context, long timeout) {

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

		// ON_AFTER_RELEASE keeps the screen on briefly after release instead of turning it off at
		// once.
		wakeLock = pm.newWakeLock(
						PowerManager.ACQUIRE_CAUSES_WAKEUP
						| PowerManager.FULL_WAKE_LOCK
						| PowerManager.ON_AFTER_RELEASE, 
						context.getClass().getName());

		// A timeout of 0 or below holds the lock until release() is called.
		if (timeout > 0){
			//타임아웃이 정해져 있는 경우에는 정해진 시간 후에 자동으로 RELEASE 가 된다.
			//예) WakeUpLockScreen.acquire(context, 15*1000) --> 15초 동안만 WAKE 를 하게 된다.
			wakeLock.acquire(timeout);  
		}else{
			wakeLock.acquire();
		}
	}

	public static void acquire(Context context) {

		acquire(context, 0);
	}

	public static void release() {

		if(wakeLock.isHeld()){
			wakeLock.release(); //해제 요청을 해야 하는 부분
		}
	}
}
