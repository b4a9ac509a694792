package org.fenmevex.moml.core.framework;

import android.view.MotionEvent;
import android.view.View;

import org.fenmevex.moml.framework.pub.ui.MOMLUIRubView;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * Turns touches on a rub view into scripts: it moves a hand image under the finger, presses and
 * releases rub areas as the finger enters and leaves them, and counts hold time.
 */
public final class RubViewTouchListener implements View.OnTouchListener{
	
	private MOMLUIRubView rubView;

	public RubViewTouchListener(MOMLUIRubView rubView) {
		super();
		this.rubView = rubView;
	}



	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// An invisible view gets no handling, and the event is left unconsumed.
		if(!MOMLMisc.isViewVisible(v)) {
			return false;
		}
		
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			MOMLUIRubView.getHandView(rubView).show();
		}
		
		// Every action other than DOWN or MOVE ends here and returns false. UP and CANCEL release
		// pressed items; only UP may run "onTouchUp".
		if((event.getAction() != MotionEvent.ACTION_DOWN) &&
				(event.getAction() != MotionEvent.ACTION_MOVE)) {
			if(event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				MOMLUIRubView.getHandView(rubView).hide();
				// raisedAny blocks "onTouchUp" whenever lifting the finger released an area.
				boolean raisedAny = false;
				for(int i=0; i<MOMLUIRubView.getRubAreas(rubView).size(); i++) {
					RubItem ui = 
						(RubItem) MOMLUIRubView.getRubAreas(rubView).get(i);
					if(ui.pressed) {
						ui.pressed = false;
						rubView.runAction(ui.releaseAction);
						raisedAny = true;
					}
				}
				String script = rubView.getAttrValue("onTouchUp");
				if(MOMLMisc.isNotEmpty(script) 
						&& !raisedAny && event.getAction() == MotionEvent.ACTION_UP)
					rubView.runAction(script);
			}
			return false;
		}
		
		long currentTime = System.currentTimeMillis();
		// Only gaps of 0-100 ms count; a longer pause or a clock moving backwards counts as 0. So
		// moves 40 ms apart add 40, and a 250 ms pause adds nothing.
		long deltaMillisec = currentTime - MOMLUIRubView.getTouchTime(rubView);
		if(deltaMillisec < 0 || deltaMillisec > 100) {
			deltaMillisec = 0;
		}
		MOMLUIRubView.setTouchTime(rubView, currentTime);
		
		int componentWidth = rubView.getWidth();
		int componentHeight = rubView.getHeight();
		// The touch point is turned into a percentage, like the area geometry; x 120 on a
		// 400-pixel-wide view gives 30.
		float relX = event.getX() / (float) componentWidth * 100.0f;
		float relY = event.getY() / (float) componentHeight * 100.0f;
		
		// Half the hand's size is subtracted so the hand is centred on the finger.
		MOMLUIRubView.getHandView(rubView).x = 
			relX - MOMLUIRubView.getHandView(rubView).width / 2.0f;
		MOMLUIRubView.getHandView(rubView).y = 
			relY - MOMLUIRubView.getHandView(rubView).height / 2.0f;
		MOMLUIRubView.getHandView(rubView).layout();
		boolean pressedAny = false;
		for(int i=0; i<MOMLUIRubView.getRubAreas(rubView).size(); i++) {
			RubItem ui = (RubItem) MOMLUIRubView.getRubAreas(rubView).get(i);
			// Strict comparisons, so a touch exactly on an area's edge falls outside it.
			if(ui.x < relX && (ui.x + ui.width) > relX &&
					ui.y < relY && (ui.y + ui.height) > relY) {
				if(!ui.pressed) {
					ui.pressed = true;
					rubView.runAction(ui.pressAction);
					pressedAny = true;
				}
				// Time is added only while below maxHoldTime, so the hold script runs once, when
				// the total first reaches it.
				if(deltaMillisec > 0 && ui.heldTime < ui.maxHoldTime) {
					ui.heldTime += deltaMillisec;
					if(ui.heldTime >= ui.maxHoldTime) {
						rubView.runAction(ui.holdAction);
					}
				}
			} else if(ui.pressed){
				ui.pressed = false;
				rubView.runAction(ui.releaseAction);
			}
		}
		
		String script = rubView.getAttrValue("onTouchDown");
		// "onTouchDown" runs only on DOWN and only when no area was newly pressed.
		if(MOMLMisc.isNotEmpty(script) && !pressedAny) {
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				rubView.runAction(script);
			}
		}
		
		// Returning true keeps the MOVE and UP events coming to this listener.
		return true;
	}

}
