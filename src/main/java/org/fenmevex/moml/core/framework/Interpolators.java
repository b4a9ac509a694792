/*
 * Singleton registry of easing curves: the private constructor builds each Interpolator once into
 * a map keyed by lower-case name, curveValue looks a name up and evaluates it, and
 * createInterpolator returns either the shared linear curve or a NamedEasingInterpolator. The back
 * and bounce-in classes call the static formulas below.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

import java.util.HashMap;
import java.util.Locale;

public final class Interpolators {


	private static Interpolators instance;
	
	/**
	 * Created lazily on the first call; every later call returns the same object.
	 */
	public static Interpolators getInstance() {
		if (instance == null) {
			instance = new Interpolators();
		}
		return instance;
	}
	
	
    /**
     * Also stored in the map as circin and circout, so both routes share one object.
     */
    public Interpolator circEaseIn;
    public Interpolator circEaseOut;
    // the same two curves under the names the gallery uses
    public Interpolator circIn;
    public Interpolator circOut;
    
    // Linear
    private Interpolator linear;

    // The named easing curves, keyed by lower-case name (family + In/Out/InOut/OutIn).
    private HashMap curves = new HashMap();
     
	private Interpolators() {
		// Accelerate/decelerate
		curves.put("sinein", new SineEaseOut());
		// SineEaseOut holds the sine-in curve; sine-out is its reflection.
		curves.put("sineout", new ReflectedCurve(new SineEaseOut()));
		curves.put("sineinout", new SineEaseInOut());
		// Lookups lower-case the name first, so a key containing any capital letter could never be
		// found.
		curves.put("quadraticout", new QuadraticOutInterpolator());
		curves.put("quadraticin", new QuadraticInInterpolator());
		curves.put("quadraticinout", new QuadraticInOutInterpolator());
		curves.put("cubicout", new CubicOutInterpolator());
		curves.put("cubicin", new CubicInInterpolator());
		curves.put("cubicinout", new CubicInOutInterpolator());
		circEaseIn = new CircEaseIn();
		circEaseOut = new CircEaseOut();
		// The fields above and the named curves follow the formulas.
		curves.put("circin", circEaseIn);
		curves.put("circout", circEaseOut);
		circIn = circEaseIn;
		circOut = circEaseOut;
		curves.put("circinout", new CircEaseInOut());
		curves.put("quartout", new QuartEaseOut());
		curves.put("quartin", new QuartEaseIn());
		curves.put("quartinout", new QuartEaseInOut());
		curves.put("quintout", new QuintEaseOut());
		curves.put("quintin", new QuintEaseIn());
		curves.put("quintinout", new QuintEaseInOut());
		curves.put("sextout", new SextEaseOut());
		curves.put("sextin", new SextEaseIn());
		curves.put("sextinout", new SextEaseInOut());
		curves.put("septout", new SeptEaseOut());
		curves.put("septin", new SeptEaseIn());
		curves.put("septinout", new SeptEaseInOut());
		curves.put("expoout", new ExpoEaseOut());
		curves.put("expoin", new ExpoEaseIn());
		curves.put("expoinout", new ExpoEaseInOut());
		curves.put("triangle", new TriangleInterpolator());
		linear = new LinearInterpolator();
		curves.put("linear", linear);
		curves.put("bounceout", new BounceEaseOut());
		curves.put("reverselinear", new ReverseLinearInterpolator());
		curves.put("backin", new BackEaseInInterpolator());
		curves.put("backout", new BackEaseOutInterpolator());
		curves.put("backinout", new BackEaseInOut());
		curves.put("backoutin", new BackEaseOutIn());
		curves.put("bouncein", new BounceEaseIn());
		curves.put("shapein", new ShapeInInterpolator());
		curves.put("shapeinout", new ShapeInOutInterpolator());
		curves.put("shapeoutin", new ShapeOutInInterpolator());
		curves.put("shapel", new ElasticInInterpolator());
		curves.put("shapek", new ElasticOutCurveInterpolator());
		curves.put("shapelk", new ElasticInOutInterpolator());
		curves.put("shapekl", new ElasticOutInInterpolator());
		curves.put("elasticout", new ElasticOutInterpolator());
	}
	
	
	/**
	 * The named curve's value at t; an unknown name gives t.
	 */
	public float curveValue(float t, String name) {
		// Lower-casing with Locale.US keeps ASCII names matching under locales such as Turkish; a
		// null name looks up the null key, which no entry holds.
		Interpolator curve = (Interpolator) curves.get(name == null ? null : name.toLowerCase(Locale.US));
		// Unknown names act as the identity: t=0.3 returns 0.3.
		return curve == null ? t : curve.getInterpolation(t);
	}

	// A curve mirrored in time and value: 1 - f(1 - t).
	private static final class ReflectedCurve implements Interpolator {
		private final Interpolator curve;

		ReflectedCurve(Interpolator curve) {
			this.curve = curve;
		}

		public float getInterpolation(float t) {
			// With SineEaseOut at t=0.25 this gives cos(67.5°) ≈ 0.383, which equals sin(22.5°),
			// the sine-out value.
			return 1 - curve.getInterpolation(1 - t);
		}
	}

	// Easing curves shared by the back, bounce and elastic interpolators.
	static float backEaseIn(float t) {
	      // Equals 2.70158·t³ − 1.70158·t²; at t=0.5 it is about −0.088, so the curve dips below 0
	      // before reaching 1.
	      return (float) (Math.pow(t, 2) * ((2.70158f * t) - 1.70158f));
	  }

	  static float backEaseOut(float t) {
	      // At t=0 the bracket is −1, giving 0; at t=0.5 the result is about 1.088, overshooting
	      // before it settles at 1.
	      return (float) (Math.pow(t-1, 2) * ((2.70158f * (t-1)) + 1.70158f) + 1);
	  }

	  static float bounceOut(float t) {
	      float result;
	      // Four parabolas; after the first they rest at 0.75, 0.9375 and 0.984375, and at t=1 the
	      // last gives 7.5625·(0.125/2.75)² + 0.984375 = 1.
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
	      return 1-bounceOut(1-t);
	  }

	  static float elasticOut(float t) {
	      float s,p,a;
	      p = 0.3f;
	      a = 1;
	      s = p/4;
	      float result = t;
	      // The ends are returned as they are; at t=1 the formula alone would give about 1.0005.
	      if ((result != 0) && (result != 1)) {
	          result = (float) ((a * Math.pow(2,-10*result) * Math.sin((result-s)*(2*Math.PI) / p ) ) + 1);
	      } 
	      return result;
	  }
	  
	  static float elasticIn(float t) {
          // Reflection of elasticOut; it returns exactly 0 at t=0 and 1 at t=1.
          return 1 - elasticOut(1-t);
      }
		
	public Interpolator createInterpolator(String animation) {
		// The "linear" check is case-sensitive, so "Linear" goes to NamedEasingInterpolator, while
		// null and empty names get the shared linear curve.
		if (animation != null && !animation.equals("") && !animation.equals("linear")) {
					return new NamedEasingInterpolator(animation);
		}
		return linear;
	}
}
