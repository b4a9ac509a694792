/*
 * Animates a switch thumb one step per message. Message 0 moves the view's offset toward the on
 * position and message 1 moves it toward 0, 5 pixels a step. The handler re-posts itself until it
 * reaches the end, then fires the click callback.
 */
package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.os.Message;

import org.fenmevex.moml.framework.pub.ui.MOMLBaseSwitch;

final class SwitchAnimHandler extends Handler {

	private SwitchView view = null;

	SwitchAnimHandler(SwitchView view) {
		this.view = view;
	}

	@Override
	public final void handleMessage(Message msg) {


		switch (msg.what) {
		/* OFF → ON : Animation */
		case 0:
			// Overshoot is clamped: with an on offset of 52, the steps go 0, 5, …, 50, 55, and 55
			// is set back to 52.
			if (this.view.offset >= MOMLBaseSwitch.getOnOffset(this.view.owner)) {
				this.view.offset = MOMLBaseSwitch.getOnOffset(this.view.owner);
				this.view.handler.removeMessages(0);
				this.view.callback.fireClick();
			} else {
				this.view.offset += 5;
				this.view.handler.sendEmptyMessage(0);
			}

			this.view.invalidate();
			break;

		/* ON → OFF : Animation */
		case 1:
			if (this.view.offset <= 0) {
				this.view.offset = 0;
				this.view.handler.removeMessages(1);
				this.view.callback.fireClick();
			} else {
				this.view.offset -= 5;
				this.view.handler.sendEmptyMessage(1);
			}

			this.view.invalidate();
			break;
		}
		

	}

}
