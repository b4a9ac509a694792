/*
 * A GL-backed cover-flow control whose current center position is read and written through the
 * object functions "offset" and "setOffset", and which feeds accelerometer readings to an
 * AccelSensorListener built in the constructor. onInitialUpdate looks up the sensor manager and
 * accelerometer, then posts a FlowStarter to the main UI handler two seconds later. start() and
 * stop() set the running flag and register or unregister the listener. setPreVisibility pauses or
 * resumes that registration on visibility changes while running. Every sensor call dereferences
 * sensorManager, so start, stop and the visibility handler all need onInitialUpdate to have run
 * first.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;

import org.fenmevex.moml.core.framework.AccelSensorListener;
import org.fenmevex.moml.core.framework.AttributedFrameLayout;
import org.fenmevex.moml.core.framework.ComponentElement;
import org.fenmevex.moml.core.framework.FlowStarter;
import org.fenmevex.moml.framework.pub.core.FunctionHandler;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * COVERFLOW 박스 컴포넌트
 *
 */
public class MOMLUIAccelCoverFlow extends MOMLUIGLControl {
	/** 모션 센서 수신 콜백 **/
	private SensorEventListener sensorListener;
	/** true: 모션 센서 동작 **/
	private boolean running;
	/** 안드로이드 센서 매니저 **/
	private SensorManager sensorManager;
	/** 안드로이드 센서 **/
	private Sensor sensor;
	/** 센서 모드; SensorManager.SENSOR_DELAY_UI, SENSOR_DELAY_GAME, SENSOR_DELAY_FASTEST, SENSOR_DELAY_NORMAL 중의 하나 **/
	private int sensorDelay = SensorManager.SENSOR_DELAY_GAME;
	/**
	 * Scale used by getOffset to cut the offset to three decimal places.
	 */
	private int precision = 1000;

	/**
	 * COVERFLOW 박스 컨포넌트 생성자
	 * @param myContext  MOML 컨텍스트
	 * @param parentFrame 부모 컨테이너
	 * @param uiElement UI 노드
	 */
	public MOMLUIAccelCoverFlow(MOMLContext myContext, MOMLUIFrameLayout parentFrame, ComponentElement uiElement) {
		super(myContext, parentFrame, uiElement);
		// One listener instance is kept for the component's life, so every unregisterListener call
		// matches the one that was registered.
		sensorListener = new AccelSensorListener(this);
	}

	/** 현재 중심에 위치한 커버의 인덱스 **/
	public final float getOffset() {
		FunctionHandler.Return rtn = new FunctionHandler.Return();
		callObjectFunction("offset", rtn, new String[0]);
		// The returned text is parsed, scaled, cut to an int and scaled back, which truncates
		// toward zero: "2.71828" gives 2718.28, then 2718, then 2.718. A value that is not a float
		// makes parseFloat throw NumberFormatException.
		return (float)(Integer)(int)(Float.parseFloat(rtn.value)*precision)/precision;
	}

	public final void setOffset(float val) {
		FunctionHandler.Return rtn = new FunctionHandler.Return();
		// The value goes to the object function as text; whatever it returns in rtn is ignored.
		callObjectFunction("setOffset", rtn, new String[]{Float.toString(val)});
	}

	public boolean checkRunning() {
		// True only when the view is visible and at least 10 pixels wide and 10 pixels high.
		return MOMLMisc.isViewVisible(this) && getWidth()>=10 && getHeight()>=10;
	}

	@Override
	public final void onInitialUpdate() {
		super.onInitialUpdate();
		// The manager and sensor must be set here before start, stop or setPreVisibility run,
		// since all three call into sensorManager.
		sensorManager = (SensorManager)getContext().getSystemService(Context.SENSOR_SERVICE);
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// FlowStarter runs on the main UI thread two seconds after the initial update.
		getMomlContext().mainUIHandler.postDelayed(new FlowStarter(this), 2000);
	}

	@Override
	public void setPreVisibility(AttributedFrameLayout sender, int visibility, int oldVisibility, int raiseLevel) {
		super.setPreVisibility(sender, visibility, oldVisibility, raiseLevel);
		// Before the initial update sensorManager is still null, so nothing is registered or
		// unregistered.
		if(!isInitialUpdated) {
			return;
		}
		// The listener is registered only when the new, inherited and raise levels are all
		// VISIBLE; any other mix unregisters it. Both branches act only while running, so a
		// stopped control stays unregistered.
		if(visibility==View.VISIBLE && oldVisibility==View.VISIBLE && raiseLevel==View.VISIBLE) {
			if(running) {
				sensorManager.registerListener(sensorListener, sensor, sensorDelay);
			}
		} else {
			if(running) {
				sensorManager.unregisterListener(sensorListener);
			}
		}
	}

	/** 모션 센서 폴링 시작 **/
	public void start() {
		running = true;
		// Any earlier registration is cleared first. If the view is hidden now, running stays true
		// and setPreVisibility registers the listener once the view becomes visible.
		sensorManager.unregisterListener(sensorListener);
		if(MOMLMisc.isViewVisible(this)) {
			sensorManager.registerListener(sensorListener, sensor, sensorDelay);
		}
	}

	/** 모션 센서 폴링 중지 **/
	public void stop() {
		// Clearing running also stops setPreVisibility from registering the listener again.
		running = false;
		sensorManager.unregisterListener(sensorListener);
	}

}
