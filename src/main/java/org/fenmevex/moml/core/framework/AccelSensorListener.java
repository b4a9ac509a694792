package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.Surface;
import android.view.WindowManager;

import org.fenmevex.moml.framework.pub.ui.MOMLUIAccelCoverFlow;

/**
 * Tilt drives the cover flow offset: filtered acceleration becomes a velocity in items per second.
 */
public final class AccelSensorListener implements SensorEventListener {
	private MOMLUIAccelCoverFlow flow; 
	private long old_ts;
	private float smoothing; // 0~1 사이로 설정할 수 있는 smoothing factor. 값이 클수록 센서 값을 더 반영하는 결과가 됨
	private float filtered;
	
	public AccelSensorListener(MOMLUIAccelCoverFlow flow) {		
		this.flow = flow;
		old_ts = 0;
		smoothing = 0.1f;
	}

	
	@Override
	public final void onSensorChanged(SensorEvent event) {	
		
		// 실행 중일 때만 처리
		if (!flow.checkRunning()) return;
		
		// portrait일 때는 x축 값을 사용
		float acc;
		acc = event.values[0];
		
		
		// landscape일 때는 y축 값을 사용
		int displayRot = ((WindowManager)flow.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		// landscape, normal
		if (displayRot==Surface.ROTATION_90)
		{ 
			acc = -event.values[1];
		}
		// landscape, reverse			
		else if (displayRot==Surface.ROTATION_270)
		{
			acc = event.values[1];
		}
		long current_ts = System.currentTimeMillis();
		float old_offset = flow.getOffset();
		// Low-pass filter: with a smoothing of 0.1 each reading moves the estimate 10% of the way
		// toward the new value.
		this.filtered = smoothing*acc + (1-smoothing)*filtered;
		acc = filtered;
		if (acc==0) return;
		
		// 특별히 주목해야 할 경우 처리: offset 근처에 있을 때 덜컹거리면서 잘 안되는 경우가 없도록
		if (Math.abs(acc)<1.0f) {
			float frac = old_offset-(int)(old_offset);
			if (frac==0) {old_ts = 0; return;}
			if (acc<0 && frac<0.03f) {
				flow.setOffset((int)(old_offset)); // 부드러운 스크롤 끝! (정상 정지)
				old_ts = 0; return;
			}
			if (acc>0 && frac>0.97f) {
				flow.setOffset((int)(old_offset+1.0f)); // 부드러운 스크롤 끝! (정상 정지)
				old_ts = 0; return;
			}
			
			// acc값이 너무 작으면 반응이 별로니까, 최소한의 힘은 줘야 한다
			if (Math.abs(acc)<0.3f)
				acc = 0.3f*(acc/Math.abs(acc));
		}
		
		
		if (old_ts==0) old_ts = current_ts;
		final float MAXVEL = 15.0f;
		// 9.8 m/s² (a full tilt) maps to 15 items per second, clamped both ways. Example: 4.9
		// gives 7.5.
		float vel = acc/9.8f*MAXVEL;
		if (vel<-MAXVEL) vel = -MAXVEL;
		if (vel>MAXVEL) vel = MAXVEL;
		long dt = current_ts-old_ts;
		// Updates come at least 10 ms apart; after 20 ms at 7.5 the offset grows by 0.15.
		if (dt>10) {
			old_ts = current_ts;
			flow.setOffset(old_offset+dt/1000.0f*vel); // offset = old_offset + vel * dt
		}
	}


	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
		
		
	}

}
