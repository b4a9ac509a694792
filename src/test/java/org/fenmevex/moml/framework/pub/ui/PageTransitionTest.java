/*
 * Checks a GL page transition in a navigation container from start to end, and the formulas behind
 * named easing curves. Robolectric runs no GL thread, so a shadow keeps the renderer the surface
 * is given. The test calls that renderer's surface and frame methods itself, against a GL10 proxy
 * that does nothing, and idles the main looper between frames. The easing test compares each named
 * interpolator from Interpolators with its formula at one point.
 */
package org.fenmevex.moml.framework.pub.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import org.fenmevex.moml.core.framework.Interpolators;
import org.fenmevex.moml.framework.MomlTestHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.shadows.ShadowLooper;

import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;

/** Page transitions between navigation pages, and the named easings script animations use. */
@RunWith(RobolectricTestRunner.class)
public class PageTransitionTest {
	/** Robolectric has no GL thread: the test draws the frames the surface's thread would. */
	@Implements(GLSurfaceView.class)
	public static class ShadowFrameGLSurfaceView extends ShadowGLSurfaceView {
		/**
		 * The renderer handed to setRenderer, kept so that the test can drive it.
		 */
		GLSurfaceView.Renderer renderer;

		@Implementation
		protected void setRenderer(GLSurfaceView.Renderer renderer) {
			this.renderer = renderer;
		}
	}

	/**
	 * Depth-first search for the first GLSurfaceView under v, or null if there is none.
	 */
	static GLSurfaceView find(View v) {
		if (v instanceof GLSurfaceView) {
			return (GLSurfaceView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				GLSurfaceView s = find(((ViewGroup) v).getChildAt(i));
				if (s != null) {
					return s;
				}
			}
		}
		return null;
	}

	/**
	 * Selecting detail, nested under list and marked with a 200 ms flip, starts the GL effect;
	 * when it ends the surface has left the view tree, detail is shown, list is hidden, and
	 * onFinishTransition has run.
	 */
	@Test
	@Config(shadows = ShadowFrameGLSurfaceView.class)
	public void glEffectRunsAndEndsOnTheNewPage() throws Exception {
		MomlTestHost h = new MomlTestHost(MomlTestHost.map(
				"applicationInfo.xml", MomlTestHost.app(""),
				"start.xml", "<MOML version=\"1.0\"><UILAYOUT>"
						+ "<NAVIGATIONCONTAINER id=\"nav\" layout=\"0,0,parent.width,parent.height\" selectedItem=\"list\""
						+ " onFinishTransition=\"userVariable.done = 'yes'\">"
						+ "<VIEWITEM id=\"list\" src=\"page.xml\"><VIEWITEM id=\"detail\" src=\"page.xml\" transitionInEffect=\"flip:duration=200\"/></VIEWITEM>"
						+ "</NAVIGATIONCONTAINER></UILAYOUT></MOML>",
				"page.xml", "<MOML version=\"1.0\"><UILAYOUT><WINDOW id=\"w\" layout=\"0,0,10,10\"/></UILAYOUT></MOML>"));
		((MOMLUINavigationWindow) h.find("root.nav")).setSelectViewItem("detail");
		MomlTestHost.settle();
		GLSurfaceView surface = find(h.find("root.nav"));
		assertNotNull(surface);
		GLSurfaceView.Renderer renderer = ((ShadowFrameGLSurfaceView) Shadow.extract(surface)).renderer;
		// Every GL call returns null, so drawing has no effect and only the renderer's timing and
		// callbacks matter.
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[] { GL10.class }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				return null;
			}
		});
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, surface.getWidth(), surface.getHeight());
		// Frames are drawn until the transition removes the surface, at most 100 frames of about
		// 10 ms wall time each plus 10 ms of looper time, which is far longer than the 200 ms
		// effect.
		for (int i = 0; i < 100 && surface.getParent() != null; i++) {
			renderer.onDrawFrame(gl);
			Thread.sleep(10);
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
		}
		MomlTestHost.settle();
		assertEquals(null, surface.getParent());
		assertEquals(View.VISIBLE, h.find("root.nav.detail").getVisibility());
		assertEquals(View.INVISIBLE, h.find("root.nav.list").getVisibility());
		assertEquals("yes", h.run("userVariable.done"));
	}

	static float sq(float t) {
		return t * t;
	}

	/**
	 * Four parabolic pieces that each meet 1, every bounce smaller than the last; at t 0.3, below
	 * 1/2.75, the result is 7.5625 * 0.09 = 0.680625.
	 */
	static float bounceOut(float t) {
		// Penner's bounce
		return t < 1 / 2.75f ? 7.5625f * sq(t) : t < 2 / 2.75f ? 7.5625f * sq(t - 1.5f / 2.75f) + 0.75f
				: t < 2.5f / 2.75f ? 7.5625f * sq(t - 2.25f / 2.75f) + 0.9375f : 7.5625f * sq(t - 2.625f / 2.75f) + 0.984375f;
	}

	/**
	 * A decaying sine with period 0.3 that starts at 0, because sin(-π/2) + 1 = 0, and settles at
	 * 1.
	 */
	static float elasticOut(float t) {
		return (float) (Math.pow(2, -10 * t) * Math.sin((t - 0.075) * 2 * Math.PI / 0.3) + 1);
	}

	/**
	 * Asserts to within 1e-5, with the easing name as the failure message.
	 */
	static void easing(String name, float t, double expected) {
		// The interpolator a script animation gets for its easing name (AnimationDispatcher).
		assertEquals(name, expected, Interpolators.getInstance().createInterpolator(name).getInterpolation(t), 1e-5);
	}

	@Test
	public void namedEasingsFollowTheirFormulas() {
		// Every formula is checked at 0.3, below the midpoint, so the in-out curves and triangle
		// use their first halves: cubicInOut gives 4 * 0.027 = 0.108, and expoInOut gives 2^-4 / 2
		// = 0.03125.
		float t = 0.3f;
		// Picked by formula, not by class name: SineEaseOut holds sine-in.
		easing("sineIn", t, 1 - Math.cos(t * Math.PI / 2));
		easing("sineOut", t, Math.sin(t * Math.PI / 2));
		easing("sineInOut", t, (1 - Math.cos(t * Math.PI)) / 2);
		easing("circIn", t, 1 - Math.sqrt(1 - t * t));
		easing("circOut", t, Math.sqrt(1 - sq(t - 1)));
		easing("circInOut", t, (1 - Math.sqrt(1 - sq(2 * t))) / 2);
		easing("quadraticOut", t, 1 - sq(1 - t));
		easing("cubicInOut", t, 4 * t * t * t);
		easing("quintIn", t, Math.pow(t, 5));
		easing("septOut", t, 1 - Math.pow(1 - t, 7));
		easing("expoInOut", t, Math.pow(2, 20 * t - 10) / 2);
		easing("triangle", t, 2 * t);
		easing("reverseLinear", t, 1 - t);
		easing("backOut", t, 1 + sq(t - 1) * (2.70158 * (t - 1) + 1.70158));
		// In curves mirror the out formula: bounceIn at 0.3 is 1 - bounceOut(0.7) = 1 - 0.930624 =
		// 0.069376, shapeIn matches bounceIn, and shapeL is the mirrored elastic curve.
		easing("bounceIn", t, 1 - bounceOut(1 - t));
		easing("shapeIn", t, 1 - bounceOut(1 - t));
		easing("shapeL", t, 1 - elasticOut(1 - t));
		easing("elasticOut", t, elasticOut(t));
		// Names are read without regard to case; an unknown one moves linearly.
		easing("SINEOUT", t, Math.sin(t * Math.PI / 2));
		easing("wobble", t, t);
	}
}
