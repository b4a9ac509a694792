package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

/**
 * Lazily created holder of easing curves and the factory for named animation interpolators.
 */
public final class Interpolators {


	private static Interpolators instance;
	
	/**
	 * Lazy initialisation with no locking; it assumes calls come from a single thread.
	 */
	public static Interpolators getInstance() {
		if (instance == null) {
			instance = new Interpolators();
		}
		return instance;
	}
	
	
    public Interpolator circEaseIn;
    public Interpolator circEaseOut;
    // the same two curves under the names the gallery uses
    public Interpolator circIn;
    public Interpolator circOut;
    
    // Linear
    private Interpolator linear;
     
	/**
	 * Builds every easing class once when the singleton is first created.
	 */
	private Interpolators() {
		// Accelerate/decelerate
		new SineEaseOut();
		new SineEaseOut();
		new SineEaseInOut();
		new QuadraticOutInterpolator();
		new QuadraticInInterpolator();
		new QuadraticInOutInterpolator();
		new CubicOutInterpolator();
		new CubicInInterpolator();
		new CubicInOutInterpolator();
		circEaseIn = new CircEaseOut();
		circEaseOut = new CircEaseIn();
		circIn = circEaseIn;
		circOut = circEaseOut;
		new CircEaseInOut();
		new QuartEaseOut();
		new QuartEaseIn();
		new QuartEaseInOut();
		new QuintEaseOut();
		new QuintEaseIn();
		new QuintEaseInOut();
		new SextEaseOut();
		new SextEaseIn();
		new SextEaseInOut();
		new SeptEaseOut();
		new SeptEaseIn();
		new SeptEaseInOut();
		new ExpoEaseOut();
		new ExpoEaseIn();
		new ExpoEaseInOut();
		new TriangleInterpolator();
		linear = new LinearInterpolator();
		new BounceEaseOut();
		new ReverseLinearInterpolator();
		new BackEaseInInterpolator();
		new BackEaseOutInterpolator();
		new BackEaseInOut();
		new BackEaseOutIn();
		new BounceEaseIn();
		new ShapeInInterpolator();
		new ShapeInOutInterpolator();
		new ShapeOutInInterpolator();
		new ElasticInInterpolator();
		new ElasticOutCurveInterpolator();
		new ElasticInOutInterpolator();
		new ElasticOutInInterpolator();
		new ElasticOutInterpolator();
	}
	
	
	// Easing curves shared by the back, bounce and elastic interpolators.
	static float backEaseIn(float t) {
	      // Back ease-in overshoots below 0 before rising; 1.70158 sets the overshoot and 2.70158
	      // is that value plus one.
	      return (float) (Math.pow(t, 2) * ((2.70158f * t) - 1.70158f));
	  }

	  static float backEaseOut(float t) {
	      // Mirror of back ease-in: it passes 1 before settling, and equals 1 exactly at t = 1.
	      return (float) (Math.pow(t-1, 2) * ((2.70158f * (t-1)) + 1.70158f) + 1);
	  }

	  /**
	   * Four parabolic bounces sharing the 7.5625 curvature, each peak lower than the last: 0.75,
	   * 0.9375, 0.984375, then 1.
	   */
	  static float bounceOut(float t) {
	      float result;
	      if (t < 1f/2.75f) {
	          result = (float) (7.5625*Math.pow(t, 2));
	      } else if (t < 2f/2.75f) {
	          result = (float) (7.5625*Math.pow(t-1.5f/2.75f, 2)+0.75);
	      } else if (t < 2.5f/2.75f) {
	          result = (float) (7.5625*Math.pow(t-2.25f/2.75f, 2)+0.9375);
	      } else {
	          result = (float) (7.5625*Math.pow(t-2.625f/2.75f, 2)+0.984375);
	      }
	      return result;
	  }

	  static float bounceIn(float t) {
	      // Ease-in bounce, made by reflecting the ease-out curve in both time and value.
	      return 1-bounceOut(1-t);
	  }

	  /**
	   * Damped sine with a 0.3 period; the ends are returned unchanged so 0 and 1 are exact.
	   */
	  static float elasticOut(float t) {
	      float s,p,a;
	      p = 0.3f;
	      a = 1;
	      s = p/4;
	      float result = t;
	      if ((result != 0) && (result != 1)) {
	          result = (float) ((a * Math.pow(2,-10*result) * Math.sin((result-s)*(2*Math.PI) / p ) ) + 1);
	      } 
	      return result;
	  }
	  
	  static float elasticIn(float t) {
          // Reflects elasticOut so the oscillation comes before the move.
          return 1 - elasticOut(1-t);
      }
		
	/**
	 * Null, empty or "linear" gives the shared linear interpolator; any other name gives a named
	 * easing.
	 */
	public Interpolator createInterpolator(String animation) {
		if (animation != null && !animation.equals("") && !animation.equals("linear")) {
					return new NamedEasingInterpolator(animation);
		}
		return linear;
	}
}
