/*
 * Draws a sliding on/off switch image and turns touches into state changes. The bitmap is drawn
 * shifted left by the on offset, so offset 0 shows the off end. A drag moves offset directly. On
 * release, a long press settles at the nearer end through SwitchAnimHandler, while a short tap
 * flips the state. callback must be set before any release, because both paths fire it.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import org.fenmevex.moml.framework.pub.ui.MOMLBaseSwitch;

public final class SwitchView extends View {

	Handler handler; // 좌우 스크롤 처리 핸들러
	SwitchControl callback; // event processing callback
	float offset = 0; // 좌우 offset
	MOMLBaseSwitch owner; // 소유객체
	private float touchOffset = 0.0f; // 터치 offset
	private long downTime = 0; // 클릭, drag 판정용 시간값
	private Bitmap bitmap = null; // On/Off 이미지
	private int dragDistance = 0; // 드래그한 거리
	private boolean checked = false;

	/* 객체 지정 */
	public SwitchView(MOMLBaseSwitch obj, Context context, Bitmap bitmap) {
		super(context);
		this.handler = new SwitchAnimHandler(this);
		this.owner = obj;
		this.bitmap = bitmap;
	}

	/* Offset 설정 */
	public final void setOffset(float value) {
		this.offset = value;
	}

	public final void setCallback(SwitchControl callback) {
		this.callback = callback;
	}

	public final void setChecked(boolean b) {
		this.checked = b;
	}

	public final boolean isChecked() {
		return this.checked;
	}
	
	/* 그리기 */
	@Override
	protected final void onDraw(Canvas canvas) {
		canvas.drawBitmap(this.bitmap, this.offset - MOMLBaseSwitch.getOnOffset(owner), 0, null);
		
	}

	/* Touch 처리 */
	@Override
	public final boolean onTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			downTime = System.currentTimeMillis();

			// 현재 상태에 맞는 offset에서 시작
			
			if(this.checked){
				offset = MOMLBaseSwitch.getOnOffset(owner);
			}else{
				offset = 0;
			}
			
			// touchOffset is the finger's x minus the starting offset, so on move the thumb
			// follows the finger from where it was grabbed.
			this.touchOffset = event.getX() - offset;
			this.dragDistance = 0;
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

			// 이동거리
			this.dragDistance = (int) (event.getX() - this.touchOffset);
			offset = dragDistance;
			offset = (float) Math.min(Math.max(offset, 0), MOMLBaseSwitch.getOnOffset(owner));

			// 다시 그려라
			this.invalidate();
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {

			// Press time picks the branch: 200 ms or more counts as a drag, anything shorter as a
			// tap.
			long eventTime = System.currentTimeMillis() - downTime;

			// up한 지점에서의 drag distance 갖고오기
			this.dragDistance = (int) (this.touchOffset + offset - event.getX());

			// 드래그가 이뤄나면
			if (eventTime >= 200) {

				// 끝까지 이동한 경우
				if (offset == 0) {

					this.checked = false;
					this.callback.fireClick();
				}else if (offset == MOMLBaseSwitch.getOnOffset(owner)) {

					this.checked = true;
					this.callback.fireClick();
				} else {
					// 중간에서 놓으면 가까운 쪽으로 스위치를 이동
					
					if(this.checked){
						// Released mid-way while on, the switch stays on only past half the on
						// offset; with an on offset of 60, offset 31 animates on and 30 animates
						// off.
						if(offset>MOMLBaseSwitch.getOnOffset(owner)/2){
							this.checked = true;
							this.handler.sendEmptyMessage(0);
							
						}else{
							this.checked = false;
							this.handler.sendEmptyMessage(1);
						}
					}else{
						if(offset<MOMLBaseSwitch.getOnOffset(owner)/2){
							this.checked = false;
							this.handler.sendEmptyMessage(1);
						}else{
							this.checked = true;
							this.handler.sendEmptyMessage(0);
						}
					}

				}

			} else {
				// 짧은 클릭: 반대 방향으로 끌지 않았으면 상태를 전환
				
				if(this.checked){
					// A tap on an on switch turns it off unless dragDistance is negative; a tap on
					// an off switch turns it on unless it is positive.
					if(dragDistance>=0){
						this.checked = false;
						this.handler.sendEmptyMessage(1);
					}
				}else{
					if(dragDistance<=0){
						this.checked = true;
						this.handler.sendEmptyMessage(0);
					}

				}

				return true;
			}

			return true;
		}

		return false;
	}
}
