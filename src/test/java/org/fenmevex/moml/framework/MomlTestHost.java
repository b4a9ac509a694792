package org.fenmevex.moml.framework;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import org.fenmevex.moml.core.framework.LayoutFrame;
import org.fenmevex.moml.framework.pub.core.MOMLActivity;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.view.View;
import android.view.ViewGroup;

/**
 * Test host: a MOMLActivity that loads an application written to storage by the test, the way an
 * app loads its own from the assets.
 */
public class MomlTestHost {
	public final ActivityController<MOMLActivity> controller;
	public final MOMLActivity activity;
	public final File dir;

	/**
	 * Writes each file (name relative to the application's folder; "${dir}" in a text stands for
	 * that folder's path) and loads applicationInfo.xml.
	 */
	public MomlTestHost(Map<String, String> files) throws IOException {
		controller = Robolectric.buildActivity(MOMLActivity.class).setup();
		activity = controller.get();
		dir = new File(activity.getFilesDir(), "moml-test");
		for (Map.Entry<String, String> e : files.entrySet()) {
			write(e.getKey(), e.getValue().replace("${dir}", dir.getAbsolutePath()));
		}
		load();
	}

	/** Loads applicationInfo.xml (again), as an app does with loadApplication. */
	public void load() {
		activity.getMomlView().loadApplication("storage:" + new File(dir, "applicationInfo.xml").getAbsolutePath());
		settle();
	}

	/** An application whose start document is the given UILAYOUT body, with optional FUNCTION items etc. */
	public static MomlTestHost withDocument(String documentBody) throws IOException {
		return new MomlTestHost(map(
				"applicationInfo.xml", app(""),
				"start.xml", "<MOML version=\"1.0\">" + documentBody + "</MOML>"));
	}

	public static String app(String extra) {
		return "<MOML version=\"1.0\"><APPLICATION><START url=\"start.xml\"/><THEME default=\"android\"/>" + extra + "</APPLICATION></MOML>";
	}

	public static Map<String, String> map(String... pairs) {
		Map<String, String> m = new java.util.LinkedHashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) {
			m.put(pairs[i], pairs[i + 1]);
		}
		return m;
	}

	public File write(String name, String content) throws IOException {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(content.getBytes("UTF-8"));
		out.close();
		return f;
	}

	public MOMLView view() {
		return activity.getMomlView();
	}

	/** Runs a script the way MainActivity does, on the root container. */
	public String run(String script) {
		String result = view().getRootContainer().runScript(script);
		settle();
		return result;
	}

	/** Runs the script until it gives a non-empty result (work on other threads), at most ~10 s. */
	public String await(String script) {
		String result = "";
		for (int i = 0; i < 25 && result.length() == 0; i++) {
			result = run(script);
		}
		return result;
	}

	/** Lets the main looper and the framework's loader threads finish their work. */
	public static void settle() {
		for (int i = 0; i < 40; i++) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
		ShadowLooper.idleMainLooper();
	}

	/** The control whose full id is given (root.a.b), or null. */
	public LayoutFrame find(String fullId) {
		return find(view(), fullId);
	}

	private static LayoutFrame find(View v, String fullId) {
		if (v instanceof LayoutFrame && fullId.equals(((LayoutFrame) v).getFullId())) {
			return (LayoutFrame) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				LayoutFrame f = find(((ViewGroup) v).getChildAt(i), fullId);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
