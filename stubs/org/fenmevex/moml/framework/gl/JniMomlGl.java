// Stand-in for the native library jni-moml-gl (the GL cover-flow renderer behind MOMLUIGLControlNative),
// which the project does not have. It keeps the cover flow's state in Java and draws nothing: init
// reads the covers from the control's data source (one per data-list node, the node's imagePath); the
// next frame asks for a texture of each cover that has none (the control drops the requests made
// before init returns) and uploaded textures are recorded; a drag moves the offset by one cover per
// third of the width and snaps to the nearest cover on release, firing onChange when the centred cover
// changes and onClick on a tap; scripts call offset(), setOffset(value) and count().
package org.fenmevex.moml.framework.gl;

import java.util.ArrayList;

import org.fenmevex.moml.framework.core.MOMLElement;

final class JniMomlGl {
	private static final ArrayList flows = new ArrayList();

	private MOMLUIGLControlNative bridge;
	private String[] covers = new String[0];
	private int[] textures = new int[0];
	private boolean[] requested = new boolean[0];
	private int width;
	private int size;
	private float offset;
	private float touchOffset;
	private int touchX;
	private boolean moved;

	private JniMomlGl() {
	}

	private static synchronized JniMomlGl get(int handle) {
		return handle > 0 && handle <= flows.size() ? (JniMomlGl) flows.get(handle - 1) : null;
	}

	static synchronized int create(MOMLUIGLControlNative bridge, MOMLElement uiElement) {
		JniMomlGl flow = new JniMomlGl();
		flow.bridge = bridge;
		flows.add(flow);
		return flows.size();
	}

	static void init(int handle, MOMLElement uiElement, int width, int height) {
		JniMomlGl flow = get(handle);
		if (flow == null) {
			return;
		}
		flow.width = width;
		flow.bridge.setDataSource(flow.bridge.getAttrValue("dataSource"));
		String[] covers = flow.bridge.getDataList("dataList", "imagePath");
		flow.covers = covers == null ? new String[0] : covers;
		flow.textures = new int[flow.covers.length];
		flow.requested = new boolean[flow.covers.length];
		flow.offset = Math.max(0, Math.min(flow.offset, flow.covers.length - 1));
		flow.size = Math.min(width, height);
		flow.bridge.controlInitFinished();
	}

	/** texData: index, loaded flag, texture id, width, height. */
	static void setTexture(int handle, int[] texData) {
		JniMomlGl flow = get(handle);
		if (flow != null && texData[1] == 1 && texData[0] >= 0 && texData[0] < flow.textures.length) {
			flow.textures[texData[0]] = texData[2];
			flow.bridge.requestRender();
		}
	}

	static boolean callObjectFunction(int handle, String functionName, Object[] outString, Object[] args) {
		JniMomlGl flow = get(handle);
		if (flow == null) {
			return false;
		}
		if (functionName.equals("offset") && args.length == 0) {
			outString[0] = Float.toString(flow.offset);
		} else if (functionName.equals("setOffset") && args.length == 1) {
			flow.moveTo(Float.parseFloat((String) args[0]));
			outString[0] = Float.toString(flow.offset);
		} else if (functionName.equals("count") && args.length == 0) {
			outString[0] = Integer.toString(flow.covers.length);
		} else {
			return false;
		}
		return true;
	}

	private void moveTo(float value) {
		offset = Math.max(0, Math.min(value, covers.length - 1));
		bridge.requestRender();
	}

	static void onTouchEvent(int handle, String eventType, int x, int y) {
		JniMomlGl flow = get(handle);
		if (flow == null) {
			return;
		}
		if (eventType.equals("touchBegan")) {
			flow.touchX = x;
			flow.touchOffset = flow.offset;
			flow.moved = false;
		} else if (eventType.equals("touchMoved")) {
			flow.moved |= Math.abs(x - flow.touchX) > 10;
			flow.moveTo(flow.touchOffset - (x - flow.touchX) * 3f / Math.max(1, flow.width));
		} else if (eventType.equals("touchEnded")) {
			if (!flow.moved) {
				flow.bridge.onEvent("onClick");
				return;
			}
			flow.moveTo(Math.round(flow.offset));
			if (Math.round(flow.offset) != Math.round(flow.touchOffset)) {
				flow.bridge.onEvent("onChange");
			}
		}
	}

	static void render(int handle) {
		JniMomlGl flow = get(handle);
		if (flow == null) {
			return;
		}
		for (int i = 0; i < flow.covers.length; i++) {
			if (!flow.requested[i]) {
				flow.requested[i] = true;
				flow.bridge.requestTexture(i, flow.covers[i], flow.size, flow.size);
			}
		}
	}

	static synchronized void onDestroy(int handle) {
		if (get(handle) != null) {
			flows.set(handle - 1, null);
		}
	}
}
