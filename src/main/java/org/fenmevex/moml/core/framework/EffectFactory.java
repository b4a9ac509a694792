/*
 * Builds Effect objects and parses effect spec strings of the form name:duration,direction. The
 * name is matched against effectNames by EffectType ordinal, and the comma-separated tokens are
 * picked by EffectParam ordinal. When parts are missing, the parsers fall back to fade, a duration
 * of 1000 and direction 0.
 */
package org.fenmevex.moml.core.framework;

public final class EffectFactory {
	/**
	 * Entries are read by EffectType ordinal, so this order must match that enum.
	 */
	private static String[] effectNames = {"fade", "slide"};
	
	public static Effect createEffect(String name) {
		if(effectNames[EffectType.fade.ordinal()].equals(name)) {
			return new FadeEffect();
		} else if(effectNames[EffectType.slide.ordinal()].equals(name)) {
			return new SlideEffect();
		}
		
		// Unknown names, including null, yield null.
		return null;
	}
	
	public static String getEffectName(String p) {
		String name = effectNames[EffectType.fade.ordinal()]; 
		int idx = p.indexOf(':');
		// Example: slide:500 gives slide, and a spec with no colon gives fade.
		if(idx != -1) name = p.substring(0, idx);
		return name;
	}
	
	public static int getDuration(String p) {
		int duration = 1000;
		
		int idx = p.indexOf(':');
		if(idx != -1) {
			String param = p.substring(idx + 1);
			if(param != null && param.length() != 0) {
				String[] tokens = param.split(",");
				if(tokens != null && EffectParam.duration.ordinal() < tokens.length) {
					try {
						// Example: fade:300,left parses token 0 to 300; a non-numeric token keeps
						// 1000.
						duration = Integer.parseInt(tokens[EffectParam.duration.ordinal()]);
					} catch(Exception e) {
						// keep the default duration
					}
				}
			}
		}
		
		return duration;		
	}
	
	public static int getDirection(String p) {
		int dir = 0;
		String name = "";
		String param = "";
		int idx = p.indexOf(':');
		
		if(idx != -1) {
			name = p.substring(0, idx);
			// This substring keeps the colon, so slide:300,left splits into :300 and left, and
			// token 1 is the direction.
			param = p.substring(idx);
			
			if(param != null && param.length() != 0) {
				String tokens[] = param.split(",");
				if(tokens != null && EffectParam.direction.ordinal() < tokens.length) {
					param = tokens[EffectParam.direction.ordinal()];
				} else {
					param = "";
				}
			}
			
			boolean isSlide = effectNames[EffectType.slide.ordinal()].equals(name);
			
			if(isSlide) {
				dir = SlideEffect.indexOfDirection(param);
			}
		}
		
		// Non-slide effects and specs without a colon give 0.
		return dir;
	}
}
