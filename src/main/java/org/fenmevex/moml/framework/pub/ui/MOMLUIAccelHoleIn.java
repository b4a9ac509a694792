/*
 * Runs a tilt game inside an image component: setChildElement parses HOLE, GOAL and OBJECT
 * children into HoleItems, giving each one its own hidden ImageView. requestImageLoading asks each
 * item to load its image under an id built from its list index, and updateImage matches those ids
 * to put the drawable on the right view. Accelerometer events go to an AccelHoleListener, which
 * reaches this component's lists, object, running flag and sensor manager through the static
 * accessors. onInitialUpdate looks up the sensor and starts the game. start puts the object back
 * at its parsed starting point. stop and remove unregister the listener, and setPreVisibility
 * pauses or resumes it while running.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import org.fenmevex.moml.core.framework.AttributedFrameLayout;
import org.fenmevex.moml.core.framework.ComponentElement;
import org.fenmevex.moml.core.framework.HoleItem;
import org.fenmevex.moml.core.framework.AccelHoleListener;
import org.fenmevex.moml.core.framework.ImageLoader;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLUIAccelHoleIn extends MOMLUIImage {
	private boolean running;
	/**
	 * Holds HoleItems; the position of an item in this list is the number used in its image id,
	 * "holeImg" plus the index.
	 */
	private ArrayList holes = new ArrayList();
	/**
	 * Holds GOAL HoleItems, matched by the id "goalImg" plus the index in this list.
	 */
	private ArrayList goals = new ArrayList();
	/**
	 * Default moving object, used when no OBJECT child is given; its four numbers take the same
	 * places as the four layout values of a parsed item. An OBJECT child replaces it.
	 */
	private HoleItem objectImage = new HoleItem(this, 10, 10, 10, 10, "#FF0000");
	private SensorEventListener sensorListener;
	private SensorManager sensorManager;
	private Sensor sensor;
	/**
	 * Starting position of the object, copied from the OBJECT child and restored by every start().
	 */
	private float objectX;
	private float objectY;
	private int sensorDelay = SensorManager.SENSOR_DELAY_GAME;

	/** HOLEIN 컴포넌트 생성자 **/
	public MOMLUIAccelHoleIn(MOMLContext myContext, MOMLUIFrameLayout parentFrame, ComponentElement uiElement) {
		super(myContext, parentFrame, uiElement);
		sensorListener = new AccelHoleListener(this);
		// The default object (for a game without OBJECT) gets its image view too, as an OBJECT does; its
		// image and the tilts use that view.
		HoleItem.setImage(objectImage, new ImageView(getContext()));
		HoleItem.getImage(objectImage).setVisibility(View.INVISIBLE);
		addView(HoleItem.getImage(objectImage));
	}

	private String resolveImagePath(String imgPath) {
		if(MOMLMisc.isNotEmpty(imgPath)) {
			// Paths are resolved against the element's relative path; a missing or empty path
			// becomes "".
			return MOMLMisc.resolveUrl(uiElement.getRelativePath(), imgPath);
		} else {
			return "";
		}
	}

	/** 외부 클래스용 정적 접근자 **/
	public static HoleItem getObjectImage(MOMLUIAccelHoleIn holeIn) {
		return holeIn.objectImage;
	}

	public static ArrayList getHoles(MOMLUIAccelHoleIn holeIn) {
		return holeIn.holes;
	}

	public static ArrayList getGoals(MOMLUIAccelHoleIn holeIn) {
		return holeIn.goals;
	}

	public static boolean isRunning(MOMLUIAccelHoleIn holeIn) {
		return holeIn.running;
	}

	public static SensorManager getSensorManager(MOMLUIAccelHoleIn holeIn) {
		return holeIn.sensorManager;
	}

	/**
	 * Only the flag is cleared; the listener stays registered until stop() runs or the view is
	 * hidden.
	 */
	public static void clearRunning(MOMLUIAccelHoleIn holeIn) {
		holeIn.running = false;
	}

	public static ImageLoader getImgCache(MOMLUIAccelHoleIn holeIn) {
		return holeIn.imgCache;
	}

	@Override
	public final void onInitialUpdate() {
		sensorManager = (SensorManager)getContext().getSystemService(Context.SENSOR_SERVICE);
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// The game starts as soon as the sensor is looked up, whether or not the view is visible
		// at that moment.
		start();
	}

	@Override
	public void remove() {
		// The listener is unregistered before the view is torn down, so no sensor events arrive
		// for a removed component.
		stop();
		super.remove();
	}

	@Override
	protected final void requestImageLoading() {
		super.requestImageLoading();
		// The ids built here are the keys updateImage compares against, so the naming scheme in
		// both methods must match.
		for(int i=0; i<holes.size(); i++) {
			HoleItem holeImg = (HoleItem)holes.get(i);
			holeImg.show("holeImg" + i);
		}

		for(int i=0; i<goals.size(); i++) {
			HoleItem goalImg = (HoleItem)goals.get(i);
			goalImg.show("goalImg" + i);
		}

		objectImage.show("objectImg");
	}

	@Override
	public void updateImage(String imgId, Drawable drawable, String imgPath) {
		super.updateImage(imgId, drawable, imgPath);
		for(int i=0; i<holes.size(); i++) {
			// Each id is compared against every index, and it matches at most one item in each
			// list.
			if(imgId.equals("holeImg" + i)) {
				HoleItem holeImg = (HoleItem)holes.get(i);
				HoleItem.getImage(holeImg).setBackgroundDrawable(drawable);
			}
		}
		for(int i=0; i<goals.size(); i++) {
			if(imgId.equals("goalImg" + i)) {
				HoleItem goalImg = (HoleItem)goals.get(i);
				HoleItem.getImage(goalImg).setBackgroundDrawable(drawable);
			}
		}
		if(imgId.equals("objectImg")) {
			HoleItem.getImage(objectImage).setBackgroundDrawable(drawable);
		}
	}

	/** HOLEIN 객체 UI 파서 **/
	@Override
	public void setChildElement(ComponentElement parentElement, String parentNS, int objectIndex) {
		// Handlers set on the parent element serve as defaults for items that have no handler of
		// their own.
		String common_holeInFunction = parentElement.getAttrValue("onHoleIn");
		String common_goalInFunction = parentElement.getAttrValue("onGoalIn");
		for(int i=0; i<parentElement.getItemSize(); i++) {
			ComponentElement iuiElement = (ComponentElement)parentElement.getItem(i);
			// The layout is expected as four comma-separated numbers, e.g. "20,30,10,10" gives
			// rect values 20, 30, 10 and 10. Fewer parts throw ArrayIndexOutOfBoundsException, and
			// a part that is not a number throws NumberFormatException.
			String[] rect = iuiElement.getAttrValue("layout").split(",");
			String defaultImg = iuiElement.getAttrValue("defaultImg");
			HoleItem holeImg = new HoleItem(this, Float.parseFloat(rect[0]), Float.parseFloat(rect[1]), Float.parseFloat(rect[2]), Float.parseFloat(rect[3]), resolveImagePath(iuiElement.getAttrValue("defaultImg")));
			String tolerance = iuiElement.getAttrValue("tolerance");
			// Without a tolerance attribute the margin is 3; tolerance="5" gives 5.
			holeImg.margin = MOMLMisc.isNotEmpty(tolerance) ? Float.parseFloat(tolerance) : 3;
			if(iuiElement.getName().equals("HOLE")) {
				holes.add(holeImg);
				holeImg.action = iuiElement.getAttrValue("onHoleIn");
				// An empty or missing per-item handler falls back to the shared one, which may
				// itself be empty.
				if(!MOMLMisc.isNotEmpty(holeImg.action)) {
					holeImg.action = common_holeInFunction;
				}
			} else if(iuiElement.getName().equals("GOAL")) {
				goals.add(holeImg);
				holeImg.action = iuiElement.getAttrValue("onGoalIn");
				if(!MOMLMisc.isNotEmpty(holeImg.action)) {
					holeImg.action = common_goalInFunction;
				}
			} else if(iuiElement.getName().equals("OBJECT")) {
				// A later OBJECT replaces an earlier one, and its left and top values become the
				// starting point that start() restores.
				objectImage = holeImg;
				objectX = objectImage.leftPercent;
				objectY = objectImage.topPercent;
			} else {
				// Unknown element names are skipped and get no view.
				continue;
			}
			// Each kept item gets its own view, added hidden, on which updateImage later sets the
			// loaded drawable as background.
			HoleItem.setImage(holeImg, new ImageView(getContext()));
			HoleItem.getImage(holeImg).setVisibility(View.INVISIBLE);
			addView(HoleItem.getImage(holeImg));

		}
	}

	@Override
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();
	}

	public static ObjectApiInfo objApiInfo;
	public static ObjectApiInfo getObjectApiInfo() {
		if(objApiInfo == null) {
			// Built lazily on first call, registering the component as ACCELHOLEIN with start and
			// stop as script methods that take no arguments.
			objApiInfo = ObjectApiInfo.createObjectApiInfo("ACCELHOLEIN","1.1.0.dev","1.1.0","",MOMLUIAccelHoleIn.class.getSuperclass());
			objApiInfo.registerMethod("start",null,0,"1.1.0.dev","1.1.0","");
			objApiInfo.registerMethod("stop",null,0,"1.1.0.dev","1.1.0","");
		}
		return objApiInfo;
	}

	/** 자동 크기 계산: 2는 너비, 3은 높이 **/
	@Override
	public float getMOMLAutoSize(int autoSizeRuleType) {
		float Size =  super.getMOMLAutoSize(autoSizeRuleType);
		// Type 2 returns the image view's measured width and type 3 its measured height; any other
		// type keeps the superclass value. The view is not measured again here, so the last
		// measured size is used.
		View img = getImgView();

		switch(autoSizeRuleType) {
		case 2:
			Size = img.getMeasuredWidth();
			break;
		case 3:
			Size = img.getMeasuredHeight();
			break;
		}

		return Size;
	}

	/** 모션 센서 폴링 시작 **/
	public void start() {
		running = true;
		// Each start puts the object back at its starting point before any new sensor events are
		// handled.
		objectImage.leftPercent = objectX;
		objectImage.topPercent = objectY;
		// Clearing first keeps a repeated start from registering twice. This needs sensorManager,
		// so start must not run before onInitialUpdate.
		sensorManager.unregisterListener(sensorListener);
		sensorManager.registerListener(sensorListener, sensor, sensorDelay);
	}

	/** 모션 센서 폴링 중지 **/
	public void stop() {
		running = false;
		// The null check lets stop, for example through remove, run before onInitialUpdate has
		// looked up the sensor manager.
		if(sensorManager != null) {
			sensorManager.unregisterListener(sensorListener);
		}
	}

	// visible 변경 시 호출되며, 모두 visible이면 센서 리스너를 등록하고 그 외에는 해제
	@Override
	public void setPreVisibility(AttributedFrameLayout popupFrame, int v, int oldv, int depth) {
		super.setPreVisibility(popupFrame, v, oldv, depth);
		// onInitialUpdate 이전에는 실행하지 않음
		if(!isInitialUpdated) {
			return;
		}
		if(v==View.VISIBLE && oldv==View.VISIBLE && depth==View.VISIBLE) {
			// Only a running game is resumed, so a stopped or cleared game stays unregistered.
			if(running) {
				sensorManager.registerListener(sensorListener, sensor, sensorDelay);
			}
		} else {
			if(running) {
				sensorManager.unregisterListener(sensorListener);
			}
		}
	}
}
