/*
 * Map fragment that calls its listener's onActive after each resume; with the no-argument
 * constructor there is no listener, and resume does nothing more.
 */
package org.fenmevex.moml.core.framework;

import com.google.android.gms.maps.SupportMapFragment;

public final class ResumeAwareMapFragment extends SupportMapFragment{
	private ActiveListener listener;
	
	public ResumeAwareMapFragment(){
	}
	
	public ResumeAwareMapFragment(ActiveListener obj){
		this.listener = obj;
	}
	
	@Override
	public final void onResume() {
		super.onResume();

		if(this.listener != null){
			this.listener.onActive();
		}
	}
}
