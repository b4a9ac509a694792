package org.fenmevex.moml.framework.pub.ui;

import static org.fenmevex.moml.framework.pub.datasource.DataSourceTest.esc;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import org.fenmevex.moml.core.framework.GLRenderer;
import org.fenmevex.moml.framework.MomlTestHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/** COVERFLOW and ACCELCOVERFLOW on the stand-in renderer, driven the way the GL thread and a user drive them. */
@RunWith(RobolectricTestRunner.class)
public class CoverFlowTest {
	/** The textures a GL driver handed out and bound, in order. */
	final List<Integer> bound = new ArrayList<Integer>();

	/** A GL driver for the renderer: it numbers the textures it makes and records the binds. */
	GL10 gl() {
		// Every other GL call is answered with null, which only works while the renderer calls GL
		// methods that return void; a null for a primitive return type throws a
		// NullPointerException.
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[] { GL10.class }, new InvocationHandler() {
			int next;

			public Object invoke(Object proxy, Method m, Object[] args) {
				if (m.getName().equals("glGenTextures")) {
					((IntBuffer) args[1]).put(0, ++next);
				} else if (m.getName().equals("glBindTexture")) {
					// Binds are added under the list's lock because the test thread reads the list
					// while covers are still loading.
					synchronized (bound) {
						bound.add((Integer) args[1]);
					}
				}
				return null;
			}
		});
	}

	MOMLUIGLControl flow;

	/** The GL surfaces' registry is static: none of this test's surfaces is left to later tests. */
	@After
	public void unregister() {
		// Null when the test stopped before flow(host) ran, leaving no surface to remove.
		if (flow != null) {
			flow.getMomlContext().surfaceManager.removeSurfaceView(MOMLUIGLControl.getSurfaceViewOf(flow));
		}
	}

	/** Loads the flow, then acts as the GL thread: the surface is made, sized and drawn once. */
	MOMLUIGLControl flow(MomlTestHost host) {
		flow = (MOMLUIGLControl) host.find("root.flow");
		GLRenderer renderer = MOMLUIGLControl.getRendererOf(flow);
		GL10 gl = gl();
		renderer.onSurfaceCreated(gl, null);
		// 300 by 200 matches the layout in covers(), so drags are measured against a surface 300
		// pixels wide.
		renderer.onSurfaceChanged(gl, 300, 200);
		renderer.onDrawFrame(gl);
		return flow;
	}

	static String covers(String... names) {
		String l = "";
		for (String n : names) {
			l += "<p src=\"" + n + "\"/>";
		}
		// dataList picks each p element and imagePath="@src" takes its src attribute. The list is
		// escaped so it can sit inside an attribute value.
		return " layout=\"0,0,300,200\" imagePath=\"@src\" dataList=\"/l/p\" dataSource=\"" + esc("<l>" + l + "</l>") + "\"";
	}

	@Test
	public void coverFlowLoadsItsCoversAndAnswersScripts() throws Exception {
		ImageDocuments.png("c0.png", ImageDocuments.RED, 30, 30);
		ImageDocuments.png("c1.png", ImageDocuments.GREEN, 30, 30);
		MomlTestHost host = ImageDocuments.load("<COVERFLOW id=\"flow\"" + covers("c0.png", "c1.png", "c0.png")
				+ " onChange=\"userVariable.changed = root.flow.offset()\" onClick=\"userVariable.tapped = 'yes'\"/>");
		flow(host);
		// Each cover's image is read and uploaded as a texture of its own.
		for (int i = 0; i < 50 && bound.size() < 3; i++) {
			MomlTestHost.settle();
		}
		// c0.png appears twice but still gets two textures, one per cover.
		assertEquals("[1, 2, 3]", bound.toString());
		assertEquals("3", host.run("root.flow.count()"));
		assertEquals("0.0", host.run("root.flow.offset()"));
		// Dragged left by 130 of 300 pixels, the flow settles on the next cover.
		UserActions.drag(MOMLUIGLControl.getSurfaceViewOf(flow), 250, 100, 120, 100);
		assertEquals("1.0", host.run("userVariable.changed"));
		UserActions.tap(MOMLUIGLControl.getSurfaceViewOf(flow), 150, 100);
		assertEquals("yes", host.run("userVariable.tapped"));
		// Offsets past the last cover stop at it.
		assertEquals("2.0", host.run("root.flow.setOffset(7)"));
		assertEquals("2.0", host.run("root.flow.offset()"));
	}

	@Test
	public void accelCoverFlowRollsWithTheTiltWhileShown() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		ImageDocuments.png("c0.png", ImageDocuments.RED, 30, 30);
		MomlTestHost host = ImageDocuments.load("<ACCELCOVERFLOW id=\"flow\"" + covers("c0.png", "c0.png", "c0.png", "c0.png", "c0.png", "c0.png", "c0.png") + "/>");
		flow(host);
		// The flow starts listening two seconds after it is shown.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		// Two seconds of looper time reach the delayed start of listening.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		tilt(sensors, accelerometer);
		float rolled = Float.parseFloat(host.run("root.flow.offset()"));
		// The bounds are loose because the tilt's readings are spaced in real time.
		assertTrue(rolled > 0.2f && rolled < 3);
		// Hidden, it stops listening; shown again, it rolls on.
		host.run("root.flow.visible = 'false'");
		tilt(sensors, accelerometer);
		// While hidden, the offset stays exactly where it was.
		assertEquals(Float.toString(rolled), host.run("root.flow.offset()"));
		host.run("root.flow.visible = 'true'");
		tilt(sensors, accelerometer);
		assertTrue(Float.parseFloat(host.run("root.flow.offset()")) > rolled);
	}

	/** The device tilted to the right for a moment. */
	static void tilt(SensorManager sensors, Sensor accelerometer) throws InterruptedException {
		for (int i = 0; i < 5; i++) {
			// Readings are spaced by real sleeps, because their timestamps only run from 0 to 4.
			Thread.sleep(30);
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setTimestamp(i).setValues(new float[] { 9.8f, 0, 0 }).build());
		}
	}
}
